package app.log;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import opus.AppInfo;

import com.lanmelio.mizudroid.app.AddEditContact;
import com.lanmelio.mizudroid.app.Call;
import com.lanmelio.mizudroid.app.Chat;
import com.lanmelio.mizudroid.app.ContactDetails;
import com.lanmelio.mizudroid.app.MyApplication;
import com.lanmelio.mizudroid.app.PhoneService;
import com.lanmelio.mizudroid.app.TabAct;
import com.tvisiavoip.android.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The contacts tab: lists the address book's contacts (only with the READ_CONTACTS permission)
 * and the app's own contacts, sorted by the "contactsort" setting, narrowed by the search text,
 * with presence icons. A tap opens the contact's details. In pick mode (PhoneService.authFailed
 * set by Chat or FileTransfer, the reason in PhoneService.userName) a tap hands the chosen number
 * to PickNumberListener instead.
 */
public final class ContactListFragment extends Fragment
{
    /** The fragment the tab shows; onDestroy clears it only if it still points at that fragment. */
    public static ContactListFragment instance = null;

    /** The listed contacts as "name[ID_]id", in the sorted order (DirectShareService reads them). */
    public static ArrayList<String> contactEntries = new ArrayList<String>();

    /** Contact id to its first number. */
    public static HashMap<String, String> tagMap = new HashMap<String, String>();

    /** Contact id to all its numbers and SIP addresses. */
    public static HashMap<String, ArrayList<String>> contactNumbers = new HashMap<String, ArrayList<String>>();

    /** Ids of the app's own contacts, which have no address book photo. */
    public static HashSet<String> localIds = new HashSet<String>();

    /**
     * Above 0 while contacts are enabled but READ_CONTACTS is missing (TabAct then offers the
     * permission in its menu), -1 once it is granted, 0 when contacts are off.
     */
    public static int permissionState = 0;

    /** False until the first load has finished, so the empty list says it is loading. */
    public static boolean contactsLoaded = false;

    public LoadContactsTask loadTask = null;

    public View mainView = null;
    public TextView emptyView = null;
    public Button permissionButton = null;
    public LinearLayout searchLayout = null;
    public EditText searchField = null;
    public ContactsAdapter adapter = null;

    /** One map per shown row: "id", "name", "number" and "presence" (a drawable id). */
    public final ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();

    public static final class ContactsAdapter extends SimpleAdapter
    {
        public ContactsAdapter(Context context, List<? extends Map<String, ?>> data)
        {
            super(context, data, R.layout.contacts_row, new String[] { "name", "number", "presence" },
                    new int[] { R.id.name, R.id.number, R.id.presence_recent });
        }

