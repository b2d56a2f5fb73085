package app.tunnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Known audio through a call's send and play path: AudioRecorderThread.encode makes the RTP packets
 * of a codec, AudioPlayer.decode plays them to the AudioTrack; what plays must be close to what went in.
 */
@RunWith(RobolectricTestRunner.class)
public class CodecRoundTripTest {
    /** One second at 8 kHz of a tone sweeping from 300 to 900 Hz at a third of full scale. */
    private static short[] sweep() {
        short[] s = new short[8000];
        double phase = 0;
        for (int i = 0; i < s.length; i++) {
            phase += 2 * Math.PI * (300 + 600.0 * i / s.length) / 8000;
            s[i] = (short) (11000 * Math.sin(phase));
        }
        return s;
    }

    private static short[] roundTrip(int payloadType, boolean opus, short[] in) throws Exception {
        AppConfig config = new AppConfig(RuntimeEnvironment.getApplication(), null);
        Endpoint endpoint = new Endpoint(config);
        AudioRecorderThread recorder = new AudioRecorderThread(config, endpoint, null, payloadType);
        AudioPlayer player = new AudioPlayer(config, endpoint, null);
        if (opus) recorder.opusPayload = player.opusPayload = payloadType;
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (played) {
                played.write(data, 0, data.length);
            }
        });
        for (int i = 0; i + 160 <= in.length; i += 160) {
            byte[] frame = new byte[320];
            for (int k = 0; k < 160; k++) {
                frame[2 * k] = (byte) in[i + k];
                frame[2 * k + 1] = (byte) (in[i + k] >> 8);
            }
            recorder.encode(frame, frame.length);
        }
        List<?> packets = recorder.sendQueue.packets;
        assertTrue(packets.size() >= 45);
        for (Object p : packets) {
            AudioData d = (AudioData) p;
            assertTrue("RTP version 2 with the codec's payload type", (d.payload[0] & 0xC0) == 0x80 && (d.payload[1] & 0x7F) == payloadType);
            assertTrue(player.decode(d.payload, d.length, false, true, "127.0.0.1", 4000, false, false));
        }
        for (int i = 0; i < 100 && played.size() < in.length * 2 - 2 * 160 * 5; i++) Thread.sleep(20);
        player.release();
        recorder.release();
        byte[] b;
        synchronized (played) {
            b = played.toByteArray();
        }
        short[] out = new short[b.length / 2];
        for (int i = 0; i < out.length; i++) out[i] = (short) ((b[2 * i] & 0xFF) | (b[2 * i + 1] << 8));
        return out;
    }

    /** The best normalized correlation of the output with the input over delays up to 50 ms, after a 100 ms start. */
    private static double similarity(short[] in, short[] out) {
        double best = 0;
        for (int lag = 0; lag <= 400; lag++) {
            double xy = 0, xx = 0, yy = 0;
            for (int i = 800; i < 6000 && i + lag < out.length; i++) {
                xy += in[i] * (double) out[i + lag];
                xx += in[i] * (double) in[i];
                yy += out[i + lag] * (double) out[i + lag];
            }
            if (xx > 0 && yy > 0) best = Math.max(best, xy / Math.sqrt(xx * yy));
        }
        return best;
    }

    @Test
    public void g711GsmAndOpusGiveBackTheirInput() throws Exception {
        short[] in = sweep();
        double pcmu = similarity(in, roundTrip(G711.PT_PCMU, false, in));
        double pcma = similarity(in, roundTrip(G711.PT_PCMA, false, in));
        double gsm = similarity(in, roundTrip(AudioPlayer.PT_GSM, false, in));
        double opus = similarity(in, roundTrip(106, true, in));
        assertTrue("pcmu " + pcmu, pcmu > 0.99);
        assertTrue("pcma " + pcma, pcma > 0.99);
        assertTrue("gsm " + gsm, gsm > 0.9);
        assertTrue("opus " + opus, opus > 0.9);
    }

    /** In a call, a send queue of 150 packets past its limit of 100 drops its oldest third and keeps the rest in order. */
    @Test
    public void anOverflowingQueueDropsItsOldestPackets() {
        AppConfig config = new AppConfig(RuntimeEnvironment.getApplication(), null);
        Endpoint endpoint = new Endpoint(config);
        endpoint.state = 12;
        EncodeQueue queue = new AudioRecorderThread(config, endpoint, null, G711.PT_PCMU).sendQueue;
        for (int i = 0; i < 150; i++) {
            AudioData d = new AudioData();
            d.payload = new byte[] {(byte) i};
            d.length = 1;
            queue.addData(d);
        }
        assertNull(queue.takeNextPacket());
        assertEquals(100, queue.getPacketCount());
        assertEquals(50, ((AudioData) queue.packets.get(0)).payload[0]);
    }
}
