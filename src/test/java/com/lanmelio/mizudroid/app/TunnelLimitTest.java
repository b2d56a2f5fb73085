package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanmelio.mizudroid.sipstack.SipPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.net.DatagramSocket;
import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class TunnelLimitTest {
    /** The free edition's limit: after 100 tunneled calls tunneling is off and the account registers directly. */
    @Test
    public void hundredTunneledCallsTurnTunnelingOff() throws Exception {
        try (SipPeer peer = new SipPeer("alice", "secret"); DatagramSocket tunnel = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            ServiceController<PhoneService> service = RegistrationTest.start(peer, "secret",
                    "transport=udp\nusetunneling=2\ncurrtunneledcall=100\ntunnelserveraddress=127.0.0.1:" + tunnel.getLocalPort());
            String status = RegistrationTest.statusWhen("Registered", 30000);
            assertTrue(status, status.contains("Registered"));
            assertFalse(PhoneService.getConfig().tunnelEnabled);
            service.destroy();
        }
    }
}
