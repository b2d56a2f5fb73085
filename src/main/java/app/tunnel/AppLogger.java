package app.tunnel;

import java.util.Locale;

/**
 * The account side of the SIP session: server, proxy, credential and display-name values that
 * AccountSetup fills from the settings, with the log and status helpers it calls. CallSession2
 * extends it, so the stack's session is the account AccountSetup configures.
 */
public class AppLogger
{
	public static String threadName = "";

	public Object appContext;
	public Object dataDir;
	public AppConfig config;
	public Locale locale;
	public int[] counters = new int[6];
	public int initState;
	public int startMode;
	public int phoneState;
	public int registerMode;
	public long lastResetTime;
	public Thread maintThread;

	public String serverAddress = "";
	public String server = "";
	public String proxy = "";
	public String proxyAddress = "";
	public String proxyIp = "";
	public int proxyPort;
	public String outboundProxy = "";
	public String registrarProxy = "";
	public String secondaryAddress = "";
	public String secondaryIp = "";
	public int secondaryIndex;
	public String cachedProxy = "";
	public String cachedDomain = "";
	public String cachedIp = "";
	public int cachedIpPort;
	public int cachedPort;
	public String cachedUser = "";
	public String cachedAuthName = "";

	public String userName = "";
	public String authUserName = "";
	public String password = "";
	public String displayName = "";
	public String callTo = "";
	public int autoCall;
	public boolean autoDial;
	public boolean compact;
	public boolean compactMode;
	public boolean capabilityRequest;
	public boolean natKeepAlive;
	public String primarySetting = "";
	public String secondarySetting = "";
	public String tertiarySetting = "";
	public String quaternarySetting = "";
	public String codecs = "";
	public String preferredCodecs = "";
	public boolean debugAccess;

	public void log(int level, String msg)
	{
		if (config != null) config.log(level, msg, false);
		else AppConfig.getDefault().log(level, msg, false);
	}

	public void logEvent(int level, String msg)
	{
		log(level, msg);
	}

	public void logMessage(int level, String msg)
	{
		log(level, msg);
	}

	/** Waits up to a second for the log writer thread to write out its queue. */
	public void flushLog()
	{
		LogWriteThread w = config == null ? null : config.logWriter;
		long end = System.currentTimeMillis() + 1000;
		while (w != null && w.queue != null && w.queue.size() > 0 && !w.finished && System.currentTimeMillis() < end) AppConfig.sleep(10);
	}

	public void flushLogs()
	{
		flushLog();
	}

	/** Shows a status text on the phone screen (an account-wide STATUS notification). */
	public void showStatus(String text)
	{
		log(1, "STATUS,-1," + text + "," + userName);
	}

	public int getInt(String key, int def)
	{
		return config != null ? config.getInt(key, def) : def;
	}

	public void commit()
	{
		if (config != null) config.writeConfigFile();
	}

	public String defaultServer()
	{
		return serverAddress;
	}

	public void setServerAddress(String address, int source)
	{
		if (address == null) address = "";
		serverAddress = address.trim();
		log(5, "EVENT,serveraddress set to " + serverAddress + " (" + Integer.toString(source) + ")");
	}

	/** The SIP user (caller id); an account that gives only its auth name (sipusername) registers as that. */
	public String getUsername()
	{
		return userName.length() > 0 ? userName : authUserName;
	}

	public void setUsername(String name)
	{
		userName = name == null ? "" : name.trim();
	}

	public String getSipUsername()
	{
		return authUserName.length() > 0 ? authUserName : userName;
	}

	public String getStoredUsername()
	{
		return config != null ? config.getString("sipusername", "") : "";
	}

	public String getAccountUsername()
	{
		return config != null ? config.getString("username", userName) : userName;
	}

	public void setAuthUsername(String name)
	{
		authUserName = name == null ? "" : name.trim();
	}

	public String getPassword()
	{
		return password;
	}

	/** An access token sent in place of the password; the account keeps it in the password setting's sibling "authtoken". */
	public String getAuthToken()
	{
		return config != null ? config.getString("authtoken", "") : "";
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String name)
	{
		displayName = name == null ? "" : name;
	}

	public String getCallTo()
	{
		return callTo;
	}

	public void setCallTo(String to)
	{
		callTo = to == null ? "" : to;
	}

	/**
	 * Takes the codec list setting and turns on (2) the flag of each codec it names by id or name
	 * (G.711 when it names none), for AccountSetup to limit by edition; false when it names none of
	 * the codecs this stack has.
	 */
	public boolean setCodecs(String list)
	{
		if (list != null && list.trim().length() > 0) codecs = list.trim();
		if (config != null) {
			java.util.List<String> ids = java.util.Arrays.asList((codecs.length() > 0 ? codecs : "1,2").toUpperCase(Locale.ROOT).split("[,; ]+"));
			config.ulawCodec = ids.contains("1") || ids.contains("PCMU") || ids.contains("G711") ? 2 : 0;
			config.alawCodec = ids.contains("2") || ids.contains("PCMA") || ids.contains("G711") ? 2 : 0;
			config.gsmCodec = ids.contains("3") || ids.contains("GSM") ? 2 : 0;
			config.ilbcCodec = ids.contains("4") || ids.contains("ILBC") ? 2 : 0;
			config.speexCodec = ids.contains("5") || ids.contains("SPEEX") ? 2 : 0;
			config.speexWbCodec = ids.contains("6") || ids.contains("SPEEXWB") ? 2 : 0;
			config.opusCodec = ids.contains("10") || ids.contains("OPUS") ? 2 : 0;
			config.opusWbCodec = ids.contains("11") || ids.contains("OPUSWB") ? 2 : 0;
			config.opusUwbCodec = ids.contains("12") || ids.contains("OPUSUWB") ? 2 : 0;
			config.opusSwbCodec = ids.contains("13") || ids.contains("OPUSSWB") ? 2 : 0;
		}
		if (list == null || list.trim().length() < 1) return true;
		String l = list.toUpperCase(Locale.ROOT);
		for (String id : l.trim().split("[,; ]+")) if (id.matches("[1-6]|1[0-3]")) return true;
		return l.indexOf("PCMU") >= 0 || l.indexOf("PCMA") >= 0 || l.indexOf("G711") >= 0 || l.indexOf("OPUS") >= 0
				|| l.indexOf("GSM") >= 0 || l.indexOf("ILBC") >= 0 || l.indexOf("SPEEX") >= 0;
	}

	public void setPreferredCodecs(String list)
	{
		preferredCodecs = list == null ? "" : list.trim();
	}

	public void enableDebugAccess()
	{
		debugAccess = true;
	}

	public void disableDebugAccess()
	{
		debugAccess = false;
	}
}
