package app.tunnel;

/**
 * One line of the SIP session: the dialog of a call (Call-ID, tags, local and remote party) and
 * the audio level statistics of that call. The CallRegistry of a CallSession2 holds one per line.
 */
public class CallSession
{
	public int id;
	public int state;
	public String callId = "";
	public String sipSessionId = "";
	public String localTag = "";
	public String remoteTag = "";
	public String aor = "";
	public String displayName = "";
	public String remoteAor = "";
	public String remoteDisplayName = "";
	public String remoteUserAgent = "";
	public String extraHeaders = "";
	/** The dialog: incoming or ours, the peer's number and URIs, our CSeq, the INVITE (its source for an incoming one). */
	public boolean incoming;
	public String number = "";
	public String remoteUri = "";
	public String remoteTarget = "";
	public int cseq;
	public String branch = "";
	public String request = "";
	public String host = "";
	public int port;
	public int authTries;
	public String authHeader = "";
	public long startMillis;
	public long connectMillis;
	public boolean muted;
	public boolean onHold;
	/** The media of the call: the peer's last SDP, the chosen codec (-1 before the offer/answer), the RTP socket and sender. */
	public String remoteSdp = "";
	public int payloadType = -1;
	public String rtpmap = "";
	public int dtmfType = -1;
	public Endpoint media;
	public UdpThread rtp;
	public AudioRecorderThread recorder;
	/** In the local conference: each of its calls hears the others mixed into what this side sends. */
	public boolean conference;
	/** The remote side of the dialog, as seen by the peer (its own session id). */
	public CallSession peer;
	public CallRegistry registry;
	public AppConfig client;
	public AppConfig controller;
	public int levelSum;
	public int levelCount;
	public int levelMax;
	public boolean levelUpdated;

	public CallSession(CallRegistry registry, int id)
	{
		this.registry = registry;
		this.id = id;
		if (registry != null) {
			client = registry.client;
			controller = registry.client;
			peer = new CallSession(null, id);
		}
	}

	public String getAor()
	{
		return aor;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public String getRemoteAor()
	{
		return remoteAor;
	}

	public String getRemoteDisplayName()
	{
		return remoteDisplayName;
	}

	/** A line of the call's values for logs and recordings. */
	public String getInfo(boolean full)
	{
		String info = "line " + id + ", state " + state + ", callid " + callId;
		if (full) info += ", local " + aor + ", remote " + remoteAor + " (" + remoteDisplayName + ")";
		return info;
	}

	/** True when the peer's User-Agent names the same SIP stack as ours. */
	public boolean I1()
	{
		String ours = AppConfig.userAgent.length() > 0 ? AppConfig.userAgent : AppConfig.productName;
		if (ours == null || ours.length() < 1 || remoteUserAgent.length() < 1) return false;
		String name = ours.split("[ /]")[0];
		return remoteUserAgent.toLowerCase().indexOf(name.toLowerCase()) >= 0;
	}

	/** A packet from a stream transport of this call; SIP text goes to the session. */
	public boolean handlePacket(String host, int port, byte[] data, int length, int localPort, Object extra, boolean rtp)
	{
		if (registry == null || rtp) return false;
		return registry.handleData(host, port, data, length, localPort, 2, extra, null, null);
	}
}
