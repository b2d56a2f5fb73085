package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanmelio.mizudroid.sipstack.SipPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.tunnel.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class TunnelTest {
    /** With tunneling on, the account registers through the tunnel server stand-in (stubs/tunnel_server), which relays to the SIP server. */
    @Test
    public void registersThroughTheTunnelServer() throws Exception {
        try (SipPeer peer = new SipPeer("alice", "secret")) {
            Process tunnel = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/tunnel_server/TunnelServer.java", "0",
                    "127.0.0.1:" + peer.port()).redirectErrorStream(true).start();
            try {
                BufferedReader out = new BufferedReader(new InputStreamReader(tunnel.getInputStream()));
                String port = out.readLine().substring("listening ".length());
                List<String> relayed = new CopyOnWriteArrayList<>();
                new Thread(() -> out.lines().forEach(relayed::add)).start();

                ServiceController<PhoneService> service = RegistrationTest.start(peer, "secret", "transport=udp\nusetunneling=2\ntunnelserveraddress=127.0.0.1:" + port);
                String status = RegistrationTest.statusWhen("Registered", 30000);
                assertTrue(status, status.contains("Registered"));
                assertNotNull(peer.await("REGISTER", "Authorization: Digest", 1000));
                assertTrue(relayed.toString(), relayed.contains("to server: REGISTER sip:127.0.0.1 SIP/2.0"));
                assertTrue(relayed.toString(), relayed.contains("to app: SIP/2.0 200 OK"));
                assertTrue(PhoneService.getConfig().tunnelEnabled && AppConfig.tunnelingEnabled);
                service.destroy();
            } finally {
                tunnel.destroy();
            }
        }
    }
}
