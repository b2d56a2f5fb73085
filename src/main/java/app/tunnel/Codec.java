package app.tunnel;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;

/** The socket and peer address that a SocketSendThread sends its queued packets through. */
public class Codec {
	public AppConfig client;
	public DatagramSocket channel;
	public SocketAddress remote;

	public Codec(AppConfig client, DatagramSocket channel, SocketAddress remote) {
		this.client = client;
		this.channel = channel;
		this.remote = remote;
	}

	public DatagramSocket getChannel() {
		return channel;
	}

	public SocketAddress getRemote() {
		return remote;
	}

	/** Sends one packet of the given type as a datagram; returns false when the socket fails. */
	public boolean sendData(DatagramSocket channel, SocketAddress remote, byte[] buffer, int length, int type) {
		try {
			channel.send(new DatagramPacket(buffer, length, remote));
			return true;
		} catch (IOException e) {
			client.logException(4, "sendData type " + type, e);
			return false;
		}
	}
}
