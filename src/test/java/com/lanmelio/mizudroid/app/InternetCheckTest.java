package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanmelio.mizudroid.sipstack.SipPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.tunnel.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class InternetCheckTest {
    /** The internet check sees the network go and come back; on its return the account registers again. */
    @Test
    public void registersAgainWhenTheNetworkComesBack() throws Exception {
        try (SipPeer peer = new SipPeer("alice", "secret")) {
            ServiceController<PhoneService> service = RegistrationTest.start(peer, "secret", "transport=udp");
            String status = RegistrationTest.statusWhen("Registered", 30000);
            assertTrue(status, status.contains("Registered"));
            AppConfig config = PhoneService.getConfig();
            for (int i = 0; i < 200 && config.networkState < 2; i++) idle();
            assertTrue("state " + config.networkState, config.networkState >= 2);

            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo up = cm.getActiveNetworkInfo();
            shadowOf(cm).setActiveNetworkInfo(null);
            for (int i = 0; i < 400 && config.networkState != 0; i++) idle();
            assertEquals(0, config.networkState);

            int registers = peer.requests("REGISTER").size();
            shadowOf(cm).setActiveNetworkInfo(up);
            for (int i = 0; i < 400 && peer.requests("REGISTER").size() == registers; i++) idle();
            assertTrue(peer.requests("REGISTER").size() > registers);
            service.destroy();
        }
    }

    /** The main looper runs the service's timers and moves the clock the check measures with. */
    private static void idle() throws InterruptedException {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        Thread.sleep(50);
    }
}
