package audio;

/** 16-bit little-endian PCM sample access. */
public final class AudioConverter {
	public static int readShort(byte[] data, int offset) {
		return (short) ((data[offset] & 0xFF) | (data[offset + 1] << 8));
	}

	public static void writeShort(short value, byte[] data, int offset) {
		data[offset] = (byte) value;
		data[offset + 1] = (byte) (value >> 8);
	}
}
