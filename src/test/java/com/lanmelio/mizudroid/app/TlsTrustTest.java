package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertTrue;

import com.lanmelio.mizudroid.sipstack.SipPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class TlsTrustTest {
    /** "tlspolicy" 3 checks the server's certificate: the self-signed peer is refused and nothing is sent to it. */
    @Test
    public void certificateCheckRefusesTheSelfSignedPeer() throws Exception {
        try (SipPeer peer = new SipPeer("alice", "secret")) {
            int port = peer.tls(TlsRegistrationTest.selfSigned());
            ServiceController<PhoneService> service = RegistrationTest.start(peer, "secret", "serveraddress_user=127.0.0.1:" + port + "\ntransport=http\ntlspolicy=3");
            String status = RegistrationTest.statusWhen("Registration failed", 30000);
            assertTrue(status, status.contains("Registration failed"));
            assertTrue(peer.requests("REGISTER").isEmpty());
            service.destroy();
        }
    }
}