        /** Binds the row, applies the row theme and shows the contact's photo or the default image. */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View row = super.getView(position, convertView, parent);
            try
            {
                AppCore.getInstance().applyRowTheme(TabAct.instance, (LinearLayout) row.findViewById(R.id.contacts_row_layout), 3);

                ImageView photoView = (ImageView) row.findViewById(R.id.contacts_ct_img);
                String id = (String) ((Map<?, ?>) getItem(position)).get("id");
                Bitmap photo = localIds.contains(id) ? null : AppCore.getInstance().getContactPhoto(AppCore.parseId(id, 0L));
                if (photo != null) photoView.setImageBitmap(photo);
                else if (AppCore.getInstance().isDarkTheme(TabAct.instance)) photoView.setImageResource(R.drawable.default_contact_img_black);
                else photoView.setImageResource(R.drawable.default_contact_img_white);
            }
            catch (Throwable e)
            {
                AppCore.getInstance().logError(2, "contactlist ContactsAdapter getView", e);
            }
            return row;
        }
    }

    /**
     * Reads the address book and the app's own contacts off the UI thread, then publishes them to
     * the static lists and refreshes owner's rows.
     */
    public final class LoadContactsTask extends AsyncTask<String, Void, String>
    {
        public ContactListFragment owner = null;
        /** Also writes every number's name to AppCore's contact name cache (syncContacts). */
        public boolean syncNames = false;

        final ArrayList<String> entries = new ArrayList<String>();
        final HashMap<String, ArrayList<String>> numbers = new HashMap<String, ArrayList<String>>();
        final HashSet<String> local = new HashSet<String>();
        int state = 0;

        @Override
        public String doInBackground(String... params)
        {
            try
            {
                Thread.currentThread().setName("AsyncTask LoadContactsTask");
                HashMap<String, String> names = new HashMap<String, String>();

                if (AppCore.getInstance().isContactsEnabled())
                {
                    if (ContextCompat.checkSelfPermission(MyApplication.appContext, "android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED)
                    {
                        state = -1;
                        readAddressBook(names);
                    }
                    else state = 1;
                }

                // The app's own contacts hold the name at 0 and comma-separated numbers at 1.
                if (AppCore.getInstance().getLocalContactsMode() > 0)
                {
                    for (Map.Entry<String, List<String>> entry : AppCore.localContacts.entrySet())
                    {
                        ArrayList<String> list = new ArrayList<String>();
                        for (String number : entry.getValue().get(1).split(","))
                            if (number.trim().length() > 0) list.add(number.trim());
                        names.put(entry.getKey(), entry.getValue().get(0));
                        numbers.put(entry.getKey(), list);
                        local.add(entry.getKey());
                    }
                }

                // A contact without a name is listed under its first number.
                for (Map.Entry<String, String> entry : names.entrySet())
                {
                    String name = entry.getValue() == null ? "" : entry.getValue().trim();
                    ArrayList<String> list = numbers.get(entry.getKey());
                    if (name.length() < 1 && list != null && list.size() > 0) name = list.get(0);
                    if (name.length() > 0) entries.add(name + "[ID_]" + entry.getKey());
                }
                Collections.sort(entries, comparator());
                return "ok";
            }
            catch (Throwable e)
            {
                AppCore.getInstance().logError(2, "contactlist LoadContactsTask doInBackground", e);
                return null;
            }
        }

        public void readAddressBook(HashMap<String, String> names)
        {
            ContentResolver resolver = MyApplication.appContext.getContentResolver();
            Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                    new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
            if (cursor != null)
            {
                while (cursor.moveToNext()) names.put(cursor.getString(0), cursor.getString(1));
                cursor.close();
            }

            cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                    new String[] { ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DATA1 },
                    ContactsContract.Data.MIMETYPE + "=? OR (" + ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.Im.PROTOCOL + "=?)",
                    new String[] { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE,
                            String.valueOf(ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER) }, null);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    String number = cursor.getString(1);
                    if (number == null || number.trim().length() < 1) continue;
                    ArrayList<String> list = numbers.get(cursor.getString(0));
                    if (list == null)
                    {
                        list = new ArrayList<String>();
                        numbers.put(cursor.getString(0), list);
                    }
                    list.add(number.trim());
                }
                cursor.close();
            }
        }

        @Override
        public void onPostExecute(String result)
        {
            try
            {
                if (result == null) return;
                HashMap<String, String> firstNumbers = new HashMap<String, String>();
                for (Map.Entry<String, ArrayList<String>> entry : numbers.entrySet())
                    if (entry.getValue().size() > 0) firstNumbers.put(entry.getKey(), entry.getValue().get(0));

                contactEntries = entries;
                contactNumbers = numbers;
                localIds = local;
                tagMap = firstNumbers;
                permissionState = state;
                contactsLoaded = true;
                AppCore.getInstance().log(4, "EVENT, contactlist LoadContactsTask loaded " + entries.size() + " contacts");

                // The cache keeps "name_*_id" per number, as Chat and ChatInboxList read it.
                if (syncNames)
                {
                    if (AppCore.contactNames == null) AppCore.getInstance().loadContactNames();
                    for (String entry : entries)
                    {
                        String id = entry.substring(entry.indexOf("[ID_]") + 5);
                        ArrayList<String> list = numbers.get(id);
                        if (list == null) continue;
                        for (String number : list) AppCore.contactNames.put(number, entry.substring(0, entry.indexOf("[ID_]")) + "_*_" + id);
                    }
                    AppCore.getInstance().saveContactNames();
                }

                if (owner != null && owner.isAdded()) owner.refreshList();
            }
            catch (Throwable e)
            {
                AppCore.getInstance().logError(2, "contactlist LoadContactsTask onPostExecute", e);
            }
        }
    }

    /** Setting "contactsort": 1 orders by the part after the first space (surname), else by the whole name. */
    public static Comparator<? super String> comparator()
    {
        if (AppCore.getInstance().getIntSetting("contactsort", 0, false) == 1) return new SurnameComparator();
        return new CaseInsensitiveComparator();
    }

    /**
     * The icon of the first number with a known presence: codes 0 to 5 give the offline, white,
     * yellow, orange, red and green icons, as on the recents list; otherwise the blank spacer.
     */
    public static int presenceIcon(List<String> numbers)
    {
        for (int i = 0; numbers != null && i < numbers.size(); i++)
        {
            String presence = PhoneService.valueByKey.get(numbers.get(i));
            if (presence == null || presence.length() < 1) continue;
            if (presence.indexOf("_#_") >= 0) presence = presence.substring(0, presence.indexOf("_#_"));
            if (presence.equals("0")) return R.drawable.presence_offline;
            if (presence.equals("1")) return R.drawable.presence_white;
            if (presence.equals("2")) return R.drawable.presence_yellow;
            if (presence.equals("3")) return R.drawable.presence_orange;
            if (presence.equals("4")) return R.drawable.presence_red;
            if (presence.equals("5")) return R.drawable.presence_green;
        }
        return R.drawable.spacer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);
            instance = this;
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logError(2, "contactlist onCreate", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            mainView = inflater.inflate(R.layout.contacts_list, container, false);
            AppCore.getInstance().prepareActivity(getActivity(), "");
            AppCore.getInstance().log(3, "EVENT, contactlist onCreateView");

            ListView listView = (ListView) mainView.findViewById(android.R.id.list);
            emptyView = (TextView) mainView.findViewById(R.id.contacts_empty);
            permissionButton = (Button) mainView.findViewById(R.id.permission_button);
            searchLayout = (LinearLayout) mainView.findViewById(R.id.layout_searchcont);
            searchField = (EditText) mainView.findViewById(R.id.searchcontacts);

            adapter = new ContactsAdapter(getActivity(), rows);
            listView.setAdapter(adapter);
            listView.setEmptyView(emptyView);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    onContactClick(position);
                }
            });
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
            {
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
                {
                    showContactOptions(position);
                    return true;
                }
            });
            permissionButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    requestContactsPermission();
                }
            });
            searchField.addTextChangedListener(new TextWatcher()
            {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                public void afterTextChanged(Editable s)
                {
                    refreshList();
                }
            });
            return mainView;
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logError(3, "contactlist onCreateView", e);
            return null;
        }
    }

    /** Shows the entries of the last load at once, then reads the contacts again. */
    @Override
    public void onResume()
    {
        try
        {
            super.onResume();
            PhoneService.contactsRunning = true;
            PhoneService.contactsVisible = true;
            AppCore.getInstance().log(5, "EVENT, contactlist resumed");
            refreshList();
            reloadContacts();
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logError(2, "contactlist resume", e);
        }
    }

    @Override
    public void onPause()
    {
        try
        {
            super.onPause();
            PhoneService.contactsRunning = false;
            PhoneService.contactsVisible = false;
            AppCore.getInstance().log(5, "EVENT, contactlist paused");
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logError(2, "contactlist pause", e);
        }
    }

    @Override
    public void onDestroy()
    {
        try
        {
            super.onDestroy();
            if (instance == this) instance = null;
            AppCore.getInstance().log(5, "EVENT, contactlist destroyed");
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logError(2, "contactlist onDestroy", e);
        }
    }

    /**
     * Rebuilds the rows from contactEntries. With search text, only contacts whose name or one of
     * whose numbers contains it (ignoring case) are shown.
     */
    public void refreshList()
    {
        try
        {
            if (adapter == null) return;
            String filter = searchField.getText().toString().trim().toLowerCase();
            boolean presenceEnabled = AppCore.getInstance().isPresenceEnabled();

            rows.clear();
            for (int i = 0; i < contactEntries.size(); i++)
            {
                String entry = contactEntries.get(i);
                String name = entry.substring(0, entry.indexOf("[ID_]"));
                String id = entry.substring(entry.indexOf("[ID_]") + 5);
                ArrayList<String> numbers = contactNumbers.get(id);

                boolean found = name.toLowerCase().indexOf(filter) >= 0;
                for (int j = 0; !found && numbers != null && j < numbers.size(); j++)
                    found = numbers.get(j).toLowerCase().indexOf(filter) >= 0;
                if (!found) continue;

                HashMap<String, Object> row = new HashMap<String, Object>();
                row.put("id", id);
                row.put("name", name);
                String number = firstNumber(id);
                row.put("number", number.equals(name) ? "" : number);
                row.put("presence", presenceEnabled ? presenceIcon(numbers) : R.drawable.spacer);
                rows.add(row);
            }
            adapter.notifyDataSetChanged();

            permissionButton.setVisibility(permissionState > 0 ? View.VISIBLE : View.GONE);
            if (permissionState > 0) emptyView.setText(getResources().getString(R.string.permission_rationale_contacts));
            else emptyView.setText(getResources().getString(contactsLoaded ? R.string.no_contacts : R.string.loading));
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logError(2, "contactlist refreshList", e);
        }
    }

    public String firstNumber(String id)
    {
        String number = tagMap.get(id);
        return number == null ? "" : number;
    }

    public CharSequence[] numbersOf(String id)
    {
        ArrayList<String> numbers = contactNumbers.get(id);
        return numbers == null ? new CharSequence[0] : numbers.toArray(new CharSequence[numbers.size()]);
    }

    public void onContactClick(int position)
    {
        try
        {
            String id = (String) rows.get(position).get("id");
            String name = (String) rows.get(position).get("name");
            AppCore.getInstance().log(4, "EVENT, contactlist onListItemClick id: " + id);

            if (PhoneService.authFailed)
            {
                // One number is used at once; several are offered in a list.
                CharSequence[] numbers = numbersOf(id);
                if (numbers.length < 1)
                {
                    AppCore.getInstance().log(3, "WARNING, contactlist PickNumberFor contact has no number: " + name);
                    return;
                }
                PickNumberListener listener = new PickNumberListener(this, numbers, name);
                if (numbers.length == 1)
                {
                    listener.onClick(null, 0);
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(name);
                builder.setItems(numbers, listener);
                builder.create().show();
                return;
            }

            openContactDetails(id, name);
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logError(3, "contactlist onListItemClick", e);
        }
    }

    public void openContactDetails(String id, String name)
    {
        Intent intent = new Intent(getActivity(), ContactDetails.class);
        intent.putExtra("contact_id", id);
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        intent.putExtra("is_contact", "true");
        intent.putExtra("number", firstNumber(id));
        startActivity(intent);
    }

    /** The long-press menu; actions are matched by label, as the label list varies with video. */
    public void showContactOptions(int position)
    {
        try
        {
            final String id = (String) rows.get(position).get("id");
            final String name = (String) rows.get(position).get("name");
            AppCore.getInstance().log(5, "EVENT, contactlist ListItemOptionsMenu click");

            final ArrayList<String> items = new ArrayList<String>();
            items.add(getResources().getString(R.string.call).trim());
            items.add(getResources().getString(R.string.send_message).trim());
            if (AppCore.getInstance().isVideoEnabled()) items.add(getResources().getString(R.string.video_call).trim());
            items.add(getResources().getString(R.string.menu_contact_details).trim());
            items.add(getResources().getString(R.string.menu_edit_contact).trim());
            items.add(getResources().getString(R.string.menu_delete_contact).trim());

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(name);
            builder.setItems(items.toArray(new CharSequence[items.size()]), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int item)
                {
                    String selected = items.get(item);
                    AppCore.getInstance().log(5, "EVENT, contactlist ListItemOptionsMenu onclick: " + selected);
                    if (selected.equals(getResources().getString(R.string.call).trim())) chooseNumber(name, numbersOf(id), 0);
                    else if (selected.equals(getResources().getString(R.string.send_message).trim())) chooseNumber(name, numbersOf(id), 1);
                    else if (selected.equals(getResources().getString(R.string.video_call).trim())) chooseNumber(name, numbersOf(id), 2);
                    else if (selected.equals(getResources().getString(R.string.menu_edit_contact).trim()))
                    {
                        Intent intent = new Intent(getActivity(), AddEditContact.class);
                        intent.putExtra("action", "edit");
                        intent.putExtra("id", id);
                        intent.putExtra("name", name);
                        intent.putExtra("numbertoadd", "");
                        startActivity(intent);
                    }
                    else if (selected.equals(getResources().getString(R.string.menu_delete_contact).trim())) confirmDeleteContact(id);
                    else openContactDetails(id, name);
                }
            });
            builder.create().show();
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logError(2, "contactlist ListItemOptionsMenu", e);
        }
    }

    /** Action 0 calls, 1 opens a chat, 2 video-calls the number; with several numbers one is picked first. */
    public void chooseNumber(final String name, final CharSequence[] numbers, final int action)
    {
        if (numbers.length < 1)
        {
            AppCore.getInstance().log(3, "WARNING, contactlist contact has no number: " + name);
            return;
        }
        if (numbers.length == 1)
        {
            numberAction(name, numbers[0].toString(), action);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(name);
        builder.setItems(numbers, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                numberAction(name, numbers[which].toString(), action);
            }
        });
        builder.create().show();
    }

    public void numberAction(String name, String number, int action)
    {
        try
        {
            if (action == 1)
            {
                // chatMode 3, 4 and 5 pick the SMS kinds, any other value VoIP chat.
                String chatType = "voipchat";
                if (AppInfo.chatMode == 3) chatType = "apisms";
                else if (AppInfo.chatMode == 4) chatType = "nativesms";
                else if (AppInfo.chatMode == 5) chatType = "voipsms";
                startChatActivity(chatType, name, number);
                return;
            }
            // The dialpad applies the usevoip policy. Without it (the tab was never opened) the
            // call screen or TabAct's video call is started directly.
            if (DialpadFragment.current != null) DialpadFragment.current.dialNumber(number, action == 2);
            else if (action == 2) TabAct.instance.startVideoCall(number);
            else
            {
                Intent intent = new Intent(getActivity(), Call.class);
                intent.putExtra("number", number);
                intent.putExtra("type", "outgoing");
                intent.putExtra("isvideocall", "false");
                startActivity(intent);
            }
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logError(2, "contactlist NumberAction", e);
        }
    }

    public void confirmDeleteContact(String id)
    {
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getResources().getString(R.string.delete_contact_alert));
            builder.setCancelable(true);
            builder.setPositiveButton(getResources().getString(R.string.btn_ok), new DeleteContactOkListener(this, id));
            builder.setNegativeButton(getResources().getString(R.string.btn_cancel), new DeleteContactCancelListener());
            AlertDialog alert = builder.create();
            alert.setTitle(getResources().getString(R.string.menu_delete_contact));
            alert.setIcon(R.drawable.icon_warning);
            alert.show();
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logError(3, "contactlist DeleteContactAlert", e);
        }
    }

    /** Opens AddEditContact for a new contact (TabAct's menu). */
    public void addContact()
    {
        try
        {
            AppCore.getInstance().log(5, "EVENT, contactlist AddContact");
            Intent intent = new Intent(getActivity(), AddEditContact.class);
            intent.putExtra("action", "add");
            intent.putExtra("numbertoadd", "");
            startActivity(intent);
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logError(2, "contactlist AddContact", e);
        }
    }

    public void reloadContacts()
    {
        startLoad(false);
    }

    /** Reloads the contacts and writes their names to AppCore's contact name cache. */
    public void syncContacts()
    {
        startLoad(true);
    }

    public void startLoad(boolean syncNames)
    {
        try
        {
            AppCore.getInstance().log(5, "EVENT, contactlist load contacts, sync: " + syncNames);
            loadTask = new LoadContactsTask();
            loadTask.owner = this;
            loadTask.syncNames = syncNames;
            loadTask.execute(new String[] { "" });
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logError(2, "contactlist LoadContacts", e);
        }
    }

    /** Lets the user pick the sort order; the choice is kept in the "contactsort" setting. */
    public void sortContacts()
    {
        try
        {
            AppCore.getInstance().log(5, "EVENT, contactlist SortPopup exec");
            String[] items = { getResources().getString(R.string.name), getResources().getString(R.string.last_name) };
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.menu_sort_contacts));
            builder.setSingleChoiceItems(items, AppCore.getInstance().getIntSetting("contactsort", 0, false) == 1 ? 1 : 0, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    AppCore.getInstance().setSetting("contactsort", Integer.toString(which));
                    AppCore.getInstance().log(5, "EVENT, contactlist SortPopup selected: " + which);
                    Collections.sort(contactEntries, comparator());
                    refreshList();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.btn_cancel), new DismissListener());
            builder.create().show();
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logError(2, "contactlist Sort", e);
        }
    }

    /** Shows the search field, or hides and clears it when it is shown. */
    public void filterContacts()
    {
        try
        {
            if (searchLayout.getVisibility() == View.VISIBLE)
            {
                searchField.setText("");
                searchLayout.setVisibility(View.GONE);
            }
            else
            {
                searchLayout.setVisibility(View.VISIBLE);
                searchField.requestFocus();
            }
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logError(2, "contactlist Filter", e);
        }
    }

    /** Asks for the contacts permissions; TabAct gets the result under request code 17. */
    public void requestContactsPermission()
    {
        try
        {
            AppCore.getInstance().log(5, "EVENT, contactlist RequestContactsPermission");
            new Handler().post(new ContactsPermissionRunnable());
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logError(2, "contactlist RequestContactsPermission", e);
        }
    }

    /** Starts a screen for a picked number; this ends pick mode. */
    public void launchIntent(Intent intent)
    {
        try
        {
            PhoneService.authFailed = false;
            PhoneService.userName = "";
            startActivity(intent);
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logError(2, "contactlist LaunchIntent", e);
        }
    }

    /** Opens a chat of the given kind with the number; this ends pick mode. */
    public void startChatActivity(String action, String name, String number)
    {
        try
        {
            AppCore.getInstance().log(4, "EVENT, contactlist StartChatActivity " + action + ": " + number);
            PhoneService.authFailed = false;
            PhoneService.userName = "";
            Intent intent = new Intent(getActivity(), Chat.class);
            intent.putExtra("action", action);
            intent.putExtra("tofrom", number);
            intent.putExtra("tofromname", name);
            intent.putExtra("message", "");
            startActivity(intent);
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logError(2, "contactlist StartChatActivity", e);
        }
    }

    public void showToast(String msg)
    {
        try
        {
            Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logError(2, "contactlist ShowToast", e);
        }
    }
}
