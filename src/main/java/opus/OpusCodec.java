/*
 * Wraps a single Opus encoder or decoder, picked by initCodec. initCodec derives sample rate,
 * bitrate, bandwidth, complexity and expected loss from a profile id, the session's network type
 * and its latency, then applies the session's overrides. encode and decode check that initCodec
 * succeeded for their direction and log failures through the session instead of throwing,
 * returning 0. decode also tracks silent output at a decoded bandwidth that differs from the
 * configured rate; after enough such frames it records that rate in pendingSampleRate and in the
 * session's reopen statistics. release clears both codecs and the initialized flag.
 */
package opus;

import app.tunnel.AppConfig;

public final class OpusCodec extends Thread {
	public OpusEncoder encoder = null;
	public OpusDecoder decoder = null;

	public boolean isEncoder = true;
	public AppConfig session = null;

	public int channels = 1;
	public int sampleRate = 16000;
	public int complexity = 9;
	public int bandwidth = 2;
	public int bitrateKbps = 20;
	public int expectedLoss = 1;
	/**
	 * Byte length of the last plain decode of at least 320 bytes; decode halves it to size FEC
	 * recovery, and 0 turns FEC off.
	 */
	public int lastDecodedLength = 0;
	/**
	 * Positive values count consecutive silent frames, and a frame with signal resets them to 0. A
	 * signal frame seen at 0 moves it to -1, and nothing in this class raises it again, so both
	 * reopen branches in decode are skipped from then on.
	 */
	public int reopenCounter = 0;
	/**
	 * Set to the decoder's reported rate once a reopen is due, and set back to 0 by any decoded
	 * frame with signal.
	 */
	public int pendingSampleRate = 0;
	public boolean outputHasSignal = true;
	public boolean initialized = false;

	public final void release() {
		try {
			initialized = false;
			encoder = null;
			decoder = null;
			if (session == null) return;
			if (session.logLevel >= 5) session.log(5, "EVENT,opus destroyN", false);
		} catch (final Throwable e) {
			try { session.logException(5, "opus.DestroyN", e); } catch (final Throwable e1) {  }
		}
	}

	/**
	 * Gives 0 with no decoder, and also for a bandwidth code that bandwidthToSampleRate does not
	 * map.
	 */
	public final int decoderSampleRate() {
		if (decoder == null) return(0);
		return(bandwidthToSampleRate(decoder.bandwidth));
	}

