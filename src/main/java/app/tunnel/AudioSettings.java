package app.tunnel;

import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Random;

import app.log.AppCore;

/**
 * Network side of the SIP user agent: transport, bind address, NAT/STUN, keep-alive and
 * tunnel state with the address, packet and logging helpers the transport threads use.
 * AppConfig extends it, so the engine's AppConfig instance is what the threads hold.
 */
public class AudioSettings
{
	public static int configVersion;

	public static boolean encryptionEnabled;

	public static int sdkVersion = Build.VERSION.SDK_INT;

	public static int useStun;

	public Account account;

	public int blockNetwork;

	public int defaultTransport;

	public boolean fastPolling;

	public int keepAliveType;

	public String localIp = "";

	public int logLevel = 2;

	public static int natMode;

	public boolean shuttingDown;

	public int signalingPort = 5060;

	public int traceLevel = 2;

	public TunnelServer tunnelServer;

	/** 1 while the app's screens are shown, 2 while the device idles. */
	public int appState;
	public boolean accessDenied;
	public String activeBindAddress = "";
	public String bindAddress = "";
	public String bindInterface = "";
	public String bindInterface2 = "";
	public int bindMode;
	public static String customNatServer = "";
	public static String customNatServer2 = "";
	public int debugLevel;
	public String detectedLocalIp = "";
	public String domain = "";
	public boolean dropTest;
	public int duplicateCheck;
	public static boolean enabled;
	public static boolean encodeAll;
	public static String encryptedHost = "";
	public byte[] encryptionKey;
	public int encryptionLevel;
	public boolean exiting;
	public String externalAddress = "";
	public int externalPort;
	public String feCommandKey = "";
	public static int feEnabled;
	public String feInvalidKey = "";
	public String feKeyData = "";
	public String feKeySecret = "";
	public static boolean forceWideRange;
	public byte headerByte;
	public byte headerKey1;
	public byte headerKey2;
	public byte headerKey3;
	public byte headerKey4;
	public byte headerMarker;
	public static int headerVersion;
	public int holdState;
	public int hostEncryption;
	public int keepAliveMode;
	public long keepAliveReplies;
	public long lastNoNetworkMillis;
	public long lastReceived;
	public long lastReceiveMillis;
	public long lastRecErrorMillis;
	public long lastReconnectMillis;
	public long lastRepeatMillis;
	public long lastSendErrorLogMillis;
	public long lastSendErrorMillis;
	public long lastSignalingErrorMillis;
	public long lastSignalingMillis;
	public long lastSignalingReceiveMillis;
	public int lastStunPort;
	public UdpThread mainUdp;
	public int maxAddressProbes;
	public com.lanmelio.mizudroid.sipstack.Mediaench mediaench;
	public int natBindPort;
	public NatCheckThread natChecker;
	public long natCheckStart;
	public int natCheckState;
	public int natLocalPort;
	public int natMatch;
	public String natServer = "";
	public static int natServerPort;
	public static int natServerPort2;
	public int natState;
	public static int natTraversal;
	public long networkChangedMillis;
	public int networkSubtype;
	public int networkType;
	public int noNetwork;
	public int noReceiveCount;
	public boolean p2pActive;
	public static int p2pDiscovery;
	public static int p2pEncryption;
	public int peerDiscovery;
	public String peerInfo = "";
	public static int portKnockEnabled;
	public int preferredPort;
	public int primaryPort;
	public String publicAddress = "";
	public String publicHost = "";
	public int publicPort;
	public boolean randomLocalPort;
	public int receivedBytes;
	public int repeatCount;
	public int reservedPort;
	public int reusePort;
	public int rtpTrafficClass;
	public static boolean sendBlocked;
	public int sendState;
	public String serverDomain = "";
	public long serverKeyExpiry;
	public int serverKeyMonth;
	public int serverKeyYear;
	public boolean signalingActive;
	public int sipTrafficClass;
	public int skippedPackets;
	public int socketTimeout;
	public String stunAddress = "";
	public int stunLocalPort;
	public static int stunMode;
	public int stunPort;
	public String stunPublicHost = "";
	public int stunPublicPort;
	public String stunServerHost = "";
	public static int stunServerPort;
	public static int stunServerPort2;
	public boolean terminating;
	public static int totalBytesReceived;
	public boolean tunnelEnabled;
	public int tunnelStun;
	public static int upnpMode;
	public int upnpTimeout;
	public boolean useEncV2;
	public boolean wideRandomRange;
	public byte xorByte1;
	public byte xorByte2;
	public byte xorByte3;
	public byte xorByte4;

