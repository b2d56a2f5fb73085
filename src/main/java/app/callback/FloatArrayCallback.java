package app.callback;

import java.util.Arrays;

/** Bit stream of codec parameters: pack writes values most significant bit first, readBits reads them back in order. */
public class FloatArrayCallback {
	private byte[] bytes = new byte[64];
	private int writeBit = 0;
	private int readBit = 0;

	public void pack(int data, int nbBits) {
		for (int i = nbBits - 1; i >= 0; i--) {
			if ((writeBit >> 3) >= bytes.length) bytes = Arrays.copyOf(bytes, bytes.length * 2);
			if (((data >> i) & 1) != 0) bytes[writeBit >> 3] |= 0x80 >>> (writeBit & 7);
			writeBit++;
		}
	}

	public int readBits(int nbBits) {
		int value = 0;
		for (int i = 0; i < nbBits; i++) {
			value = (value << 1) | ((bytes[readBit >> 3] >> (7 - (readBit & 7))) & 1);
			readBit++;
		}
		return value;
	}
}
