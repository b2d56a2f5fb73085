package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.tunnel.AppConfig;
import com.google.firebase.messaging.RemoteMessage;
import com.lanmelio.mizudroid.sipstack.SipPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/** A push data message: with the app stopped it notifies, and the notification starts the app, which registers and hands the push token to the stack; with it running it registers again, and a new token reaches the stack. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static RemoteMessage push(String type) {
        Bundle data = new Bundle();
        data.putString("ntype", type);
        data.putString("nfrom", "1003");
        data.putString("nmsg", "Incoming call");
        return new RemoteMessage(data);
    }

    private static String registerWhen(SipPeer peer, int count) throws Exception {
        for (int i = 0; i < 150; i++) {
            if (peer.requests("REGISTER").size() >= count) return "ok";
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return null;
    }

    /** The push token the stack was handed, once its push state is on. */
    private static String tokenWhen(String token) throws Exception {
        for (int i = 0; i < 50 && !(PhoneService.instance.sipStack.getPushState() == 1 && AppConfig.iE.equals(token)); i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return PhoneService.instance.sipStack.getPushState() == 1 ? AppConfig.iE : "push state " + PhoneService.instance.sipStack.getPushState();
    }

    @Test
    public void pushNotifiesThenStartsTheAppAndRegisters() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (SipPeer peer = new SipPeer("alice", "secret")) {
            // the push token an earlier run was given
            String text = "serveraddress_user=127.0.0.1:" + peer.port() + "\nsipusername=alice\nusername=alice\npassword=secret\ntransport=udp\nfcm_token=token-of-earlier-run\n";
            try (FileOutputStream out = app.openFileOutput("softphonesettings", 0)) {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            }
            MyFirebaseMessagingService fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
            fcm.onMessageReceived(push("0"));
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            assertEquals(1, shadowOf(nm).getAllNotifications().size());
            Notification n = shadowOf(nm).getAllNotifications().get(0);

            // the notification opens the main screen, which starts the service; its stack registers
            Intent open = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals("fcm_call", open.getStringExtra("app_started_by"));
            Robolectric.buildActivity(TabAct.class, open).setup();
            Intent started = shadowOf(app).getNextStartedService();
            assertNotNull(started);
            Robolectric.buildService(PhoneService.class, started).create().startCommand(0, 1);
            org.junit.Assert.assertTrue(RegistrationTest.statusWhen("Registered", 30000).contains("Registered"));
            assertEquals("the registered stack has the token", "token-of-earlier-run", tokenWhen("token-of-earlier-run"));

            // a new token, then a push while the service runs: it registers again, and the stack takes the new token
            fcm.onNewToken("token-of-this-run");
            int registers = peer.requests("REGISTER").size();
            fcm.onMessageReceived(push("0"));
            assertNotNull("a new REGISTER", registerWhen(peer, registers + 1));
            assertEquals("token-of-this-run", tokenWhen("token-of-this-run"));
        }
    }
}
