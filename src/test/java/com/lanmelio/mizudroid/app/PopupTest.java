package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertEquals;

import com.lanmelio.mizudroid.sipstack.SipPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.log.AppCore;

/** A POPUP line from the engine is shown as a toast on the main screen while it is in front. */
@RunWith(RobolectricTestRunner.class)
public class PopupTest {
    @Test
    public void popupLineShowsToastOnMainScreen() throws Exception {
        try (SipPeer peer = new SipPeer("alice", "secret")) {
            RegistrationTest.start(peer, "secret", "transport=udp");
            RegistrationTest.statusWhen("Registered", 30000);
            synchronized (AppCore.pendingEvents) {
                AppCore.pendingEvents.add("WPNOTIFICATION,POPUP,Your credit is low,NEOL \r\n");
            }
            LogsTest.idleUntil(() -> "Your credit is low".equals(ShadowToast.getTextOfLatestToast()), 5000);
            assertEquals("Your credit is low", ShadowToast.getTextOfLatestToast());
        }
    }
}