	public static AppConfig getInstance()
	{
		return AppConfig.getDefault();
	}

	public String getSetting(String key, String def)
	{
		return cfg().getString(key, def);
	}

	public String getSetting(String key)
	{
		return cfg().getString(key, "");
	}

	public int getIntSetting(String key, int def)
	{
		return cfg().getInt(key, def);
	}

	public CharSequence getDeviceId()
	{
		if (cfg().rDeviceId.length() > 0) return cfg().rDeviceId;
		try {
			if (cfg().context != null) {
				String id = Settings.Secure.getString(cfg().context.getContentResolver(), Settings.Secure.ANDROID_ID);
				if (id != null) return id;
			}
		} catch (Throwable t) {
		}
		return "";
	}

	public boolean isInCall()
	{
		return cfg().inCall || cfg().activeCalls > 0;
	}

	public void log(int level, String msg, boolean urgent)
	{
		if (msg == null || level > logLevel) return;
		if (AppConfig.useLoggerThread > 0 && !shuttingDown) {
			try {
				synchronized (this) {
					if (cfg().logWriter == null) {
						cfg().logWriter = new LogWriteThread(cfg());
						cfg().logWriter.setDaemon(true);
						cfg().logWriter.start();
					}
				}
				LogEntry entry = new LogEntry();
				entry.code = level;
				entry.text = msg;
				entry.urgent = urgent;
				cfg().logWriter.enqueue(entry);
				return;
			} catch (Throwable t) {
				AppConfig.loggerFailed = true;
			}
		}
		writeLog(level, msg);
	}

	/** Writes one line to the app's log; the log writer thread ends here. */
	public void writeLog(int level, String msg)
	{
		if (msg == null) return;
		if (AppConfig.logcat || AppConfig.systemOut) Log.v(AppConfig.TAG, msg);
		try {
			AppCore.getInstance().log(level, msg);
		} catch (Throwable t) {
			Log.v(AppConfig.TAG, msg);
		}
	}

	public void writeLog(int level, String msg, boolean urgent)
	{
		log(level, msg, urgent);
	}

	public void log(int level, String msg)
	{
		log(level, msg, false);
	}

	public void logEvent(int level, String msg)
	{
		log(level, msg, false);
	}

	public void logWarning(String msg)
	{
		log(2, msg, false);
	}

	public void logException(int level, String where, Throwable t)
	{
		log(level, "ERROR,catch on " + where + ": " + String.valueOf(t), false);
		if (logLevel >= 5 && t != null) log(level, Log.getStackTraceString(t), false);
	}

	public void logError(int level, String where, Throwable t)
	{
		logException(level, where, t);
	}

	public void logWarning(int level, String where, Throwable t)
	{
		cfg().logWarn(level, where, t);
	}

	public static void logFatal(String msg)
	{
		Log.e(AppConfig.TAG, msg);
		if (AppConfig.currentInstance != null) AppConfig.currentInstance.writeLog(1, msg);
	}

	public static void logFatal(String msg, Throwable t)
	{
		logFatal(msg + ": " + String.valueOf(t));
	}

	public void setThreadName(String name)
	{
		AppConfig.registerThread(name);
	}

	public void onThreadStart(String name)
	{
		AppConfig.registerThread(name);
		log(5, "EVENT,thread started: " + name, false);
	}

	public static String intToStr(int v)
	{
		return Integer.toString(v);
	}

	public static String boolToString(boolean v)
	{
		return v ? "true" : "false";
	}

	public static String toStr(boolean v)
	{
		return boolToString(v);
	}

	public static int parseInt(String value, int def)
	{
		if (value == null) return def;
		try {
			return Integer.parseInt(value.trim());
		} catch (Throwable t) {
			return def;
		}
	}

	public static int parseIntOr(String value, int def)
	{
		return parseInt(value, def);
	}

	public static String bytesToString(byte[] data, int offset, int length)
	{
		if (data == null || length <= 0) return "";
		return new String(data, offset, length, bytesCharset());
	}

	/** SIP text as bytes in the configured SIP charset. */
	public static byte[] toBytes(String text)
	{
		if (text == null) return new byte[0];
		try {
			if (AppConfig.charsetSip.length() > 0) return text.getBytes(AppConfig.charsetSip);
		} catch (Throwable t) {
		}
		return text.getBytes(Charset.forName("UTF-8"));
	}

