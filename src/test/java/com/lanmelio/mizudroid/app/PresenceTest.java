package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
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

/** NOTIFY: a contact's details ask for its presence, the engine subscribes (RFC 3856) and the NOTIFY sets the contact's icon; message waiting shows voicemail. */
@RunWith(RobolectricTestRunner.class)
public class PresenceTest {
    @Test
    public void notifyFromTheWatchedContactSetsItsPresenceIconAndMessageWaitingShowsVoicemail() throws Exception {
        Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        TestContactsProvider.add("Ann Brown", "1004");
        try (SipPeer peer = new SipPeer("alice", "secret")) {
            RegistrationTest.start(peer, "secret", "transport=udp");
            RegistrationTest.statusWhen("Registered", 30000);
            TabHost host = TabAct.instance.findViewById(android.R.id.tabhost);
            host.setCurrentTab(1);
            MainScreenTest.idle(20);
            ListView list = ContactListFragment.instance.mainView.findViewById(android.R.id.list);
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            shadowOf(list).performItemClick(0);
            Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Robolectric.buildActivity(ContactDetails.class, details).setup();
            MainScreenTest.idle(5);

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

            // a message-summary NOTIFY (RFC 3842) with new voice messages gives the main menu its voicemail item
            String summary = "Messages-Waiting: yes\r\nVoice-Message: 2/0\r\n";
            peer.request("NOTIFY sip:alice@127.0.0.1 SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:" + peer.port() + ";branch=z9hG4bKn2\r\n"
                    + "From: <sip:alice@127.0.0.1>;tag=v1\r\nTo: <sip:alice@127.0.0.1>\r\nCall-ID: mwi-1\r\nCSeq: 1 NOTIFY\r\nEvent: message-summary\r\n"
                    + "Content-Type: application/simple-message-summary\r\nContent-Length: " + summary.length() + "\r\n\r\n" + summary);
            assertNotNull(peer.awaitResponse("Call-ID: mwi-1", 5000));
            host.setCurrentTab(0);
            MainScreenTest.idle(5);
            org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(TabAct.instance);
            TabAct.instance.onPrepareOptionsMenu(menu);
            assertNotNull("the voicemail item", menu.findItem(33));
        }
    }
}
