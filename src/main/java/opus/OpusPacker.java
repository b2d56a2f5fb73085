/*
 * Collects the frames of one or more Opus packets that share a TOC configuration and rewrites them
 * as one packet, optionally padded to an exact length. pushPacket parses a packet through
 * OpusNative into frames and frameSubSizes, appending after the frames already held. emitPacket
 * writes a header whose low two TOC bits pick the framing from the frame count and sizes, then
 * copies the frames. padPacket uses both on a fresh packer to grow a packet in place.
 */
package opus;

import codec.OpusNative;

import java.util.Arrays;

public final class OpusPacker {
	public byte toc = 0;
	/**
	 * Holds 48 slots, the most 2.5 ms frames that fit pushPacket's 960-sample limit (20 samples
	 * each at 8000 Hz).
	 */
	public final byte[][] frames = new byte[48][];
	public final short[] frameSubSizes = new short[48];
	public int samplesPerFrame = 0;
	public int frameCount = 0;

	/**
	 * Returns 0 when the length is already right or padding succeeded, -1 for an empty packet or a
	 * shrink, and otherwise emitPacket's negative error.
	 */
	public static int padPacket(byte[] paddedData, int inOffset, int origLength, int newLength) {
		int result, offsetNew = 0;
		int length = origLength;
		final OpusPacker packer = new OpusPacker();
		if (length < 1) return(-1);
		else if (length == newLength) return(0);
		else if (length > newLength) return(-1);
		packer.frameCount = 0;
		// move the packet to the end of the buffer, then rewrite it padded from the start
		offsetNew = inOffset + newLength - length;
		System.arraycopy(paddedData, inOffset, paddedData, offsetNew, length);
		packer.pushPacket(paddedData, offsetNew, length);
		result = packer.emitPacket(packer.frameCount, paddedData, inOffset, newLength, 1);
		if (result < 0) return(result);
		else return(0);
	}

	public final int pushPacket(byte[] data, int offset, int length) {
		final PacketState packetState = new PacketState((byte) 0);
		final FrameSizes packetOffset = new FrameSizes(0);
		int frameCount = 0, result = 0;
		if (length < 1) return(-4);
		else if (this.frameCount == 0) {
			toc = data[offset];
			samplesPerFrame = OpusNative.getSamplesPerFrame(data, offset, 8000);
		} else if ((toc&0xFC) != (data[offset]&0xFC))
			return(-4);

		if (length < 1) frameCount = -1;
		else {
			// The low two TOC bits give the count: 0 means one frame, 1 or 2 mean two, and 3 means
			// the low six bits of the next byte.
			final int cfg = data[offset] & 0x3;
			if (cfg == 0) frameCount = 1;
			else if (cfg != 3) frameCount = 2;
			else if (length < 2) frameCount = -4;
			else frameCount = data[offset+1] & 0x3F;
		}

		// Intentionally test for 120ms first so a bogus combination of 
		// many short frames cannot overflow our intermediate arrays.
		if ((frameCount < 1) || ((this.frameCount + frameCount) * samplesPerFrame > 960)) return(-4);
		// Parsed frames are stored starting at index this.frameCount, and a result below 1 is
		// returned as the error.
		result = OpusNative.parsePacket(data, offset, length, packetState, frames, this.frameCount, frameSubSizes, this.frameCount, packetOffset,
			packetOffset);
		if (result < 1) return(result);
		this.frameCount += frameCount;
		return(0);
	}