	/** The text after marker (searched from index from, or from the start when negative); "" if absent. */
	public String substringAfter(String text, String marker, boolean ignoreCase, int from)
	{
		if (text == null || marker == null) return "";
		int i = find(text, marker, ignoreCase, from);
		return i < 0 ? "" : text.substring(i + marker.length());
	}

	/** The text before marker; the whole text if absent. */
	public String substringBefore(String text, String marker, boolean ignoreCase, int from)
	{
		if (text == null) return "";
		if (marker == null) return text;
		int i = find(text, marker, ignoreCase, from);
		return i < 0 ? text : text.substring(0, i);
	}

	public boolean hasPort(String address)
	{
		return cfg().extractPort(address) > 0;
	}

	public String formatAddress(String host, int port)
	{
		if (host == null) host = "";
		String h = host.indexOf(':') >= 0 && !host.startsWith("[") ? "[" + host + "]" : host;
		return port > 0 ? h + ":" + Integer.toString(port) : h;
	}

	public int parsePort(int port, String address)
	{
		return port > 0 ? port : cfg().extractPort(address);
	}

	/** The port in address, or def when it names none. */
	public int parsePort(String address, int def)
	{
		int port = cfg().extractPort(address);
		return port > 0 ? port : def;
	}

	/** Loopback, wildcard or link-local. */
	public boolean isLocalAddress(String ip)
	{
		InetAddress a = literal(ip);
		return a != null && (a.isLoopbackAddress() || a.isAnyLocalAddress() || a.isLinkLocalAddress());
	}

	/** The IP address of a host name, or "" when it cannot be resolved. */
	public String resolveAddress(String host)
	{
		if (host == null || host.trim().length() < 1) return "";
		try {
			return InetAddress.getByName(cfg().stripEnclosing(host.trim(), "[", "]")).getHostAddress();
		} catch (Throwable t) {
			cfg().logWarn(5, "resolve " + host, t);
			return "";
		}
	}

	public String resolveHost(String host)
	{
		return resolveAddress(host);
	}

	public int randomInt(int min, int max)
	{
		if (max <= min) return min;
		return min + random.nextInt(max - min);
	}

	public static long now()
	{
		return System.currentTimeMillis();
	}

	public static int getSdkVersion()
	{
		return Build.VERSION.SDK_INT;
	}

	public static int sdkVersion()
	{
		return Build.VERSION.SDK_INT;
	}

	public static String toStr(int v)
	{
		return Integer.toString(v);
	}

	public static int parseInt(String value)
	{
		return parseInt(value, 0);
	}

	public static int toInt(String value, int def)
	{
		return parseInt(value, def);
	}

	public static void sleepMillis(long ms)
	{
		AppConfig.sleep(ms);
	}

	public static void waitMs(long ms)
	{
		AppConfig.sleep(ms);
	}

	/** Sleeps; false when interrupted. */
	public static boolean waitMs(int ms)
	{
		try {
			Thread.sleep(ms);
			return true;
		} catch (InterruptedException e) {
			return false;
		}
	}

	public static String formatDuration(long ms)
	{
		return Long.toString(ms / 1000) + "." + Long.toString(ms % 1000 / 100) + "s";
	}

	public static String formatLength(int bytes)
	{
		return bytes < 1024 ? Integer.toString(bytes) + " bytes" : Integer.toString(bytes / 1024) + " KB";
	}

	public static String formatNumber(Object v)
	{
		return String.valueOf(v);
	}

