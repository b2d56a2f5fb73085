package opus;

import io.github.jaredmdobson.concentus.OpusBandwidth;
import io.github.jaredmdobson.concentus.OpusException;
import io.github.jaredmdobson.concentus.OpusPacketInfo;

/**
 * Opus decoder on the concentus codec. After each decode the fields describe the last packet:
 * bandwidth and previousMode hold the concentus enum's ordinal + 1 (bandwidth 3 narrow .. 7 full,
 * 0 before the first packet; mode 3 SILK, 4 hybrid, 5 CELT).
 * concentus 1.0.2 decodes hybrid packets to silence at rates under 48 kHz, so it decodes at 48 kHz
 * and a low-pass filter takes every factor-th sample down to sampleRate.
 */
public final class OpusDecoder {
	private static final int TAPS = 64;

	public static final class CeltState {
		public int pitch;
	}

	public static final class SilkControl {
		public int pitchLag;
	}

	private final io.github.jaredmdobson.concentus.OpusDecoder codec;
	public final int sampleRate;
	public final int channels;
	public int bandwidth = 0;
	public int previousMode = 0;
	public int lastPacketDuration = 0;
	public final CeltState modeState = new CeltState();
	public final SilkControl control = new SilkControl();
	private final int factor;
	private final float[] taps = new float[TAPS];
	// the last TAPS - 1 frames of 48 kHz output, all channels
	private final short[] tail;

	public OpusDecoder(int sampleRate, int channels) throws OpusException {
		codec = new io.github.jaredmdobson.concentus.OpusDecoder(48000, channels);
		this.sampleRate = sampleRate;
		this.channels = channels;
		factor = 48000 / sampleRate;
		tail = new short[(TAPS - 1) * channels];
		// Hamming-windowed sinc cut at 0.9 of the output's Nyquist rate, scaled to unit gain.
		double cutoff = 0.45 / factor, sum = 0;
		for (int i = 0; i < TAPS; i++) {
			double x = i - (TAPS - 1) / 2.0;
			taps[i] = (float) (Math.sin(2 * Math.PI * cutoff * x) / (Math.PI * x) * (0.54 - 0.46 * Math.cos(2 * Math.PI * i / (TAPS - 1))));
			sum += taps[i];
		}
		for (int i = 0; i < TAPS; i++) taps[i] /= sum;
	}

	/**
	 * Decodes one packet (null or empty for a lost one) into out at the byte offset outOffset as
	 * 16-bit little-endian samples, at most maxSamples of them over all channels. With fec the
	 * frame before this packet is recovered from its FEC data. Returns the samples written over all
	 * channels.
	 */
	public int decode(byte[] in, int inLength, byte[] out, int outOffset, int maxSamples, boolean fec) throws OpusException {
		int frames = maxSamples / channels;
		short[] wide = new short[tail.length + frames * factor * channels];
		System.arraycopy(tail, 0, wide, 0, tail.length);
		int wideFrames = codec.decode(in, 0, in == null ? 0 : inLength, wide, tail.length, frames * factor, fec);
		int decoded = wideFrames / factor * channels;
		for (int i = 0; i < decoded; i++) {
			int first = i / channels * factor * channels + i % channels;
			float acc = 0;
			for (int k = 0; k < TAPS; k++) acc += taps[k] * wide[first + k * channels];
			int sample = Math.max(-32768, Math.min(32767, Math.round(acc)));
			out[outOffset++] = (byte) sample;
			out[outOffset++] = (byte) (sample >> 8);
		}
		System.arraycopy(wide, wideFrames * channels, tail, 0, tail.length);
		OpusBandwidth bw = codec.getBandwidth();
		bandwidth = bw == null ? 0 : bw.ordinal() + 1;
		if (in != null && inLength > 0) previousMode = OpusPacketInfo.getEncoderMode(in, 0).ordinal() + 1;
		lastPacketDuration = codec.getLastPacketDuration() / factor;
		// concentus reports the CELT postfilter period after a CELT frame, else the SILK pitch lag.
		if (previousMode == 5) modeState.pitch = codec.getPitch();
		else control.pitchLag = codec.getPitch();
		return decoded;
	}
}
