package com.lanmelio.mizudroid.app;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;


/**
 * From the app's start: TabAct starts PhoneService, whose main timer starts the stack, which registers.
 * One scenario a class: each class runs in a fresh JVM, as each app start is a fresh process.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    /** Writes the account's settings file (with more settings lines) and starts the app: TabAct, then the service it asks for. */
    static ServiceController<PhoneService> start(SipPeer peer, String password, String settings) throws Exception {
        String text = "serveraddress_user=127.0.0.1:" + peer.port() + "\nsipusername=alice\nusername=alice\npassword=" + password + "\n" + settings + "\n";
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("softphonesettings", 0)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        Robolectric.buildActivity(TabAct.class, new Intent(Intent.ACTION_MAIN)).setup();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("TabAct starts the service", started);
        ServiceController<PhoneService> service = Robolectric.buildService(PhoneService.class, started).create();
        service.startCommand(0, 1);
        return service;
    }

    static String statusWhen(String status, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end && !TabAct.currentStatusText.contains(status)) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return TabAct.currentStatusText;
    }

    @Test
    public void registersWithDigestShowsRegisteredAndUnregistersOnExit() throws Exception {
        try (SipPeer peer = new SipPeer("alice", "secret")) {
            ServiceController<PhoneService> service = start(peer, "secret", "transport=udp");
            String status = statusWhen("Registered", 30000);
            assertTrue(status, status.contains("Registered"));
            assertNotNull(peer.await("REGISTER", "Authorization: Digest", 1000));
            // the User-Agent names the app (and its version)
            assertNotNull(peer.await("REGISTER", "\r\nUser-Agent: Softphone", 1000));

            // menu Exit, then the dialog's Exit with "Unregister and exit": the service stops and its stack unregisters
            shadowOf(TabAct.instance).clickMenuItem(6);
            android.view.ViewGroup exitView = (android.view.ViewGroup) shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getView();
            exitView.getChildAt(1).performClick();
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null);
            service.destroy();
            PhoneService.appExiting = false;
            assertNotNull(peer.await("REGISTER", "Expires: 0", 5000));
        }
    }

}
