package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanmelio.mizudroid.sipstack.SipPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;

import com.tvisiavoip.android.app.R;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Calls whose SDP points at this test's sockets: the app sends what the microphone hears in the agreed codec, plays what
 * comes, sends keys as RTP events, and mixes the calls of a conference.
 */
@RunWith(RobolectricTestRunner.class)
public class CallMediaTest {
    private static final int AMPLITUDE = 8000;
    private static volatile long played;
    private static volatile int playedPeak;
    private static volatile boolean micOn = true;

    /** 20 ms of a 500 Hz tone at 8 kHz: 16 whole periods, so frames join without a step. */
    private static short[] tone() {
        short[] s = new short[160];
        for (int i = 0; i < s.length; i++) s[i] = (short) (AMPLITUDE * Math.sin(2 * Math.PI * 500 * i / 8000));
        return s;
    }

    private static DatagramPacket receive(DatagramSocket rtp) throws Exception {
        DatagramPacket p = new DatagramPacket(new byte[2000], 2000);
        rtp.receive(p);
        return p;
    }

    @Test
    public void callsCarryTheNegotiatedCodecDtmfAndConference() throws Exception {
        short[] tone = tone();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInByteArray(byte[] b, int offset, int size, boolean blocking) {
                for (int i = 0; i + 1 < size; i += 2) {
                    short v = micOn ? tone[i / 2 % tone.length] : 0;
                    b[offset + i] = (byte) v;
                    b[offset + i + 1] = (byte) (v >> 8);
                }
                return size;
            }
        });
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            for (int i = 0; i + 1 < data.length; i += 2) playedPeak = Math.max(playedPeak, Math.abs((short) ((data[i] & 0xFF) | (data[i + 1] << 8))));
            played += data.length;
        });
        try (SipPeer peer = new SipPeer("alice", "secret"); DatagramSocket rtp = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            rtp.setSoTimeout(3000);
            RegistrationTest.start(peer, "secret", "transport=udp\ncodec=1,10");
            RegistrationTest.statusWhen("Registered", 30000);
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

            // the offer puts PCMA (not in the settings) first and Opus under a dynamic type: the free edition has no Opus, the answer takes PCMU
            String sdp = "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\nm=audio " + rtp.getLocalPort() + " RTP/AVP 8 111 0 101\r\n"
                    + "a=rtpmap:111 opus/48000/2\r\na=rtpmap:101 telephone-event/8000\r\n";
            peer.request("INVITE sip:alice@127.0.0.1 SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:" + peer.port() + ";branch=z9hG4bKm1\r\n"
                    + "From: <sip:1003@127.0.0.1>;tag=m1\r\nTo: <sip:alice@127.0.0.1>\r\nCall-ID: media-1\r\nCSeq: 1 INVITE\r\n"
                    + "Contact: <sip:1003@127.0.0.1:" + peer.port() + ">\r\nContent-Type: application/sdp\r\nContent-Length: " + sdp.length() + "\r\n\r\n" + sdp);
            assertNotNull(peer.awaitResponse("180 Ringing", 5000));
            for (int i = 0; i < 10; i++) {
                ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
            Intent ring = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Call call = Robolectric.buildActivity(Call.class, ring).setup().get();
            call.answer();
            String ok = peer.awaitResponse("m=audio", 5000);
            assertNotNull(ok);
            Matcher m = Pattern.compile("m=audio (\\d+) RTP/AVP 0 101\r\n").matcher(ok);
            assertTrue(ok, m.find() && ok.contains("a=rtpmap:0 PCMU/8000") && !ok.contains("opus"));
            int appPort = Integer.parseInt(m.group(1));

            // what the app sends: RTP version 2, PCMU as type 0, 20 ms apart on the 8 kHz clock, carrying the tone
            int peak = 0, lastSeq = -1;
            long lastTime = 0;
            for (int n = 0; n < 25; n++) {
                DatagramPacket p = receive(rtp);
                byte[] b = p.getData();
                assertEquals(0x80, b[0] & 0xC0);
                assertEquals(0, b[1] & 0x7F);
                int seq = ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
                long time = ((b[4] & 0xFFL) << 24) | ((b[5] & 0xFF) << 16) | ((b[6] & 0xFF) << 8) | (b[7] & 0xFF);
                if (lastSeq >= 0) {
                    assertEquals((lastSeq + 1) & 0xFFFF, seq);
                    assertEquals(160, (time - lastTime) & 0xFFFFFFFFL);
                }
                lastSeq = seq;
                lastTime = time;
                if (n > 10) for (int i = 12; i < p.getLength(); i++) peak = Math.max(peak, Math.abs(app.tunnel.G711.ulawToLinear(b[i])));
            }
            assertTrue("sent peak " + peak, peak > AMPLITUDE * 0.7 && peak < AMPLITUDE * 1.3);

            // what the app receives plays: the peer's PCMU to the AudioTrack
            byte[] packet = new byte[12 + 160];
            for (int k = 0; k < 160; k++) packet[12 + k] = app.tunnel.G711.linearToUlaw(tone[k]);
            for (int n = 0; n < 25; n++) {
                packet[0] = (byte) 0x80;
                packet[3] = (byte) n;
                packet[6] = (byte) (n * 160 >> 8);
                packet[7] = (byte) (n * 160);
                rtp.send(new DatagramPacket(packet, packet.length, InetAddress.getByName("127.0.0.1"), appPort));
                Thread.sleep(20);
            }
            for (int i = 0; i < 50 && played < 25 * 320; i++) Thread.sleep(20);
            assertTrue("played " + played, played >= 24 * 320);
            assertTrue("played peak " + playedPeak, playedPeak > AMPLITUDE * 0.7 && playedPeak < AMPLITUDE * 1.3);

            // a key in the call (dtmfmode auto, the peer names telephone-event): RFC 4733 events of digit 5, the end three times; no INFO
            call.sendDtmf("5");
            int ends = 0;
            for (int n = 0; n < 300 && ends < 3; n++) {
                byte[] b = receive(rtp).getData();
                if ((b[1] & 0x7F) != 101) continue;
                assertEquals(5, b[12]);
                if ((b[13] & 0x80) != 0) ends++;
            }
            assertEquals(3, ends);
            assertTrue(peer.requests("INFO").isEmpty());

            // hang-up: BYE, and the RTP stops
            call.hangup();
            assertNotNull(peer.await("BYE", "Call-ID: media-1", 5000));
            Thread.sleep(300);
            rtp.setSoTimeout(100);
            try {
                while (true) receive(rtp);
            } catch (SocketTimeoutException e) {
                // drained
            }
            rtp.setSoTimeout(500);
            DatagramPacket late = null;
            try {
                late = receive(rtp);
            } catch (SocketTimeoutException e) {
                // nothing more
            }
            assertNull("no RTP after the hang-up", late);

            // an outgoing call: the peer's 200 answers with PCMU at this socket, and the app sends it
            peer.answerSdp = "v=0\r\no=- 2 1 IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\nm=audio " + rtp.getLocalPort() + " RTP/AVP 0\r\n";
            rtp.setSoTimeout(3000);
            assertTrue(PhoneService.instance.sipStack.dial(-1, "1002", 0));
            assertNotNull(peer.await("ACK", "ACK sip:1002@", 5000));
            peak = 0;
            for (int n = 0; n < 20; n++) {
                DatagramPacket p = receive(rtp);
                assertEquals(0, p.getData()[1] & 0x7F);
                for (int i = 12; i < p.getLength(); i++) peak = Math.max(peak, Math.abs(app.tunnel.G711.ulawToLinear(p.getData()[i])));
            }
            assertTrue("sent peak " + peak, peak > AMPLITUDE * 0.9 && peak < AMPLITUDE * 1.1);

            // a conference adds 1004 on a new line: with the microphone silent, this call hears what 1004 sends
            try (DatagramSocket rtp2 = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
                micOn = false;
                peer.answerSdp = peer.answerSdp.replace("m=audio " + rtp.getLocalPort(), "m=audio " + rtp2.getLocalPort());
                PhoneService.instance.sipStack.conference(Call.activeCallId, "1004");
                Matcher offer = Pattern.compile("m=audio (\\d+) ").matcher(peer.await("INVITE", "INVITE sip:1004@", 5000));
                assertTrue(offer.find());
                assertNotNull(peer.await("ACK", "ACK sip:1004@", 5000));
                byte[] ulaw = new byte[12 + 160];
                ulaw[0] = (byte) 0x80;
                for (int k = 0; k < 160; k++) ulaw[12 + k] = app.tunnel.G711.linearToUlaw(tone[k]);
                for (int n = 0; n < 25; n++) {
                    ulaw[3] = (byte) n;
                    rtp2.send(new DatagramPacket(ulaw, ulaw.length, InetAddress.getByName("127.0.0.1"), Integer.parseInt(offer.group(1))));
                    Thread.sleep(20);
                }
                peak = 0;
                for (int n = 0; n < 100 && peak < AMPLITUDE * 0.9; n++) {
                    DatagramPacket p = receive(rtp);
                    for (int i = 12; i < p.getLength(); i++) peak = Math.max(peak, Math.abs(app.tunnel.G711.ulawToLinear(p.getData()[i])));
                }
                assertTrue("mixed peak " + peak, peak > AMPLITUDE * 0.9 && peak < AMPLITUDE * 1.1);
            }
        }
    }
}
