package codec;

import io.github.jaredmdobson.concentus.OpusError;
import io.github.jaredmdobson.concentus.OpusException;
import io.github.jaredmdobson.concentus.OpusPacketInfo;

import java.util.List;

import opus.FrameSizes;
import opus.PacketState;

/** Opus packet primitives for OpusPacker, on the concentus codec. */
public final class OpusNative {
	/** Writes an Opus frame length in one byte (under 252) or two; returns the bytes written. */
	public static int encodeSize(short size, byte[] data, int offset) {
		if (size < 252) {
			data[offset] = (byte) size;
			return 1;
		}
		data[offset] = (byte) (252 + (size & 0x3));
		data[offset + 1] = (byte) ((size - (data[offset] & 0xFF)) >> 2);
		return 2;
	}

	public static int getSamplesPerFrame(byte[] data, int offset, int sampleRate) {
		return OpusPacketInfo.getNumSamplesPerFrame(data, offset, sampleRate);
	}

	/**
	 * Splits a packet into copies of its frames, stored from frames[framesOffset] with their
	 * lengths from sizes[sizesOffset]. Returns the frame count, or a negative Opus error.
	 */
	public static int parsePacket(byte[] data, int offset, int length, PacketState toc, byte[][] frames, int framesOffset,
		short[] sizes, int sizesOffset, FrameSizes payloadOffset, FrameSizes packetOffset) {
		OpusPacketInfo info;
		try {
			info = OpusPacketInfo.parseOpusPacket(data, offset, length);
		} catch (OpusException e) {
			return OpusError.OPUS_INVALID_PACKET;
		}
		List<Byte[]> parsed = info.Frames;
		for (int i = 0; i < parsed.size(); i++) {
			Byte[] boxed = parsed.get(i);
			byte[] frame = new byte[boxed.length];
			for (int j = 0; j < frame.length; j++) frame[j] = boxed[j];
			frames[framesOffset + i] = frame;
			sizes[sizesOffset + i] = (short) frame.length;
		}
		toc.value = info.TOCByte;
		payloadOffset.value = info.PayloadOffset;
		packetOffset.value = length;
		return parsed.size();
	}
}
