package app.tunnel;

import java.io.ByteArrayOutputStream;
import java.io.RandomAccessFile;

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

	/** The call's recording: both directions mixed into an 8 kHz 16-bit mono WAV file. */
	public String recordingFile = "";
	private RandomAccessFile recording;
	/** PCM of each direction (0 sent, 1 received) not yet written. */
	private final ByteArrayOutputStream[] unmixed = { new ByteArrayOutputStream(), new ByteArrayOutputStream() };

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

	public synchronized void startRecording(String file)
	{
		try {
			recording = new RandomAccessFile(file, "rw");
			recording.setLength(0);
			recording.write(new byte[44]);
			recordingFile = file;
		} catch (Throwable e) {
			client.logError(2, "call recording " + file, e);
			recording = null;
		}
	}

	/**
	 * Adds PCM of one direction to the recording: as far as both directions have it, their sum is
	 * written; one direction goes alone once it runs a second ahead (the other is silent), or at the end.
	 */
	public synchronized void record(byte[] pcm, int length, int side)
	{
		if (recording == null) return;
		if (pcm != null) unmixed[side].write(pcm, 0, length);
		byte[] a = unmixed[0].toByteArray(), b = unmixed[1].toByteArray();
		int n = Math.min(a.length, b.length);
		if (pcm == null || Math.max(a.length, b.length) > 16000) n = Math.max(a.length, b.length);
		n &= ~1;
		byte[] out = mixPcm(a, a.length, b, b.length, n);
		try {
			recording.write(out);
		} catch (Throwable e) {
			client.logError(2, "call recording write", e);
		}
		for (int side2 = 0; side2 < 2; side2++) {
			byte[] rest = side2 == 0 ? a : b;
			unmixed[side2].reset();
			if (rest.length > n) unmixed[side2].write(rest, n, rest.length - n);
		}
	}

	/** The first n bytes of two 16-bit PCM streams added sample by sample (clipped); past its length a stream is silent. */
	public static byte[] mixPcm(byte[] a, int aLength, byte[] b, int bLength, int n)
	{
		byte[] out = new byte[n];
		for (int i = 0; i + 1 < n; i += 2) {
			int sum = (i < aLength ? (short)((a[i] & 0xFF) | (a[i + 1] << 8)) : 0) + (i < bLength ? (short)((b[i] & 0xFF) | (b[i + 1] << 8)) : 0);
			sum = Math.max(-32768, Math.min(32767, sum));
			out[i] = (byte)sum;
			out[i + 1] = (byte)(sum >> 8);
		}
		return out;
	}

	/** Writes what is left and the WAV header; returns the file, or "" when the call was not recorded. */
	public synchronized String stopRecording()
	{
		if (recording == null) return "";
		record(null, 0, 0);
		try {
			int size = (int)recording.length() - 44;
			byte[] h = AudioSettings.toBytes("RIFF....WAVEfmt ....................data....");
			int[][] fields = { { 4, size + 36 }, { 16, 16 }, { 20, 1 | 1 << 16 }, { 24, AudioPlayer.SAMPLE_RATE }, { 28, AudioPlayer.SAMPLE_RATE * 2 }, { 32, 2 | 16 << 16 }, { 40, size } };
			for (int[] f : fields)
				for (int i = 0; i < 4; i++) h[f[0] + i] = (byte)(f[1] >> 8 * i);
			recording.seek(0);
			recording.write(h);
			recording.close();
		} catch (Throwable e) {
			client.logError(2, "call recording close", e);
		}
		recording = null;
		return recordingFile;
	}

	public void onVideoPacket(String host, int port, byte[] data, int length)
	{
		if (client.logLevel >= 9) client.log(9, "EVENT,video packet from " + client.formatAddress(host, port) + " " + AudioSettings.toStr(length), false);
	}
}
