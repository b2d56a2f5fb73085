package app.tunnel;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.lanmelio.mizudroid.sipstack.gsmnative;

import opus.OpusCodec;

/**
 * Plays the audio a call receives. RTP packets added to decodeQueue reach decode, which turns
 * PCMU, PCMA, GSM or Opus (on the call's dynamic payload type) into 8 kHz 16-bit PCM for playQueue; play writes that to an AudioTrack.
 */
public final class AudioPlayer
{
	public static final int SAMPLE_RATE = 8000;
	public static final int PT_GSM = 3;

	public AppConfig config = null;
	public Endpoint session = null;
	public CallSession callSession = null;
	/** Set when no jitter buffering is wanted; queues feeding this call then keep only the newest packets. */
	public boolean lowLatency = false;
	public AudioTrack track = null;
	public EncodeQueue decodeQueue = null;
	public EncodeQueue playQueue = null;
	public VoiceActivityDetector vad = null;
	public gsmnative gsmDecoder = null;
	public boolean gsmFailed = false;
	/** The payload type the call's SDP gave Opus, -1 without it. */
	public int opusPayload = -1;
	public OpusCodec opusDecoder = null;
	public int unsupportedType = -1;
	public int lastPort = -1;

	public AudioPlayer(AppConfig config, Endpoint session, CallSession callSession)
	{
		this.config = config;
		this.session = session;
		this.callSession = callSession;
		lowLatency = config.jitterSize < 1;
		int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, SAMPLE_RATE / 5), AudioTrack.MODE_STREAM);
		track.play();
		vad = new VoiceActivityDetector(false, config, config.vad, "play");
		vad.channel = this;
		decodeQueue = new EncodeQueue(this, null, 0);
		playQueue = new EncodeQueue(this, null, 1);
		decodeQueue.start();
		playQueue.start();
	}

	/**
	 * Decodes one received RTP packet and queues its PCM for play. Returns false for packets that
	 * are not played: non-RTP, ignored, malformed or of a payload type this player cannot decode.
	 */
	public boolean decode(byte[] data, int length, boolean marked, boolean rtp, String address, int port, boolean ignored, boolean encrypted)
	{
		if (!rtp || ignored || length <= 12) return false;
		// RFC 3550 header: 12 bytes, the CSRC list, an optional extension; padding at the end.
		int headerLength = 12 + 4 * (data[0] & 0x0F);
		if ((data[0] & 0x10) != 0 && length >= headerLength + 4)
			headerLength += 4 + 4 * (((data[headerLength + 2] & 0xFF) << 8) | (data[headerLength + 3] & 0xFF));
		int payloadLength = length - headerLength;
		if ((data[0] & 0x20) != 0) payloadLength -= data[length - 1] & 0xFF;
		if (payloadLength < 1) return false;
		int payloadType = data[1] & 0x7F;
		byte[] pcm;
		int pcmLength;
		if (payloadType == G711.PT_PCMU || payloadType == G711.PT_PCMA) {
			pcmLength = payloadLength * 2;
			pcm = new byte[pcmLength];
			G711.decode(data, headerLength, payloadLength, pcm, payloadType == G711.PT_PCMA);
		} else if (payloadType == PT_GSM && openGsm()) {
			byte[] frames = new byte[payloadLength];
			System.arraycopy(data, headerLength, frames, 0, payloadLength);
			pcm = new byte[payloadLength / 33 * 320];
			pcmLength = gsmDecoder.decode(frames, payloadLength, pcm);
		} else if (payloadType == opusPayload && openOpus()) {
			byte[] frames = new byte[payloadLength];
			System.arraycopy(data, headerLength, frames, 0, payloadLength);
			// room for the longest Opus packet, 120 ms
			pcm = new byte[SAMPLE_RATE / 1000 * 120 * 2];
			pcmLength = opusDecoder.decode(frames, payloadLength, pcm, pcm.length, 0);
		} else {
			if (payloadType != unsupportedType) log(3, "WARNING,cannot play rtp payload type " + Integer.toString(payloadType));
			unsupportedType = payloadType;
			return false;
		}
		if (pcmLength < 1) return false;
		// A marked packet starts a talkspurt: what is still waiting to be played is cut to the
		// jitter size so the delay does not grow.
		if (marked && playQueue.getQueueSize() > config.jitterSize) playQueue.scheduleDrop(config.jitterSize, 3);
		AudioData d = new AudioData();
		d.payload = pcm;
		d.length = pcmLength;
		d.address = address;
		d.port = port;
		d.endpoint = callSession;
		return playQueue.addData(d);
	}

	public boolean openGsm()
	{
		if (gsmDecoder == null && !gsmFailed) {
			try {
				gsmDecoder = new gsmnative(config);
				if (!gsmDecoder.init(false)) gsmDecoder = null;
			} catch (Throwable e) {
				gsmDecoder = null;
				log(2, "ERROR,gsm decoder not available " + e.toString());
			}
			gsmFailed = gsmDecoder == null;
		}
		return gsmDecoder != null;
	}

	public boolean openOpus()
	{
		if (opusDecoder == null) {
			opusDecoder = new OpusCodec();
			opusDecoder.initCodec(config, false, -109);
		}
		return opusDecoder.initialized;
	}

	/** Writes decoded PCM to the device; port tells the stream it came from. */
	public void play(byte[] pcm, int length, int port)
	{
		if (port != lastPort) {
			log(5, "EVENT,playing audio from port " + Integer.toString(port));
			lastPort = port;
		}
		vad.processSamples(pcm, length);
		session.record(pcm, length, 1);
		track.write(pcm, 0, length);
		// in a conference the other calls hear what this one brings
		if (callSession != null && callSession.conference && callSession.registry != null) {
			synchronized (callSession.registry) {
				for (CallSession other : callSession.registry.lines)
					if (other != callSession && other.conference && other.recorder != null) other.recorder.mix(pcm, length);
			}
		}
	}

	public void log(int level, String message)
	{
		config.log(level, message, false);
	}

	public void release()
	{
		decodeQueue.release();
		playQueue.release();
		track.stop();
		track.release();
	}
}
