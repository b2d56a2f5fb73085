package app.tunnel;

/**
 * Client side of the tunnel: data of the other sockets is framed (type, length, payload) and
 * sent to the tunnel server through the client's main UDP socket; frames coming back are
 * unpacked and handed to the signaling account. The tunnel server itself is a separate host.
 */
public class TunnelServer
{
	public final AudioSettings client;
	public String host = "";
	public int port;
	public int protocolVersion = 1;
	public long receivedFrames;

	public TunnelServer(AudioSettings client, String host, int port)
	{
		this.client = client;
		this.host = host;
		this.port = port;
	}

	/** Length of the server address; 0 when no tunnel server is set. */
	public int length()
	{
		return host == null ? 0 : host.length();
	}

	public void resetProtocolConfig()
	{
		protocolVersion = 1;
		receivedFrames = 0;
	}

	public boolean sendData(int type, byte[] data, int length)
	{
		UdpThread udp = client.mainUdp;
		if (udp == null || length() < 1 || port <= 0) return false;
		byte[] frame = new byte[length + 3];
		frame[0] = (byte) type;
		frame[1] = (byte) (length >> 8);
		frame[2] = (byte) length;
		System.arraycopy(data, 0, frame, 3, length);
		return udp.send(host, port, frame, frame.length, null);
	}

	/** A frame from the tunnel server: its payload goes on as if received directly. */
	public void onServerPacket(String fromHost, int fromPort, byte[] data, int length, int localPort, Object extra)
	{
		if (length < 3) return;
		int payload = Math.min((data[1] & 0xff) << 8 | data[2] & 0xff, length - 3);
		byte[] body = new byte[payload];
		System.arraycopy(data, 3, body, 0, payload);
		receivedFrames++;
		client.signalingActive = true;
		if (client.account != null) client.account.onPacket(fromHost, fromPort, body, payload, localPort, data[0], client.mainUdp, extra, null);
	}

	/** Data received on one of the tunnel's local sockets (channel 1..6): forwarded to the server. */
	public void onTunnelPacket(UdpThread udp, byte[] data, int length, Object extra, int channel)
	{
		sendData(channel, data, length);
	}
}
