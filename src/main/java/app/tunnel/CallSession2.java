package app.tunnel;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.SystemClock;

import com.lanmelio.mizudroid.sipstack.SipStack;

import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The SIP account session behind SipStack: it loads the account through AccountSetup, opens the
 * UDP, TCP or TLS signaling transport and keeps the registration (RFC 3261 REGISTER with digest
 * authentication, refresh before expiry, Expires: 0 on stop). Status goes out as STATUS lines
 * on the SipStack queue. Calls live in the CallRegistry q0, one CallSession per line.
 */
public class CallSession2 extends AppLogger
{
	/** Stop level: 0 while running, raised to 1 or more when the stack is asked to stop. */
	public static int k1;

	public AppConfig E;
	public CallRegistry q0;
	public int L = -1;
	public MediaPlayer T0;
	public Context context;
	public SipStack sipStack;
	public AccountSetup setup;
	public UdpThread udp;
	public java.net.Socket tcp;
	public TlsSocketThread tls;
	public volatile boolean running;
	public String lastMessage = "";
	public String proxyHost = "";
	public int proxyPortNum = 5060;
	public String registrarHost = "";
	public int registrarPort = 5060;
	public final HashMap<String, String> properties = new HashMap<String, String>();

	// registration transaction and dialog
	public static final int REG_NONE = 0, REG_REGISTERING = 1, REG_REGISTERED = 2, REG_FAILED = 3, REG_UNREGISTERING = 4;
	public int regState = REG_NONE;
	public String regCallId = "";
	public String regFromTag = "";
	public String regBranch = "";
	public int regCSeq = 0;
	public long regExpires = 3600;
	public long regSentAt;
	public long regRetransmitAt;
	public long regRetransmitInterval = 500;
	public long nextRegisterTime;
	public String regRequest = "";
	public int authTries;
	public int registerFailCount;
	public String authHeader = "";
	public String status = "";
	/** The address the last REGISTER gave as its Contact. */
	private String regContact = "";
	private final Random random = new Random();
	/** Requests outside a dialog (MESSAGE, SUBSCRIBE) by Call-ID until their final answer, to repeat one with the digest a server asks for. */
	private final Map<String, String> outOfDialog = Collections.synchronizedMap(new HashMap<String, String>());
	/** The subscriptions (event:user) made since the last registration, with the SUBSCRIBE that made each. */
	private final Map<String, String> subscribed = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	/** The user's own status as last published (PUBLISH, RFC 3903) and the entity tag the server gave it. */
	private String published, presenceEtag = "";
	/** The watchers that subscribed to the user's presence: their dialog, and the status last sent to each. */
	private final Map<String, CallSession> watchers = Collections.synchronizedMap(new LinkedHashMap<String, CallSession>());
	private final Map<String, String> watcherStatus = new HashMap<String, String>();

	public CallSession2(Context context, SipStack sipStack)
	{
		this.context = context;
		this.sipStack = sipStack;
		this.appContext = context;
		try {
			if (context != null) this.dataDir = context.getFilesDir().getAbsolutePath();
		} catch (Throwable t) {
		}
	}

	public Context o3()
	{
		return context;
	}

	public void N3(int level, String msg)
	{
		log(level, msg);
	}

	/** Queues a notification line for the phone service. */
	public void notifyLine(String line)
	{
		if (sipStack != null) sipStack.getQueue().add(line);
	}

	public void setStatus(String text)
	{
		status = text;
		notifyLine("STATUS,-1," + text);
	}

	// ---- start / stop ----

	/** Starts the session: loads the account, opens the transport and begins registering. */
	public void I2(boolean restart)
	{
		if (running && !restart) return;
		boolean loopRuns = running && maintThread != null && maintThread.isAlive();
		k1 = 0;
		// a session stopped before (mightStop) registers again at once
		regState = REG_NONE;
		nextRegisterTime = 0;
		config = E;
		// the product in the User-Agent header and the logs: the app's name and version
		if (AppConfig.productName.length() < 1) {
			String version = String.valueOf(app.log.AppCore.getInstance().getVersionName());
			AppConfig.productName = app.log.AppCore.getInstance().getAppName() + (version.length() > 0 ? "/" + version : "");
		}
		if (q0 == null) q0 = new CallRegistry(this);
		if (setup == null) setup = new AccountSetup(this, E);
		setup.init();
		running = true;
		// a restart keeps the maintenance loop that runs
		if (loopRuns) return;
		maintThread = new Thread(new Runnable() {
			public void run()
			{
				maintain();
			}
		}, "sipmaint");
		maintThread.start();
	}

	/** Stops the session: unregisters (waiting up to 2 s for the answer when mode is 2), closes the transport. */
	public void K2(int mode)
	{
		if (k1 < 1) k1 = 1;
		if (regState == REG_REGISTERED || regState == REG_REGISTERING) {
			sendRegister(0);
			for (int i = mode >= 2 ? 100 : 15; i > 0 && regState == REG_UNREGISTERING; i--) AppConfig.sleep(20);
		}
		running = false;
		if (maintThread != null) maintThread.interrupt();
		closeTransport();
	}

	/** Waits up to ms for the maintenance thread to end; true once the session is stopped. */
	public boolean d3(int ms)
	{
		Thread t = maintThread;
		if (t == null) return false;
		try {
			t.join(ms);
		} catch (InterruptedException e) {
		}
		return !t.isAlive();
	}

	/** Drops the registration and starts again with the current settings. */
	public void Y0()
	{
		closeTransport();
		regState = REG_NONE;
		nextRegisterTime = 0;
	}

	public void r()
	{
		if (udp == null || !udp.isActive()) Y0();
		else if (regState != REG_REGISTERING) nextRegisterTime = 0;
	}

	public void H1()
	{
		if (!running) I2(false);
		else nextRegisterTime = 0;
	}

	/** How much a reset is wanted: 2 after a failed registration, 1 with no open transport, else 0. */
	public int D2()
	{
		if (regState == REG_FAILED) return 2;
		if (running && (isTcp() ? regState != REG_NONE && tcp == null : udp != null && !udp.isActive())) return 1;
		return 0;
	}

	private void maintain()
	{
		AppConfig.registerThread("sipmaint");
		while (running && k1 < 1) {
			try {
				long now = SystemClock.elapsedRealtime();
				if (regState == REG_REGISTERING || regState == REG_UNREGISTERING) {
					if (now - regSentAt > 32000) {
						if (regState == REG_UNREGISTERING) regState = REG_NONE;
						else registrationFailed("no response from " + registrarHost);
					} else if (now >= regRetransmitAt) {
						sendRaw(regRequest);
						regRetransmitInterval = Math.min(regRetransmitInterval * 2, 4000);
						regRetransmitAt = now + regRetransmitInterval;
					}
				} else if (now >= nextRegisterTime && registerWanted()) {
					sendRegister(regExpires());
				}
				if (regState == REG_REGISTERED) subscribePresence();
				// the NAT check found the public address after the registration: register it
				if (regState == REG_REGISTERED && !isTcp() && udp != null && !regContact.equals(localAddress())) nextRegisterTime = 0;
				AppConfig.sleep(100);
			} catch (Throwable t) {
				E.oa(3, "sip maintain", t);
				AppConfig.sleep(1000);
			}
		}
	}

	private boolean registerWanted()
	{
		if (E == null || "0".equals(E.getString("register", "1"))) return false;
		return getUsername().length() > 0 && serverAddress.length() > 0;
	}

	private long regExpires()
	{
		long v = E.registerInterval > 0 ? E.registerInterval : 3600;
		return v;
	}

	// ---- transport ----

	/** Transports 1 (TCP) and 2 (TLS) are streams: one connection to the server, messages framed by Content-Length. */
	private boolean isTcp()
	{
		return E.activeTransport == 1 || E.activeTransport == 2;
	}

	private String streamName()
	{
		return E.activeTransport == 2 ? "tls" : "tcp";
	}

	private boolean openTransport()
	{
		if (E.internetCheck == null) {
			E.internetCheck = new InternetCheckThread(E);
			E.internetCheck.start();
		}
		if (E.activeTransport == 2) return openTls(targetHost(), targetPort());
		if (isTcp()) return openTcp(targetHost(), targetPort());
		if (udp != null && !udp.closed) return true;
		if (E.account == null) E.account = new Account(E, q0);
		// bound before it is the session's socket: the main timer's reset check (D2) takes an unbound one for a lost transport
		UdpThread u = new UdpThread(E.account);
		u.bindSocket(0);
		udp = u;
		startTunnel();
		startNatCheck();
		return udp.socket != null;
	}

	/** With tunneling on (AccountSetup has routed the account to "tunnelserveraddress"), this socket is the one to the tunnel server. */
	private void startTunnel()
	{
		if (!AppConfig.tunnelingEnabled || AppConfig.tunnelServerAddress.length() < 1) return;
		E.tunnelEnabled = true;
		E.tunnelServer = new TunnelServer(E, E.extractHost(AppConfig.tunnelServerAddress), E.extractPort(AppConfig.tunnelServerAddress));
		E.mainUdp = udp;
	}

