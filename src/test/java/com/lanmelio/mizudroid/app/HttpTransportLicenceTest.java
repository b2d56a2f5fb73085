package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanmelio.mizudroid.sipstack.SipPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpTransportLicenceTest {
    /** The HTTP transport runs in the TLS thread: without the Pro licence, "http" is held back to TCP as "tls" is. */
    @Test
    public void httpNeedsTheLicenceAndFallsBackToTcp() throws Exception {
        try (SipPeer peer = new SipPeer("alice", "secret")) {
            RegistrationTest.start(peer, "secret", "transport=http");
            String status = RegistrationTest.statusWhen("Registered", 30000);
            assertTrue(status, status.contains("Registered"));
            assertNotNull(peer.await("REGISTER", "SIP/2.0/TCP", 1000));
        }
    }
}
