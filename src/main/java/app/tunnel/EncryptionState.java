package app.tunnel;

/** One port mapping / encrypted stream of a port-map session; stop() releases it. */
public class EncryptionState
{
	public boolean active = true;

	public void stop()
	{
		active = false;
	}
}