	/**
	 * The steps run in a fixed order: profile defaults, network reduction, latency-based
	 * complexity, forceAuto and the session bitrate, then the explicit force values, which win.
	 * Any throwable, such as a forced complexity outside 0..10, is logged and gives false, and
	 * initialized is not set on that path.
	 */
	public final boolean initCodec(AppConfig session, boolean isEncoder, int profileId) {
		try {
			this.isEncoder = isEncoder;
			this.session = session;
			if (session.stereo) channels = 2;

			switch (profileId) {
				case -1013:
					sampleRate = 48000;
					bitrateKbps = 32;
					bandwidth = 7;
					break;
				case -1012:
					sampleRate = 24000;
					bitrateKbps = 24;
					bandwidth = 6;
					break;
				case -1010:
					sampleRate = 8000;
					bitrateKbps = 16;
					bandwidth = 4;
					break;
				case -109:
					sampleRate = 8000;
					bitrateKbps = 12;
					bandwidth = 3;
					break;
				default:
					sampleRate = 16000;
					bitrateKbps = 20;
					bandwidth = 5;
					break;
			}
			int networkType = session.networkType();
			switch (networkType) {
				// Example: the default profile's 20 kbps on network type 0 becomes 12 (20 > 17, so
				// minus 8), while profile -109's 12 kbps becomes 7.
				case 0: bitrateKbps = bitrateKbps > 17 ? (bitrateKbps - 8) : (bitrateKbps - 5); expectedLoss = 3; break;
				case 1: bitrateKbps = bitrateKbps > 17 ? (bitrateKbps - 4) : (bitrateKbps - 2); expectedLoss = 2; break;
				default: break;
			}

			int latency = session.getLatencyMs(true);
			// Complexity rises with the latency figure, for example 1000 ms gives 3 and 3200 ms or
			// more gives 10.
			if (latency < 500) complexity = 0;
			else if (latency < 700) complexity = 1;
			else if (latency < 900) complexity = 2;
			else if (latency < 1100) complexity = 3;
			else if (latency < 1300) complexity = 4;
			else if (latency < 1600) complexity = 5;
			else if (latency < 1900) complexity = 6;
			else if (latency < 2200) complexity = 7;
			else if (latency < 2600) complexity = 8;
			else if (latency < 3200) complexity = 9;
			else complexity = 10;

			// force values if defined so
			int forceAuto = session.forceAuto;
			// Bandwidth 2 is the code bandwidthName calls auto. A forceAuto of 2 or more also
			// zeroes the bitrate, which skips the encoder bitrate setting below.
			if (forceAuto >= 1) bandwidth = 2;
			if (forceAuto >= 2) bitrateKbps = 0;
			// The session bitrate (in bps) is used only if it lies in 6144..300000 and beats the
			// current value; integer division drops the remainder, so 30500 gives 30 kbps.
			if ((session.bitrateBps >= (8 * 768)) && (session.bitrateBps <= 300000)
				&& (session.bitrateBps > (bitrateKbps*1000))) bitrateKbps = session.bitrateBps / 1000;

			// Negative force values mean not forced.
			if (session.forceSampleRate >= 0) sampleRate = session.forceSampleRate;
			if (session.forceBitrateKbps >= 0) bitrateKbps = session.forceBitrateKbps;
			if (session.forceLossPercent >= 0) expectedLoss = session.forceLossPercent;
			if (session.forceComplexity >= 0) complexity = session.forceComplexity;

			if (isEncoder) {
				encoder = new OpusEncoder(sampleRate, channels);
				encoder.bandwidth = bandwidth;
				// Narrow bandwidth uses 8000 and medium uses 12000; every other code, auto
				// included, uses 16000.
				if (encoder.bandwidth == 3) encoder.settings.outputRate = 8000;
				else if (encoder.bandwidth == 4) encoder.settings.outputRate = 12000;
				else encoder.settings.outputRate = 16000;
				if (bitrateKbps > 0) {
					int bitrate = bitrateKbps * 1000;
					int checkedBitrate = 500;
					if (bitrate != -1000 && bitrate != -1) {
						if (bitrate <= 0) throw new IllegalArgumentException("Bitrate must be positive");
						// bitrates above 500 are capped at 300000 per channel
						if (bitrate > 500) {
							// Capped at 300000 per channel, so a forced 700 kbps in stereo becomes
							// 600000.
							checkedBitrate = encoder.channels * 300000;
							if (bitrate <= checkedBitrate) checkedBitrate = bitrate;
						}
					} else checkedBitrate = bitrate;
					encoder.bitrate = checkedBitrate;
				}
				encoder.signal = 3;
				if (complexity < 0 || complexity > 10) throw new IllegalArgumentException("Complexity must be between 0 and 10");
				encoder.settings.complexity = complexity;
				if (complexity < 0 || complexity > 10) throw new IllegalArgumentException("Complexity must be between 0 and 10 inclusive");
				encoder.control.complexity = complexity;
				if (expectedLoss < 0 || expectedLoss > 100) throw new IllegalArgumentException("Packet loss must be between 0 and 100");
				encoder.settings.packetLossPercent = expectedLoss;
				if (expectedLoss < 0 || expectedLoss > 100) throw new IllegalArgumentException("Packet loss must be between 0 and 100");
				encoder.control.packetLossPercent = expectedLoss;

				String str = "";
				// For FEC and DTX, a positive mode enables, zero disables, and a negative mode
				// leaves the encoder default, except that a negative DTX mode enables DTX when
				// bitrateHint is positive; str gathers the enabled names for the log.
				if (session.fecMode >= 1) {
					encoder.settings.fec = 1;
					str += " FEC";
				} else if (session.fecMode == 0) encoder.settings.fec = 0;
				if (session.dtxMode >= 1) {
					encoder.settings.dtx = 1;
					str += " DTX";
				} else if (session.dtxMode == 0) encoder.settings.dtx = 0;
				else if (session.bitrateHint > 0) {
					encoder.settings.dtx = 1;
					str += " DTX";
				}
				// VBR is on for every mode except exactly 0.
				if (session.vbrMode >= 1) {
					str += " VBR";
					encoder.setVbr(true);
				} else if (session.vbrMode == 0) {
					encoder.setVbr(false);
				} else {
					str += " VBR";
					encoder.setVbr(true);
				}

				if (session.logLevel >= 5) session.log(5, "EVENT, opus encoder init with module: new type: " + typeName(profileId) + " samplerate: " +
					Integer.toString(sampleRate) + " kbits: " + Integer.toString(bitrateKbps) + " complexity: " + Integer.toString(complexity)
					+ " channels: " + Integer.toString(channels) + " expectedloss: " + Integer.toString(expectedLoss) + str, false);
			} else {
				decoder = new OpusDecoder(sampleRate, channels);
				if (session.logLevel >= 5) session.log(5, "EVENT, opus decoder init with module: new type: " + typeName(profileId) + " samplerate: " +
					Integer.toString(sampleRate) + " channels: " + Integer.toString(channels), false);
			}
			initialized = true;
			return true;
		} catch (final Throwable err) {
			session.logException(3, "opusinitN", err);
			return false;
		}
	}

