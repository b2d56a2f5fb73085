package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanmelio.mizudroid.sipstack.SipPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import com.tvisiavoip.android.app.R;

/** Calls from the dial pad and from the network, through the Call screen, against the test server. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {
    private static void idle(int times) throws Exception {
        for (int i = 0; i < times; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    @Test
    public void outgoingCallThenIncomingCall() throws Exception {
        try (SipPeer peer = new SipPeer("alice", "secret")) {
            RegistrationTest.start(peer, "secret", "transport=udp\ncodec=2,3\nsavetocontacts=2");
            RegistrationTest.statusWhen("Registered", 30000);
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

            // outgoing: digits and the call button on the dial pad start the Call screen, which dials; the server answers 200
            android.app.Activity tabs = TabAct.instance;
            for (int id : new int[] {R.id.btn1, R.id.btn0, R.id.btn0, R.id.btn2}) {
                tabs.findViewById(id).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
                tabs.findViewById(id).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
            }
            assertEquals("1002", ((android.widget.TextView) tabs.findViewById(R.id.phonenumber)).getText().toString());
            tabs.findViewById(R.id.btncall).performClick();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Call call = Robolectric.buildActivity(Call.class, intent).setup().get();
            String invite = peer.await("INVITE", "m=audio", 5000);
            assertNotNull(invite);
            assertTrue(invite.startsWith("INVITE sip:1002@"));
            assertTrue("the codecs of the settings the free edition has (no GSM)", invite.contains(" RTP/AVP 8 101\r\n") && !invite.contains("GSM"));
            assertNotNull(peer.await("ACK", "ACK sip:1002@", 5000));
            idle(10);
            assertTrue(call.statusText.getText().toString(), call.statusText.getText().toString().contains("Speaking"));
            int rows = PhoneService.cachedPhoneList.size();
            Thread.sleep(2000);
            call.hangup();
            assertNotNull(peer.await("BYE", "BYE sip:1002@", 5000));
            idle(10);
            assertEquals(rows + 1, PhoneService.cachedPhoneList.size());
            assertEquals("1002", PhoneService.cachedPhoneList.get(0).get(1));
            String duration = PhoneService.cachedPhoneList.get(0).get(4);
            assertTrue("the call's duration " + duration, duration.equals("00:02") || duration.equals("00:03"));

            // save-to-contacts option 2: the main screen, back after the call, saves the new number and stays open
            TabAct back = Robolectric.buildActivity(TabAct.class, new Intent(Intent.ACTION_MAIN)).setup().get();
            assertTrue(PhoneService.pendingNotifyDone);
            assertFalse(back.isFinishing());

            // incoming: an INVITE rings (180), starts the Call screen, and answering sends 200 with SDP
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            peer.request("INVITE sip:alice@127.0.0.1 SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:" + peer.port() + ";branch=z9hG4bKin1\r\n"
                    + "From: \"Lund, Bob\" <sip:1003@127.0.0.1>;tag=b1\r\nTo: <sip:alice@127.0.0.1>\r\nCall-ID: in-call-1\r\nCSeq: 1 INVITE\r\n"
                    + "Contact: <sip:1003@127.0.0.1:" + peer.port() + ">\r\nContent-Length: 0\r\n\r\n");
            assertNotNull(peer.awaitResponse("180 Ringing", 5000));
            idle(10);
            Intent ring = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("the Call screen is started", ring);
            assertEquals("incomming", ring.getStringExtra("type"));
            Call incoming = Robolectric.buildActivity(Call.class, ring).setup().get();
            incoming.answer();
            String ok = peer.awaitResponse("m=audio", 5000);
            assertNotNull(ok);
            assertTrue(ok, ok.startsWith("SIP/2.0 200 OK") && ok.contains("Call-ID: in-call-1"));

            // in the call: hold is a re-INVITE with sendonly to the caller's Contact, a key is SIP INFO, transfer is REFER
            peer.request("ACK sip:alice@127.0.0.1 SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:" + peer.port() + ";branch=z9hG4bKin2\r\n"
                    + "From: \"Lund, Bob\" <sip:1003@127.0.0.1>;tag=b1\r\nTo: <sip:alice@127.0.0.1>\r\nCall-ID: in-call-1\r\nCSeq: 1 ACK\r\nContent-Length: 0\r\n\r\n");
            incoming.toggleHold();
            String hold = peer.await("INVITE", "a=sendonly", 5000);
            assertNotNull(hold);
            assertTrue(hold, hold.startsWith("INVITE sip:1003@127.0.0.1:" + peer.port() + " SIP/2.0") && hold.contains("Call-ID: in-call-1") && hold.contains(";tag=b1"));
            incoming.sendDtmf("5");
            assertNotNull(peer.await("INFO", "Signal=5", 5000));
            incoming.onNumberChosen("transfer", "1004");
            assertNotNull(peer.await("REFER", "Refer-To: <sip:1004@", 5000));

            // a second call, then the transfer dialog's interconnect: the caller gets a REFER that replaces the second call (attended transfer)
            assertTrue(PhoneService.instance.sipStack.dial(-1, "1006", 0));
            String consult = peer.await("ACK", "ACK sip:1006@", 5000);
            assertNotNull(consult);
            incoming.findViewById(R.id.transfer).performClick();
            ((android.view.ViewGroup) shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(3).performClick();
            String attended = peer.await("REFER", "Replaces=", 5000);
            assertNotNull(attended);
            assertTrue(attended, attended.startsWith("REFER sip:1003@127.0.0.1:" + peer.port() + " SIP/2.0") && attended.contains("Call-ID: in-call-1")
                    && attended.contains("Refer-To: <sip:1006@127.0.0.1?Replaces=" + consult.split("Call-ID: ")[1].split("\r\n")[0] + "%3Bto-tag%3Dpeer1%3Bfrom-tag%3D"));
            assertTrue(PhoneService.instance.sipStack.hangup(2, ""));

            // the peer hangs up; a second call is rejected on the Call screen: 603
            Thread.sleep(1000);
            peer.request("BYE sip:alice@127.0.0.1 SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:" + peer.port() + ";branch=z9hG4bKin3\r\n"
                    + "From: \"Lund, Bob\" <sip:1003@127.0.0.1>;tag=b1\r\nTo: <sip:alice@127.0.0.1>\r\nCall-ID: in-call-1\r\nCSeq: 2 BYE\r\nContent-Length: 0\r\n\r\n");
            assertNotNull(peer.awaitResponse("CSeq: 2 BYE", 5000));
            idle(10);
            // the caller's name holds a comma: its call record still gives the duration
            assertEquals("1003", PhoneService.cachedPhoneList.get(0).get(1));
            assertFalse(PhoneService.cachedPhoneList.get(0).get(4).equals("00:00"));
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            peer.request("INVITE sip:alice@127.0.0.1 SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:" + peer.port() + ";branch=z9hG4bKin4\r\n"
                    + "From: <sip:1005@127.0.0.1>;tag=c1\r\nTo: <sip:alice@127.0.0.1>\r\nCall-ID: in-call-2\r\nCSeq: 1 INVITE\r\nContent-Length: 0\r\n\r\n");
            idle(10);
            Intent second = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(second);
            Robolectric.buildActivity(Call.class, second).setup().get().findViewById(R.id.reject).performClick();
            assertNotNull(peer.awaitResponse("SIP/2.0 603 Decline", 5000));
        }
    }
}
