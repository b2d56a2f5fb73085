package app.tunnel;

import java.util.ArrayList;

/**
 * The lines (CallSession) of a CallSession2, with the hand-over of received SIP data and the
 * engine events that concern them.
 */
public class CallRegistry
{
	public final CallSession2 session;
	public AppConfig client;
	public boolean active = true;
	/** Set while a gateway (push) runtime init is pending. */
	public boolean d0;
	public final ArrayList<CallSession> lines = new ArrayList<CallSession>();

	public CallRegistry(CallSession2 session)
	{
		this.session = session;
		this.client = session.E;
	}

	/** The line with this id (-1: the current line, else the first), created when create is true. */
	public synchronized CallSession h0(int line, boolean create)
	{
		if (line == -1 && session.L > 0) line = session.L;
		for (CallSession c : lines) {
			if (line == -1 || c.id == line) return c;
		}
		if (!create) return null;
		CallSession c = new CallSession(this, line > 0 ? line : lines.size() + 1);
		lines.add(c);
		return c;
	}

	public synchronized boolean remove(int line)
	{
		CallSession c = h0(line, false);
		if (c == null) return false;
		lines.remove(c);
		return true;
	}

	public synchronized int size()
	{
		return lines.size();
	}

	/** Count of connected calls (state 3 and above). */
	public synchronized int R()
	{
		int n = 0;
		for (CallSession c : lines) if (c.state >= 3) n++;
		return n;
	}

	public synchronized boolean hasState(int state, int line)
	{
		for (CallSession c : lines) {
			if ((line < 0 || c.id == line) && (state < 0 || c.state == state)) return true;
		}
		return false;
	}

	/** SIP text received on a transport (0 UDP, 2 TLS): handed to the session. */
	public boolean handleData(String host, int port, byte[] data, int length, int localPort, int transport, Object a, Object b, TlsSocketThread from)
	{
		if (data == null || length < 1) return false;
		session.onSipPacket(host, port, AppConfig.bytesToString(data, 0, length));
		return true;
	}

	/** The lowest line number no call uses. */
	public synchronized int freeLine()
	{
		for (int id = 1;; id++) if (h0(id, false) == null) return id;
	}

	public synchronized CallSession byCallId(String callId)
	{
		for (CallSession c : lines) if (c.callId.equals(callId)) return c;
		return null;
	}

	/** An engine event for a line: logged, and a reconnect request reopens the transport. */
	public void f(int type, Object data, int line, String arg, String reason)
	{
		session.log(5, "EVENT,engine event " + type + " line " + line + " " + reason);
		if (reason != null && reason.indexOf("reconnect") >= 0) session.r();
	}

	public void sendEvent(int type, Object data, int line, String arg, String reason)
	{
		f(type, data, line, arg, reason);
	}
}
