package opus;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusBandwidth;
import io.github.jaredmdobson.concentus.OpusException;
import io.github.jaredmdobson.concentus.OpusSignal;

/**
 * Opus encoder on the concentus codec. bandwidth and signal hold the concentus enum's ordinal + 1
 * (bandwidth 2 auto, 3 narrow .. 7 full; signal 2 auto, 3 voice, 4 music). The public fields take
 * effect at the next encode.
 */
public final class OpusEncoder {
	public static final class Settings {
		// Highest internal SILK rate: 8000 caps the bandwidth at narrow, 12000 at medium.
		public int outputRate = 16000;
		public int complexity;
		public int packetLossPercent;
		public int fec;
		public int dtx;
	}

	private final io.github.jaredmdobson.concentus.OpusEncoder codec;
	public final int channels;
	public int bandwidth = 2;
	// -1000 is automatic, -1 the highest bitrate.
	public int bitrate = -1000;
	public int signal = 2;
	public final Settings settings = new Settings();
	// concentus sets the SILK and CELT complexity and loss rate together, so both names share one object.
	public final Settings control = settings;

	public OpusEncoder(int sampleRate, int channels) throws OpusException {
		codec = new io.github.jaredmdobson.concentus.OpusEncoder(sampleRate, channels, OpusApplication.OPUS_APPLICATION_VOIP);
		this.channels = channels;
		settings.complexity = codec.getComplexity();
		settings.packetLossPercent = codec.getPacketLossPercent();
		settings.fec = codec.getUseInbandFEC() ? 1 : 0;
		settings.dtx = codec.getUseDTX() ? 1 : 0;
	}

	public void setVbr(boolean vbr) {
		codec.setUseVBR(vbr);
	}

	/**
	 * Encodes samples 16-bit little-endian samples (all channels together) from the start of pcm
	 * into out; returns the packet length.
	 */
	public int encode(byte[] pcm, int samples, byte[] out) throws OpusException {
		codec.setBandwidth(OpusBandwidth.values()[bandwidth - 1]);
		if (settings.outputRate <= 8000) codec.setMaxBandwidth(OpusBandwidth.OPUS_BANDWIDTH_NARROWBAND);
		else if (settings.outputRate <= 12000) codec.setMaxBandwidth(OpusBandwidth.OPUS_BANDWIDTH_MEDIUMBAND);
		else codec.setMaxBandwidth(OpusBandwidth.OPUS_BANDWIDTH_FULLBAND);
		codec.setBitrate(bitrate);
		codec.setSignalType(OpusSignal.values()[signal - 1]);
		codec.setComplexity(settings.complexity);
		codec.setPacketLossPercent(settings.packetLossPercent);
		codec.setUseInbandFEC(settings.fec != 0);
		codec.setUseDTX(settings.dtx != 0);
		return codec.encode(pcm, 0, samples / channels, out, 0, out.length);
	}
}
