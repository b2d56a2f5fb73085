package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanmelio.mizudroid.sipstack.SipPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class TlsLicenceTest {
    /** Without the Pro licence, "tls" is held back to TCP. */
    @Test
    public void tlsNeedsTheLicenceAndFallsBackToTcp() throws Exception {
        try (SipPeer peer = new SipPeer("alice", "secret")) {
            ServiceController<PhoneService> service = RegistrationTest.start(peer, "secret", "transport=tls");
            String status = RegistrationTest.statusWhen("Registered", 30000);
            assertTrue(status, status.contains("Registered"));
            assertNotNull(peer.await("REGISTER", "SIP/2.0/TCP", 1000));
            service.destroy();
        }
    }
}
