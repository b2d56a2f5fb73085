package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.lanmelio.mizudroid.sipstack.SipPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import app.log.ContactListFragment;
import com.tvisiavoip.android.app.R;

/** A contact saved with a SIP address: the contacts tab finds it by the address, its details show it, its edit form holds it and renames it. */
@RunWith(RobolectricTestRunner.class)
public class ContactSipAddressTest {
    @Test
    public void sipAddressIsSavedShownAndEdited() throws Exception {
        Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        try (SipPeer peer = new SipPeer("alice", "secret")) {
            RegistrationTest.start(peer, "secret", "transport=udp");
            TabHost host = TabAct.instance.findViewById(android.R.id.tabhost);
            host.setCurrentTab(1);
            MainScreenTest.idle(10);
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            shadowOf(TabAct.instance).clickMenuItem(15);
            AddEditContact add = Robolectric.buildActivity(AddEditContact.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            ((EditText) add.findViewById(R.id.contactname)).setText("Kai Lund");
            ((EditText) add.findViewById(R.id.phone_0)).setText("1008");
            add.findViewById(R.id.add_sipuri_field).performClick();
            ((EditText) add.findViewById(R.id.sipuri_0)).setText("kai@voip.example");
            add.findViewById(R.id.contact_save).performClick();

            // the contacts tab, opened again, finds it by its address; its details show the address
            host.setCurrentTab(0);
            host.setCurrentTab(1);
            MainScreenTest.idle(10);
            ListView list = ContactListFragment.instance.mainView.findViewById(android.R.id.list);
            ContactListFragment.instance.searchField.setText("kai@voip");
            assertEquals(1, list.getCount());
            assertEquals("Kai Lund", ((Map<?, ?>) list.getItemAtPosition(0)).get("name"));
            ContactDetails details = MainScreenTest.openFirstContact();
            String shown = MainScreenTest.texts(details.getWindow().getDecorView());
            assertTrue(shown, shown.contains("|kai@voip.example|"));

            // the menu's Edit contact: the form comes back with it; a new name renames it alone, not another Kai Lund
            long other = TestContactsProvider.add("Kai Lund", "1009");
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            shadowOf(details).clickMenuItem(0);
            AddEditContact form = Robolectric.buildActivity(AddEditContact.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            MainScreenTest.idle(10);
            assertEquals("kai@voip.example", ((EditText) form.findViewById(R.id.sipuri_0)).getText().toString());
            ((EditText) form.findViewById(R.id.contactname)).setText("Kai Berg");
            form.findViewById(R.id.contact_save).performClick();
            assertEquals("Kai Berg", nameOf(form.contactId));
            assertEquals("Kai Lund", nameOf(Long.toString(other)));
        }
    }

    private static String nameOf(String contactId) {
        try (android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] {"data1"},
                "contact_id = ? AND mimetype = ?", new String[] {contactId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