	// Decodes one packet into out; with fec > 0 the previous frame is first recovered from the packet's FEC data.
	public final int decode(byte[] in, int inLength, byte[] out, int outLength, int fec) {
		try {
			if (!initialized) {
				session.log(3, "ERROR,opus using unitialized codec on decode", false);
				return(0);
			}
			if (decoder == null) {
				session.log(3, "ERROR,opus using unitialized codec on decode", false);
				return(0);
			}
			if (isEncoder) {
				session.log(3, "ERROR,opus using decoder on encoder codec", false);
				return(0);
			}
			if (out == null) {
				session.log(3, "ERROR,opus using decoder with no out buffer", false);
				return(0);
			}
			int len = 0;
			// FEC recovery needs a packet and a known previous frame length; without either it
			// falls back to a plain decode.
			if (fec > 0) {
				if (in == null) fec = 0;
				else if (lastDecodedLength <= 0) fec = 0;
			}

			// The decoder takes lengths in 2-byte sample units, so the byte capacity is halved;
			// zero or negative capacity falls back to 16000.
			outLength = outLength < 1 ? 16000 : outLength / 2;
			if (fec > 0) {
				// Recovers the lost previous frame into the start of out, sized by the last good
				// frame. A result under 160 samples is dropped, so the regular frame then starts
				// at offset 0.
				int fecLen = decoder.decode(in, inLength, out, 0, lastDecodedLength / 2, true);
				if (fecLen < 160) {
					if (session.logVerbosity > 6) session.log(7, "WARNING,opus decoded fec lenth is " + Integer.toString(fecLen), false);
					fecLen = 0;
				}
				// The regular frame goes right after the recovered part, at byte offset fecLen *
				// 2.
				int decodedLen = decoder.decode(in, inLength, out, fecLen * 2, outLength, false);
				if (decodedLen > 0) fecLen += decodedLen;
				len = fecLen;
			} else {
				len = decoder.decode(in, inLength, out, 0, outLength, false);
			}
			// Zero and negative decoder results are passed back unchanged.
			if (len <= 0) {
				if (session.logVerbosity >= 9) session.log(9, "WARNING,opus decoded lenth is. ret " + Integer.toString(len) + " from " + 
					Integer.toString(inLength) + ". fec: " + Integer.toString(fec) + " " + Integer.toString(outLength) + " " + Integer.toString(lastDecodedLength), false);
				return(len);
			}
			// Sample count to byte count.
			len *= 2;

			// The scan stops at the first nonzero byte.
			outputHasSignal = false;
			for (int n = 0; n < len; n++) {
				if (out[n] == 0) continue;
				outputHasSignal = true;
				break;
			}
			if (session.logVerbosity >= 9) {
				session.log(9,
					"EVENT,opus decoded OK. ret: " + Integer.toString(len) + ", from: " + Integer.toString(inLength) + ", fec: " + Integer.toString(fec) + 
					", out: " + Integer.toString(outLength) + " " + Integer.toString(lastDecodedLength) + ", samplerate: " +
					Integer.toString(decoder.sampleRate) + ", channels: " + Integer.toString(decoder.channels) +
					", gain: " + Integer.toString(0) + ", pitch: " + 
					Integer.toString(decoder.previousMode == 5 ? decoder.modeState.pitch : decoder.control.pitchLag) + ", duration: " + Integer.toString(decoder.lastPacketDuration) + ", bw: "
					+ bandwidthName(decoder.bandwidth) + " good: " + AppConfig.boolToText(outputHasSignal) + " " + Integer.toString(reopenCounter), false);
			}
			// FEC-assisted and empty-input decodes count as session errors, and only plain decodes
			// of at least 320 bytes update lastDecodedLength.
			if (fec > 0 || inLength < 1) session.errorCount++;
			else if (fec < 1 && len >= 320) lastDecodedLength = len;

			// silent output at a decoded rate other than ours counts towards asking for a reopen
			if (!outputHasSignal && reopenCounter >= 0 && pendingSampleRate >= 0) {
				reopenCounter++;
				int reopenProfileId = bandwidthToSampleRate(decoder.bandwidth);

				// The threshold is 50 by default. It is 400000 when the decoded rate equals ours
				// or is unknown, or when a negative session history favours another rate, and 1 or
				// 10 after repeated reopens toward 48000. Example: configured 16000, decoder
				// reports full (48000), reopenCount 0 and lastOpusRate 0 hit the last branch, so
				// the tenth silent frame sets pendingSampleRate to 48000.
				int maxCount = 50;
				if (reopenProfileId == sampleRate || reopenProfileId < 1) maxCount = 400000;
				else if (session.reopenCount < 0 && session.lastOpusRate > 0 && reopenProfileId != session.lastOpusRate &&
					reopenProfileId != 48000) maxCount = 400000;
				else if (session.reopenCount < -2 && ((session.lastOpusRate > 0 && reopenProfileId != session.lastOpusRate)
					|| reopenProfileId != 48000)) maxCount = 400000;
				else if (session.reopenCount > 0 && reopenProfileId == session.lastOpusRate && reopenProfileId == 48000) maxCount = 1;
				else if (session.reopenCount > 2 && (reopenProfileId == session.lastOpusRate || reopenProfileId == 48000)) maxCount = 10;
				else if (session.reopenCount >= 0 && (session.lastOpusRate <= 0 || reopenProfileId == session.lastOpusRate)
					&& reopenProfileId == 48000) maxCount = 10;

				// The counter keeps rising, so each further silent frame repeats this.
				if (reopenCounter >= maxCount) {
					pendingSampleRate = reopenProfileId;
					if (session.logVerbosity >= 9) session.log(9, "EVENT,opus audio should reopen with samplerate " + Integer.toString(reopenProfileId) +
						" (" + Integer.toString(sampleRate) + " " + Integer.toString(reopenCounter) + " " + Integer.toString(maxCount) +
						" " + Integer.toString(session.reopenCount) + " " + Integer.toString(session.lastOpusRate) + ")", false);
					session.lastOpusRate = reopenProfileId;
					// A negative session count restarts at 0; otherwise it climbs by one up to 4,
					// and either way the value is published as a stat.
					if (session.reopenCount < 0) {
						session.reopenCount = 0;
						session.setStat("opus_reopencount", 0);
					} else if (session.reopenCount < 4) {
						session.setStat("opus_reopencount", ++session.reopenCount);
					}
					session.setStat("opus_reopenrate", session.lastOpusRate);
				}
				// Silent frames return here, skipping the signal bookkeeping below.
				return(len);
			}
			if (outputHasSignal) {
				pendingSampleRate = 0;
				if (reopenCounter < 0) return(len);
				if (reopenCounter > 0) {
					reopenCounter = 0;
					return(len);
				}
				// The first signal frame at counter 0 moves it to -1. If the decoded rate matches
				// ours or is unknown, nothing more is recorded.
				reopenCounter--;
				int reopenProfileId = bandwidthToSampleRate(decoder.bandwidth);
				if (reopenProfileId == sampleRate || reopenProfileId <= 0) {
					reopenCounter = -1;
					return(len);
				}

				if (session.logVerbosity >= 9) session.log(9, "EVENT,opus set no need to reopen " + Integer.toString(session.reopenCount), false);
				// Signal at another rate counts against reopening: a positive session count drops
				// to 0, otherwise it falls by one but not below -4.
				if (session.reopenCount > 0) {
					session.reopenCount = 0;
				} else {
					if (session.reopenCount <= -4) return(len);
					session.reopenCount--;
				}
				session.setStat("opus_reopencount", session.reopenCount);
			}
			return(len);
		} catch (final Throwable err) {
			StringBuilder builder = new StringBuilder("opus decoded err from ").append(Integer.toString(inLength))
				.append(". fec: ").append(Integer.toString(fec)).append(" ").append(Integer.toString(outLength)).append(" ");
			// Any throwable is logged with the last decoded length and gives 0.
			CallLog.appendAndLog(lastDecodedLength, builder, session, 3, err);
			return(0);
		}
	}

