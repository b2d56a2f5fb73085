package app.tunnel;

/** The signaling side of a SIP account: SIP packets received on its UDP socket go to the call registry. */
public class Account
{
	public AudioSettings client;
	public CallRegistry registry;
	public String userId = "";

	public Account(AudioSettings client, CallRegistry registry)
	{
		this.client = client;
		this.registry = registry;
	}

	public void onPacket(String host, int port, byte[] data, int length, int localPort, int transport, UdpThread udp, Object a, Object b)
	{
		if (registry != null) registry.handleData(host, port, data, length, localPort, transport, a, b, null);
	}

	/** What peers are told of this account: its user id, with the server domain when full. */
	public String getDescription(boolean full)
	{
		return full && client.domain.length() > 0 ? userId + "@" + client.domain : userId;
	}
}
