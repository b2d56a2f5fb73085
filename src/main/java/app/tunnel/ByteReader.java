package app.tunnel;

/** Big-endian reads from packet headers. */
public class ByteReader
{
	public static int readInt(byte[] data)
	{
		return (data[0] & 0xff) << 24 | (data[1] & 0xff) << 16 | (data[2] & 0xff) << 8 | data[3] & 0xff;
	}
}
