package app.tunnel;

/**
 * The media (RTP) endpoint of one call: the remote address from the SDP, the p2p path
 * discovery state and the p2p payload key; received RTP goes to its audio player.
 */
public class Endpoint
{
	/** The remote media address as the SDP gave it. */
	public static class Remote
	{
		public String host = "";
		public int rtpPort;
		public int sdpPort;
		public int sdpPort2;
		public int sdpPort3;
		public int sdpPort4;
		public String info = "";
	}

	public AudioSettings client;
	public AudioPlayer player;
	public Remote remote = new Remote();
	public int state;
	public int transportType;
	public long rtpReceived;
	public int pathId;
	public int peerPathId;
	public int expectedPathId;
	public boolean pathFound;
	public String p2pHost = "";
	public int p2pPort;
	public String relayHost = "";
	public int relayPort;
	/** Key of the p2p media encryption; null or short when not negotiated. */
	public byte[] p2pKey;

	/** The packet that encryptPacket made last, which the UDP thread sends. */
	public byte[] encryptedData;

	public Endpoint(AudioSettings client)
	{
		this.client = client;
	}

	/** Where RTP goes: the discovered p2p path, else the relay, else the SDP address. */
	public String getRtpHost()
	{
		if (pathFound && p2pPort > 0) return p2pHost;
		if (relayPort > 0) return relayHost;
		return remote.host;
	}

	public int getRtpPort()
	{
		if (pathFound && p2pPort > 0) return p2pPort;
		if (relayPort > 0) return relayPort;
		return remote.rtpPort;
	}

	public int getTransportType()
	{
		return transportType;
	}

	/** Encrypts a p2p RTP packet (header kept) into encryptedData; returns its length, or 0 without a key. */
	public int encryptPacket(byte[] data, int length)
	{
		if (p2pKey == null || p2pKey.length < 8 || length <= 12) return 0;
		if (encryptedData == null || encryptedData.length < length) encryptedData = new byte[length + 128];
		return crypt(data, length, encryptedData);
	}

	/** Decrypts a p2p RTP packet into out; returns its length, or 0 without a key. */
	public int decryptPacket(byte[] data, int length, byte[] out)
	{
		if (p2pKey == null || p2pKey.length < 8 || length <= 12 || out.length < length) return 0;
		return crypt(data, length, out);
	}

	private int crypt(byte[] data, int length, byte[] out)
	{
		System.arraycopy(data, 0, out, 0, 12);
		for (int i = 12; i < length; i++) out[i] = (byte) (data[i] ^ p2pKey[(i - 12) % p2pKey.length]);
		return length;
	}

	public void onRtpPacket(String host, int port, byte[] data, int length, int channel, UdpThread udp, boolean tunneled)
	{
		rtpReceived++;
		if (state < 12) return;
		if (player != null) player.decode(data, length, (data[1] & 0x80) != 0, true, host, port, false, false);
	}

	public void onVideoPacket(String host, int port, byte[] data, int length)
	{
		if (client.logLevel >= 9) client.log(9, "EVENT,video packet from " + client.formatAddress(host, port) + " " + AudioSettings.toStr(length), false);
	}
}
