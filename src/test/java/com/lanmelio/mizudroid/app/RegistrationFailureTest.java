package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertTrue;

import com.lanmelio.mizudroid.sipstack.SipPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class RegistrationFailureTest {
    @Test
    public void wrongPasswordShowsTheFailure() throws Exception {
        try (SipPeer peer = new SipPeer("alice", "secret")) {
            ServiceController<PhoneService> service = RegistrationTest.start(peer, "wrong", "transport=udp");
            String status = RegistrationTest.statusWhen("failed", 30000);
            assertTrue(status, status.contains("Registration failed"));
            service.destroy();
        }
    }
}
