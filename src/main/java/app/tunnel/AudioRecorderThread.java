package app.tunnel;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.lanmelio.mizudroid.sipstack.Mediaench;
import com.lanmelio.mizudroid.sipstack.gsmnative;

import java.io.ByteArrayOutputStream;
import java.util.Random;

import opus.OpusCodec;

/**
 * Captures a call's microphone audio (8 kHz 16-bit, one frame per ptime) and sends it as RTP:
 * each frame goes through preprocess (Speex noise and gain processing, voice activity), encode
 * (PCMU, PCMA, GSM or Opus plus the RTP header) and send (the call's RTP socket), each behind its
 * own EncodeQueue. Digits queued by dtmf go out as RFC 4733 events in place of the audio frames.
 */
public final class AudioRecorderThread extends Thread
{
	public AppConfig config = null;
	public Endpoint session = null;
	public UdpThread udp = null;
	public int payloadType = G711.PT_PCMU;
	public int frameBytes = 320;
	public volatile boolean stopped = false;
	public EncodeQueue preprocessQueue = null;
	public EncodeQueue encodeQueue = null;
	public EncodeQueue sendQueue = null;
	public VoiceActivityDetector vad = null;
	public gsmnative gsmEncoder = null;
	public Mediaench mediaench = null;
	public int speexHandle = 0;
	public int sequence;
	public int timestamp;
	public int ssrc;
	public boolean firstPacket = true;
	/** The payload type the call's SDP gave Opus, -1 without it. */
	public int opusPayload = -1;
	public OpusCodec opusEncoder = null;
	public volatile boolean muted = false;
	/** Audio of the other calls of a conference (at most a second), added to what this call sends. */
	public final ByteArrayOutputStream mixed = new ByteArrayOutputStream();
	/** Payload type of telephone-event, the digits still to send and the event being sent (-1: none). */
	public int dtmfType = 101;
	public final StringBuilder dtmfDigits = new StringBuilder();
	public int dtmfEvent = -1;
	public int dtmfFrames;
	public int dtmfStart;

	public AudioRecorderThread(AppConfig config, Endpoint session, UdpThread udp, int payloadType)
	{
		this.config = config;
		this.session = session;
		this.udp = udp;
		this.payloadType = payloadType;
		frameBytes = AudioPlayer.SAMPLE_RATE / 1000 * config.ptime * 2;
		Random random = new Random();
		sequence = random.nextInt(0x10000);
		timestamp = random.nextInt();
		ssrc = random.nextInt();
		if (payloadType == AudioPlayer.PT_GSM) {
			try {
				gsmEncoder = new gsmnative(config);
				if (!gsmEncoder.init(true)) gsmEncoder = null;
			} catch (Throwable e) {
				gsmEncoder = null;
			}
			if (gsmEncoder == null) {
				log(2, "ERROR,gsm encoder not available, sending pcmu");
				this.payloadType = G711.PT_PCMU;
			}
		}
		if (config.useNativeAudio > 0 && (config.denoiseLevel > 0 || config.agcLevel > 0)) {
			mediaench = new Mediaench(config, 1, false);
			if (mediaench.loadLibrary() > 0)
				speexHandle = mediaench.speexInit(0, AudioPlayer.SAMPLE_RATE, 1, frameBytes / 2, config.denoiseLevel,
						config.agcLevel > 0 ? 1 : 0, 8000f * config.agcLevel, 0, 30);
		}
		vad = new VoiceActivityDetector(true, config, config.vad, "rec");
		preprocessQueue = new EncodeQueue(null, this, 2);
		encodeQueue = new EncodeQueue(null, this, 3);
		sendQueue = new EncodeQueue(null, this, 4);
	}

