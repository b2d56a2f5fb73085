package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanmelio.mizudroid.sipstack.SipPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The public address the NAT check finds is the one the account registers and calls with; the call's RTP socket asks the STUN server too. */
@RunWith(RobolectricTestRunner.class)
public class NatContactTest {
    @Test
    public void publicAddressGoesInContactViaAndSdpAndTheMediaSocketAsksStun() throws Exception {
        try (SipPeer peer = new SipPeer("alice", "secret"); DatagramSocket stun = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            // the STUN server of the settings, on this machine: the source port behind the public address a NAT would show
            List<String> asked = new CopyOnWriteArrayList<>();
            Thread responder = new Thread(() -> {
                try {
                    while (true) {
                        DatagramPacket p = new DatagramPacket(new byte[1600], 1600);
                        stun.receive(p);
                        asked.add(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8) + " from " + p.getPort());
                        byte[] answer = ("Raddr from 127.0.0.1:" + p.getPort() + " is 198.51.100.20:" + p.getPort() + ";").getBytes(StandardCharsets.UTF_8);
                        stun.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
                    }
                } catch (Exception closed) {
                }
            });
            responder.start();
            RegistrationTest.start(peer, "secret", "transport=udp\nusestun=1\nstunserver=127.0.0.1:" + stun.getLocalPort());
            RegistrationTest.statusWhen("Registered", 30000);
            String register = peer.await("REGISTER", "Contact: <sip:alice@198.51.100.20:", 10000);
            assertNotNull(peer.requests("REGISTER").toString(), register);
            assertTrue(register, register.contains("Via: SIP/2.0/UDP 198.51.100.20:"));

            PhoneService.instance.sipStack.dial(-1, "10", 0);
            String invite = peer.await("INVITE", "INVITE sip:10@", 5000);
            assertNotNull(invite);
            assertTrue(invite, invite.contains("Via: SIP/2.0/UDP 198.51.100.20:") && invite.contains("Contact: <sip:alice@198.51.100.20:")
                    && invite.contains("c=IN IP4 198.51.100.20\r\n"));
            String rtpPort = invite.split("m=audio ")[1].split(" ")[0];
            for (int i = 0; i < 100 && !asked.contains("GG111 from " + rtpPort); i++) Thread.sleep(50);
            assertTrue(asked.toString(), asked.contains("GG111 from " + rtpPort));
        }
    }
}
