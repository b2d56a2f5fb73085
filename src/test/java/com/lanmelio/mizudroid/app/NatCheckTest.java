package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanmelio.mizudroid.sipstack.SipPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import app.tunnel.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class NatCheckTest {
    /**
     * The STUN server of the settings, on this machine: it answers in the text form the NAT check reads
     * ("... is address:port;"), with the request's source port behind the public address a NAT would show.
     */
    @Test
    public void natCheckKeepsThePublicAddressTheServerAnswered() throws Exception {
        try (SipPeer peer = new SipPeer("alice", "secret"); DatagramSocket stun = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            String[] asked = new String[2];
            Thread responder = new Thread(() -> {
                try {
                    DatagramPacket p = new DatagramPacket(new byte[1600], 1600);
                    stun.receive(p);
                    asked[0] = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                    asked[1] = Integer.toString(p.getPort());
                    byte[] answer = ("Raddr from " + p.getAddress().getHostAddress() + ":" + p.getPort() + " is 198.51.100.20:" + p.getPort() + ";")
                            .getBytes(StandardCharsets.UTF_8);
                    stun.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            responder.start();
            ServiceController<PhoneService> service = RegistrationTest.start(peer, "secret",
                    "transport=udp\nusestun=1\nstunserver=127.0.0.1:" + stun.getLocalPort());
            String status = RegistrationTest.statusWhen("Registered", 30000);
            assertTrue(status, status.contains("Registered"));
            responder.join(10000);
            AppConfig config = PhoneService.getConfig();
            for (int i = 0; i < 100 && config.natCheckState != 2; i++) Thread.sleep(50);
            assertEquals("GG2", asked[0]);
            assertEquals("198.51.100.20", config.stunAddress);
            assertEquals(Integer.parseInt(asked[1]), config.stunPort);
            assertTrue(config.natCheckState == 2);
            service.destroy();
        }
    }
}
