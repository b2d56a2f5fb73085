/*
 * Plain record tying one socket and its streams to an id and an AsyncTask2 listener, with slots
 * for the peer host and port, traffic counters, retries and the last error. The constructor stores
 * the given objects and starts error and port at -1, host empty and counts at zero.
 */
package app.tunnel;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class SocketConnection
{
	public int id;
	public AsyncTask2 listener;
	public Socket socket;
	public InputStream input;
	public OutputStream output;
	public WebSocketHandler state;
	public int lastError;
	public int port;
	public String host;
	public int rxCount;
	public int txCount;
	public int retryCount;

	public SocketConnection(int id, AsyncTask2 listener, Socket socket, InputStream input, OutputStream output)
	{
		this.state = null;
		this.lastError = -1;
		this.port = -1;
		this.host = "";
		this.rxCount = 0;
		this.txCount = 0;
		this.retryCount = 0;
		this.id = id;
		this.listener = listener;
		this.socket = socket;
		this.input = input;
		this.output = output;
	}
}