	public final int emitPacket(int frameCount, byte[] data, int outPoint, int len, int padPacket) {
		int smallFrameCount = 0, frameBytes = 0, smallFrameBytes = 0;
		int totalSize = 0, padAmount = 0;
		int offset = 0;
		int vbr = 0;
		boolean pad = (padPacket != 0);
		if ((frameCount < 1) || (frameCount > this.frameCount)) return(-1);

		smallFrameCount = frameCount - 0;
		// A single frame uses code 0: TOC then frame data.
		if (smallFrameCount == 1) {
			frameBytes = frameSubSizes[0] + 1;
			if (frameBytes > len) return(-2);
			data[outPoint] = (byte)(toc & 0xFC);
			offset = 1;
		} else if (smallFrameCount == 2) {
			// Two equal frames use code 1. Unequal ones use code 2 with the first size encoded,
			// which takes an extra byte from 252 bytes up.
			if (frameSubSizes[1] == frameSubSizes[0]) {
				frameBytes = frameSubSizes[0] * 2 + 1;
				if (frameBytes > len) return(-2);
				data[outPoint] = (byte)((toc & 0xFC) | 0x1);
				offset = 1;
			} else {
				frameBytes = 2 + frameSubSizes[0] + frameSubSizes[1] + ((frameSubSizes[0] >= 252) ? 1 : 0);
				if (frameBytes > len) return(-2);
				data[outPoint] = (byte)((toc & 0xFC) | 0x2);
				offset = 1;
				offset += OpusNative.encodeSize(frameSubSizes[0], data, outPoint + offset);
			}
		}
		// Code 3 is used for more than two frames, or when padding is requested and the packet is
		// shorter than len.
		if (smallFrameCount > 2 || (pad && frameBytes < len)) {
			vbr = 0;
			for (int i = 1; i < smallFrameCount; i++) {
				if (frameSubSizes[i] != frameSubSizes[0]) {
				   vbr = 1;
				   break;
				}
			}
			// VBR sets 0x80 in the count byte and lists the sizes of all frames but the last,
			// while CBR writes just the count.
			if (vbr != 0) {
				smallFrameBytes = 0;
				for (int i = 0; i < smallFrameCount - 1; i++) 
					smallFrameBytes += 1 + ((frameSubSizes[i] >= 252) ? 1 : 0) + frameSubSizes[i];

				smallFrameBytes += frameSubSizes[smallFrameCount - 1];
				frameBytes = smallFrameBytes + 2;
				if (frameBytes > len) return(-2);
				data[outPoint] = (byte)((toc & 0xFC) | 0x3);
				offset = 1;
				data[outPoint + offset++] = (byte)(smallFrameCount | 0x80);
			} else {
				frameBytes = frameSubSizes[0] * smallFrameCount + 2;
				if (frameBytes > len) return(-2);
				data[outPoint] = (byte)((toc & 0xFC) | 0x3);
				offset = 1;
				data[outPoint + offset++] = (byte)(smallFrameCount);
			}
			padAmount = pad ? (len - frameBytes) : 0;
			if (padAmount != 0) {
				// 0x40 flags padding. Example: padAmount 300 writes one 255 byte and then 44; this
				// gives 254 + 44 zero bytes plus the 2 length bytes, so 300 in all.
				data[outPoint + 1] |= 0x40;
				int nb_255s = (padAmount - 1) / 255;
				for (int i = 0; i < nb_255s; i++) {
					data[outPoint + offset++] = (byte)255;
				}
				data[outPoint + offset++] = (byte)(padAmount - 255 * nb_255s - 1);
				frameBytes += padAmount;
			}
			if (vbr != 0) {
				for (int i = 0; i < smallFrameCount - 1; i++)
					offset += OpusNative.encodeSize(frameSubSizes[i], data, outPoint + offset);
			}
		}
		totalSize = 0 + smallFrameCount;
		for (int i = 0; i < totalSize; i++) {
			// a frame held in the output array itself may overlap the destination; arraycopy handles that
			if (data == frames[i]) {
				System.arraycopy(data, 0, data, outPoint + offset, frameSubSizes[i]);
			} else {
				System.arraycopy(frames[i], 0, data, outPoint + offset, frameSubSizes[i]);
			}
			offset += frameSubSizes[i];
		}
		// Zero-fills from the end of the frames up to len, forming the padding bytes.
		if (pad) {
			Arrays.fill(data, outPoint + offset, outPoint + len, (byte) 0);
		}
		// Total bytes written, padding included.
		return(frameBytes);
	}
}
