package app.tunnel;

/**
 * G.711 mu-law (PCMU, RTP payload type 0) and A-law (PCMA, payload type 8). One code byte per
 * sample; PCM is 16-bit little-endian.
 */
public final class G711
{
	public static final int PT_PCMU = 0;
	public static final int PT_PCMA = 8;

	public static byte linearToUlaw(int pcm)
	{
		int sign = (pcm >> 8) & 0x80;
		if (sign != 0) pcm = -pcm;
		if (pcm > 32635) pcm = 32635;
		pcm += 0x84;
		int exponent = 7;
		for (int mask = 0x4000; (pcm & mask) == 0 && exponent > 0; mask >>= 1) exponent--;
		int mantissa = (pcm >> (exponent + 3)) & 0x0F;
		return (byte)~(sign | (exponent << 4) | mantissa);
	}

	public static int ulawToLinear(byte code)
	{
		int u = ~code & 0xFF;
		int t = (((u & 0x0F) << 3) + 0x84) << ((u & 0x70) >> 4);
		return (u & 0x80) != 0 ? 0x84 - t : t - 0x84;
	}

	public static byte linearToAlaw(int pcm)
	{
		// A-law works on 13 bits.
		pcm >>= 3;
		int mask = 0xD5;
		if (pcm < 0) {
			mask = 0x55;
			pcm = -pcm - 1;
		}
		int segment = 0;
		while (segment < 8 && pcm > (0x20 << segment) - 1) segment++;
		if (segment >= 8) return (byte)(0x7F ^ mask);
		int code = segment << 4;
		code |= segment < 2 ? (pcm >> 1) & 0x0F : (pcm >> segment) & 0x0F;
		return (byte)(code ^ mask);
	}

	public static int alawToLinear(byte code)
	{
		int a = (code ^ 0x55) & 0xFF;
		int t = (a & 0x0F) << 4;
		int segment = (a & 0x70) >> 4;
		if (segment == 0) t += 8;
		else t = (t + 0x108) << (segment - 1);
		return (a & 0x80) != 0 ? t : -t;
	}

	/** Encodes length bytes of PCM into length / 2 code bytes at out[outOffset]. */
	public static void encode(byte[] pcm, int length, byte[] out, int outOffset, boolean alaw)
	{
		for (int i = 0; i + 1 < length; i += 2) {
			int sample = (short)((pcm[i] & 0xFF) | (pcm[i + 1] << 8));
			out[outOffset + i / 2] = alaw ? linearToAlaw(sample) : linearToUlaw(sample);
		}
	}

	/** Decodes length code bytes from in[offset] into 2 * length bytes of PCM. */
	public static void decode(byte[] in, int offset, int length, byte[] pcm, boolean alaw)
	{
		for (int i = 0; i < length; i++) {
			int sample = alaw ? alawToLinear(in[offset + i]) : ulawToLinear(in[offset + i]);
			pcm[2 * i] = (byte)sample;
			pcm[2 * i + 1] = (byte)(sample >> 8);
		}
	}
}