	/** With STUN on, the NAT check asks the settings' STUN servers ("stunserver", "stunserver2") for the public address, once a start. */
	private void startNatCheck()
	{
		if (!E.useStun() || E.natChecker != null || E.natCheckStart != 0) return;
		if (AppConfig.stunServer.length() > 0) AudioSettings.customNatServer = AppConfig.stunServer;
		if (AppConfig.stunServer2.length() > 0) AudioSettings.customNatServer2 = AppConfig.stunServer2;
		// the media sockets ask the same servers (UdpThread.sendStunRequest), which starts their NAT keep-alive
		if (AudioSettings.stunMode < 1) AudioSettings.stunMode = 1;
		E.stunServerHost = E.extractHost(AppConfig.stunServer);
		AudioSettings.stunServerPort = E.extractPort(AppConfig.stunServer);
		AudioSettings.stunServerPort2 = AppConfig.stunServer2.length() > 0 ? E.extractPort(AppConfig.stunServer2) : AudioSettings.stunServerPort;
		E.natChecker = new NatCheckThread(E);
		E.natChecker.start();
	}

	private boolean openTcp(final String host, final int port)
	{
		if (tcp != null && !tcp.isClosed()) return true;
		try {
			final java.net.Socket s = new java.net.Socket();
			s.connect(new java.net.InetSocketAddress(host, port), 5000);
			tcp = s;
			new Thread("siptcp") {
				public void run()
				{
					readTcp(s, host, port);
				}
			}.start();
			return true;
		} catch (Throwable t) {
			E.oa(3, "sip tcp connect " + host, t);
			return false;
		}
	}

	/** TLS through the engine's TlsSocketThread: connected here, then its thread reads and hands the SIP messages to q0. */
	private boolean openTls(String host, int port)
	{
		if (tls != null && !tls.stopped) {
			// the thread reconnects by itself; its socket gives the local address
			if (tls.socket != null) tcp = tls.socket;
			return true;
		}
		// the TLS settings as AccountSetup reads them, under the names the TLS thread uses
		if (E.tlsPolicy > 0) E.tlsSecurityLevel = E.tlsPolicy;
		E.tlsProtocolSetting = E.tlsVersion;
		E.clientCertPath = E.tlsClientCertFile;
		E.clientCertPassword = E.tlsClientCertPass;
		E.keyStoreType = E.tlsClientCertType;
		// SIP over an HTTP proxy (transport=http, or usehttpproxy): the TLS thread connects to the device's HTTP proxy
		// and asks it to CONNECT to the server's port (transportMode 5)
		String httpProxy = System.getProperty("http.proxyHost", "");
		if ((E.useHttpProxy > 0 || E.getString("transport", "").equalsIgnoreCase("http")) && httpProxy.length() > 0) {
			E.transportMode = 5;
			E.proxyHostSetting = httpProxy;
			E.proxyPortSetting = AppConfig.parseInt(System.getProperty("http.proxyPort", ""), 8080);
			E.tunnelPort = port;
		}
		TlsSocketThread t = new TlsSocketThread(q0);
		if (t.connect(host, port, 0) < 1) {
			t.shutdown();
			return false;
		}
		tls = t;
		tcp = t.socket;
		t.start();
		return true;
	}

	private void readTcp(java.net.Socket s, String host, int port)
	{
		String pending = "";
		byte[] b = new byte[4096];
		try {
			java.io.InputStream in = s.getInputStream();
			for (int n; (n = in.read(b)) > 0;) {
				pending += AppConfig.bytesToString(b, 0, n);
				for (int end; (end = pending.indexOf("\r\n\r\n")) >= 0;) {
					int length = end + 4;
					for (String h : pending.substring(0, end).split("\r\n")) {
						String name = h.toLowerCase(Locale.ROOT);
						if (name.startsWith("content-length:") || name.startsWith("l:")) length += AppConfig.parseInt(h.substring(h.indexOf(':') + 1), 0);
					}
					if (pending.length() < length) break;
					onSipPacket(host, port, pending.substring(0, length));
					pending = pending.substring(length);
				}
			}
		} catch (Throwable t) {
			if (running) E.oa(5, "sip tcp read", t);
		}
		if (tcp == s) tcp = null;
	}

	private String targetHost()
	{
		return proxyHost.length() > 0 ? proxyHost : registrarHost;
	}

	private int targetPort()
	{
		return proxyHost.length() > 0 ? proxyPortNum : registrarPort;
	}

	private void closeTransport()
	{
		try {
			if (tcp != null) tcp.close();
		} catch (Throwable t) {
		}
		tcp = null;
		if (E.internetCheck != null) E.internetCheck.cancel();
		E.internetCheck = null;
		if (tls != null) tls.shutdown();
		tls = null;
		UdpThread u = udp;
		udp = null;
		if (u != null) {
			u.stopped = true;
			u.closeSocket();
		}
	}

	private boolean sendRaw(String msg)
	{
		if (!openTransport()) return false;
		String host = targetHost();
		int port = targetPort();
		if (E.logLevel >= 5) log(5, "EVENT,sip send to " + host + ":" + port + "\r\n" + msg);
		if (!isTcp()) return udp.sendString(host, port, msg);
		if (tls != null) {
			byte[] b = AppConfig.toBytes(msg);
			return tls.sendPacket(host, port, b, b.length, null, false);
		}
		try {
			tcp.getOutputStream().write(AppConfig.toBytes(msg));
			return true;
		} catch (Throwable t) {
			closeTransport();
			return false;
		}
	}

	/** Splits "sip:host:port;params" into host and port (5060 when absent). */
	private static String[] hostPort(String address)
	{
		String a = address.trim();
		if (a.toLowerCase(Locale.ROOT).startsWith("sip:")) a = a.substring(4);
		int semi = a.indexOf(';');
		if (semi >= 0) a = a.substring(0, semi);
		int at = a.indexOf('@');
		if (at >= 0) a = a.substring(at + 1);
		String port = "5060";
		if (a.startsWith("[")) {
			int end = a.indexOf(']');
			if (end > 0 && a.length() > end + 2 && a.charAt(end + 1) == ':') port = a.substring(end + 2);
			a = a.substring(0, end + 1);
		} else {
			int colon = a.lastIndexOf(':');
			if (colon > 0 && a.indexOf(':') == colon) {
				port = a.substring(colon + 1);
				a = a.substring(0, colon);
			}
		}
		return new String[] { a, port };
	}

	private void resolveTargets()
	{
		String[] reg = hostPort(serverAddress);
		registrarHost = reg[0];
		registrarPort = AppConfig.parseInt(reg[1], 5060);
		String p = outboundProxy.length() > 0 ? outboundProxy : proxyAddress;
		if (p.length() > 0 && !p.equalsIgnoreCase(serverAddress)) {
			String[] px = hostPort(p);
			proxyHost = px[0];
			proxyPortNum = AppConfig.parseInt(px[1], 5060);
		} else {
			proxyHost = "";
		}
	}

	// ---- registration ----

	/** The domain part of the account: the username's @domain, else the registrar host. */
	public String domain()
	{
		String u = getUsername();
		int at = u.indexOf('@');
		return at >= 0 ? u.substring(at + 1) : registrarHost;
	}

	public String userPart()
	{
		String u = getUsername();
		if (u.toLowerCase(Locale.ROOT).startsWith("sip:")) u = u.substring(4);
		int at = u.indexOf('@');
		return at >= 0 ? u.substring(0, at) : u;
	}

	private String token()
	{
		return Long.toHexString(random.nextLong() & 0xffffffffffffL);
	}

	/** Sends a new REGISTER with the given expiry; 0 unregisters. */
	public synchronized boolean sendRegister(long expires)
	{
		resolveTargets();
		if (registrarHost.length() < 1) {
			registrationFailed("Serveraddress is not configured");
			return false;
		}
		if (!openTransport()) {
			registrationFailed("cannot open the transport");
			return false;
		}
		if (regCallId.length() < 1) {
			regCallId = token() + token();
			regFromTag = token();
			regCSeq = random.nextInt(1000);
			authTries = 0;
			authHeader = "";
		}
		regExpires = expires > 0 ? expires : regExpires;
		regState = expires > 0 ? REG_REGISTERING : REG_UNREGISTERING;
		if (expires > 0 && status.indexOf("Registered") < 0) setStatus("Registering...");
		return sendRegisterRequest(expires);
	}

	private boolean sendRegisterRequest(long expires)
	{
		regCSeq++;
		regBranch = "z9hG4bK" + token();
		String local = isTcp() ? E.hostOf(tcp.getLocalAddress()) : publicHost(udp.getLocalAddress());
		int localPort = isTcp() ? tcp.getLocalPort() : udp.localPort;
		regContact = E.formatAddress(local, localPort);
		String via = isTcp() ? streamName().toUpperCase(Locale.ROOT) + " " : "UDP ";
		String dom = domain();
		String aor = "sip:" + userPart() + "@" + dom;
		String name = displayName.length() > 0 ? "\"" + displayName + "\" " : "";
		StringBuilder m = new StringBuilder();
		m.append("REGISTER sip:").append(dom).append(" SIP/2.0\r\n");
		m.append("Via: SIP/2.0/").append(via).append(E.formatAddress(local, localPort)).append(";branch=").append(regBranch).append(";rport\r\n");
		m.append("Max-Forwards: 70\r\n");
		m.append("From: ").append(name).append('<').append(aor).append(">;tag=").append(regFromTag).append("\r\n");
		m.append("To: ").append(name).append('<').append(aor).append(">\r\n");
		m.append("Call-ID: ").append(regCallId).append("\r\n");
		m.append("CSeq: ").append(regCSeq).append(" REGISTER\r\n");
		m.append("Contact: <sip:").append(userPart()).append('@').append(E.formatAddress(local, localPort)).append(isTcp() ? ";transport=" + streamName() + ">\r\n" : ">\r\n");
		m.append("Expires: ").append(expires).append("\r\n");
		if (authHeader.length() > 0) m.append(authHeader).append("\r\n");
		m.append("User-Agent: ").append(AppConfig.userAgent.length() > 0 ? AppConfig.userAgent : AppConfig.productName).append("\r\n");
		m.append("Content-Length: 0\r\n\r\n");
		regRequest = m.toString();
		regSentAt = SystemClock.elapsedRealtime();
		regRetransmitInterval = 500;
		// a reliable transport is not retransmitted on (RFC 3261 17.1.2.2)
		regRetransmitAt = regSentAt + (isTcp() ? 64000 : regRetransmitInterval);
		return sendRaw(regRequest);
	}

