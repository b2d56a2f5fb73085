package app.tunnel;

/** A packet waiting in the socket send queue. */
public class SendItem
{
	public byte[] data;
	public int length;
	public int type;
	public long queuedAt = AudioSettings.now();
}
