package app.tunnel;

/** Receiver of the packets of a UDP socket in mode 4 (raw RTP relay of an endpoint). */
public class PacketHandler
{
	public final AudioSettings client;
	public final Endpoint endpoint;

	public PacketHandler(AudioSettings client, Endpoint endpoint)
	{
		this.client = client;
		this.endpoint = endpoint;
	}

	public void handlePacket(UdpThread udp, byte[] data, int length)
	{
		if (endpoint != null) endpoint.onRtpPacket(endpoint.getRtpHost(), endpoint.getRtpPort(), data, length, -1, udp, false);
	}
}
