package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lanmelio.mizudroid.sipstack.SipPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.log.AppCore;

/** Engine lines queued as the engine queues them reach the screens through the service's main timer. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private static void engine(String line) {
        synchronized (AppCore.pendingEvents) {
            AppCore.pendingEvents.add("WPNOTIFICATION," + line + ",NEOL \r\n");
        }
        for (int i = 0; i < 10; i++) ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    @Test
    public void incomingCallChatAndCallRecord() throws Exception {
        try (SipPeer peer = new SipPeer("alice", "secret")) {
            RegistrationTest.start(peer, "secret", "transport=udp");
            RegistrationTest.statusWhen("Registered", 30000);
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

            engine("STATUS,1,Ringing,1002,1002,2,Bob,call-1");
            Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("the Call screen is started", call);
            assertEquals(Call.class.getName(), call.getComponent().getClassName());
            assertEquals("1002", call.getStringExtra("number"));
            assertEquals("incomming", call.getStringExtra("type"));

            NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            int shown = shadowOf(nm).getAllNotifications().size();
            engine("CHAT,1,1003,hello there");
            assertTrue("a chat notification", shadowOf(nm).getAllNotifications().size() > shown);

            int before = PhoneService.cachedPhoneList.size();
            engine("CDR,1,1002,Bob,x,x,x,65000,x,reason,cdr-1");
            assertEquals(before + 1, PhoneService.cachedPhoneList.size());
            assertEquals("1002", PhoneService.cachedPhoneList.get(0).get(1));

            // two lines joined in one item are both handled
            engine("CDR,1,1004,Dan,x,x,x,5000,x,reason,cdr-2,NEOL \r\nWPNOTIFICATION,CDR,1,1005,Eve,x,x,x,5000,x,reason,cdr-3");
            assertEquals(before + 3, PhoneService.cachedPhoneList.size());
            assertEquals("1005", PhoneService.cachedPhoneList.get(0).get(1));
        }
    }
}
