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

	public static void sleepMillis(int ms)
	{
		AppConfig.sleep(ms);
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

	private static int find(String text, String marker, boolean ignoreCase, int from)
	{
		if (ignoreCase) return text.toLowerCase(Locale.ROOT).indexOf(marker.toLowerCase(Locale.ROOT), Math.max(from, 0));
		return text.indexOf(marker, Math.max(from, 0));
	}

	private InetAddress literal(String ip)
	{
		try {
			if (!cfg().isIpAddress(ip)) return null;
			return InetAddress.getByName(cfg().stripEnclosing(ip, "[", "]"));
		} catch (Throwable t) {
			return null;
		}
	}
}