	public static String toHexString(byte[] data, int length)
	{
		if (data == null) return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < Math.min(length, data.length); i++) sb.append(String.format("%02x", data[i] & 0xff));
		return sb.toString();
	}

	/** Hex bytes separated by spaces, for packet dumps in the log. */
	public static String dumpHex(byte[] data, int length)
	{
		if (data == null) return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < Math.min(length, data.length); i++) {
			if (i > 0) sb.append(' ');
			sb.append(String.format("%02x", data[i] & 0xff));
		}
		return sb.toString();
	}

	public static boolean arraysEqual(byte[] a, byte[] b, int length)
	{
		if (a == null || b == null || a.length < length || b.length < length) return false;
		for (int i = 0; i < length; i++) if (a[i] != b[i]) return false;
		return true;
	}

	public String hash(String text)
	{
		return Integer.toHexString(text == null ? 0 : text.hashCode());
	}

	public int random(int min, int max)
	{
		return randomInt(min, max);
	}

	public int randomRange(int min, int max)
	{
		return randomInt(min, max + 1);
	}

	public void logLine(int level, String msg, boolean urgent)
	{
		log(level, msg, urgent);
	}

	public String getSetting(int id)
	{
		return getSetting(Integer.toString(id));
	}

	public void putIntSetting(String key, int value)
	{
		cfg().saveSetting(key, Integer.toString(value));
	}

	public String getUsername()
	{
		return cfg().serverSettings == null ? "" : cfg().serverSettings.getUsername();
	}

	public int getAppState()
	{
		return appState;
	}

	public boolean isInBackground()
	{
		return appState != 1;
	}

	public boolean isCallConnected()
	{
		return cfg().inCall;
	}

	public boolean useStun()
	{
		return useStun > 0 && !tunnelEnabled;
	}

	public boolean upnpAllowed()
	{
		return upnpMode > 0 && !tunnelEnabled && noNetwork == 0;
	}

	public int getRdpPort()
	{
		return publicPort > 0 ? publicPort : signalingPort;
	}

	/** Interval of the NAT keep-alive in ms; shorter on mobile data and while a call runs. */
	public long getKeepAliveInterval(int transport, boolean udp, boolean nat)
	{
		if (keepAliveMode < 0) return 0L;
		long ms = udp ? 25000L : 90000L;
		if (nat && natMatch == 0) ms = 20000L;
		if (isInCall()) ms = Math.min(ms, 15000L);
		if (fastPolling) ms /= 2;
		return ms;
	}

	public long getKeepAliveInterval()
	{
		return getKeepAliveInterval(defaultTransport, true, true);
	}

	/** Socket buffer size for sending or receiving; 0 keeps the system's. trafficType 2 is media. */
	public int getBufferSize(boolean send, int transport, int trafficType)
	{
		if (trafficType == 2) return send ? 32768 : 65536;
		return trafficType == 1 ? 16384 : 0;
	}

	// ---- addresses ----

	public String hostOf(InetAddress address)
	{
		return address == null ? "" : address.getHostAddress();
	}

	public String addressToString(InetAddress address)
	{
		return hostOf(address);
	}

	public boolean isValidIp(String ip)
	{
		InetAddress a = literal(ip);
		return a != null && !a.isAnyLocalAddress();
	}

	public boolean isIpv4(String ip)
	{
		return ip != null && ip.indexOf(':') < 0 && cfg().isIpAddress(ip);
	}

	public int getAddressFamily(String ip)
	{
		return ip != null && ip.indexOf(':') >= 0 ? 6 : 4;
	}

	/** Address family (4 or 6) of a host; def when it cannot be told. */
	public int resolveFamily(String host, int def)
	{
		if (host == null || host.length() < 1) return def;
		if (cfg().isIpAddress(host)) return getAddressFamily(host);
		InetAddress a = resolveAddress(host, 0);
		return a == null ? def : getAddressFamily(a.getHostAddress());
	}

	public boolean isLoopback(String ip)
	{
		InetAddress a = literal(ip);
		return a != null && a.isLoopbackAddress();
	}

	public boolean isPrivateAddress(String ip)
	{
		return cfg().isLanAddress(ip);
	}

	/** Both addresses in the same /24 (IPv4) or /64 (IPv6). */
	public boolean isSameSubnet(String a, String b)
	{
		InetAddress x = literal(a), y = literal(b);
		if (x == null || y == null) return false;
		byte[] p = x.getAddress(), q = y.getAddress();
		if (p.length != q.length) return false;
		int n = p.length == 4 ? 3 : 8;
		for (int i = 0; i < n; i++) if (p[i] != q[i]) return false;
		return true;
	}

	public boolean isServerIp(String ip)
	{
		return ip != null && ip.length() > 0 && (ip.equals(publicAddress) || ip.equals(natServer) || ip.equals(stunServerHost));
	}

	public boolean isTunnelAddress(String ip)
	{
		return tunnelServer != null && ip != null && ip.equals(resolveAddress(tunnelServer.host));
	}

	/** Hosts the client never encrypts to or tunnels: loopback and the local network. */
	public boolean isExcludedHost(String host)
	{
		return host == null || isLoopback(host) || isLocalAddress(host) || cfg().isLanAddress(host) && !AppConfig.encryptionEnabled;
	}

	public boolean isUsableLocalIp(String ip)
	{
		return isValidIp(ip) && !isLoopback(ip) && !ip.startsWith("169.254.");
	}

	public String stripPort(String address)
	{
		return cfg().extractHost(address);
	}

	/** The bare address of an address text (no brackets, no port); the NAT check passes its answer with mode 10. */
	public String normalizeAddress(String host, int mode)
	{
		return stripPort(host);
	}

	public String lookupHost(String host)
	{
		return resolveAddress(host);
	}

	/** The address of host (family 4 or 6 preferred when given), or null. */
	public InetAddress resolveAddress(String host, int family)
	{
		try {
			String h = stripPort(host);
			if (h.length() < 1) return null;
			for (InetAddress a : InetAddress.getAllByName(h)) {
				if (family != 4 && family != 6 || getAddressFamily(a.getHostAddress()) == family) return a;
			}
			return InetAddress.getByName(h);
		} catch (Throwable t) {
			logWarning(5, "resolve " + host, t);
			return null;
		}
	}

	public String resolveHost(String host, int where)
	{
		InetAddress a = resolveAddress(host, 0);
		return a == null ? "" : a.getHostAddress();
	}

	public String getServerHost(int where, boolean resolve)
	{
		String h = stunServerHost.length() > 0 ? stunServerHost : natServer;
		return resolve ? resolveHost(h, where) : h;
	}

	private final java.util.ArrayList<String> knownAddresses = new java.util.ArrayList<String>();

	public void addKnownAddress(String ip)
	{
		synchronized (knownAddresses) {
			if (ip != null && ip.length() > 0 && !knownAddresses.contains(ip)) knownAddresses.add(ip);
		}
	}

	public void addPeer(String host, int port)
	{
		addKnownAddress(host);
		peerInfo = formatAddress(host, port);
	}

	/** Every local address of the device's interfaces that are up, as ",a,b,". */
	public String getLocalIpList()
	{
		StringBuilder list = new StringBuilder(",");
		try {
			for (java.net.NetworkInterface n : java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces())) {
				if (!n.isUp() || n.isLoopback()) continue;
				if (bindInterface.length() > 0 && !n.getName().equals(bindInterface)) continue;
				for (InetAddress a : java.util.Collections.list(n.getInetAddresses())) {
					String ip = a.getHostAddress();
					int z = ip.indexOf('%');
					list.append(z > 0 ? ip.substring(0, z) : ip).append(',');
				}
			}
		} catch (Throwable t) {
			logWarning(5, "getLocalIpList", t);
		}
		return list.toString();
	}

	/** The first usable local address of the family (4 or 6; any else), preferring a private one when asked. */
	public String getLocalIp(boolean preferPrivate, boolean allowLoopback, int family)
	{
		String found = "";
		for (String ip : getLocalIpList().split(",")) {
			if (ip.length() < 1 || family == 4 && !isIpv4(ip) || family == 6 && isIpv4(ip)) continue;
			if (!allowLoopback && !isUsableLocalIp(ip)) continue;
			if (!preferPrivate || isPrivateAddress(ip)) return ip;
			if (found.length() < 1) found = ip;
		}
		return found;
	}

	public String getLocalIpFor(int family)
	{
		if (bindAddress.length() > 0 && getAddressFamily(bindAddress) == family) return bindAddress;
		if (localIp.length() > 0 && getAddressFamily(localIp) == family) return localIp;
		return getLocalIp(true, false, family);
	}

	public String localAddress()
	{
		if (activeBindAddress.length() > 0) return activeBindAddress;
		if (localIp.length() > 0) return localIp;
		return getLocalIp(true, false, 4);
	}

	// ---- text ----

	public String substringAfter(String text, String marker, boolean ignoreCase)
	{
		return substringAfter(text, marker, ignoreCase, 0);
	}

	public String substringBefore(String text, String marker, boolean ignoreCase)
	{
		return substringBefore(text, marker, ignoreCase, 0);
	}

	/** The text between start and end (to the end of text when end is absent); "" if start is absent. */
	public String valueBetween(String text, String start, String end, boolean ignoreCase)
	{
		if (text == null || start == null || find(text, start, ignoreCase, 0) < 0) return "";
		String rest = substringAfter(text, start, ignoreCase, 0);
		return end == null || end.length() < 1 ? rest : substringBefore(rest, end, ignoreCase, 0);
	}

	public String extractBetween(String text, String start, String end)
	{
		return valueBetween(text, start, end, false);
	}

	/** Hidden strings of the code are handed on unchanged. */
	public String decodeString(String text)
	{
		return text;
	}

	public String decode(String text)
	{
		return text;
	}

	public String decryptText(String text, String key)
	{
		return text;
	}

	public String decryptWith(String text, String key)
	{
		return text;
	}

	public String decryptCommand(String text, String key)
	{
		return text;
	}

	public String encryptWith(String text, String key)
	{
		return text;
	}

	public String encryptCommand(String text)
	{
		return text;
	}

	public String encryptKey(String text, String key)
	{
		return text;
	}

	// ---- tunnel packet encryption ----

	/** Encoded packets start with '.' or the header byte, a random byte and that byte xor-ed with the four xor bytes. */
	public boolean isEncryptedPacket(byte[] data, int length)
	{
		return length > 6 && (data[0] == 46 || data[0] == headerByte) && data[2] == (byte) (data[1] ^ xorByte1)
				&& data[3] == (byte) (data[1] ^ xorByte2) && data[4] == (byte) (data[1] ^ xorByte3) && data[5] == (byte) (data[1] ^ xorByte4);
	}

	public boolean isRtpPacket(byte[] data, int length)
	{
		return length >= 12 && (data[0] & 0xc0) == 0x80 && (data[1] & 0x7f) != 0x48 && (data[1] & 0x7f) < 0x60 + 32;
	}

	/** Header plus the data xor-ed with the key; returns the encoded length. */
	public int encryptPacket(byte[] data, int length, byte[] out)
	{
		return encodePacket(out, 0, data, length);
	}

	public int encodePacket(byte[] out, int offset, byte[] data, int length)
	{
		byte r = (byte) random.nextInt(256);
		out[offset] = headerByte != 0 ? headerByte : 46;
		out[offset + 1] = r;
		out[offset + 2] = (byte) (r ^ xorByte1);
		out[offset + 3] = (byte) (r ^ xorByte2);
		out[offset + 4] = (byte) (r ^ xorByte3);
		out[offset + 5] = (byte) (r ^ xorByte4);
		return 6 + encodePayload(out, offset + 6, data, length);
	}

	public int encodePayload(byte[] out, int offset, byte[] data, int length)
	{
		byte[] key = encryptionKey;
		for (int i = 0; i < length; i++) out[offset + i] = key == null || key.length < 1 ? data[i] : (byte) (data[i] ^ key[i % key.length]);
		return length;
	}

	/** The data of an encoded packet; 0 when it is not one. */
	public int decryptPacket(byte[] data, int length, byte[] out)
	{
		return isEncryptedPacket(data, length) ? decodePacket(out, 0, data, length) : 0;
	}

	/** The data of a received packet: decoded when it is an encoded one, else as it came. */
	public int decodePacket(byte[] out, int offset, byte[] data, int length)
	{
		if (!isEncryptedPacket(data, length)) {
			System.arraycopy(data, 0, out, offset, length);
			return length;
		}
		byte[] payload = new byte[length - 6];
		System.arraycopy(data, 6, payload, 0, length - 6);
		return encodePayload(out, offset, payload, length - 6);
	}

	// ---- network state ----

	public void markActive(String where)
	{
		sendState = 2;
		noNetwork = 0;
	}

	public void markIdle(String where)
	{
		sendState = 1;
	}

	public void markNormal(String where)
	{
		sendState = 0;
		noNetwork = 0;
	}

	public void onSendFailed()
	{
		lastSendErrorMillis = now();
	}

	/** Drops the transport so the next send binds and registers anew. */
	public void reconnect(boolean now)
	{
		lastReconnectMillis = now();
		if (mainUdp != null) mainUdp.closeSocket();
	}

	private final Random random = new Random();

	private AppConfig cfg()
	{
		return (AppConfig) this;
	}

	private static Charset bytesCharset()
	{
		try {
			if (AppConfig.charsetBytes.length() > 0) return Charset.forName(AppConfig.charsetBytes);
		} catch (Throwable t) {
		}
		return Charset.forName("ISO-8859-1");
	}

	static int find(String text, String marker, boolean ignoreCase, int from)
	{
		if (ignoreCase) return text.toLowerCase(Locale.ROOT).indexOf(marker.toLowerCase(Locale.ROOT), Math.max(from, 0));
		return text.indexOf(marker, Math.max(from, 0));
	}

	InetAddress literal(String ip)
	{
		try {
			if (!cfg().isIpAddress(ip)) return null;
			return InetAddress.getByName(cfg().stripEnclosing(ip, "[", "]"));
		} catch (Throwable t) {
			return null;
		}
	}
}