	@Override
	public void run()
	{
		config.setThreadName("AudioRecorder");
		preprocessQueue.start();
		encodeQueue.start();
		sendQueue.start();
		int bufferSize = AudioRecord.getMinBufferSize(AudioPlayer.SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, AudioPlayer.SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, frameBytes * 4));
		try {
			recorder.startRecording();
			long start = System.nanoTime();
			for (long frames = 1; !stopped; frames++) {
				byte[] frame = new byte[frameBytes];
				int read = recorder.read(frame, 0, frameBytes);
				if (read < 0) {
					log(2, "ERROR,audio record read failed " + Integer.toString(read));
					break;
				}
				AudioData d = new AudioData();
				d.payload = frame;
				d.length = read;
				preprocessQueue.addData(d);
				// A device's read blocks for one frame; a source that answers at once is held to
				// real time here.
				long wait = start / 1000000 + frames * config.ptime - System.nanoTime() / 1000000;
				if (wait > 0) Thread.sleep(wait);
			}
		} catch (Throwable e) {
			config.logException(3, "AudioRecorderThread", e);
		}
		recorder.release();
	}

	public void preprocess(byte[] pcm, int length)
	{
		if (muted) pcm = new byte[length];
		if (speexHandle > 0) {
			byte[] out = new byte[length];
			if (mediaench.speexProcess(speexHandle, pcm, length / 2, out, 0) > 0) pcm = out;
		}
		synchronized (mixed) {
			byte[] m = mixed.toByteArray();
			int n = Math.min(m.length, length) & ~1;
			if (n > 0) {
				pcm = Endpoint.mixPcm(pcm, length, m, n, length);
				mixed.reset();
				mixed.write(m, n, m.length - n);
			}
		}
		vad.processSamples(pcm, length);
		session.record(pcm, length, 0);
		AudioData d = new AudioData();
		d.payload = pcm;
		d.length = length;
		encodeQueue.addData(d);
	}

	/** Encodes one PCM frame and puts it behind an RFC 3550 header. */
	public void encode(byte[] pcm, int length)
	{
		// the frame's span in RTP clock units: Opus counts at 48 kHz
		int step = length / 2 * (payloadType == opusPayload ? 6 : 1);
		if (sendDtmfEvent(step)) {
			timestamp += step;
			return;
		}
		byte[] packet;
		int payloadLength;
		if (payloadType == AudioPlayer.PT_GSM) {
			byte[] frames = new byte[length / 320 * 33];
			payloadLength = gsmEncoder.encode(pcm, length, frames);
			packet = new byte[12 + payloadLength];
			System.arraycopy(frames, 0, packet, 12, payloadLength);
		} else if (payloadType == opusPayload) {
			if (opusEncoder == null) {
				opusEncoder = new OpusCodec();
				opusEncoder.initCodec(config, true, -109);
			}
			byte[] frame = new byte[1275];
			payloadLength = opusEncoder.encode(pcm, length, frame);
			packet = new byte[12 + payloadLength];
			System.arraycopy(frame, 0, packet, 12, payloadLength);
		} else {
			payloadLength = length / 2;
			packet = new byte[12 + payloadLength];
			G711.encode(pcm, length, packet, 12, payloadType == G711.PT_PCMA);
		}
		// nothing to send (an encoder failure, or Opus DTX): the clock still moves on
		if (payloadLength > 0) {
			// The marker bit flags the first packet of the stream.
			send(packet, payloadType, firstPacket, timestamp);
			firstPacket = false;
		}
		timestamp += step;
	}

	public void mix(byte[] pcm, int length)
	{
		synchronized (mixed) {
			if (mixed.size() < AudioPlayer.SAMPLE_RATE * 2) mixed.write(pcm, 0, length);
		}
	}

	/** Queues digits to go out as telephone events. */
	public void dtmf(String digits)
	{
		synchronized (dtmfDigits) {
			dtmfDigits.append(digits);
		}
	}

	/**
	 * Sends the packet of this frame of the current RFC 4733 event (starting the next queued digit
	 * when none runs): the event, its end flag and volume, its duration so far. The end packet goes
	 * three times. Returns false when no event is due.
	 */
	public boolean sendDtmfEvent(int step)
	{
		synchronized (dtmfDigits) {
			while (dtmfEvent < 0 && dtmfDigits.length() > 0) {
				dtmfEvent = "0123456789*#ABCD".indexOf(Character.toUpperCase(dtmfDigits.charAt(0)));
				dtmfDigits.deleteCharAt(0);
				dtmfFrames = 0;
				dtmfStart = timestamp;
			}
		}
		if (dtmfEvent < 0) return false;
		dtmfFrames++;
		boolean end = dtmfFrames >= Math.max(1, config.dtmfDuration / config.ptime);
		int duration = dtmfFrames * step;
		for (int i = end ? 3 : 1; i > 0; i--) {
			byte[] packet = new byte[16];
			packet[12] = (byte)dtmfEvent;
			packet[13] = (byte)((end ? 0x80 : 0) | 10);
			packet[14] = (byte)(duration >> 8);
			packet[15] = (byte)duration;
			send(packet, dtmfType, dtmfFrames == 1, dtmfStart);
		}
		if (end) dtmfEvent = -1;
		return true;
	}

	/** Writes the RTP header (version 2, the next sequence number) and queues the packet for sending. */
	public void send(byte[] packet, int type, boolean marker, int time)
	{
		packet[0] = (byte)0x80;
		packet[1] = (byte)((marker ? 0x80 : 0) | type);
		packet[2] = (byte)(sequence >> 8);
		packet[3] = (byte)sequence;
		for (int i = 0; i < 4; i++) {
			packet[4 + i] = (byte)(time >> (24 - 8 * i));
			packet[8 + i] = (byte)(ssrc >> (24 - 8 * i));
		}
		sequence = (sequence + 1) & 0xFFFF;
		AudioData d = new AudioData();
		d.payload = packet;
		d.length = packet.length;
		sendQueue.addData(d);
	}

	public void send(byte[] packet, int length)
	{
		udp.send(session.getRtpHost(), session.getRtpPort(), packet, length, session);
	}

	public void log(int level, String message)
	{
		config.log(level, message, false);
	}

	public void release()
	{
		stopped = true;
		preprocessQueue.release();
		encodeQueue.release();
		sendQueue.release();
		if (speexHandle > 0) Mediaench.GMizuSpeexDestroy(speexHandle);
		speexHandle = 0;
	}
}
