package com.lanmelio.mizudroid.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.List;

/** The device's contacts for tests: contacts, raw_contacts and data tables in SQLite; a raw contact is its own contact. */
public class TestContactsProvider extends ContentProvider {
    SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, photo_uri TEXT, starred INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, account_type TEXT, account_name TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, contact_id INTEGER, mimetype TEXT, display_name TEXT,"
                + " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT)");
        return true;
    }

    /** Adds a contact with its phone numbers, as the phone's contacts app would; returns its id. */
    public static long add(String name, String... numbers) {
        android.content.ContentResolver resolver = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver();
        long id = android.content.ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues v = new ContentValues();
        v.put("raw_contact_id", id);
        v.put("mimetype", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        v.put("data1", name);
        resolver.insert(ContactsContract.Data.CONTENT_URI, v);
        for (String number : numbers) {
            v.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            v.put("data1", number);
            v.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            resolver.insert(ContactsContract.Data.CONTENT_URI, v);
        }
        return id;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        List<String> path = uri.getPathSegments();
        if (path.size() > 2) return null;
        if (path.size() == 2) {
            selection = "_id=" + Long.parseLong(path.get(1)) + (selection == null ? "" : " AND (" + selection + ")");
        }
        return db.query(path.get(0), projection, selection, args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<String> path = uri.getPathSegments();
        if (path.get(0).equals("raw_contacts") && path.size() == 1) {
            long id = db.insert("contacts", "display_name", new ContentValues());
            values.put("contact_id", id);
            values.put("_id", id);
            return Uri.withAppendedPath(uri, Long.toString(db.insert("raw_contacts", null, values)));
        }
        if (path.size() == 3) values.put("raw_contact_id", Long.parseLong(path.get(1)));
        long raw = values.getAsLong("raw_contact_id");
        values.put("contact_id", raw);
        if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
            ContentValues name = new ContentValues();
            name.put("display_name", values.getAsString("data1"));
            db.update("contacts", name, "_id=" + raw, null);
            db.update("data", name, "contact_id=" + raw, null);
        }
        Cursor c = db.query("contacts", new String[] {"display_name"}, "_id=" + raw, null, null, null, null);
        if (c.moveToFirst()) values.put("display_name", c.getString(0));
        c.close();
        return Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, Long.toString(db.insert("data", null, values)));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        List<String> path = uri.getPathSegments();
        String last = path.get(path.size() - 1);
        if (path.size() > 1 && last.matches("\\d+")) selection = "_id=" + last + (selection == null ? "" : " AND (" + selection + ")");
        return db.update(path.get(0), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        List<String> path = uri.getPathSegments();
        if (path.size() != 2) return 0;
        long id = Long.parseLong(path.get(1));
        db.delete("data", "contact_id=" + id, null);
        db.delete("raw_contacts", "contact_id=" + id, null);
        return db.delete("contacts", "_id=" + id, null);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
