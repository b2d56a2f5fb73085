package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertEquals;

import com.lanmelio.mizudroid.sipstack.SipPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class RegistrationFailureTest {
    /** The engine's failure reads as the main screen expects it: "Register Failed", the reason cut off. */
    @Test
    public void wrongPasswordShowsTheFailure() throws Exception {
        try (SipPeer peer = new SipPeer("alice", "secret")) {
            ServiceController<PhoneService> service = RegistrationTest.start(peer, "wrong", "transport=udp");
            String status = RegistrationTest.statusWhen("Failed", 30000);
            assertEquals("Register Failed", status);
            service.destroy();
        }
    }
}
