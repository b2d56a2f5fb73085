package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.ContactsContract;
import android.widget.TabHost;

import com.lanmelio.mizudroid.sipstack.SipPeer;
import com.tvisiavoip.android.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import app.log.DialpadFragment;

/**
 * The user's own status is published (RFC 3903), a watcher is told the per-contact status chosen for it, a dialog NOTIFY
 * lights the lamp of the dial pad shown, and disabling the busy lamp ends its subscription (Expires: 0).
 */
@RunWith(RobolectricTestRunner.class)
public class PresencePublishTest {
    static String callId(String message) {
        return message.split("Call-ID: ")[1].split("\r\n")[0];
    }

    @Test
    public void ownStatusIsPublishedWatcherGetsItsStatusAndBlfFollowsTheContact() throws Exception {
        Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        TestContactsProvider.add("Ann Brown", "1004");
        try (SipPeer peer = new SipPeer("alice", "secret")) {
            RegistrationTest.start(peer, "secret", "transport=udp");
            RegistrationTest.statusWhen("Registered", 30000);

            // the header's presence chooser: the status goes to the server in a PUBLISH
            TabAct.instance.setSelectedPresence("Away", "test");
            String publish = peer.await("PUBLISH", "<note>Away</note>", 5000);
            assertNotNull(peer.requests("PUBLISH").toString(), publish);
            assertTrue(publish, publish.startsWith("PUBLISH sip:alice@127.0.0.1 ") && publish.contains("Event: presence\r\n"));

            // the contact's "presence per user" choice (menu item 11): DND, which the contact is told when it subscribes
            ContactDetails details = MainScreenTest.openFirstContact();
            RoboMenu menu = new RoboMenu(details);
            details.onPrepareOptionsMenu(menu);
            details.onMenuItemSelected(0, menu.findItem(11));
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
            String from = "Via: SIP/2.0/UDP 127.0.0.1:" + peer.port() + ";branch=z9hG4bKw1\r\nFrom: <sip:1004@127.0.0.1>;tag=w1\r\n"
                    + "To: <sip:alice@127.0.0.1>\r\nCall-ID: watch-1\r\nContact: <sip:1004@127.0.0.1:" + peer.port() + ">\r\n";
            peer.request("SUBSCRIBE sip:alice@127.0.0.1 SIP/2.0\r\n" + from + "CSeq: 1 SUBSCRIBE\r\nEvent: presence\r\nExpires: 600\r\nContent-Length: 0\r\n\r\n");
            assertNotNull(peer.awaitResponse("Call-ID: watch-1", 5000));
            String notify = peer.await("NOTIFY", "Call-ID: watch-1", 5000);
            assertNotNull(notify);
            assertTrue(notify, notify.contains("<note>DND</note>") && notify.contains("To: <sip:1004@127.0.0.1>;tag=w1"));

            // a cancelled call from the contact puts it among the dial pad's recent calls; the dial pad is shown
            String invite = "sip:alice@127.0.0.1 SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:" + peer.port() + ";branch=z9hG4bKc1\r\n"
                    + "From: <sip:1004@127.0.0.1>;tag=c1\r\nTo: <sip:alice@127.0.0.1>\r\nCall-ID: blf-call-1\r\n";
            peer.request("INVITE " + invite + "CSeq: 1 INVITE\r\nContent-Length: 0\r\n\r\n");
            assertNotNull(peer.awaitResponse("180 Ringing", 5000));
            peer.request("CANCEL " + invite + "CSeq: 1 CANCEL\r\nContent-Length: 0\r\n\r\n");
            assertNotNull(peer.awaitResponse("487", 5000));
            MainScreenTest.idle(10);
            ((TabHost) TabAct.instance.findViewById(android.R.id.tabhost)).setCurrentTab(0);
            MainScreenTest.idle(20);
            assertEquals(R.drawable.spacer, DialpadFragment.current.recentsData.get(0).get("blfimg"));

            // the busy lamp on (menu item 8): the dialog NOTIFY lights the lamp on the dial pad that is shown
            details.onPrepareOptionsMenu(menu = new RoboMenu(details));
            details.onMenuItemSelected(0, menu.findItem(8));
            String dialog = peer.await("SUBSCRIBE", "Event: dialog", 5000);
            assertNotNull(dialog);
            String info = "<?xml version=\"1.0\"?><dialog-info xmlns=\"urn:ietf:params:xml:ns:dialog-info\" version=\"1\" state=\"full\" entity=\"sip:1004@127.0.0.1\">"
                    + "<dialog id=\"d1\"><state>confirmed</state></dialog></dialog-info>";
            peer.request("NOTIFY sip:alice@127.0.0.1 SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:" + peer.port() + ";branch=z9hG4bKn3\r\n"
                    + "From: <sip:1004@127.0.0.1>;tag=b1\r\nTo: <sip:alice@127.0.0.1>;tag=s2\r\nCall-ID: " + callId(dialog) + "\r\n"
                    + "CSeq: 1 NOTIFY\r\nEvent: dialog\r\nSubscription-State: active;expires=3600\r\nContent-Type: application/dialog-info+xml\r\n"
                    + "Content-Length: " + info.length() + "\r\n\r\n" + info);
            assertNotNull(peer.awaitResponse("CSeq: 1 NOTIFY", 5000));
            MainScreenTest.idle(10);
            assertEquals(R.drawable.presence_red, DialpadFragment.current.recentsData.get(0).get("blfimg"));

            // the busy lamp off: the subscription ends in its dialog
            details.onPrepareOptionsMenu(menu = new RoboMenu(details));
            details.onMenuItemSelected(0, menu.findItem(8));
            String end = peer.await("SUBSCRIBE", "Expires: 0", 5000);
            assertNotNull(end);
            assertTrue(end, end.contains("Event: dialog") && callId(end).equals(callId(dialog)) && end.contains("To: <sip:1004@127.0.0.1>;tag=peer1"));
        }
    }
}
