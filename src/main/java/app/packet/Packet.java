package app.packet;

/** A media packet; its decoders throw PacketException on a malformed one. */
public class Packet
{
	public static class PacketException extends Exception
	{
		public PacketException(String message)
		{
			super(message);
		}
	}
}
