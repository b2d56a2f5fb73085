package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TabHost;

import com.lanmelio.mizudroid.sipstack.SipPeer;
import com.tvisiavoip.android.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import app.log.ContactListFragment;

/** NOTIFY: the watched contact's presence (RFC 3856) sets its icon, its dialog state (RFC 4235) lights its busy lamp on the dial pad, message waiting (RFC 3842) shows no voicemail without its licence. */
@RunWith(RobolectricTestRunner.class)
public class PresenceTest {
    @Test
    public void notifyFromTheWatchedContactSetsItsPresenceIconAndMessageWaitingNeedsTheVoicemailLicence() throws Exception {
        Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        TestContactsProvider.add("Ann Brown", "1004");
        try (SipPeer peer = new SipPeer("alice", "secret")) {
            RegistrationTest.start(peer, "secret", "transport=udp\nvoicemail=1");
            RegistrationTest.statusWhen("Registered", 30000);
            MainScreenTest.openFirstContact();
            TabHost host = TabAct.instance.findViewById(android.R.id.tabhost);
            ListView list = ContactListFragment.instance.mainView.findViewById(android.R.id.list);

            String subscribe = peer.await("SUBSCRIBE", "Event: presence", 5000);
            assertNotNull(subscribe);
            String pidf = "<?xml version=\"1.0\"?><presence xmlns=\"urn:ietf:params:xml:ns:pidf\" entity=\"sip:1004@127.0.0.1\">"
                    + "<tuple id=\"t1\"><status><basic>open</basic></status><note>Busy</note></tuple></presence>";
            peer.request("NOTIFY sip:alice@127.0.0.1 SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:" + peer.port() + ";branch=z9hG4bKn1\r\n"
                    + "From: <sip:1004@127.0.0.1>;tag=p1\r\nTo: <sip:alice@127.0.0.1>;tag=s1\r\nCall-ID: " + subscribe.split("Call-ID: ")[1].split("\r\n")[0] + "\r\n"
                    + "CSeq: 1 NOTIFY\r\nEvent: presence\r\nSubscription-State: active;expires=3600\r\nContent-Type: application/pidf+xml\r\n"
                    + "Content-Length: " + pidf.length() + "\r\n\r\n" + pidf);
            assertNotNull(peer.awaitResponse("CSeq: 1 NOTIFY", 5000));
            MainScreenTest.idle(20);
            assertEquals(R.drawable.presence_red, ((Map<?, ?>) list.getItemAtPosition(0)).get("presence"));

            // a call from the contact that it cancels puts it among the dial pad's recent calls
            String invite = "sip:alice@127.0.0.1 SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:" + peer.port() + ";branch=z9hG4bKc1\r\n"
                    + "From: <sip:1004@127.0.0.1>;tag=c1\r\nTo: <sip:alice@127.0.0.1>\r\nCall-ID: blf-call-1\r\n";
            peer.request("INVITE " + invite + "CSeq: 1 INVITE\r\nContent-Length: 0\r\n\r\n");
            assertNotNull(peer.awaitResponse("180 Ringing", 5000));
            peer.request("CANCEL " + invite + "CSeq: 1 CANCEL\r\nContent-Length: 0\r\n\r\n");
            assertNotNull(peer.awaitResponse("487", 5000));
            MainScreenTest.idle(10);

            // the contact's busy lamp (menu item 8): a dialog subscription (RFC 4235), whose NOTIFY lights the contact on the dial pad
            org.robolectric.fakes.RoboMenu detailsMenu = new org.robolectric.fakes.RoboMenu(ContactDetails.instance);
            ContactDetails.instance.onPrepareOptionsMenu(detailsMenu);
            ContactDetails.instance.onMenuItemSelected(0, detailsMenu.findItem(8));
            String dialog = peer.await("SUBSCRIBE", "Event: dialog", 5000);
            assertNotNull(dialog);
            String info = "<?xml version=\"1.0\"?><dialog-info xmlns=\"urn:ietf:params:xml:ns:dialog-info\" version=\"1\" state=\"full\" entity=\"sip:1004@127.0.0.1\">"
                    + "<dialog id=\"d1\"><state>confirmed</state></dialog></dialog-info>";
            peer.request("NOTIFY sip:alice@127.0.0.1 SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:" + peer.port() + ";branch=z9hG4bKn3\r\n"
                    + "From: <sip:1004@127.0.0.1>;tag=b1\r\nTo: <sip:alice@127.0.0.1>;tag=s2\r\nCall-ID: " + dialog.split("Call-ID: ")[1].split("\r\n")[0] + "\r\n"
                    + "CSeq: 1 NOTIFY\r\nEvent: dialog\r\nSubscription-State: active;expires=3600\r\nContent-Type: application/dialog-info+xml\r\n"
                    + "Content-Length: " + info.length() + "\r\n\r\n" + info);
            assertNotNull(peer.awaitResponse("Call-ID: " + dialog.split("Call-ID: ")[1].split("\r\n")[0], 5000));
            MainScreenTest.idle(10);
            host.setCurrentTab(0);
            MainScreenTest.idle(20);
            assertEquals(String.valueOf(app.log.DialpadFragment.current.recentsData), R.drawable.presence_red, app.log.DialpadFragment.current.recentsData.get(0).get("blfimg"));

            // a message-summary NOTIFY (RFC 3842) with new voice messages: voicemail needs licence level 30, so the free build's menu has no voicemail item
            String summary = "Messages-Waiting: yes\r\nVoice-Message: 2/0\r\n";
            peer.request("NOTIFY sip:alice@127.0.0.1 SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:" + peer.port() + ";branch=z9hG4bKn2\r\n"
                    + "From: <sip:alice@127.0.0.1>;tag=v1\r\nTo: <sip:alice@127.0.0.1>\r\nCall-ID: mwi-1\r\nCSeq: 1 NOTIFY\r\nEvent: message-summary\r\n"
                    + "Content-Type: application/simple-message-summary\r\nContent-Length: " + summary.length() + "\r\n\r\n" + summary);
            assertNotNull(peer.awaitResponse("Call-ID: mwi-1", 5000));
            MainScreenTest.idle(5);
            org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(TabAct.instance);
            TabAct.instance.onPrepareOptionsMenu(menu);
            assertNull("no voicemail item", menu.findItem(33));
            assertEquals(0, PhoneService.getConfig().voicemailCount);
        }
    }
}
