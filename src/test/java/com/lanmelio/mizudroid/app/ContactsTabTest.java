package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.service.chooser.ChooserTarget;
import android.database.Cursor;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.log.AppCore;
import app.log.ContactListFragment;
import com.tvisiavoip.android.app.R;

/** The contacts tab lists the device's contacts and opens their details; a new contact is saved into the device's contacts; a direct-share target calls its contact. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest {
    @Test
    public void listsDeviceContactsOpensDetailsSavesNewContactAndCallsDirectShareTarget() throws Exception {
        Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        TestContactsProvider.add("Zoe Adams", "1005");
        TestContactsProvider.add("Ann Brown", "1004", "1006");
        try (SipPeer peer = new SipPeer("alice", "secret")) {
            RegistrationTest.start(peer, "secret", "transport=udp");
            TabAct tabs = TabAct.instance;
            TabHost host = tabs.findViewById(android.R.id.tabhost);
            host.setCurrentTab(1);
            MainScreenTest.idle(20);

            // listed by name, opened on a tap: ContactDetails shows the name and both numbers
            ListView list = ContactListFragment.instance.mainView.findViewById(android.R.id.list);
            assertEquals(2, list.getCount());
            assertEquals("Ann Brown|1004||", MainScreenTest.texts(list.getChildAt(0)).replaceAll("\\|+", "|") + "|");
            ContactListFragment.instance.searchField.setText("1005");
            assertEquals(1, list.getCount());
            assertEquals("the search matches numbers too", "Zoe Adams", ((Map<?, ?>) list.getItemAtPosition(0)).get("name"));
            ContactListFragment.instance.searchField.setText("");
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            shadowOf(list).performItemClick(0);
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(ContactDetails.class.getName(), opened.getComponent().getClassName());
            ContactDetails details = Robolectric.buildActivity(ContactDetails.class, opened).setup().get();
            MainScreenTest.idle(10);
            String shown = MainScreenTest.texts(details.getWindow().getDecorView());
            assertTrue(shown, shown.startsWith("Ann Brown|") && shown.contains("|1004|") && shown.contains("|1006|"));


            // its rows call or chat with a number; the star makes it a favourite
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            details.findViewById(R.id.layout_call_2).performClick();
            details.findViewById(R.id.message_1).performClick();
            details.findViewById(R.id.btn_ct_favorite).performClick();
            MainScreenTest.idle(5);
            Map<String, String> started = new HashMap<>();
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                started.put(i.getComponent().getShortClassName(), i.hasExtra("number") ? i.getStringExtra("number") : i.getStringExtra("tofrom"));
            assertEquals("{com.lanmelio.mizudroid.app.Call=1006, com.lanmelio.mizudroid.app.Chat=1004}", new TreeMap<>(started).toString());
            assertTrue(AppCore.getInstance().isFavoriteContact("2"));

            // its menu: each item opens what it names; block marks the contact (a second call within a second is taken as a repeated tap)
            Thread.sleep(1100);
            assertEquals("{Edit contact=com.lanmelio.mizudroid.app.AddEditContact, Block contact=, Delete contact=dialog Delete contact,"
                    + " Send file=dialog Ann Brown, Presence=dialog Show my presence to this contact Ann Brown, Enable BLF=, History=com.lanmelio.mizudroid.app.TabAct, Edit in phone contacts=android.intent.action.EDIT,"
                    + " Call shortcut=dialog Ann Brown, Message shortcut=dialog Ann Brown, Call all=com.lanmelio.mizudroid.app.Call}",
                    MainMenuTest.clickEach(details).toString());
            assertTrue(AppCore.getInstance().isBlocked("2"));
            // a call from one of its numbers is refused
            String invite = "sip:alice@127.0.0.1 SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:" + peer.port() + ";branch=z9hG4bKbl1\r\n"
                    + "From: <sip:1006@127.0.0.1>;tag=x1\r\nTo: <sip:alice@127.0.0.1>\r\nCall-ID: blocked-1\r\nCSeq: 1 INVITE\r\n";
            peer.request("INVITE " + invite + "Content-Length: 0\r\n\r\n");
            MainScreenTest.idle(10);
            boolean refused = false;
            for (int i = 0; i < 50 && !refused; i++, Thread.sleep(100))
                synchronized (peer) {
                    for (String r : peer.responses) refused |= r.contains("Call-ID: blocked-1") && r.matches("(?s)SIP/2.0 [456].*");
                }
            assertTrue("the blocked caller is refused", refused);

            // the menu's Add contact: AddEditContact saves into the device's contacts
            shadowOf(tabs).clickMenuItem(15);
            Intent add = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            AddEditContact edit = Robolectric.buildActivity(AddEditContact.class, add).setup().get();
            ((EditText) edit.findViewById(R.id.contactname)).setText("Carl Diaz");
            ((EditText) edit.findViewById(R.id.phone_0)).setText("1007");
            edit.findViewById(R.id.contact_save).performClick();
            Cursor c = tabs.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] {"display_name"},
                    "mimetype=? AND data1=?", new String[] {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "1007"}, null);
            assertTrue(c.moveToFirst());
            assertEquals("Carl Diaz", c.getString(0));
            c.close();

            // direct share: the chooser offers each contact for what TabAct shares to, and the chosen one is called
            ResolveInfo share = tabs.getPackageManager().resolveActivity(new Intent(Intent.ACTION_SEND).setType("text/plain"), PackageManager.GET_META_DATA);
            assertEquals(DirectShareService.class.getName(), share.activityInfo.metaData.getString("android.service.chooser.chooser_target_service"));
            List<ChooserTarget> targets = Robolectric.buildService(DirectShareService.class).create().get()
                    .onGetChooserTargets(new ComponentName(tabs, share.activityInfo.name), null);
            assertEquals("Ann Brown", targets.get(0).getTitle());
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            Robolectric.buildActivity(TabAct.class, new Intent(Intent.ACTION_SEND).setComponent(targets.get(0).getComponentName())
                    .putExtras(targets.get(0).getIntentExtras())).setup();
            Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Call.class.getName(), call.getComponent().getClassName());
            assertEquals("1004", call.getStringExtra("number"));
        }
    }
}