	public final int encode(byte[] in, int inLength, byte[] out) {
		try {
			if (!initialized || encoder == null) {
				session.log(3, "ERROR,opus using unitialized codec  on encode", false);
				return(0);
			}
			if (!isEncoder) {
				session.log(3, "ERROR,opus using encoder on decoder codec", false);
				return(0);
			}
			if (in == null || inLength < 1) {
				session.log(3, "ERROR,opus using encoder with no in buffer", false);
				return(0);
			}
			if (out == null) {
				session.log(3, "ERROR,opus using encoder with no out buffer", false);
				return(0);
			}
			// The input length in bytes is halved to 2-byte samples.
			int encodedLength = encoder.encode(in, inLength / 2, out);
			// Results under 3 bytes come back as 0. They are logged as a warning only when DTX and
			// VBR modes are both below 1, and otherwise as an event.
			if (encodedLength < 3) {
				if (session.logVerbosity > 6) {
					if (session.dtxMode < 1 && session.vbrMode < 1) {
						session.log(6, "WARNING,opus encoded lenth is " + Integer.toString(encodedLength), false);
					} else {
						session.log(6, "EVENT,opus encoded lenth is " + Integer.toString(encodedLength), false);
					}
				}
				return 0;
			}
			return(encodedLength);
		} catch (final Throwable err) {
			CallLog.appendAndLog(inLength, new StringBuilder("opusencodeN "), session, 3, err);
			return(0);
		}
	}

	public final String bandwidthName(int bwid) {
		if (bwid == 1) return("unknown");
		else if (bwid == 2) return("auto");
		else if (bwid == 3) return("narrow");
		else if (bwid == 4) return("medium");
		else if (bwid == 5) return("wide");
		else if (bwid == 6) return("super");
		else if (bwid == 7) return("full");
		return("other");
	}

	/**
	 * Codes 3 to 7 map to rates; 1, 2 and anything else give 0, which decode treats as unknown.
	 */
	public final int bandwidthToSampleRate(int bwid) {
		if (bwid == 3) return(8000);
		else if (bwid == 4) return(12000);
		else if (bwid == 5) return(16000);
		else if (bwid == 6) return(24000);
		else if (bwid == 7) return(48000);
		return(0);
	}

	/**
	 * Profile -1010 has no name of its own and falls through to wideband.
	 */
	public final String typeName(int profileId) {
		switch (profileId) {
			case -1013: return("ultra_wb");
			case -1012: return("super_wb");
			case -109: return("narrowband");
		}
		return("wideband");
	}
}
