package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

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

/** BOOT_COMPLETED starts the service when the settings ask for the background service; its stack registers. */
@RunWith(RobolectricTestRunner.class)
public class BootStartTest {
    private static void settings(SipPeer peer, String extra) throws Exception {
        String text = "serveraddress_user=127.0.0.1:" + peer.port() + "\nsipusername=alice\nusername=alice\npassword=secret\n" + extra;
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("softphonesettings", 0)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void bootStartsTheServiceAndRegisters() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (SipPeer peer = new SipPeer("alice", "secret")) {
            settings(peer, "runservice=1\n");
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(app).getNextStartedService();
            assertNotNull(started);
            assertEquals(PhoneService.class.getName(), started.getComponent().getClassName());
            Robolectric.buildService(PhoneService.class, started).create().startCommand(0, 1);
            // the service's main timer runs on the main looper
            for (int i = 0; i < 100 && peer.await("REGISTER", "Authorization: Digest", 1) == null; i++) {
                ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
            assertNotNull(peer.await("REGISTER", "Authorization: Digest", 1000));
        }
    }
}