	private void registrationFailed(String reason)
	{
		regState = REG_FAILED;
		registerFailCount++;
		regCallId = "";
		nextRegisterTime = SystemClock.elapsedRealtime() + 60000;
		setStatus("Register Failed (" + reason + ")");
	}

	/** A SIP message received from host:port on the signaling transport. */
	public void onSipPacket(String host, int port, String msg)
	{
		if (msg == null || msg.length() < 12) return;
		lastMessage = msg;
		if (E != null && E.logLevel >= 5) log(5, "EVENT,sip recv from " + host + ":" + port + "\r\n" + msg);
		SipMessage sm = SipMessage.parse(msg);
		if (sm == null) return;
		if (sm.isResponse() && "REGISTER".equals(sm.cseqMethod())) {
			onRegisterResponse(sm);
			return;
		}
		if (q0 != null) onCallMessage(sm, msg, host, port);
	}

	private synchronized void onRegisterResponse(SipMessage sm)
	{
		if (!regCallId.equals(sm.header("call-id")) || sm.cseqNumber() != regCSeq) return;
		int code = sm.code;
		if (code < 200) return;
		boolean unregistering = regState == REG_UNREGISTERING;
		if (code >= 200 && code < 300) {
			authTries = 0;
			if (unregistering) {
				regState = REG_NONE;
				regCallId = "";
				setStatus("Unregistered.");
				return;
			}
			long expires = regExpires;
			String contact = sm.header("contact");
			int ix = contact.toLowerCase(Locale.ROOT).indexOf("expires=");
			if (ix >= 0) expires = AppConfig.parseInt(contact.substring(ix + 8).split("[;,\\s]")[0], (int) expires);
			else if (sm.header("expires").length() > 0) expires = AppConfig.parseInt(sm.header("expires"), (int) expires);
			if (expires < 1) expires = regExpires;
			float div = E.actualRegisterExpiresDiv > 1 ? E.actualRegisterExpiresDiv : 2f;
			nextRegisterTime = SystemClock.elapsedRealtime() + (long) (expires * 1000 / div);
			regState = REG_REGISTERED;
			subscribed.clear();
			published = null;
			registerFailCount = 0;
			E.lastRegisterTime = AppConfig.now();
			setStatus("Registered.");
			return;
		}
		if ((code == 401 || code == 407) && authTries < 2 && (getPassword().length() > 0 || getAuthToken().length() > 0)) {
			String challenge = sm.header(code == 401 ? "www-authenticate" : "proxy-authenticate");
			boolean stale = challenge.toLowerCase(Locale.ROOT).indexOf("stale=true") >= 0;
			authTries = stale ? 1 : authTries + 1;
			if (authTries < 2 || stale) {
				authHeader = (code == 401 ? "Authorization: " : "Proxy-Authorization: ")
						+ digest(challenge, "REGISTER", "sip:" + domain());
				sendRegisterRequest(unregistering ? 0 : regExpires);
				return;
			}
		}
		if (code == 423) {
			long min = AppConfig.parseInt(sm.header("min-expires"), 0);
			if (min > 0) {
				regExpires = min;
				sendRegisterRequest(min);
				return;
			}
		}
		if (unregistering) {
			regState = REG_NONE;
			regCallId = "";
			return;
		}
		registrationFailed(Integer.toString(code) + " " + sm.reason);
	}

	/** The Digest credentials answering a WWW-/Proxy-Authenticate challenge (RFC 2617, MD5, qop=auth). */
	public String digest(String challenge, String method, String uri)
	{
		String user = authUserName.length() > 0 ? authUserName : userPart();
		return digest(challenge, method, uri, user, getPassword().length() > 0 ? getPassword() : getAuthToken(), token());
	}

	/** The Digest credentials of user and password for a challenge (RFC 2617, MD5, qop=auth). */
	public static String digest(String challenge, String method, String uri, String user, String pass, String cnonce)
	{
		String realm = param(challenge, "realm");
		String nonce = param(challenge, "nonce");
		String opaque = param(challenge, "opaque");
		String qop = param(challenge, "qop");
		String algorithm = param(challenge, "algorithm");
		String ha1 = md5(user + ":" + realm + ":" + pass);
		String ha2 = md5(method + ":" + uri);
		boolean auth = false;
		for (String q : qop.split(",")) if (q.trim().equalsIgnoreCase("auth")) auth = true;
		String nc = "00000001";
		String response = auth ? md5(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":auth:" + ha2) : md5(ha1 + ":" + nonce + ":" + ha2);
		StringBuilder b = new StringBuilder("Digest username=\"").append(user).append("\", realm=\"").append(realm)
				.append("\", nonce=\"").append(nonce).append("\", uri=\"").append(uri).append("\", response=\"").append(response).append('"');
		if (algorithm.length() > 0) b.append(", algorithm=").append(algorithm);
		if (opaque.length() > 0) b.append(", opaque=\"").append(opaque).append('"');
		if (auth) b.append(", qop=auth, nc=").append(nc).append(", cnonce=\"").append(cnonce).append('"');
		return b.toString();
	}

	private static String param(String header, String name)
	{
		String lower = header.toLowerCase(Locale.ROOT);
		int i = -1;
		int from = 0;
		while ((i = lower.indexOf(name + "=", from)) >= 0) {
			char before = i > 0 ? lower.charAt(i - 1) : ' ';
			if (before == ' ' || before == ',' || before == '\t') break;
			from = i + 1;
		}
		if (i < 0) return "";
		String v = header.substring(i + name.length() + 1).trim();
		if (v.startsWith("\"")) {
			int end = v.indexOf('"', 1);
			return end > 0 ? v.substring(1, end) : v.substring(1);
		}
		int end = v.indexOf(',');
		return (end >= 0 ? v.substring(0, end) : v).trim();
	}

