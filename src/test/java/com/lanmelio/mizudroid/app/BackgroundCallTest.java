package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.lanmelio.mizudroid.sipstack.SipPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** With the screen off, an incoming call shows the incoming-call notification; its accept answers on the Call screen. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundCallTest {
    private static void idle(int times) throws Exception {
        for (int i = 0; i < times; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private static void screen(android.app.Application app, boolean on) throws Exception {
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(on);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setState(on ? android.view.Display.STATE_ON : android.view.Display.STATE_OFF);
        idle(15);
    }

    @Test
    public void screenOffIncomingCallNotifiesAcceptAnswersAndMissedCallNotifies() throws Exception {
        try (SipPeer peer = new SipPeer("alice", "secret")) {
            RegistrationTest.start(peer, "secret", "transport=udp");
            RegistrationTest.statusWhen("Registered", 30000);
            android.app.Application app = RuntimeEnvironment.getApplication();
            // the user turns the screen off, on again, and leaves the phone: the service goes idle
            screen(app, false);
            screen(app, true);
            screen(app, false);
            ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
            idle(5);
            shadowOf(app).clearNextStartedActivities();

            peer.request("INVITE sip:alice@127.0.0.1 SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:" + peer.port() + ";branch=z9hG4bKbg1\r\n"
                    + "From: \"Bob\" <sip:1003@127.0.0.1>;tag=b1\r\nTo: <sip:alice@127.0.0.1>\r\nCall-ID: bg-call-1\r\nCSeq: 1 INVITE\r\n"
                    + "Contact: <sip:1003@127.0.0.1:" + peer.port() + ">\r\nContent-Length: 0\r\n\r\n");
            assertNotNull(peer.awaitResponse("180 Ringing", 5000));
            idle(10);
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification ringing = null;
            for (Notification n : shadowOf(nm).getAllNotifications()) if (n.actions != null && n.actions.length == 2) ringing = n;
            PhoneService ps = PhoneService.instance;
            assertNotNull("the incoming-call notification with accept and reject (screen " + ps.isScreenOn() + ", timeout " + ps.getDefaultTimeout()
                    + ", state " + ps.getCurrentState() + ", idle at " + PhoneService.lastIdleTime + ", now " + android.os.SystemClock.elapsedRealtime() + ")", ringing);

            Intent accept = shadowOf(ringing.actions[0].actionIntent).getSavedIntent();
            Robolectric.buildActivity(Call.class, accept).setup();
            String ok = peer.awaitResponse("m=audio", 5000);
            assertNotNull(ok);
            assertTrue(ok, ok.startsWith("SIP/2.0 200 OK") && ok.contains("Call-ID: bg-call-1"));

            // the peer hangs up; a call that it cancels before an answer gives the missed-call notification
            peer.request("BYE sip:alice@127.0.0.1 SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:" + peer.port() + ";branch=z9hG4bKbg2\r\n"
                    + "From: \"Bob\" <sip:1003@127.0.0.1>;tag=b1\r\nTo: <sip:alice@127.0.0.1>\r\nCall-ID: bg-call-1\r\nCSeq: 2 BYE\r\nContent-Length: 0\r\n\r\n");
            assertNotNull(peer.awaitResponse("CSeq: 2 BYE", 5000));
            idle(10);
            String invite = "sip:alice@127.0.0.1 SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:" + peer.port() + ";branch=z9hG4bKbg3\r\n"
                    + "From: <sip:1005@127.0.0.1>;tag=c1\r\nTo: <sip:alice@127.0.0.1>\r\nCall-ID: bg-call-2\r\n";
            peer.request("INVITE " + invite + "CSeq: 1 INVITE\r\nContent-Length: 0\r\n\r\n");
            assertNotNull(peer.awaitResponse("Call-ID: bg-call-2", 5000));
            peer.request("CANCEL " + invite + "CSeq: 1 CANCEL\r\nContent-Length: 0\r\n\r\n");
            assertNotNull(peer.awaitResponse("487", 5000));
            idle(10);
            boolean missed = false;
            for (Notification n : shadowOf(nm).getAllNotifications())
                missed |= n.getSmallIcon() != null && n.getSmallIcon().getResId() == com.tvisiavoip.android.app.R.drawable.icon_not_missed_call;
            assertTrue("the missed-call notification", missed);
        }
    }
}
