package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lanmelio.mizudroid.sipstack.SipPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.log.AppCore;

/** Closing the main screen unregisters only when the app need not take calls; opening it again registers again. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenCloseTest {
    @Test
    public void closingKeepsTheRegistrationWhileCallsAreWantedElseUnregistersUntilOpened() throws Exception {
        try (SipPeer peer = new SipPeer("alice", "secret")) {
            RegistrationTest.start(peer, "secret", "transport=udp\nexitnotify=true");
            RegistrationTest.statusWhen("Registered", 30000);

            // "Notify me on incoming calls" on: the registration stays
            Robolectric.buildActivity(TabAct.class, new Intent(Intent.ACTION_MAIN)).setup().pause().stop().destroy();
            assertNull(peer.await("REGISTER", "Expires: 0", 1000));
            assertTrue(PhoneService.instance.sipStack.isRegistered());

            // off: closing unregisters, opening the app registers again
            AppCore.getInstance().saveSetting("exitnotify", "false");
            Robolectric.buildActivity(TabAct.class, new Intent(Intent.ACTION_MAIN)).setup().pause().stop().destroy();
            assertNotNull(peer.await("REGISTER", "Expires: 0", 5000));
            assertFalse(PhoneService.instance.sipStack.isRegistered());
            Robolectric.buildActivity(TabAct.class, new Intent(Intent.ACTION_MAIN)).setup();
            for (int i = 0; i < 100 && !PhoneService.instance.sipStack.isRegistered(); i++) Thread.sleep(100);
            assertTrue(PhoneService.instance.sipStack.isRegistered());
        }
    }
}