	public static String md5(String text)
	{
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder b = new StringBuilder();
			for (byte x : d) b.append(String.format("%02x", x & 0xff));
			return b.toString();
		} catch (Throwable t) {
			return "";
		}
	}

	/** Registers with the given credentials (empty values keep the current ones). */
	public boolean U1(int mode, String username, String password, String registrar, int line)
	{
		if (username != null && username.length() > 0) setUsername(username);
		if (password != null && password.length() > 0) this.password = password;
		if (registrar != null && registrar.length() > 0) setServerAddress(registrar, mode);
		regCallId = "";
		if (!running) {
			I2(false);
			return true;
		}
		return sendRegister(regExpires());
	}

	/** Unregisters (Expires: 0). */
	public boolean W2(String username, String password, int expires, int line)
	{
		if (regState != REG_REGISTERED && regState != REG_REGISTERING) return false;
		return sendRegister(expires);
	}

	public void unregister()
	{
		W2("", "", 0, -1);
	}

	public boolean isRegistered()
	{
		return regState == REG_REGISTERED;
	}

	// ---- lines ----

	public boolean a(int state, int line, int direction, int media, int endpoint)
	{
		return q0 != null && q0.hasState(state, line);
	}

	public boolean M1(int line)
	{
		return q0 != null && q0.h0(line, false) != null;
	}

	public boolean U0(int line)
	{
		if (line < -1) return false;
		L = line;
		return true;
	}

	public int X0()
	{
		return q0 == null ? 0 : q0.size();
	}

	/** Stores a setting both in the engine's run-time values and the saved settings. */
	public void s2(String key, String value)
	{
		E.saveSetting(key, value);
	}

	public String t0(String name)
	{
		String key = name.toLowerCase(Locale.ROOT);
		if (key.equals("regstatus") || key.equals("status")) return status;
		if (key.equals("registered")) return isRegistered() ? "true" : "false";
		if (key.equals("username")) return getUsername();
		if (key.equals("serveraddress")) return serverAddress;
		String v = properties.get(key);
		return v != null ? v : E.getString(key, "");
	}

	/** A one-line summary of the account and its lines (line -1 is the whole account). */
	public String b0(String line)
	{
		return "user: " + getUsername() + ", server: " + serverAddress + ", status: " + status + ", lines: " + X0();
	}

	/** Sends a raw SIP request text (dest 0 is the proxy/registrar); the text is sent as given. */
	public boolean B(int dest, String msg)
	{
		if (msg == null || msg.length() < 1) return false;
		resolveTargets();
		return sendRaw(msg);
	}

	/** Adds an extra header to the requests of a line (-1: the current line). */
	public boolean w2(int line, String header)
	{
		CallSession c = q0 == null ? null : q0.h0(line, true);
		if (c == null) return false;
		c.extraHeaders += header + "\r\n";
		return true;
	}

	public boolean y2(boolean on)
	{
		try {
			android.media.AudioManager am = (android.media.AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			am.setSpeakerphoneOn(on);
			return true;
		} catch (Throwable t) {
			E.oa(3, "setspeaker", t);
			return false;
		}
	}

	// ---- calls: INVITE dialogs (RFC 3261), one CallSession per line ----

	/** Dials to on a line (-1: a free one): INVITE with an SDP offer through the server. */
	public boolean k(int line, String to, int media)
	{
		if (to == null || to.trim().length() < 1 || q0 == null) return false;
		resolveTargets();
		if (registrarHost.length() < 1 || !openTransport()) return false;
		CallSession c = q0.h0(line > 0 ? line : q0.freeLine(), true);
		c.incoming = false;
		c.number = rewriteNumber(to.trim());
		c.remoteUri = c.number.startsWith("sip:") ? c.number : "sip:" + c.number + "@" + domain();
		c.remoteTarget = c.remoteUri;
		c.callId = token() + token();
		c.localTag = token();
		c.remoteTag = "";
		c.cseq = random.nextInt(1000);
		c.authTries = 0;
		c.authHeader = "";
		c.state = 1;
		c.startMillis = System.currentTimeMillis();
		c.connectMillis = 0;
		L = c.id;
		callCounter++;
		lineStatus(c, "CallSetup");
		return sendInvite(c);
	}

	/**
	 * The number filters of the settings ("origs;repls", comma lists): the first original prefix the number starts with is replaced;
	 * then the first advanced rule ("name,from,to" entries joined by ';') whose from the number starts with. Both are read again at
	 * each call, as AccountSetup loads them, so what the Filters and RewriteRules screens save counts at once.
	 */
	private String rewriteNumber(String number)
	{
		E.numRewriteRules = E.getString("numrewriterules", E.getString("numpxrewrite", E.getString("filters", E.defaultRewriteRules()))).trim();
		E.numRewriteRulesAdv = E.getString("numrewriterulesadv", "").trim();
		int semi = E.numRewriteRules.indexOf(';');
		String[] origs = semi < 0 ? new String[0] : E.numRewriteRules.substring(0, semi).split(","), repls = E.numRewriteRules.substring(semi + 1).split(",", -1);
		for (int i = 0; i < origs.length && i < repls.length; i++) {
			if (origs[i].trim().length() > 0 && number.startsWith(origs[i].trim())) {
				number = repls[i].trim() + number.substring(origs[i].trim().length());
				break;
			}
		}
		for (String rule : E.numRewriteRulesAdv.split(";")) {
			String[] r = rule.split(",", -1);
			if (r.length == 3 && r[1].length() > 0 && number.startsWith(r[1])) return r[2] + number.substring(r[1].length());
		}
		return number;
	}

	private boolean sendInvite(CallSession c)
	{
		c.cseq++;
		c.branch = "z9hG4bK" + token();
		String body = sdp(c);
		c.request = request("INVITE", c.remoteTarget, c, c.cseq, c.branch) + c.authHeader + "Content-Type: application/sdp\r\nContent-Length: "
				+ AppConfig.toBytes(body).length + "\r\n\r\n" + body;
		return sendRaw(c.request);
	}

	/** Answers the incoming call on a line (200 with the SDP answer). */
	public boolean c3(int callId, int line, String reason, int code)
	{
		CallSession c = q0 == null ? null : q0.h0(line, false);
		if (c == null || !c.incoming || c.state != 2) return false;
		if (c.remoteSdp.indexOf("m=audio") >= 0) negotiate(c);
		String body = sdp(c);
		respond(c.request, c.host, c.port, "200 OK", c.localTag, contact() + "Content-Type: application/sdp\r\n", body);
		connected(c);
		return true;
	}

	/** Ends the call on a line: CANCEL for ours, 603 (reject) or 486 for an incoming one not answered, BYE once connected. */
	public boolean P0(int line, String reason)
	{
		CallSession c = q0 == null ? null : q0.h0(line, false);
		if (c == null) return false;
		if (c.state == 3) {
			c.cseq++;
			sendRaw(request("BYE", c.remoteTarget, c, c.cseq, "z9hG4bK" + token()) + "Content-Length: 0\r\n\r\n");
		} else if (c.incoming) {
			respond(c.request, c.host, c.port, "reject".equals(reason) ? "603 Decline" : "486 Busy Here", c.localTag, "", "");
		} else if (c.state > 0) {
			String r = c.request;
			sendRaw("CANCEL " + c.remoteUri + " SIP/2.0\r\n" + lines(r, "via") + "Max-Forwards: 70\r\n" + lines(r, "from") + lines(r, "to")
					+ lines(r, "call-id") + "CSeq: " + c.cseq + " CANCEL\r\nContent-Length: 0\r\n\r\n");
		}
		finished(c, reason == null || reason.length() < 1 ? "hangup" : reason);
		return true;
	}

	/** A request or response of a call dialog. */
	public void onCallMessage(SipMessage m, String text, String host, int port)
	{
		CallSession c = q0.byCallId(m.header("call-id"));
		if (m.isResponse() && c == null) {
			String sent = m.code >= 200 ? outOfDialog.remove(m.header("call-id")) : null;
			if (sent != null && (m.code == 401 || m.code == 407) && sent.indexOf("Authorization: ") < 0) {
				String method = m.cseqMethod(), uri = sent.substring(method.length() + 1, sent.indexOf(" SIP/2.0"));
				String again = sent.replaceFirst("branch=z9hG4bK\\w+", "branch=z9hG4bK" + token()).replace("CSeq: 1 " + method, "CSeq: 2 " + method)
						.replace("\r\nUser-Agent: ", "\r\n" + (m.code == 401 ? "Authorization: " : "Proxy-Authorization: ")
								+ digest(m.header(m.code == 401 ? "www-authenticate" : "proxy-authenticate"), method, uri) + "\r\nUser-Agent: ");
				outOfDialog.put(m.header("call-id"), again);
				sendRaw(again);
			}
			else if (sent != null && m.code < 300 && sent.startsWith("MESSAGE ") && sent.indexOf("Content-Type: text/plain") >= 0) {
				// delivery report: the peer and the beginning of the text, by which the chat finds the message (status 2: delivered)
				String start = sent.substring(sent.indexOf("\r\n\r\n") + 4).split("[,\r\n]", 2)[0];
				notifyLine("CHATREPORT,-1," + userOf(sent.substring(8, sent.indexOf(" SIP/2.0"))) + ",2,,," + start.substring(0, Math.min(start.length(), 20)));
			}
			else if (sent != null && sent.startsWith("PUBLISH ")) {
				// the entity tag refreshes the publication; a stale one (412) publishes anew
				presenceEtag = m.code < 300 ? m.header("sip-etag") : "";
				if (m.code == 412) published = null;
			}
			else if (sent != null && m.code < 300 && sent.startsWith("SUBSCRIBE ")) {
				// the subscription's dialog gets the server's To tag, for its un-SUBSCRIBE
				synchronized (subscribed) {
					for (Map.Entry<String, String> e : subscribed.entrySet())
						if (e.getValue() != null && e.getValue().indexOf("Call-ID: " + m.header("call-id") + "\r\n") >= 0)
							e.setValue(sent.replaceFirst("\r\nTo: <([^>]*)>\r\n", "\r\nTo: <$1>;tag=" + tag(m.header("to")) + "\r\n"));
				}
			}
			return;
		}
		if (m.isResponse()) {
			if (c == null || c.incoming && c.state < 3 || !"INVITE".equals(m.cseqMethod()) && m.code < 300) return;
			if (m.code < 200) {
				if (m.code >= 180 && c.state == 1) {
					c.state = 2;
					lineStatus(c, "Ringing");
				}
				return;
			}
			if (!"INVITE".equals(m.cseqMethod())) return;
			c.remoteTag = tag(m.header("to"));
			if (m.code >= 300) sendRaw("ACK " + c.remoteTarget + " SIP/2.0\r\n" + lines(c.request, "via") + "Max-Forwards: 70\r\n"
					+ lines(c.request, "from") + "To: " + m.header("to") + "\r\n" + lines(c.request, "call-id") + "CSeq: " + c.cseq + " ACK\r\nContent-Length: 0\r\n\r\n");
			if ((m.code == 401 || m.code == 407) && c.authTries++ < 2 && c.state > 0) {
				String challenge = m.header(m.code == 401 ? "www-authenticate" : "proxy-authenticate");
				c.authHeader = (m.code == 401 ? "Authorization: " : "Proxy-Authorization: ") + digest(challenge, "INVITE", c.remoteTarget) + "\r\n";
				sendInvite(c);
				return;
			}
			if (m.code >= 300) {
				if (c.state != 3) finished(c, m.code + " " + m.reason);
				return;
			}
			String target = uriOf(m.header("contact"));
			if (target.length() > 0) c.remoteTarget = target;
			if (m.body.indexOf("m=audio") >= 0) {
				c.remoteSdp = m.body;
				negotiate(c);
			}
			sendRaw(request("ACK", c.remoteTarget, c, c.cseq, "z9hG4bK" + token()) + "Content-Length: 0\r\n\r\n");
			if (c.state != 3) connected(c);
			return;
		}
		String method = m.method;
		if (method.equals("ACK")) {
			// the answer to the offer of our 200, when the INVITE came without one
			if (c != null && c.state == 3 && m.body.indexOf("m=audio") >= 0) {
				c.remoteSdp = m.body;
				negotiate(c);
				startMedia(c);
			}
			return;
		}
		if (method.equals("INVITE") && c == null) {
			c = q0.h0(q0.freeLine(), true);
			c.incoming = true;
			c.request = text;
			c.remoteSdp = m.body;
			c.host = host;
			c.port = port;
			c.callId = m.header("call-id");
			c.localTag = token();
			c.remoteTag = tag(m.header("from"));
			c.remoteUri = uriOf(m.header("from"));
			c.remoteTarget = uriOf(m.header("contact")).length() > 0 ? uriOf(m.header("contact")) : c.remoteUri;
			c.number = userOf(c.remoteUri);
			c.remoteDisplayName = displayOf(m.header("from"));
			c.cseq = random.nextInt(1000);
			c.state = 2;
			c.startMillis = System.currentTimeMillis();
			callCounter++;
			L = c.id;
			// the app hears of the call before the caller hears it ring, so the main timer never
			// sees the session without its Ringing line
			lineStatus(c, "Ringing");
			respond(text, host, port, "180 Ringing", c.localTag, contact(), "");
			return;
		}
		if (method.equals("MESSAGE")) {
			respond(text, host, port, "200 OK", token(), "", "");
			String type = m.header("content-type").toLowerCase(Locale.ROOT), from = userOf(uriOf(m.header("from")));
			if (type.startsWith("text/plain") || type.length() < 1) {
				notifyLine("CHAT,-1," + from + "," + m.body);
				receiveFile(m.body);
			}
			else if (type.startsWith("application/im-iscomposing+xml")) notifyLine("CHATCOMPOSING,0," + from + "," + (m.body.indexOf(">active<") >= 0 ? "1" : "0"));
			return;
		}
		if (method.equals("NOTIFY") && m.header("event").toLowerCase(Locale.ROOT).startsWith("message-summary")) {
			// message waiting (RFC 3842): the new voice messages, which the main screen's voicemail item shows;
			// with voicemail off (AccountSetup clears it below license level 30) the count stays 0
			respond(text, host, port, "200 OK", token(), "", "");
			if (E.voicemail < 1) return;
			Matcher voice = Pattern.compile("(?i)Voice-Message:\\s*(\\d+)").matcher(m.body);
			E.voicemailCount = voice.find() ? AppConfig.parseInt(voice.group(1), 0) : m.body.toLowerCase(Locale.ROOT).indexOf("messages-waiting: yes") >= 0 ? 1 : 0;
			return;
		}
		if (method.equals("NOTIFY") && m.header("event").toLowerCase(Locale.ROOT).startsWith("dialog")) {
			// the busy lamp: the state of the number's first dialog, none being idle (terminated)
			respond(text, host, port, "200 OK", token(), "", "");
			Matcher state = Pattern.compile("<(?:\\w+:)?state[^>]*>\\s*(\\w+)").matcher(m.body);
			notifyLine("BLF," + userOf(uriOf(m.header("from"))) + "," + (state.find() ? state.group(1) : "terminated"));
			return;
		}
		if (method.equals("NOTIFY") && m.header("event").toLowerCase(Locale.ROOT).startsWith("presence")) {
			respond(text, host, port, "200 OK", token(), "", "");
			String status = presenceStatus(m.body);
			if (status.length() > 0) notifyLine("PRESENCE," + userOf(uriOf(m.header("from"))) + "," + status.replace(',', ' '));
			return;
		}
		if (method.equals("SUBSCRIBE") && m.header("event").toLowerCase(Locale.ROOT).startsWith("presence")) {
			// a watcher subscribes to the user's presence (RFC 3856): answered, then told the status meant for it (Expires: 0 ends it)
			String user = userOf(uriOf(m.header("from")));
			CallSession w = watchers.get(user);
			if (w == null || !w.callId.equals(m.header("call-id"))) {
				w = new CallSession(null, 0);
				w.incoming = true;
				w.number = user;
				w.callId = m.header("call-id");
				w.localTag = token();
				w.remoteTag = tag(m.header("from"));
				w.remoteUri = uriOf(m.header("from"));
				w.remoteTarget = uriOf(m.header("contact")).length() > 0 ? uriOf(m.header("contact")) : w.remoteUri;
			}
			boolean end = AppConfig.parseInt(m.header("expires"), 3600) == 0;
			respond(text, host, port, "200 OK", w.localTag, "Expires: " + (end ? 0 : 3600) + "\r\n" + contact(), "");
			if (end) watchers.remove(user);
			else watchers.put(user, w);
			notifyWatcher(w, end ? "terminated" : "active;expires=3600");
			return;
		}
		if (c == null) {
			respond(text, host, port, method.equals("OPTIONS") ? "200 OK" : "481 Call/Transaction Does Not Exist", "", "", "");
			return;
		}
		if (method.equals("CANCEL") && c.incoming && c.state == 2) {
			respond(text, host, port, "200 OK", c.localTag, "", "");
			respond(c.request, c.host, c.port, "487 Request Terminated", c.localTag, "", "");
			finished(c, "cancelled");
		} else if (method.equals("BYE")) {
			respond(text, host, port, "200 OK", c.localTag, "", "");
			finished(c, "remote hangup");
		} else if (method.equals("INVITE")) {
			if (m.body.indexOf("m=audio") >= 0) {
				c.remoteSdp = m.body;
				negotiate(c);
			}
			respond(text, host, port, "200 OK", c.localTag, contact() + "Content-Type: application/sdp\r\n", sdp(c));
		} else {
			respond(text, host, port, "200 OK", c.localTag, "", "");
		}
	}

	/** Sends a chat message to each number of a comma list (SIP MESSAGE, RFC 3428). */
	/**
	 * Presence (RFC 3856) of the watched users (the presenceusers setting) and the dialog state
	 * (RFC 4235) of the busy lamp field numbers (the blf setting): each is subscribed once a
	 * registration succeeds.
	 */
	private void subscribePresence()
	{
		subscribe("presence", "application/pidf+xml", E.getInt("enablepresence", 1) > 0 ? E.getString("presenceusers", "") : "");
		subscribe("dialog", "application/dialog-info+xml", E.getInt("enableblf", 1) > 0 ? E.getString("blf", "") : "");
		if (E.getInt("enablepresence", 1) > 0) publishPresence();
	}

	/** Subscribes the users of the list not subscribed yet; those taken off it are unsubscribed (Expires: 0 in their dialog). */
	private void subscribe(String event, String accept, String users)
	{
		Set<String> listed = new HashSet<String>();
		for (String user : users.split(",")) {
			user = user.trim();
			if (user.length() < 1 || !listed.add(event + ":" + user) || subscribed.containsKey(event + ":" + user)) continue;
			subscribed.put(event + ":" + user, sendOutOfDialog("SUBSCRIBE", user, "Event: " + event + "\r\nAccept: " + accept + "\r\nExpires: 3600\r\nContent-Length: 0\r\n\r\n"));
		}
		for (String key : new java.util.ArrayList<String>(subscribed.keySet())) {
			if (!key.startsWith(event + ":") || listed.contains(key)) continue;
			String sub = subscribed.remove(key);
			if (sub != null) sendRaw(sub.replaceFirst("branch=z9hG4bK\\w+", "branch=z9hG4bK" + token()).replaceFirst("CSeq: \\d+ ", "CSeq: 3 ").replace("\r\nExpires: 3600\r\n", "\r\nExpires: 0\r\n"));
		}
	}

	/** The status a watcher is shown: the per-contact choice for it (upresence_user, Default: none), else the user's own status. */
	private String presenceFor(String user)
	{
		String own = E.getString("upresence_" + user, "");
		return own.length() > 0 && !own.equalsIgnoreCase("default") ? own : E.getString("presencestatus", "Online");
	}

	/** A PIDF document (RFC 3863) of a status: Offline, Invisible or a disabled presence are closed, the others open; the status is its note. */
	private String pidf(String status)
	{
		boolean closed = status.toLowerCase(Locale.ROOT).matches("offline|invisible|disable.*");
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<presence xmlns=\"urn:ietf:params:xml:ns:pidf\" entity=\"sip:" + userPart() + "@" + domain()
				+ "\">\r\n<tuple id=\"t1\"><status><basic>" + (closed ? "closed" : "open") + "</basic></status><note>" + status + "</note></tuple>\r\n</presence>\r\n";
	}

	/**
	 * Publishes the user's own status (the header chooser's presencestatus) when it changed and after each
	 * registration (PUBLISH, RFC 3903, refreshing the server's entity with SIP-If-Match); the watchers that
	 * subscribed to us get a NOTIFY when the status meant for them changed.
	 */
	private void publishPresence()
	{
		String status = E.getString("presencestatus", "Online");
		if (!status.equals(published)) {
			published = status;
			String body = pidf(status);
			sendOutOfDialog("PUBLISH", userPart(), "Event: presence\r\nExpires: " + E.presenceExpire + "\r\n" + (presenceEtag.length() > 0 ? "SIP-If-Match: "
					+ presenceEtag + "\r\n" : "") + "Content-Type: application/pidf+xml\r\nContent-Length: " + AppConfig.toBytes(body).length + "\r\n\r\n" + body);
		}
		for (String user : watchers.keySet().toArray(new String[0])) {
			if (!presenceFor(user).equals(watcherStatus.get(user))) notifyWatcher(watchers.get(user), "active;expires=3600");
		}
	}

	/** NOTIFY of the user's presence in a watcher's subscription dialog (RFC 3856). */
	private void notifyWatcher(CallSession w, String state)
	{
		String status = presenceFor(w.number), body = pidf(status);
		watcherStatus.put(w.number, status);
		w.cseq++;
		sendRaw(request("NOTIFY", w.remoteTarget, w, w.cseq, "z9hG4bK" + token()) + "Event: presence\r\nSubscription-State: " + state
				+ "\r\nContent-Type: application/pidf+xml\r\nContent-Length: " + AppConfig.toBytes(body).length + "\r\n\r\n" + body);
	}

	/** The status of a PIDF document (RFC 3863): its note, else its RPID activity, else open (Online) or closed (Offline). */
	private static String presenceStatus(String pidf)
	{
		Matcher note = Pattern.compile("<(?:\\w+:)?note[^>]*>([^<]+)<").matcher(pidf);
		if (note.find()) return note.group(1).trim();
		Matcher activity = Pattern.compile("<(?:\\w+:)?activities>\\s*<(?:\\w+:)?([\\w-]+)").matcher(pidf);
		if (activity.find()) return activity.group(1);
		Matcher basic = Pattern.compile("<(?:\\w+:)?basic>\\s*(\\w+)").matcher(pidf);
		if (!basic.find()) return "";
		return basic.group(1).equalsIgnoreCase("open") ? "Online" : "Offline";
	}

	public boolean sendMessage(String to, String text)
	{
		return sendMessage(to, "text/plain", text);
	}

	private boolean sendMessage(String to, String type, String text)
	{
		resolveTargets();
		if (to == null || registrarHost.length() < 1 || !openTransport()) return false;
		boolean sent = false;
		for (String one : to.split(",")) {
			if (one.trim().length() < 1) continue;
			sent |= null != sendOutOfDialog("MESSAGE", one.trim(), "Content-Type: " + type + "\r\nContent-Length: " + AppConfig.toBytes(text).length + "\r\n\r\n" + text);
		}
		return sent;
	}

	/** A request outside a dialog to a user (or a SIP URI): kept until its final answer (see outOfDialog), then sent; the request, or null when not sent. */
	private String sendOutOfDialog(String method, String to, String headersAndBody)
	{
		CallSession c = new CallSession(null, 0);
		c.remoteUri = to.startsWith("sip:") ? to : "sip:" + to + "@" + domain();
		c.callId = token() + token();
		c.localTag = token();
		String request = request(method, c.remoteUri, c, 1, "z9hG4bK" + token()) + headersAndBody;
		outOfDialog.put(c.callId, request);
		return sendRaw(request) ? request : null;
	}

	private void connected(CallSession c)
	{
		c.state = 3;
		c.connectMillis = System.currentTimeMillis();
		// the free edition's tunneled-call limit (AccountSetup) counts these
		if (E.tunnelEnabled) E.saveSetting("currtunneledcall", ++E.tunneledCallCount);
		lineStatus(c, "CallConnect");
		lineStatus(c, "Speaking");
		startMedia(c);
	}

	/** The line ends: disconnect status, the call record (CDR) and the finished status. */
	private void finished(CallSession c, String reason)
	{
		long duration = c.connectMillis > 0 ? System.currentTimeMillis() - c.connectMillis : 0;
		c.state = 0;
		String recorded = stopMedia(c);
		q0.remove(c.id);
		lineStatus(c, "CallDisconnect");
		notifyLine("CDR," + c.id + "," + c.number + "," + c.remoteDisplayName.replace(',', ' ') + "," + c.startMillis + "," + c.connectMillis + ","
				+ System.currentTimeMillis() + "," + duration + "," + (c.incoming ? "incoming" : "outgoing") + "," + reason.replace(',', ' ') + "," + c.callId);
		// the recording of the call, for its call log row: "VREC,line,from,to,file"
		if (recorded.length() > 0) notifyLine("VREC," + c.id + "," + (c.incoming ? c.number + "," + userPart() : userPart() + "," + c.number) + "," + recorded);
		lineStatus(c, "Call Finished");
		if (q0.size() < 1) notifyLine("STATUS,-1," + (regState == REG_REGISTERED ? "Registered." : status));
	}

	/** "STATUS,line,status,number,peer,type (1 outgoing, 2 incoming),name,callid" for the phone service. */
	private void lineStatus(CallSession c, String text)
	{
		notifyLine("STATUS," + c.id + "," + text + "," + c.number + "," + c.number + "," + (c.incoming ? "2" : "1") + ","
				+ c.remoteDisplayName.replace(',', ' ') + "," + c.callId);
	}

	/** A request of a dialog: start line and the common headers (the body and its length follow). */
	private String request(String method, String uri, CallSession c, int cseq, String branch)
	{
		String aor = "sip:" + userPart() + "@" + domain();
		String local = localAddress();
		return method + " " + uri + " SIP/2.0\r\nVia: SIP/2.0/" + (isTcp() ? streamName().toUpperCase(Locale.ROOT) + " " : "UDP ") + local + ";branch=" + branch + ";rport\r\n"
				+ "Max-Forwards: 70\r\nFrom: <" + aor + ">;tag=" + (c.incoming ? c.localTag + "\r\nTo: <" + c.remoteUri + ">;tag=" + c.remoteTag
				: c.localTag + "\r\nTo: <" + c.remoteUri + ">" + (c.remoteTag.length() > 0 ? ";tag=" + c.remoteTag : "")) + "\r\n"
				+ "Call-ID: " + c.callId + "\r\nCSeq: " + cseq + " " + method + "\r\n" + contact()
				+ "User-Agent: " + (AppConfig.userAgent.length() > 0 ? AppConfig.userAgent : AppConfig.productName) + "\r\n";
	}

	/** A response to a request: its Via, From, To (with our tag), Call-ID and CSeq. */
	private void respond(String req, String host, int port, String status, String tag, String extra, String body)
	{
		String to = lines(req, "to").trim();
		if (tag.length() > 0 && to.indexOf("tag=") < 0) to += ";tag=" + tag;
		String msg = "SIP/2.0 " + status + "\r\n" + lines(req, "via") + lines(req, "from") + to + "\r\n" + lines(req, "call-id") + lines(req, "cseq")
				+ extra + "Content-Length: " + AppConfig.toBytes(body).length + "\r\n\r\n" + body;
		if (isTcp()) sendRaw(msg);
		else if (openTransport()) udp.sendString(host, port, msg);
	}

	private String contact()
	{
		return "Contact: <sip:" + userPart() + "@" + localAddress() + (isTcp() ? ";transport=" + streamName() : "") + ">\r\n";
	}

	private String localAddress()
	{
		return isTcp() ? E.formatAddress(E.hostOf(tcp.getLocalAddress()), tcp.getLocalPort()) : E.formatAddress(publicHost(udp.getLocalAddress()), udp.localPort);
	}

	/** Behind a NAT the UDP requests and SDP name the public address the NAT check found (STUN on), else the local one. */
	private String publicHost(String local)
	{
		return E.useStun() && E.natCheckState == 2 && E.stunAddress.length() > 0 ? E.stunAddress : local;
	}

	/** The codec ids of the "codec" setting (as the settings screen keeps them, or by name): payload type and rtpmap. */
	private static final String[][] CODECS = { { "1", "PCMU", "0", "PCMU/8000" }, { "2", "PCMA", "8", "PCMA/8000" }, { "3", "GSM", "3", "GSM/8000" },
			{ "4", "ILBC", "97", "iLBC/8000" }, { "5", "SPEEX", "98", "speex/8000" }, { "6", "SPEEXWB", "99", "speex/16000" },
			{ "10", "OPUS", "106", "opus/48000/2" } };

	/**
	 * The codecs of the "codec" setting (G.711 when none) that AccountSetup leaves on (the free
	 * edition turns off all but G.711), in its order: payload type to rtpmap.
	 */
	private Map<String, String> offer()
	{
		LinkedHashMap<String, String> offer = new LinkedHashMap<String, String>();
		for (String id : (codecs.length() > 0 ? codecs : "1,2").toUpperCase(Locale.ROOT).split("[,; ]+")) {
			for (String[] k : CODECS) {
				if ((k[0].equals(id) || k[1].equals(id) || k[1].equals("OPUS") && (id.startsWith("OPUS") || id.matches("1[0-3]"))) && !offer.containsKey(k[2]) && codecOn(k[0]))
					offer.put(k[2], k[3]);
			}
		}
		if (offer.isEmpty()) {
			offer.put("0", "PCMU/8000");
			offer.put("8", "PCMA/8000");
		}
		return offer;
	}

	/** Whether the flag AccountSetup keeps for a codec of CODECS is on (2). */
	private boolean codecOn(String id)
	{
		switch (id) {
		case "1": return E.ulawCodec > 1;
		case "2": return E.alawCodec > 1;
		case "3": return E.gsmCodec > 1;
		case "4": return E.ilbcCodec > 1;
		case "5": return E.speexCodec > 1;
		case "6": return E.speexWbCodec > 1;
		default: return Math.max(Math.max(E.opusCodec, E.opusWbCodec), Math.max(E.opusUwbCodec, E.opusSwbCodec)) > 1;
		}
	}

	/**
	 * The SDP of a line on the port of its RTP socket: the codecs of the settings and telephone-event,
	 * or once agreed the one codec and the peer's telephone-event type.
	 */
	private String sdp(CallSession c)
	{
		String ip = isTcp() ? E.hostOf(tcp.getLocalAddress()) : publicHost(udp.getLocalAddress());
		int port = openMedia(c, (isTcp() ? tcp.getLocalPort() : udp.localPort) + 2 * c.id);
		String v = ip.indexOf(':') >= 0 ? "IP6 " : "IP4 ";
		StringBuilder types = new StringBuilder(), maps = new StringBuilder();
		for (Map.Entry<String, String> k : (c.payloadType >= 0 ? Collections.singletonMap("" + c.payloadType, c.rtpmap) : offer()).entrySet()) {
			types.append(' ').append(k.getKey());
			maps.append("a=rtpmap:").append(k.getKey()).append(' ').append(k.getValue()).append("\r\n");
		}
		int dtmf = c.dtmfType >= 0 ? c.dtmfType : E.dtmfPayload;
		return "v=0\r\no=- " + c.startMillis + " 1 IN " + v + ip + "\r\ns=-\r\nc=IN " + v + ip + "\r\nt=0 0\r\nm=audio " + port + " RTP/AVP"
				+ types + " " + dtmf + "\r\n" + maps + "a=rtpmap:" + dtmf + " telephone-event/8000\r\na=fmtp:" + dtmf + " 0-15\r\n"
				+ (c.onHold ? "a=sendonly\r\n" : "a=sendrecv\r\n");
	}

	/** The call's RTP socket: an Endpoint's UdpThread bound at port or the next free one after it; returns its port. */
	private int openMedia(CallSession c, int port)
	{
		if (c.rtp == null) {
			c.media = new Endpoint(E);
			c.rtp = new UdpThread(c.media);
			c.rtp.bindSocket(port);
			if (E.useStun() && E.stunServerHost.length() > 0) c.rtp.sendStunRequest();
		}
		return c.rtp.localPort > 0 ? c.rtp.localPort : port;
	}

	/**
	 * Reads the peer's SDP (RFC 4566): the address and port of its audio, where RTP goes (port 0,
	 * address 0.0.0.0, sendonly or inactive hold it); once, the first of its audio payload types that
	 * we offer and the audio path plays (PCMU, PCMA, GSM, Opus), and its telephone-event type.
	 */
	private void negotiate(CallSession c)
	{
		String host = "";
		int port = -1;
		boolean audio = false, media = false, held = false;
		String[] types = new String[0];
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("0", "PCMU/8000");
		maps.put("3", "GSM/8000");
		maps.put("8", "PCMA/8000");
		for (String line : c.remoteSdp.split("\r?\n")) {
			String[] f = line.trim().split(" +");
			if (line.startsWith("m=")) {
				if (audio) break;
				media = true;
				audio = line.startsWith("m=audio ") && f.length > 2;
				if (!audio) continue;
				port = AppConfig.parseInt(f[1], 0);
				types = java.util.Arrays.copyOfRange(f, 3, f.length);
			} else if (line.startsWith("c=") && (audio || !media) && f.length > 2) {
				host = f[2].split("/")[0];
			} else if (line.startsWith("a=rtpmap:") && audio && f.length > 1) {
				maps.put(f[0].substring(9), f[1]);
			} else if ((line.startsWith("a=sendonly") || line.startsWith("a=inactive")) && (audio || !media)) {
				held = true;
			}
		}
		openMedia(c, (isTcp() ? tcp.getLocalPort() : udp.localPort) + 2 * c.id);
		c.media.remote.host = host;
		c.media.remote.rtpPort = port < 0 || held || host.equals("0.0.0.0") ? 0 : port;
		c.media.remote.sdpPort = c.media.remote.rtpPort;
		if (c.payloadType >= 0) return;
		Map<String, String> offer = offer();
		for (String type : types) {
			String map = maps.get(type), name = map == null ? "" : map.split("/")[0].toUpperCase(Locale.ROOT);
			if (name.equals("TELEPHONE-EVENT") && c.dtmfType < 0) c.dtmfType = AppConfig.parseInt(type, -1);
			if (c.payloadType >= 0 || !name.matches("PCMU|PCMA|GSM|OPUS")) continue;
			for (String ours : offer.values()) {
				if (ours.toUpperCase(Locale.ROOT).startsWith(name + "/")) {
					c.payloadType = AppConfig.parseInt(type, -1);
					c.rtpmap = map;
				}
			}
		}
		if (c.payloadType < 0) log(3, "WARNING,no common codec with " + c.number + " in " + java.util.Arrays.toString(types));
	}

	/** Starts the audio of a connected call once its codec is agreed: what arrives plays, the microphone goes out as RTP. */
	private void startMedia(CallSession c)
	{
		if (c.payloadType < 0 || c.media == null || c.state != 3) return;
		boolean opus = c.rtpmap.toUpperCase(Locale.ROOT).startsWith("OPUS/");
		c.media.state = 12;
		if (E.voiceRecording > 0 && c.media.recordingFile.length() < 1) c.media.startRecording(dataDir + "/callrecord_" + c.startMillis + ".wav");
		if (c.media.player == null) {
			c.media.player = new AudioPlayer(E, c.media, c);
			if (opus) c.media.player.opusPayload = c.payloadType;
		}
		if (c.recorder == null) {
			c.recorder = new AudioRecorderThread(E, c.media, c.rtp, c.payloadType);
			if (opus) c.recorder.opusPayload = c.payloadType;
			c.recorder.dtmfType = c.dtmfType >= 0 ? c.dtmfType : E.dtmfPayload;
			c.recorder.muted = c.muted;
			c.recorder.start();
		}
	}

	/** Stops the audio of a call that ends and closes its RTP socket; returns the file of its recording, or "". */
	private String stopMedia(CallSession c)
	{
		if (c.recorder != null) c.recorder.release();
		if (c.media != null) {
			c.media.state = 15;
			if (c.media.player != null) c.media.player.release();
			c.media.player = null;
		}
		if (c.rtp != null) c.rtp.shutdown();
		c.recorder = null;
		c.rtp = null;
		return c.media == null ? "" : c.media.stopRecording();
	}

	/** Every header line of a message with this name (long or compact form), each ending in CRLF. */
	private static String lines(String msg, String name)
	{
		StringBuilder b = new StringBuilder();
		int end = msg.indexOf("\r\n\r\n");
		for (String h : (end >= 0 ? msg.substring(0, end) : msg).split("\r\n")) {
			int colon = h.indexOf(':');
			if (colon > 0 && SipMessage.longName(h.substring(0, colon).trim().toLowerCase(Locale.ROOT)).equals(name)) b.append(h).append("\r\n");
		}
		return b.toString();
	}

	private static String tag(String header)
	{
		int i = header.indexOf("tag=");
		return i < 0 ? "" : header.substring(i + 4).split("[;>\\s]")[0];
	}

	private static String uriOf(String header)
	{
		int lt = header.indexOf('<');
		String u = lt >= 0 ? header.substring(lt + 1, Math.max(lt + 1, header.indexOf('>', lt))) : header.split(";")[0];
		return u.trim();
	}

	private static String userOf(String uri)
	{
		String u = uri.startsWith("sip:") ? uri.substring(4) : uri.startsWith("sips:") ? uri.substring(5) : uri;
		int at = u.indexOf('@');
		return at >= 0 ? u.substring(0, at) : u;
	}

	private static String displayOf(String header)
	{
		int lt = header.indexOf('<');
		return lt > 0 ? header.substring(0, lt).replace("\"", "").trim() : "";
	}

	/** Calls made on this session since it started (a line counts once when it is set up). */
	public int callCounter;

	public int getCallCounter()
	{
		return callCounter;
	}

	public int getCallCount()
	{
		return callCounter;
	}

	/** A reset is wanted before a call when the registration failed or the transport is gone. */
	public boolean shouldResetBeforeCall()
	{
		return D2() > 0;
	}

	/**
	 * The registration state text of an account: this session's status when the account is the
	 * one it runs, else "" (the other accounts are not registered by this session).
	 */
	public String getRegState(String server, String password, String username, String sipUsername, boolean a, boolean b)
	{
		if (matchesAccount(username, server)) return status;
		return "";
	}

	public boolean matchesAccount(String username, String domain)
	{
		if (username == null || domain == null) return false;
		String d = hostPort(domain)[0];
		return userPart().equals(username.trim()) && (d.equalsIgnoreCase(domain()) || d.equalsIgnoreCase(registrarHost));
	}

	/** True when the session's registrar (or its outbound proxy) is the given domain/proxy. */
	public boolean isConnectedTo(String domain, String proxy)
	{
		resolveTargets();
		String d = domain == null ? "" : hostPort(domain)[0];
		String p = proxy == null || proxy.length() < 1 ? "" : hostPort(proxy)[0];
		return d.equalsIgnoreCase(registrarHost) && p.equalsIgnoreCase(proxyHost);
	}

	/** Registers the accounts of the "accounts" setting list; this session registers the first one. */
	public void registerEx(String accounts)
	{
		s2("accounts", accounts);
		H1();
	}

	/**
	 * The app may go to the background: with no line in use the session is stopped, unless the
	 * service is required (background service or "Notify me on incoming calls") to keep taking calls.
	 */
	public void mightStop()
	{
		if (X0() == 0 && !app.log.AppCore.getInstance().isServiceRequired(false)) K2(0);
	}

	public void API_MightStop()
	{
		mightStop();
	}

	public void reconnect()
	{
		Y0();
	}

	public boolean needsRating()
	{
		return E != null && E.getInt("ratecalls", 0) > 0 && callCounter > 0;
	}

	/** A header of the last message received (line -1: the session's last message). */
	public String getHeader(int line, String name)
	{
		SipMessage m = SipMessage.parse(lastMessage);
		return m == null ? "" : m.header(name.toLowerCase(Locale.ROOT));
	}

	public String getCallStatus(int line, int kind)
	{
		CallSession c = q0 == null ? null : q0.h0(line, false);
		return c == null ? status : c.getInfo(kind > 0);
	}

	/** Tells the peers that the user is typing (RFC 3994 isComposing in a MESSAGE). */
	public void sendTyping(int line, String to)
	{
		sendMessage(to, "application/im-iscomposing+xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
				+ "<isComposing xmlns=\"urn:ietf:params:xml:ns:im-iscomposing\"><state>active</state><refresh>60</refresh></isComposing>\r\n");
	}

	/** A file message is a chat text with the file's link below the file transfer folder (filetransfer_web). */
	public void sendFileMessage(int line, String to, String text, String file, int id)
	{
		sendMessage(to, (text == null || text.length() < 1 ? "" : text + " ") + file);
	}

	/** The file of a received file message is fetched from the file transfer FTP server (filetransfer_ftp, user:password@host:port) and opened. */
	private void receiveFile(String body)
	{
		String web = AppConfig.fileTransferWeb;
		int i = web.length() > 0 && AppConfig.fileTransferFtp.indexOf('@') > 0 ? body.indexOf(web) : -1;
		if (i < 0) return;
		String path = body.substring(i + web.length()).trim().split("\\s")[0];
		String local = config.context.getFileStreamPath(path.substring(path.lastIndexOf('/') + 1)).getPath();
		new FtpDownloadThread(config, "ftp://" + AppConfig.fileTransferFtp, path, local, 1).start();
	}

	/**
	 * Transfers the call on a line to another number (REFER, RFC 3515); an incoming call not yet
	 * answered is forwarded (302). Without a number (the transfer dialog's interconnect) the other
	 * connected call is handed to this line's peer: attended transfer, REFER with Replaces (RFC 3891).
	 */
	public void transferCall(int line, String to, int mode)
	{
		CallSession c = q0 == null ? null : q0.h0(line, false);
		if (c != null && c.state == 3 && (to == null || to.trim().length() < 1)) {
			CallSession other = null;
			synchronized (q0) {
				for (CallSession o : q0.lines) if (o != c && o.state == 3) other = o;
			}
			if (other == null) return;
			String replaces = c.callId + ";to-tag=" + c.remoteTag + ";from-tag=" + c.localTag;
			try {
				replaces = java.net.URLEncoder.encode(replaces, "UTF-8");
			} catch (java.io.UnsupportedEncodingException e) {
			}
			other.cseq++;
			sendRaw(request("REFER", other.remoteTarget, other, other.cseq, "z9hG4bK" + token()) + "Refer-To: <" + c.remoteTarget + "?Replaces=" + replaces
					+ ">\r\nReferred-By: <sip:" + userPart() + "@" + domain() + ">\r\nContent-Length: 0\r\n\r\n");
			return;
		}
		if (c == null || to == null || to.trim().length() < 1) return;
		String target = to.trim().startsWith("sip:") ? to.trim() : "sip:" + to.trim() + "@" + domain();
		if (c.incoming && c.state == 2) {
			respond(c.request, c.host, c.port, "302 Moved Temporarily", c.localTag, "Contact: <" + target + ">\r\n", "");
			finished(c, "forwarded");
			return;
		}
		c.cseq++;
		sendRaw(request("REFER", c.remoteTarget, c, c.cseq, "z9hG4bK" + token()) + "Refer-To: <" + target + ">\r\nReferred-By: <sip:" + userPart()
				+ "@" + domain() + ">\r\nContent-Length: 0\r\n\r\n");
	}

	/**
	 * The local conference: add joins the connected calls (taken off hold) and, with a number, a
	 * new call to it; without add the line leaves. The peers go out in a GROUP line.
	 */
	public void conferenceCall(int line, String to, boolean add, int mode)
	{
		if (q0 == null) return;
		CallSession c = q0.h0(line, false);
		if (!add) {
			if (c != null) c.conference = false;
			return;
		}
		StringBuilder peers = new StringBuilder();
		synchronized (q0) {
			for (CallSession other : q0.lines) {
				if (other.state != 3) continue;
				other.conference = true;
				if (other.onHold) hold(other.id, false);
				peers.append(peers.length() > 0 ? ";" : "").append(other.number);
			}
		}
		if (to != null && to.trim().length() > 0 && k(-1, to, 0)) {
			q0.h0(L, false).conference = true;
			peers.append(peers.length() > 0 ? ";" : "").append(to.trim());
		}
		notifyLine("GROUP," + L + ",conference," + peers);
	}

	public boolean mute(int line, boolean on)
	{
		CallSession c = q0 == null ? null : q0.h0(line, false);
		if (c == null) return false;
		c.muted = on;
		if (c.recorder != null) c.recorder.muted = on || c.onHold;
		return true;
	}

	public boolean hold(int line, boolean on)
	{
		CallSession c = q0 == null ? null : q0.h0(line, false);
		if (c == null) return false;
		c.onHold = on;
		// the held peer hears silence
		if (c.recorder != null) c.recorder.muted = on || c.muted;
		// re-INVITE with sendonly (hold) or sendrecv (resume)
		return c.state != 3 || sendInvite(c);
	}

	/**
	 * Sends the digits in the dialog as dtmfMode says: 0 (auto) as RTP events (RFC 4733) when the
	 * peer's SDP names telephone-event, else SIP INFO; 1 SIP INFO; 2 RTP events; 3 both. SIP INFO
	 * (application/dtmf-relay) goes one request a digit.
	 */
	public boolean dtmf(int line, String digits)
	{
		CallSession c = q0 == null ? null : q0.h0(line, false);
		if (c == null || c.state != 3 || digits == null) return false;
		boolean events = c.recorder != null && (E.dtmfMode == 0 && c.dtmfType >= 0 || E.dtmfMode == 2 || E.dtmfMode == 3);
		if (events) c.recorder.dtmf(digits);
		if (events && E.dtmfMode != 3) return true;
		int duration = E.dtmfDuration > 0 ? E.dtmfDuration : 160;
		for (char d : digits.toCharArray()) {
			String body = "Signal=" + d + "\r\nDuration=" + duration + "\r\n";
			c.cseq++;
			sendRaw(request("INFO", c.remoteTarget, c, c.cseq, "z9hG4bK" + token()) + "Content-Type: application/dtmf-relay\r\nContent-Length: "
					+ body.length() + "\r\n\r\n" + body);
		}
		return true;
	}

	/** A parsed SIP message: start line, headers (lower-case names, compact forms expanded) and body. */
	public static final class SipMessage
	{
		public String method = "";
		public String uri = "";
		public int code;
		public String reason = "";
		public final HashMap<String, String> headers = new HashMap<String, String>();
		public String body = "";

		public static SipMessage parse(String text)
		{
			int end = text.indexOf("\r\n\r\n");
			String head = end >= 0 ? text.substring(0, end) : text;
			String[] lines = head.split("\r?\n");
			if (lines.length < 1) return null;
			SipMessage m = new SipMessage();
			m.body = end >= 0 ? text.substring(end + 4) : "";
			String[] first = lines[0].split(" ", 3);
			if (first.length < 2) return null;
			if (first[0].startsWith("SIP/")) {
				m.code = AppConfig.parseInt(first[1], 0);
				m.reason = first.length > 2 ? first[2] : "";
			} else {
				m.method = first[0];
				m.uri = first[1];
			}
			for (int i = 1; i < lines.length; i++) {
				int c = lines[i].indexOf(':');
				if (c <= 0) continue;
				String name = lines[i].substring(0, c).trim().toLowerCase(Locale.ROOT);
				name = longName(name);
				if (!m.headers.containsKey(name)) m.headers.put(name, lines[i].substring(c + 1).trim());
			}
			return m;
		}

		/** The long name of a header name given in compact form. */
		public static String longName(String name)
		{
			return name.length() == 1 ? compact(name.charAt(0)) : name;
		}

		private static String compact(char c)
		{
			switch (c) {
			case 'i': return "call-id";
			case 'v': return "via";
			case 'f': return "from";
			case 't': return "to";
			case 'm': return "contact";
			case 'l': return "content-length";
			case 'c': return "content-type";
			default: return String.valueOf(c);
			}
		}

		public boolean isResponse()
		{
			return code > 0;
		}

		public String header(String name)
		{
			String v = headers.get(name);
			return v == null ? "" : v;
		}

		public int cseqNumber()
		{
			return AppConfig.parseInt(header("cseq").split(" ")[0].trim(), -1);
		}

		public String cseqMethod()
		{
			String[] p = header("cseq").trim().split("\\s+");
			return p.length > 1 ? p[1].toUpperCase(Locale.ROOT) : "";
		}
	}
}
