/*
 * Loads phone configuration into an AppConfig store (settings), static AppConfig fields and a
 * CallSession2 (account), then derives server, credential, tunneling, transport and
 * audio-processing values from it. init runs once per object and calls initCommon, initPlatform,
 * loadSettings, applyServerSettings, applyTunnelingAndSettings, applyCodecSettings and
 * loadSettingOverrides in that order, each in its own try, so a failing step is logged and the
 * next one still runs. The steps take no arguments: each reads what earlier steps left in
 * settings, account and the static fields. Most reads pass the field's current value as the
 * fallback, and where alias keys are read one after another, the later key wins when present.
 */
package app.tunnel;

import android.os.Build;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Applies the server, proxy, credential and display-name settings to a call session
 * and loads the setting overrides.
 *
 * Loads the account and application settings from the stored configuration
 * and applies them to the call session.
 *
 * Derives audio codec and processing settings (aec, agc, denoise, plc) from stored parameters,
 * edition limits and the device performanceScore.
 */
// Applies tunneling and other settings to the account, and reads the related configuration values.
public final class AccountSetup
{
	/**
	 * Configuration store that every method reads from and writes derived values into. initCommon
	 * creates it when it is still null, so it must exist before loadFirstSettings or any later
	 * step runs.
	 */
	public AppConfig settings;

	/**
	 * Call session that receives the resolved server, proxy, credentials, call target, register
	 * mode and codec lists. initCommon reads its fields without a null check, so it must be
	 * assigned before init is called.
	 */
	public CallSession2 account;
	/**
	 * Set by the first init call; any later call returns at once, so running init twice on one
	 * object does nothing the second time.
	 */
	public boolean started;
	/**
	 * Guards the increment of the static AppConfig.instanceCount so this object is counted at most
	 * once.
	 */
	public boolean configLoaded;

	/**
	 * Leaves account and settings null; the caller must assign at least account before init,
	 * because initCommon dereferences it directly.
	 */
	public AccountSetup() {
		started = false;
		configLoaded = false;
	}

	/**
	 * Reads the earliest settings: exception handling, system-settings reset, config file names,
	 * single instance and autosave. With first set it also compares stored config versions with
	 * the current ones and schedules a restart when a reset is due. Any Throwable is caught and
	 * logged as phone.LoadFirstSettings, so a failed read leaves the remaining fields at their
	 * previous values.
	 */
	public final void loadFirstSettings(boolean first) {
		try {
			AppConfig.handleExceptions = settings.getIntValue("handleexceptions", AppConfig.handleExceptions);
			// A negative handleexceptions value is replaced by 1, so the field is 0 or more after
			// this check.
			if (AppConfig.handleExceptions < 0) {
				AppConfig.handleExceptions = 1;
			}
			AppConfig.changeSystemSettings = settings.getIntValue("changesystemsettings", AppConfig.changeSystemSettings);
			// With changesystemsettings 0, AppConfig.resetSettings runs immediately, before the
			// file names below are read.
			if (AppConfig.changeSystemSettings == 0) {
				AppConfig.resetSettings();
			}
			// configfilename only takes effect when it is non-empty after trimPath. The extended
			// name then defaults to defaultConfigFile of that name, so setting configfilename
			// alone also moves configfilenameex.
			String s = settings.trimPath(settings.getStringOr("configfilename", ""));
			if (s.length() > 0) {
				settings.configFileName = s;
				settings.configFileNameEx = settings.trimPath(settings.getStringOr("configfilenameex", settings.defaultConfigFile(s)));
			}
			settings.singleInstance = settings.getBoolValue("singleinstance", settings.singleInstance);
			settings.autoCfgSave = settings.getIntValue("autocfgsave", settings.autoCfgSave);
			
			// initCommon calls this a second time with false after a reload; that call stops here,
			// so the version checks and restart scheduling below happen once per init.
			if (!first) {
				return;
			}
			
			// restart holds the code passed to scheduleRestart: 201 when the config version rule
			// fires, otherwise 0, which is replaced by 20 at the end.
			int restart = 0;
			boolean reset = false;
			reset = settings.parseBool(settings.getStringOr("resetsettings", ""), false);
			AppConfig.configVersion = settings.getIntValue("configversion", AppConfig.configVersion);
			AppConfig.prevConfigVersion = settings.getIntValue("prevconfigversion", AppConfig.prevConfigVersion);
			settings.resetOnVersionChange = settings.getIntValue("resetsettingsonversionchange", settings.resetOnVersionChange);
			settings.resetOnConfigChange = settings.getIntValue("resetsettingsonconfigchange", settings.resetOnConfigChange);
			// When the stored prevconfigversion differs from configversion, a reset is forced only
			// if configversion is positive, no reset was requested yet and
			// resetsettingsonversionchange is above 1. The new version is stored in every case, so
			// the next start sees no change. Example: prev 3, current 4, resetOnVersionChange 2
			// gives reset true and restart 201; with resetOnVersionChange 1 only prevconfigversion
			// is rewritten to 4.
			if (AppConfig.prevConfigVersion != AppConfig.configVersion) {
				if (AppConfig.configVersion > 0 && !reset && settings.resetOnVersionChange > 1) {
					reset = true;
					restart = 201;
				}
				settings.setIntValue("prevconfigversion", AppConfig.configVersion);
			}
			
			// The stored lastcfgfileversion is parsed with 0 as fallback, so a missing or
			// unparsable value counts as 0, which means no file version was recorded yet.
			int cfgVersion = AppConfig.parseIntOr(settings.getStringValue("lastcfgfileversion"), 0);
			// A reset is forced only for a stored version between 1 and 999999999 that differs
			// from currentCfgVersion, and only when resetsettingsonversionchange is above 1; any
			// other difference just stores the current version. Example: stored 5, current 6,
			// resetOnVersionChange 1 writes 6 without a reset; with resetOnVersionChange 2 it also
			// sets reset.
			if (settings.resetOnVersionChange > 1 && cfgVersion != settings.currentCfgVersion && cfgVersion >= 1 && cfgVersion <= 999999999) {
				settings.setIntValue("lastcfgfileversion", settings.currentCfgVersion);
				reset = true;
			} else if (cfgVersion != settings.currentCfgVersion) {
				settings.setIntValue("lastcfgfileversion", settings.currentCfgVersion);
			}
			// With no recorded version (below 1) the configuration file is written out, so it
			// exists for the next start.
			if (cfgVersion < 1) {
				settings.writeConfigFile();
			}
			// A reset from any source schedules a restart with delay argument 0 and code 201 when
			// the version rule fired, otherwise 20; for example the resetsettings flag alone gives
			// 20.
			if (reset) {
				settings.scheduleRestart(0, restart > 0 ? restart : 20);
			}
		} catch (Throwable ex) {
			settings.logError(5, "phone.LoadFirstSettings", ex);
		}
	}

	/**
	 * The steps below each sit in their own try, so order matters for data rather than for
	 * failure: a later step still runs after an earlier one throws, but it then sees the fields
	 * the earlier step did not get to set.
	 */
	public final void init() {
		try {
			// started is set before any other work, so only the first call proceeds, including
			// when a second call arrives while the first is still running.
			if (started) return;
			started = true;
			// initDone stays false while the steps run and is set true near the end. settings may
			// still be null here on a first start; initCommon creates it.
			if (settings != null) {
				settings.initDone = false;
			}
		} catch (Throwable th) {
			settings.logError(5, "phone.OnInitInnn000", th);
		}
		// Only logs: a maintenance thread that already exists at this point is reported but not
		// stopped.
		if (account != null && account.maintThread != null) {
			account.logMessage(3, "EVENT, (warn) maint thread is not null on init a");
		}
		try {
			initCommon();
		} catch (Throwable th) {
			settings.logError(5, "phone.OnInitInnn1", th);
		}
		try {
			initPlatform();
		} catch (Throwable th) {
			settings.logError(5, "phone.OnInitInnn2", th);
		}
		try {
			loadSettings();
		} catch (Throwable th) {
			settings.logError(5, "phone.OnInitInnn3", th);
		}
		try {
			applyServerSettings();
		} catch (Throwable th) {
			settings.logError(5, "phone.OnInitInnn4", th);
		}
		try {
			applyTunnelingAndSettings();
		} catch (Throwable th) {
			settings.logError(5, "phone.OnInitInnn5", th);
		}
		try {
			applyCodecSettings();
		} catch (Throwable th) {
			settings.logError(5, "phone.OnInitInnn6", th);
		}
		try {
			loadSettingOverrides();
		} catch (Throwable th) {
			settings.logError(5, "phone.OnInitInnn7", th);
		}
		// A step may request a reload through reloadPending. The config is then read once more
		// after all steps, without re-running them, and the flag is cleared both before and after
		// reloadConfig.
		if (settings.reloadPending) {
			settings.reloadPending = false;
			account.logMessage(5, "EVENT,load config again on clearead B");
			settings.reloadConfig();
			settings.reloadPending = false;
		}
		try {
			// Clearing the thread name, setting initDone and publishing this store as
			// AppConfig.currentInstance mark initialization as finished, even when some earlier
			// steps failed.
			AppLogger.threadName = "";
			settings.initDone = true;
			AppConfig.currentInstance = settings;
			// instanceCount is static, so it counts AccountSetup objects in the same class loader.
			// More than one is logged at level 2; a single instance is logged only at verbose
			// level 5.
			if (!configLoaded) {
				configLoaded = true;
				AppConfig.instanceCount++;
			
				if (AppConfig.instanceCount > 1) {
					if (settings.verboseLevel >= 2) {
						settings.logEventWith(2, "EVENNT, conncurrent instances in the same classloader: " + Integer.toString(AppConfig.instanceCount), false);
					}
				} else if (settings.verboseLevel >= 5) {
					settings.logEventWith(5, "EVENT, conncurrent instances in the same classloader: " + Integer.toString(AppConfig.instanceCount), false);
				}
			}
			if (settings.logLevel >= 6) {
				account.logMessage(6, "EVENT," + AppConfig.productName + " main init finished");
			}
		} catch (Throwable th) {
			settings.logError(5, "phone.OnInitInnn888", th);
		}
	}

	/**
	 * Prepares the settings store and logging, then reads the first settings. An account.initState
	 * from 5 to 9 means this already ran and it returns; a value below 1 or 10 and above restarts
	 * the state at 1, while 1 to 4 are kept.
	 */
	public final void initCommon() {
		if (account.initState >= 5 && account.initState < 10) {
			account.logMessage(5, "EVENT,on init already done " + Integer.toString(account.initState));
			return;
		}
		if (account.initState < 1 || account.initState >= 5) {
			account.initState = 1;
		}
		try {
			// A store is created from the account's context and data directory only when none was
			// passed in, then attached to the account for logging. A failure here goes to the
			// static logFatal, since there is no store to log through.
			if (settings == null) {
				settings = new AppConfig(account.appContext, account.dataDir);
				account.config = settings;
				settings.attachLogger(account);
				account.logMessage(4, "EVENT,common initialized1");
			}
		} catch (Throwable th) {
			AppConfig.logFatal("ERROR: err424", th);
		}
		settings.setThreadName("wmain");
		account.logMessage(5, "EVENT,on init");
		try {
			// The default locale is taken only when the account has none yet.
			if (account.locale == null) {
				account.locale = Locale.getDefault();
			}
			if (!AppConfig.localeFlag && AppConfig.fromExe) {
			}
		} catch (Throwable th) {
			settings.logError(5, "phone.setlocaledef", th);
		}
		try {
			// Six counters are allocated; indexes 1 to 4 are then set to 0, and any failure here
			// is ignored.
			account.counters = new int[6];
			for (int i = 1; i <= 4; i++) {
				account.counters[i] = 0;
			}
		} catch (Throwable th) {
		}
		// reloadPending is cleared just before loadFirstSettings, so only a reload requested by
		// that call triggers the second pass below.
		settings.reloadPending = false;
		account.flushLog();
		loadFirstSettings(true);
		// After a requested reload, loadFirstSettings runs again with false, so only the
		// exception, file-name, instance and autosave settings are re-read from the reloaded
		// config.
		if (settings.reloadPending) {
			settings.reloadPending = false;
			account.logMessage(5, "EVENT,load config again on clearead A");
			settings.reloadConfig();
			loadFirstSettings(false);
			settings.reloadPending = false;
		}
	}

	/**
	 * Reads directories, logging, platform kind and API ports, language, server and upper-server
	 * addresses, local IP and IPv4/IPv6 options, provisioning sources, the last stored
	 * credentials, and may reset subscription state. It relies on the store created by initCommon;
	 * only the logging block and the language block catch their own failures.
	 */
	public final void initPlatform() {
		AppConfig.passPhrase = settings.getStringDefault("passPhrase", AppConfig.passPhrase);
		// The user directory is replaced only when the expanded and trimmed value is non-empty,
		// and userDirCopy follows it; an empty value keeps the previous directory.
		String s = settings.trimPath(settings.expandPath(settings.getStringDefault("userdirectory", settings.userDir)));
		if (s.length() > 0) {
			settings.userDir = s;
			settings.userDirCopy = s;
		}
		settings.shortUserDir = settings.trimPath(settings.expandPath(settings.getStringDefault("shortuserdirectory", settings.shortUserDir)));
		settings.storageDir = settings.trimPath(settings.expandPath(settings.getStringDefault("storagedir", settings.storageDir)));
		// Storage and log directories are added to the search paths only when they are set.
		if (settings.storageDir.length() > 0) {
			settings.addSearchPath(settings.storageDir);
		}
		settings.logPath = settings.trimPath(settings.expandPath(settings.getStringDefault("logpath", settings.logPath)));
		if (settings.logPath.length() > 0) {
			settings.addSearchPath(settings.logPath);
		}
		try {
			// logview is read after canopenlogview, so it overrides it when both are present.
			AppConfig.canOpenLogView = settings.getIntValue("canopenlogview", AppConfig.canOpenLogView);
			AppConfig.canOpenLogView = settings.getIntValue("logview", AppConfig.canOpenLogView);
			AppConfig.maxLogLevel = settings.getIntValue("maxloglevel", AppConfig.maxLogLevel);
			AppConfig.minLogLevel = settings.getIntValue("minloglevel", AppConfig.minLogLevel);
			settings.logLevel = settings.getIntValue("loglevel", settings.logLevel);
			AppConfig.useLoggerThread = settings.getIntValue("useloggerthread", AppConfig.useLoggerThread);
			settings.logPolling = settings.getIntValue("logpolling", settings.logPolling);
			settings.reloadPrefs();
			AppConfig.extClockDiff = settings.getLongValue("extclockdiff", AppConfig.extClockDiff);
			AppConfig.fromExe = settings.getBoolValue("fromexe", AppConfig.fromExe);
			// The platform value is lower-cased with rootLocale and trimmed; an empty value leaves
			// platformName and every mode flag as it was.
			String kind = settings.getStringDefault("platform", "").toLowerCase(AppConfig.rootLocale).trim();
			if (kind.length() > 0) {
				AppConfig.platformName = kind;
				// web sets webMode and clears desktopMode; the listed desktop and service kinds do
				// the reverse. winservice, the four lin/mac service kinds and winsdk also set
				// serviceMode, with linMacService or winSdk marking the family. Example:
				// macservice gives desktopMode, serviceMode and linMacService all true.
				if (kind.equals("web")) {
					AppConfig.webMode = true;
					AppConfig.desktopMode = false;
				} else if (kind.equals("desktop") || kind.equals("windesktop") || kind.equals("winservice") || kind.equals("winsdk") ||
					kind.equals("linmacservice") || kind.equals("macservice") || kind.equals("linservice") || kind.equals("linwinservice")) {
					AppConfig.webMode = false;
					AppConfig.desktopMode = true;
				}
				if (kind.equals("winservice")) {
					AppConfig.serviceMode = true;
				}
				if (kind.equals("linmacservice") || kind.equals("macservice") || kind.equals("linservice") || kind.equals("linwinservice")) {
					AppConfig.serviceMode = true;
					AppConfig.linMacService = true;
				}
				if (kind.equals("winsdk")) {
					AppConfig.serviceMode = true;
					AppConfig.winSdk = true;
				}
			}
			// API connect ports depend on the platform the app runs on
			if (AppConfig.linMacService) {
				// The branches are tested in the order linMacService, winSdk, serviceMode,
				// desktopMode, webMode, so a service kind never reaches the desktop port rule even
				// though desktopMode is also set for it.
				AppConfig.serviceMode = true;
				settings.refreshPort();
				account.logMessage(5, "EVENT, wpapiconnectport set to i1 " + AppConfig.intStr(settings.wpPort3));
			} else if (AppConfig.winSdk) {
				// winsdk uses the fixed pair 18622/18621 for the API ports and clears wpFlag.
				settings.wpPort2 = settings.wpPort = 18622;
				settings.wpPort3 = 18621;
				account.logMessage(5, "EVENT, wpapiconnectport set to na " + AppConfig.intStr(settings.wpPort3));
				settings.wpFlag = 0;
			} else if (AppConfig.serviceMode) {
				// Other service modes use 18522/18521; a lin/mac service kind that reaches this
				// branch also sets linMacService and calls refreshPort.
				settings.wpPort2 = settings.wpPort = 18522;
				settings.wpPort3 = 18521;
				if (kind.equals("linmacservice") || kind.equals("macservice") || kind.equals("linservice") || kind.equals("winlinservice") || kind.equals("linwinservice")) {
					AppConfig.linMacService = true;
					settings.refreshPort();
					account.logMessage(5, "EVENT, wpapiconnectport set to nba " + AppConfig.intStr(settings.wpPort3));
				} else {
					account.logMessage(5, "EVENT, wpapiconnectport set to nbb " + AppConfig.intStr(settings.wpPort3));
				}
			} else if (AppConfig.desktopMode && (settings.wpPort == 19422 || settings.wpPort2 == 0 || settings.wpPort2 == 19422)) {
				settings.wpPort2 = settings.wpPort = 18422;
				settings.wpPort3 = 18421;
				account.logMessage(5, "EVENT, wpapiconnectport set to o " + AppConfig.intStr(settings.wpPort3));
			} else if (AppConfig.webMode && settings.wpPort == 18422) {
				settings.wpPort = 19422;
				settings.wpPort2 = 0;
				settings.wpPort3 = 19421;
				account.logMessage(5, "EVENT, wpapiconnectport set to p " + AppConfig.intStr(settings.wpPort3));
			}
			settings.encV2ProxyMode = settings.getIntValue("encv2_proxymode", settings.encV2ProxyMode);
			settings.encV2TMode = settings.getIntValue("encv2_tmode", settings.encV2TMode);
			// logLevel above 9 turns on JSSE and HttpURLConnection debug output through system
			// properties; above 7 it sets debugFlag.
			if (settings.logLevel > 9) {
				AppConfig.setSystemProperty("javax.net.debug", "all");
				AppConfig.setSystemProperty("sun.net.www.protocol.http.HttpURLConnection.level", "ALL");
			}
			if (settings.logLevel > 7) {
				AppConfig.debugFlag = true;
			}
			// File logging is forced off below log level 2 and on above 4; levels 2 to 4 keep the
			// current value. canlogtofile is read after this, so an explicit setting overrides the
			// forced value.
			if (settings.logLevel < 2) {
				if (settings.logToFile > 0) {
					settings.logToFile = 0;
				}
			} else if (settings.logLevel > 4) {
				if (settings.logToFile < 1) {
					settings.logToFile = 1;
				}
			}
			AppConfig.parseIntOr(settings.getStringDefault("generatedhkeys", ""), 0);
			settings.logToFile = settings.getIntValue("canlogtofile", settings.logToFile);
			account.flushLogs();
		} catch (Throwable th) {
			settings.logWarn(1, "phone.wp.logframe", th);
		}
		try {
			// Locale and language are applied from the settings; when neither produced a language
			// id nor a language string, langId becomes -1.
			settings.setLocaleTag(settings.getStringDefault("locale", ""));
			settings.setLanguage(settings.getStringDefault("language", ""));
			if (AppConfig.langId < 1 && AppConfig.language.length() < 1) {
				AppConfig.langId = -1;
			}
		} catch (Throwable th) {
			settings.logWarn(2, "phone.lang", th);
		}
		try {
			if (account.maintThread != null) {
				account.logMessage(3, "EVENT, (warn) maint thread is not null on init b");
			}
		} catch (Throwable th) {
		}
		settings.autoCfgSave = settings.getIntValue("autocfgsave", settings.autoCfgSave);
		account.logMessage(3, "EVENT," + AppConfig.productName + " init (from  " + AppConfig.intStr(account.startMode) + " loglevel is " + AppConfig.intStr(settings.logLevel) + ")");
		// The server address is taken from serveraddress_orig (default serverAddressOrig), then
		// serveraddress_user, then serveraddress, stopping at the first non-empty value.
		// setServerAddress with source 1 and applyServer only run when one was found.
		String s2 = "";
		s2 = settings.getStringDefault("serveraddress_orig", AppConfig.serverAddressOrig);
		if (s2.length() < 1) {
			s2 = settings.getStringDefault("serveraddress_user", "");
		}
		if (s2.length() < 1) {
			s2 = settings.getStringDefault("serveraddress", "");
		}
		if (s2.length() > 0) {
			account.setServerAddress(s2, 1);
			settings.applyServer();
		}
		// upperserver is read after upperserveraddress and wins when both are set; every
		// upper-server value is lower-cased with rootLocale and trimmed.
		settings.upperServerAddress = settings.getStringDefault("upperserveraddress", settings.upperServerAddress).toLowerCase(AppConfig.rootLocale).trim();
		settings.upperServerAddress = settings.getStringDefault("upperserver", settings.upperServerAddress).toLowerCase(AppConfig.rootLocale).trim();
		AppConfig.upperServerDomain = settings.getStringDefault("upperserverdomain", AppConfig.upperServerDomain).toLowerCase(AppConfig.rootLocale).trim();
		AppConfig.upperServerIp = settings.getStringDefault("upperserverip", AppConfig.upperServerIp).toLowerCase(AppConfig.rootLocale).trim();
		AppConfig.upperProxy = settings.getStringDefault("upperproxy", AppConfig.upperProxy).toLowerCase(AppConfig.rootLocale).trim();
		AppConfig.upperServerTransport = settings.getIntValue("upperservertransport", AppConfig.upperServerTransport);
		if (settings.upperServerAddress.length() < 1 && AppConfig.upperServerDomain.length() > 0) {
			settings.upperServerAddress = AppConfig.upperServerDomain;
		}
		if (settings.upperServerAddress.length() < 1 && AppConfig.upperServerIp.length() > 0) {
			settings.upperServerAddress = AppConfig.upperServerIp;
		}
		if (AppConfig.upperServerDomain.length() < 1 && settings.upperServerAddress.length() > 0) {
			AppConfig.upperServerDomain = settings.upperServerAddress;
		}
		if (settings.verboseLevel >= 5) {
			settings.logEvent(5, "EVENT, upper server set0 to " + settings.upperServerAddress + " / " + AppConfig.upperServerDomain + " / " + AppConfig.upperProxy);
		}
		// fawlocalip is read first and favlocalip second, so favlocalip wins when both exist.
		settings.favLocalIp = settings.getStringDefault("fawlocalip", settings.favLocalIp).trim();
		settings.favLocalIp = settings.getStringDefault("favlocalip", settings.favLocalIp).trim();
		settings.localSdpIp = settings.getStringDefault("localsdpip", settings.localSdpIp);
		settings.localSdpPort = settings.getIntValue("localsdpport", settings.localSdpPort);
		settings.localIp = settings.getStringDefault("localip", settings.localIp).trim();
		// setLocalIp is called with the value just read whether it is empty or not.
		settings.setLocalIp(settings.localIp);
		settings.bindToLocalIp = settings.getIntValue("bindtolocalip", settings.bindToLocalIp);
		settings.bindIp = settings.getStringDefault("bindip", settings.bindIp);
		settings.handleSipAlg = settings.getIntValue("handlesipalg", settings.handleSipAlg);
		// networking - set from system properties
		String v = AppConfig.getSystemProperty("java.net.preferIPv4Stack");
		if (v.equalsIgnoreCase("true")) {
			settings.enableIpv6 = false;
			settings.hasIpv4 = true;
		}
		v = AppConfig.getSystemProperty("java.net.preferIPv6Addresses");
		if (v.equalsIgnoreCase("true")) {
			settings.enableIpv6 = true;
			settings.preferIpv = 2;
		}
		// networking
		settings.inet = settings.getIntValue("inet", settings.inet);
		// hasipv6 is read after enableipv6 and overrides it.
		settings.enableIpv6 = settings.getBoolValue("enableipv6", settings.enableIpv6);
		settings.enableIpv6 = settings.getBoolValue("hasipv6", settings.enableIpv6);
		settings.hasIpv4 = settings.getBoolValue("hasipv4", settings.hasIpv4);
		settings.preferIpv = settings.getIntValue("preferipv", settings.preferIpv);
		settings.listenOnIpv6 = settings.getBoolValue("listenonipv6", settings.listenOnIpv6);
		settings.ipvDualStack = settings.getBoolValue("ipvdualstack", settings.ipvDualStack);
		settings.cropIpv6Scope = settings.getBoolValue("cropipv6scopeid", settings.cropIpv6Scope);
		// ipv4Only, ipv6Only and ipvMode are reset to their defaults before configureNetwork,
		// which receives the raw string values of the same keys (with empty fallbacks) plus the
		// server and proxy addresses.
		settings.ipv4Only = false;
		settings.ipv6Only = false;
		settings.ipvMode = 2;
		settings.configureNetwork(
			settings.getStringDefault("inet", AppConfig.inetName(settings.inet)),
			settings.getStringDefault("hasipv4", ""),
			settings.getStringDefault("hasipv6", ""),
			settings.getStringDefault("preferipv", ""),
			settings.getStringDefault("listenonipv6", ""),
			settings.getStringDefault("bindip", ""),
			settings.getStringDefault("serveraddress", account.defaultServer()),
			settings.getStringDefault("proxyaddress", AppConfig.proxyAddress));
		if (settings.verboseLevel >= 5) {
			settings.logEvent(5, "EVENT,ipv inet: " + AppConfig.inetName(settings.inet) +
				", ipv4: " + AppConfig.boolStr(settings.hasIpv4) +
				", ipv6: " + AppConfig.boolStr(settings.enableIpv6) +
				", preferipv: " + AppConfig.ipPrefName(settings.preferIpv) +
				", listenipv6: " + AppConfig.boolStr(settings.listenOnIpv6) +
				", cropscope: " + AppConfig.boolStr(settings.cropIpv6Scope) + ", bindip: " + settings.bindIp);
		}
		// While the store is not ready, an AsyncTask2 is constructed with code 9 and the object is
		// not kept.
		if (!settings.ready) {
			new AsyncTask2(settings, 9);
		}
		settings.ftpAutoProvisioning = settings.getStringDefault("ftp_autoprovisioning", "").trim();
		settings.ftpAddr = settings.getStringDefault("ftp_addr", settings.ftpAddr).trim();
		settings.httpAddr = settings.getStringDefault("http_addr", settings.httpAddr).trim();
		settings.ftpContacts = settings.getStringDefault("ftp_contacts", settings.ftpContacts).trim();
		settings.autoProvisioning = settings.getIntValue("fautoprovisioning", settings.autoProvisioning);
		settings.loadContacts = settings.getIntValue("loadcontacts", settings.loadContacts);
		// autoProvisioning always ends as 3 or 0: 3 when the value is above 3, or above 1 with an
		// ftp_addr, or above 0 with an ftp_autoprovisioning value; otherwise 0. Example: value 2
		// with no ftp_addr but ftp_autoprovisioning set gives 3; value 2 with neither gives 0.
		if (!((settings.autoProvisioning > 3) || ((settings.autoProvisioning > 1) &&
			(settings.ftpAddr.length() > 0)))) {
			if ((settings.autoProvisioning > 0) && (settings.ftpAutoProvisioning.length() > 0)) {
				settings.autoProvisioning = 3;
			} else {
				settings.autoProvisioning = 0;
			}
		} else {
			settings.autoProvisioning = 3;
		}
		// loadContacts becomes 4 when above 4, above 2 with an ftp_addr, or above 1 with
		// ftp_contacts; other values above 1 become 1, and 0 or 1 stay. Example: 3 with only
		// ftp_contacts gives 4; 3 with nothing set gives 1.
		if (!((settings.loadContacts > 4) || ((settings.loadContacts > 2) &&
			(settings.ftpAddr.length() > 0)))) {
			if ((settings.loadContacts > 1) && (settings.ftpContacts.length() > 0)) {
				settings.loadContacts = 4;
			} else if (settings.loadContacts > 1) {
				settings.loadContacts = 1;
			}
		} else {
			settings.loadContacts = 4;
		}
		settings.reloadPrefs();
		settings.ed137 = settings.getIntValue("ed137", settings.ed137);
		settings.applyDefaults();
		settings.maxForwards = settings.getIntValue("maxforwards", settings.maxForwards);
		settings.defPtt = settings.getIntValue("defptt", settings.defPtt);
		settings.processMutedRtp = settings.getIntValue("processmutedrtp", settings.processMutedRtp);
		settings.pttId = settings.getIntValue("pttid", settings.pttId);
		settings.ed137RtpTimeout = settings.getIntValue("disconed137rtptimeout", settings.ed137RtpTimeout);
		// The account server comes from AppConfig.serverAddress when that is set, otherwise
		// lastserveraddress fills it only if it is still empty.
		if (AppConfig.serverAddress.length() > 0) {
			account.server = AppConfig.serverAddress;
		}
		if (account.server.length() < 1) {
			account.server = settings.getStringValue("lastserveraddress");
		}
		// user1 records whether the account already had a username or auth username before the
		// stored values below are considered.
		boolean user1 = false;
		if (account.userName.length() > 0 || account.authUserName.length() > 0) {
			user1 = true;
		}
		// A stored last username, auth username or display name is loaded into an empty field only
		// when hasLastUserFlag is off or the account had no user yet, so with the flag on an
		// existing identity is not mixed with stored ones. Password and call target are loaded
		// whenever they are empty.
		if (account.userName.length() < 1 && (!settings.hasLastUserFlag || !user1)) {
			account.userName = settings.getStringValue("lastusername");
		}
		if (account.authUserName.length() < 1 && (!settings.hasLastUserFlag || !user1)) {
			account.authUserName = settings.getStringValue("lastauthusername");
		}
		if (account.password.length() < 1) {
			account.password = settings.getStringValue("lastpassword");
		}
		if (account.callTo.length() < 1) {
			account.callTo = settings.getStringValue("lastcallto");
		}
		if (account.displayName.length() < 1 && (!settings.hasLastUserFlag || !user1)) {
			account.displayName = settings.getStringValue("lastdisplayname");
		}
		try {
			// counter grows by one on each run of initPlatform and drives the periodic reset
			// below.
			settings.counter++;
			// every 101st start, or after repeated subscription failures, clear session and subscription state
			if (AppConfig.subsEnabled && ((settings.counter % 101 == 0) || (settings.subsFails > 30))) {
				// The reset sets stateCode 6 and retry -1, clears the session id, name, tag and
				// key, the subscription and stat counters and subsFails, and asks an active tunnel
				// server to reset its protocol config; lastResetTime records when this happened.
				if (settings.subsFails > 30) {
					account.logMessage(3, "EVENT,reset counter because subs fails");
				} else {
					account.logMessage(3, "EVENT,reset counter because subs runs");
				}
				settings.stateCode = 6;
				settings.retry = -1;
				settings.lastError = 0;
				settings.sessionId = 0;
				settings.sessionName = "";
				settings.sessionTag = "";
				settings.sessionKey = "";
				settings.subCount = 0;
				settings.subMax = 0;
				settings.statA = 0;
				settings.statB = 0;
				settings.statC = 0;
				settings.statD = 0;
				settings.subOk = 0;
				settings.subFail1 = 0;
				settings.subFail2 = 0;
				settings.subsFails = 0;
				if (settings.serverActive && settings.tunnelServer != null) {
					settings.tunnelServer.resetProtocolConfig();
				}
				account.lastResetTime = AppConfig.currentMillis();
			}
		} catch (Throwable th) {
			settings.logWarn(1, "jbinit", th);
		}
	}

    // Picks the server address and operator code, runs autoprovisioning when it is enabled,
    // applies the proxy and the TLS port, then resolves the auth username, the caller id
    // and the display name.
    public final void applyServerSettings() {
        try {
            // A null account is logged and the method returns through the inner try; no later step
            // in this method checks account for null again.
            if (this.account == null) {
                try {
                    this.settings.log(1, "ERROR, wp is null on init");
                    return;
                } catch (Throwable t) {
                    this.settings.logException(3, "init 43434 (" + AppConfig.intToString(2) + ")", t);
                }
            }
        } catch (Throwable t2) {
            this.settings.logException(3, "init 43434 (" + AppConfig.intToString(1) + ")", t2);
        }
        try {
            // autocall is read from the key call when that key has a non-empty value, otherwise
            // from autocall.
            this.account.autoCall = this.settings.getSettingInt(this.settings.getSetting("call", "").length() > 0 ? "call" : "autocall", this.account.autoCall);
        } catch (Throwable th) {
        }
        try {
            // The upper server is appended to upperServerList as a comma-wrapped lower-case entry
            // only when the list is non-empty, does not contain it yet and contains uppersrv; the
            // configured upper server is added the same way. Example: list a,uppersrv with upper
            // server srv1 becomes a,uppersrv,srv1, with a trailing comma.
            if (this.settings.upperServer.length() > 0 && AppConfig.upperServerList.length() > 0 && AppConfig.upperServerList.indexOf(this.settings.upperServer) < 0 && AppConfig.upperServerList.indexOf("uppersrv") >= 0) {
                StringBuilder sb = new StringBuilder();
                sb.append(AppConfig.upperServerList);
                sb.append(",");
                sb.append(this.settings.upperServer.toLowerCase(AppConfig.locale));
                sb.append(",");
                AppConfig.upperServerList = sb.toString();
            }
            if (AppConfig.configuredUpperServer.length() > 0 && AppConfig.upperServerList.length() > 0 && AppConfig.upperServerList.indexOf(AppConfig.configuredUpperServer) < 0 && AppConfig.upperServerList.indexOf("uppersrv") >= 0) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append(AppConfig.upperServerList);
                sb2.append(",");
                sb2.append(AppConfig.configuredUpperServer.toLowerCase(AppConfig.locale));
                sb2.append(",");
                AppConfig.upperServerList = sb2.toString();
            }
            // origServer falls back from serveraddress_orig (default defaultServerAddress) to
            // serveraddress, and then to serveraddress_user.
            String userServer = this.settings.getSetting("serveraddress_user", "").trim();
            String origServer = this.settings.getSetting("serveraddress_orig", AppConfig.defaultServerAddress).trim();
            if (origServer.trim().length() < 1) {
                origServer = this.settings.getSetting("serveraddress", AppConfig.defaultServerAddress).trim();
                if (origServer.trim().length() < 1) {
                    origServer = userServer;
                }
            }
            // The key s63g45, when present, replaces the chosen address; a specific short name is
            // then expanded to voip. followed by brandDomain.
            String server = this.settings.getSetting("s63g45", origServer).trim();
            if (server.length() > 0 && server.equalsIgnoreCase("mizu")) {
                server = "voip." + this.settings.brandDomain;
            }
            // Known placeholder values from sample configs, compared ignoring case or by prefix,
            // clear the server and show that the address is not configured.
            if (server.equalsIgnoreCase("YOURSIPDOMAIN.COM") || server.equalsIgnoreCase("serveraddress") || server.equalsIgnoreCase("YOURSIPDOMAIN") || server.equalsIgnoreCase("mydomain.com") || server.indexOf("ENTER ") == 0 || server.indexOf("SERVERADDRESS") == 0 || server.equalsIgnoreCase("yoursipdomain.com") || server.equalsIgnoreCase("SERVER_ADDRESS") || server.equalsIgnoreCase("VOIPSERVER") || server.equalsIgnoreCase("SIPSERVER")) {
                this.settings.log(1, "ERROR, the serveraddress is not configured");
                this.account.showStatus("Serveraddress is not configured");
                server = "";
            }
            // The operator code comes from the first value that is a bare name (no dot, no colon);
            // codeSource records which value that was, 0 when none of them is a bare name.
            int codeSource;
            // Sources 3, 4, 6 and 7 also need upperServerLevel above 0. Example:
            // serveraddress_user acme gives codeSource 1; serveraddress_user sip.acme.com with
            // server acme gives 2.
            if (userServer.length() > 0 && userServer.indexOf(".") < 0 && userServer.indexOf(":") < 0) {
                this.settings.operatorCode = this.settings.toOperatorCode(userServer);
                codeSource = 1;
            } else if (server.length() > 0 && server.indexOf(".") < 0 && server.indexOf(":") < 0) {
                this.settings.operatorCode = this.settings.toOperatorCode(server);
                codeSource = 2;
            } else if (this.settings.upperServer.length() > 0 && this.settings.upperServer.indexOf(".") < 0 && this.settings.upperServer.indexOf(":") < 0 && AppConfig.upperServerLevel > 0) {
                this.settings.operatorCode = this.settings.toOperatorCode(this.settings.upperServer);
                codeSource = 3;
            } else if (AppConfig.configuredUpperServer.length() > 0 && AppConfig.configuredUpperServer.indexOf(".") < 0 && AppConfig.configuredUpperServer.indexOf(":") < 0 && AppConfig.upperServerLevel > 0) {
                this.settings.operatorCode = this.settings.toOperatorCode(AppConfig.configuredUpperServer);
                codeSource = 4;
            } else if (this.settings.getStoredSetting("serveraddress").length() > 0 && this.settings.getStoredSetting("serveraddress").indexOf(".") < 0 && this.settings.getStoredSetting("serveraddress").indexOf(":") < 0) {
                this.settings.operatorCode = this.settings.toOperatorCode(this.settings.getStoredSetting("serveraddress"));
                codeSource = 5;
            } else if (this.settings.getStoredSetting("upperserver").length() > 0 && this.settings.getStoredSetting("upperserver").indexOf(".") < 0 && this.settings.getStoredSetting("upperserver").indexOf(":") < 0 && AppConfig.upperServerLevel > 0) {
                codeSource = 6;
                this.settings.operatorCode = this.settings.toOperatorCode(this.settings.getStoredSetting("upperserver"));
            } else if (this.settings.getStoredSetting("upperserverdomain").length() > 0 && this.settings.getStoredSetting("upperserverdomain").indexOf(".") < 0 && this.settings.getStoredSetting("upperserverdomain").indexOf(":") < 0 && AppConfig.upperServerLevel > 0) {
                this.settings.operatorCode = this.settings.toOperatorCode(this.settings.getStoredSetting("upperserverdomain"));
                codeSource = 7;
            } else {
                // When no candidate is a bare name, the code still comes from the first non-empty
                // of the user address, the chosen server, the upper server and the configured
                // upper server, with codeSource 0.
                if (userServer.length() > 0) {
                    this.settings.operatorCode = this.settings.toOperatorCode(userServer);
                } else if (server.length() > 0) {
                    this.settings.operatorCode = this.settings.toOperatorCode(server);
                } else if (this.settings.upperServer.length() > 0) {
                    this.settings.operatorCode = this.settings.toOperatorCode(this.settings.upperServer);
                } else if (AppConfig.configuredUpperServer.length() > 0) {
                    this.settings.operatorCode = this.settings.toOperatorCode(AppConfig.configuredUpperServer);
                }
                codeSource = 0;
            }
            // The server is replaced by the user address when only the latter is valid. A forced
            // address then wins when overrides are not allowed or the server is empty, and an
            // invalid result finally falls back to defaultServerAddress if that one is valid.
            if (!this.settings.isValidAddress(server) && this.settings.isValidAddress(userServer)) {
                server = userServer;
            }
            if (AppConfig.forcedServerAddress.length() > 0 && (!this.settings.allowServerOverride || server.length() < 1)) {
                server = AppConfig.forcedServerAddress;
            }
            if (!this.settings.isValidAddress(server) && this.settings.isValidAddress(AppConfig.defaultServerAddress)) {
                server = AppConfig.defaultServerAddress;
            }
            // With a provisioning key and an upper-server level above 0, an invalid upper server
            // is replaced by the configured one, or by the second configured one when that is
            // valid and the level is above 1.
            if (this.settings.provisioningKey.length() > 0 && AppConfig.upperServerLevel > 0) {
                if (!this.settings.isValidAddress(this.settings.upperServer) && this.settings.isValidAddress(AppConfig.configuredUpperServer)) {
                    this.settings.upperServer = AppConfig.configuredUpperServer;
                    this.settings.log(5, "EVENT, upper server set1 to " + this.settings.upperServer);
                } else if (!this.settings.isValidAddress(this.settings.upperServer) && this.settings.isValidAddress(AppConfig.configuredUpperServer2) && AppConfig.upperServerLevel > 1) {
                    this.settings.upperServer = AppConfig.configuredUpperServer2;
                    this.settings.log(5, "EVENT, upper server set2 to " + this.settings.upperServer);
                }
            }
            String proxy = this.settings.getSetting("proxyaddress", AppConfig.defaultProxyAddress).trim();
            // A bare-name server with a proxy containing a dot or colon after its first character
            // counts as already usable: codeSource becomes -1, which keeps autoprovisioning mode 1
            // from running, while mode 2 and above still run.
            if (codeSource > 0 && server.length() > 0 && server.indexOf(".") < 0 && server.indexOf(":") < 0 && proxy.length() > 0 && (proxy.indexOf(".") > 0 || proxy.indexOf(":") > 0)) {
                codeSource = -1;
            }
            // After this block, levels 3 and above call autoProvision with (true, false, 1) and
            // report a failure on screen; levels 1 and 2 call it with (false, true, 2) and only
            // log.
            this.settings.provisioningLevel = 0;
            // The level is 0 if provisioning is disabled, 4 if neither server nor proxy is valid,
            // 3 for mode 3 and above; for modes 1 and 2 it is 3 when a keyed upper server is
            // missing at level above 1 or the operator code differs from the stored lastopcode,
            // else 1. A provisioning key turns 3 into 2. Example: mode 1, code acme, lastopcode
            // beta, no key gives 3.
            if (AppConfig.autoProvisioningMode > 0 && (codeSource > 0 || AppConfig.autoProvisioningMode >= 2)) {
                this.settings.provisioningLevel = 1;
                if (this.settings.provisioningDisabled == 1) {
                    this.settings.provisioningLevel = 0;
                } else if (!this.settings.isValidAddress(server) && !this.settings.isValidAddress(proxy)) {
                    this.settings.provisioningLevel = 4;
                } else if (AppConfig.autoProvisioningMode < 3) {
                    if (this.settings.provisioningKey.length() > 0 && AppConfig.upperServerLevel > 1 && !this.settings.isValidAddress(this.settings.upperServer)) {
                        this.settings.provisioningLevel = 3;
                    } else if (this.settings.operatorCode.length() > 0) {
                        this.settings.lastOperatorCode = this.settings.getStoredSetting("lastopcode");
                        if (this.settings.lastOperatorCode.length() > 0 && !this.settings.operatorCode.equals(this.settings.lastOperatorCode)) {
                            this.settings.provisioningLevel = 3;
                        }
                    }
                } else {
                    this.settings.provisioningLevel = 3;
                }
                if (this.settings.provisioningLevel == 3 && this.settings.provisioningKey.length() > 0) {
                    this.settings.provisioningLevel = 2;
                }
                this.settings.log(5, "EVENT, autoprovisioning check " + AppConfig.intToString(AppConfig.autoProvisioningMode) + " " + AppConfig.intToString(this.settings.provisioningLevel) + " " + AppConfig.intToString(codeSource) + " " + server + " " + this.settings.upperServer);
                if (this.settings.provisioningLevel >= 3) {
                    this.settings.autoProvision(this.settings.operatorCode, true, false, 1);
                    // An empty provisionedServer keeps the server chosen earlier and shows the
                    // failure. On success a level above 1 drops to 1 and the provisioned address
                    // replaces the server.
                    if (this.settings.provisionedServer.length() <= 0) {
                        this.settings.log(1, "ERROR, autoprovisioning failed");
                        this.account.showStatus("Autoprovisioning failed");
                        this.settings.log(5, "EVENT, upperserver after autoprovisioning b is: " + server);
                    } else {
                        if (this.settings.provisioningLevel > 1) {
                            this.settings.provisioningLevel = 1;
                        }
                        this.settings.log(5, "EVENT, upperserver after autoprovisioning a is: " + this.settings.provisionedServer);
                        server = this.settings.provisionedServer;
                    }
                } else if (this.settings.provisioningLevel >= 1) {
                    this.settings.autoProvision(this.settings.operatorCode, false, true, 2);
                    if (this.settings.provisionedServer.length() <= 0) {
                        this.settings.log(5, "EVENT, upperserver after autoprovisioning d is: " + server);
                    } else {
                        if (this.settings.provisioningLevel > 1) {
                            this.settings.provisioningLevel = 1;
                        }
                        this.settings.log(5, "EVENT, upperserver after autoprovisioning c is: " + this.settings.provisionedServer);
                        server = this.settings.provisionedServer;
                    }
                }
            }
            // The placeholder test runs again because autoprovisioning can supply a new address;
            // this list is shorter than the one used before provisioning.
            if (server.length() >= 1) {
                if (server.equalsIgnoreCase("YOURSIPDOMAIN.COM") || server.equalsIgnoreCase("serveraddress") || server.equalsIgnoreCase("YOURSIPDOMAIN") || server.equalsIgnoreCase("mydomain.com") || server.indexOf("ENTER ") == 0 || server.indexOf("SERVERADDRESS") == 0) {
                    this.settings.log(1, "ERROR, the serveraddress is not configured correctly");
                    this.account.showStatus("Serveraddress is not configured correctly");
                    server = "";
                }
            }
            // An address containing brandDomain raises wsTransport to 7 when below 3, sets option
            // 2 and a limit of at least 40. Otherwise a 7 left from an earlier pass returns to
            // savedWsTransport when one was saved (0 or more).
            if (server.indexOf(this.settings.brandDomain) >= 0) {
                if (AppConfig.wsTransport < 3) {
                    AppConfig.wsTransport = 7;
                }
                AppConfig.wsTransportOption = 2;
                if (AppConfig.wsTransportLimit < 40) {
                    AppConfig.wsTransportLimit = 40;
                }
                if (this.settings.logLevel >= 5) {
                    this.settings.log(5, "EVENT,set iswsptrt1 to " + AppConfig.intToString(AppConfig.wsTransport));
                }
            } else if (AppConfig.wsTransport == 7 && AppConfig.savedWsTransport >= 0) {
                AppConfig.wsTransport = AppConfig.savedWsTransport;
                if (this.settings.logLevel >= 5) {
                    this.settings.log(5, "EVENT,set iswsptrt2 to " + AppConfig.intToString(AppConfig.wsTransport));
                }
            }
            this.account.log(5, "EVENT, serveraddress setting is " + server + " (" + this.settings.getDebugInfo(78498) + ")");
            // In each pair the second key wins when present: trough_serverdomainandport over
            // gateway, trough_serveraddr over gatewayaddr.
            AppConfig.gateway = this.settings.getSetting("gateway", AppConfig.gateway).trim();
            AppConfig.gateway = this.settings.getSetting("trough_serverdomainandport", AppConfig.gateway).trim();
            AppConfig.gatewayAddress = this.settings.getSetting("gatewayaddr", AppConfig.gatewayAddress).trim();
            AppConfig.gatewayAddress = this.settings.getSetting("trough_serveraddr", AppConfig.gatewayAddress).trim();
            AppConfig.defaultProxyAddress = this.settings.getSetting("proxyaddress", AppConfig.defaultProxyAddress).trim();
            // The account proxy comes from proxyaddress, then sipproxy, then the default proxy
            // address read on the line above.
            this.account.proxy = this.settings.getSetting("proxyaddress", "").trim();
            if (this.account.proxy.length() < 1) {
                this.account.proxy = this.settings.getSetting("sipproxy", "").trim();
            }
            if (this.account.proxy.length() < 1) {
                this.account.proxy = AppConfig.defaultProxyAddress;
            }
            // The proxy becomes both registrar and outbound proxy unless a forced server is set
            // and the proxy differs from the default proxy address.
            if (this.account.proxy.length() > 0 && (AppConfig.forcedServerAddress.length() < 1 || this.account.proxy.equalsIgnoreCase(AppConfig.defaultProxyAddress))) {
                this.account.registrarProxy = this.account.proxy;
                this.account.outboundProxy = this.account.proxy;
            }
            // Transport type 2 gets the default TLS port on addresses that have no port yet
            if (this.settings.transportType == 2) {
                if (this.account.proxy.length() > 0 && !this.settings.hasPort(this.account.proxy)) {
                    this.account.proxy = this.settings.withPort(this.account.proxy, 5061);
                }
                if (this.account.outboundProxy.length() > 0 && !this.settings.hasPort(this.account.outboundProxy)) {
                    this.account.outboundProxy = this.settings.withPort(this.account.outboundProxy, 5061);
                }
                // The server itself gets port 5061 only when it has no port and no proxy is set.
                // Example: server sip.example.com with an empty proxy gets 5061 added through
                // withPort.
                if (server.length() > 0 && !this.settings.hasPort(server) && this.account.proxy.length() < 1) {
                    server = this.settings.withPort(server, 5061);
                }
            }
            // With a forced server address the chosen server is not applied here;
            // loadSettingOverrides sets the forced one later. Otherwise it is set with source 3
            // and saved when it differs from the stored serveraddress.
            if (server.length() > 0 && AppConfig.forcedServerAddress.length() < 1) {
                this.account.setServerAddress(server, 3);
                if (!this.settings.getSetting("serveraddress", "").trim().equals(this.account.serverAddress)) {
                    this.settings.saveServerAddress(this.account.serverAddress);
                }
            }
            if (this.settings.presetUsername.length() > 0) {
                this.account.setUsername(this.settings.presetUsername);
            }
            String userSetting = this.settings.normalizeValue(this.settings.getSetting("username", ""));
            String sipUserSetting = this.settings.normalizeValue(this.settings.getSetting("sipusername", ""));
            String oldUser = this.settings.getSetting("oldusername", "");
            String oldSipUser = this.settings.getSetting("oldsipusername", "");
            // Drop a cached username that is left over from an earlier account
            if (userSetting.length() > 0 && sipUserSetting.length() > 0 && !userSetting.equals(sipUserSetting) && oldUser.length() > 0 && oldSipUser.length() > 0 && oldUser.equals(oldSipUser)) {
                // Both names are set and differ while the two old cached copies are equal;
                // whichever current field equals that old value is the stale one and is cleared
                // with its cache key. Example: username alice, sipusername bob, oldusername and
                // oldsipusername both bob clears sipusername.
                if (oldUser.equals(sipUserSetting)) {
                    this.account.log(5, "EVENT,clear old cached sipusername " + sipUserSetting);
                    this.settings.saveSetting("sipusername", "");
                    this.settings.saveSetting("oldsipusername", "");
                } else if (oldUser.equals(userSetting)) {
                    this.account.log(5, "EVENT,clear old cached username " + userSetting);
                    this.settings.saveSetting("username", "");
                    this.settings.saveSetting("oldusername", "");
                }
            }
            // The username resolves through nested defaults: callerid (default the account
            // username), then username, then the key t47r41. The literal USERNAME is dropped when
            // the stored password is PASSWORD and no md5 auth is set.
            String callerIdSetting = this.settings.normalizeValue(this.settings.getSetting("callerid", this.account.getUsername()));
            String usernameSetting = this.settings.normalizeValue(this.settings.getSetting("username", callerIdSetting));
            String userName = this.settings.getSetting("t47r41", usernameSetting).trim();
            if (userName.equals("USERNAME") && this.settings.getStoredSetting("password").equals("PASSWORD") && this.settings.md5Auth.length() < 1) {
                userName = "";
            }
            this.account.setUsername(userName);
            // The auth name comes from authusername, defaulting to sipusername, defaulting to the
            // account's SIP username; a placeholder auth name with the placeholder password takes
            // the resolved username instead.
            String sipUsername = this.settings.normalizeValue(this.settings.getSetting("sipusername", this.account.getSipUsername()));
            String authName = this.settings.normalizeValue(this.settings.getSetting("authusername", sipUsername));
            if (authName.equals("USERNAME") && this.settings.getStoredSetting("password").equals("PASSWORD") && this.settings.md5Auth.length() < 1) {
                authName = userName;
            }
            if (authName.equals("USERNAME") && this.settings.getStoredSetting("password").equals("PASSWORD") && this.settings.md5Auth.length() < 1) {
                authName = "";
            }
            // A separate caller id turns the username into the auth username
            String callerId;
            // Example: userName alice, authusername empty, callerid 5551234: the account username
            // becomes 5551234 and alice becomes the auth name. With callerid equal to alice both
            // stay alice.
            if ((authName.equals(userName) || authName.length() < 1) && this.settings.getSetting("callerid", userName).length() > 0) {
                callerId = this.settings.normalizeValue(this.settings.getSetting("callerid", userName));
                if (!callerId.equals(userName)) {
                    this.account.setUsername(callerId);
                    authName = userName;
                } else {
                    callerId = userName;
                }
            } else {
                callerId = userName;
            }
            this.account.setAuthUsername(authName);
            this.settings.credentialState = -1;
            this.account.log(5, "EVENT,sipusername (auth) is " + authName);
            this.account.log(5, "EVENT,username (callerid) is " + callerId);
            this.account.log(5, "EVENT,callto is  " + this.account.getCallTo());
            // The display name defaults to the account's current one, so it changes only when
            // displayname is set.
            this.account.setDisplayName(this.settings.getSetting("displayname", this.account.getDisplayName()));
        } catch (Throwable t3) {
        }
    }

    // Reads the SIP identity parameters, the password and the destination into the session,
    // applies the forced account values and marks the phone as initialised.
    public final void loadSettingOverrides() {
        try {
            AppConfig.webPhoneAppUrl = this.settings.getParameter("wphoneappurl", AppConfig.webPhoneAppUrl);
            this.settings.realm = this.settings.getParameter("realm", this.settings.realm);
            this.settings.privacy = this.settings.getParameter("privacy", this.settings.privacy);
            this.settings.pReferredIdentity = this.settings.getParameter("p_referred_identity", this.settings.pReferredIdentity);
            this.settings.pAssertedIdentity = this.settings.getParameter("p_asserted_identity", this.settings.pAssertedIdentity);
            this.settings.remotePartyId = this.settings.getParameter("remote_party_id", this.settings.remotePartyId);
            // md5Auth is read from the stored settings and the placeholder MD5AUTH counts as
            // unset. applyServerSettings runs before this in init, so its md5Auth checks see the
            // value held before this assignment.
            this.settings.md5Auth = this.settings.getStoredSetting("md5");
            if (this.settings.md5Auth.equalsIgnoreCase("MD5AUTH")) {
                this.settings.md5Auth = "";
            }
            this.settings.getParameter("webphonetojs", "webphonetojs");
            String newPassword = "";
            // When md5 auth is set the password is not read at all, and the account password is
            // set to an empty string.
            if (this.settings.md5Auth.length() <= 0) {
                // The password comes from password (default presetPassword), then the key
                // f83bgg63sp. PASSWORD paired with a stored USERNAME is dropped, an encoded value
                // is decoded when passwordEncoding is above 0, and an empty result keeps the
                // account's current password.
                String passwordParam = this.settings.getParameter("password", this.settings.presetPassword);
                String password = this.settings.getParameter("f83bgg63sp", passwordParam).trim();
                if (password != null && password.equals("PASSWORD") && this.settings.getStoredSetting("username").equals("USERNAME")) {
                    password = "";
                }
                if (password != null) {
                    password = password.trim();
                }
                if (this.settings.passwordEncoding > 0) {
                    password = this.settings.decodePassword(password);
                }
                if (password == null || password.length() < 1) {
                    password = this.account.password;
                }
                newPassword = password;
            }
            this.account.password = newPassword;
        } catch (Throwable th2) {
        }
        try {
            // startMode 1 resolves to 2 with autoStart and 3 without; any other value stays.
            if (this.settings.startMode == 1) {
                if (this.settings.autoStart) {
                    this.settings.startMode = 2;
                } else {
                    this.settings.startMode = 3;
                }
            }
            String currentCallTo = this.account.callTo;
            String defaultCallTo = this.settings.presetCallTo.length() > 0 ? this.settings.presetCallTo : currentCallTo;
            // The destination keys are nested defaults, so priority runs nwn7a3plgt, to,
            // destination, callto, then presetCallTo or the current call target. A non-empty
            // destination turns autoDial on; the call target is replaced even when the result is
            // empty.
            String destination = this.settings.getParameter("nwn7a3plgt", this.settings.getParameter("to", this.settings.getParameter("destination", this.settings.getParameter("callto", defaultCallTo))));
            if (destination.length() > 0) {
                this.account.autoDial = true;
            }
            this.account.setCallTo(destination);
        } catch (Throwable th3) {
        }
        try {
            // Forced values run last so they override everything read before. The forced server is
            // skipped only when overrides are allowed and the account already has an address; a
            // forced username becomes both the auth and the caller username.
            if (AppConfig.forcedServerAddress.length() > 0 && (!this.settings.allowServerOverride || (this.account.serverAddress.length() < 1))) {
                this.account.setServerAddress(AppConfig.forcedServerAddress, 4);
            }
            if (AppConfig.forcedUsername.length() > 0) {
                this.account.setAuthUsername(AppConfig.forcedUsername);
                this.account.setUsername(AppConfig.forcedUsername);
            }
            if (AppConfig.forcedPassword.length() > 0) {
                this.account.password = AppConfig.forcedPassword;
            }
            if (AppConfig.forcedCallTo.length() > 0) {
                this.account.setCallTo(AppConfig.forcedCallTo);
            }
        } catch (Throwable th4) {
        }
        try {
            // created only for what its constructor does
            new AsyncTask2(this.settings, 46);
        } catch (Throwable th7) {
        }
        try {
            this.account.log(3, "EVENT," + AppConfig.appName + " init finished2");
            // phoneState outside 2 to 4 is set to 2; values 2 to 4 are kept.
            if (this.account.phoneState < 2 || this.account.phoneState >= 5) {
                this.account.phoneState = 2;
            }
        } catch (Throwable th8) {
            this.settings.logException(2, "phone.autoactions", th8);
        }
    }

    /**
     * Sets the session and store; with a non-null store, initCommon uses it instead of creating
     * one.
     */
    public AccountSetup(CallSession2 account, AppConfig settings) {
        this.account = account;
        this.settings = settings;
    }


	/**
	 * Copies a long list of keys into settings and AppConfig fields in separate try blocks; a
	 * Throwable skips only the rest of its own block, and a failure in the last, largest block
	 * also sets initState 3. Besides plain copies it derives compact mode, register mode,
	 * transport, STUN, recording, VAD, AEC, silence suppression and forwarding values.
	 */
	public final void loadSettings()
	{
		try {
			// values read below and by the codec, transport and audio queue; each setting is named like its field
			settings.preferCompact = settings.getBoolean("prefercompact", settings.preferCompact);
			settings.allowServerOverride = settings.getBoolean("allowserveroverride", settings.allowServerOverride);
			settings.autoStart = settings.getBoolean("autostart", settings.autoStart);
			settings.configLevel = settings.getInt("configlevel", settings.configLevel);
			settings.eventLogLevel = settings.getInt("eventloglevel", settings.eventLogLevel);
			settings.levelOffset = settings.getInt("leveloffset", settings.levelOffset);
			settings.disableOnHighLoad = settings.getInt("disableonhighload", settings.disableOnHighLoad);
			settings.reportHighLoad = settings.getInt("reporthighload", settings.reportHighLoad);
			settings.autoGainLevel = settings.getInt("autogainlevel", settings.autoGainLevel);
			settings.perCallLevelStats = settings.getInt("percalllevelstats", settings.perCallLevelStats);
			settings.bitrateBps = settings.getInt("bitratebps", settings.bitrateBps);
			settings.bitrateHint = settings.getInt("bitratehint", settings.bitrateHint);
			settings.dtxMode = settings.getInt("dtxmode", settings.dtxMode);
			settings.fecMode = settings.getInt("fecmode", settings.fecMode);
			settings.vbrMode = settings.getInt("vbrmode", settings.vbrMode);
			settings.stereo = settings.getBoolean("stereo", settings.stereo);
			settings.forceAuto = settings.getInt("forceauto", settings.forceAuto);
			settings.forceBitrateKbps = settings.getInt("forcebitratekbps", settings.forceBitrateKbps);
			settings.forceComplexity = settings.getInt("forcecomplexity", settings.forceComplexity);
			settings.forceLossPercent = settings.getInt("forcelosspercent", settings.forceLossPercent);
			settings.forceSampleRate = settings.getInt("forcesamplerate", settings.forceSampleRate);
			settings.playAlwaysActive = settings.getBoolean("playalwaysactive", settings.playAlwaysActive);
			settings.recordAlwaysActive = settings.getBoolean("recordalwaysactive", settings.recordAlwaysActive);
			settings.queueSizeLimit = settings.getInt("queuesizelimit", settings.queueSizeLimit);
			settings.networkCheckEnabled = settings.getBoolean("networkcheckenabled", settings.networkCheckEnabled);
			settings.randomStartDelay = settings.getBoolean("randomstartdelay", settings.randomStartDelay);
			settings.allowMultiple = settings.getInt("allowmultiple", settings.allowMultiple);
			settings.tcpNoDelay = settings.getInt("tcpnodelay", settings.tcpNoDelay);
			settings.trafficClass = settings.getInt("trafficclass", settings.trafficClass);
			settings.randomTrafficClass = settings.getBoolean("randomtrafficclass", settings.randomTrafficClass);
			settings.sendWarningsMuted = settings.getBoolean("sendwarningsmuted", settings.sendWarningsMuted);
			settings.suppressReceiveErrors = settings.getBoolean("suppressreceiveerrors", settings.suppressReceiveErrors);
			AppConfig.allowNativeLibs = settings.getInt("allownativelibs", AppConfig.allowNativeLibs);
		}
		catch (Throwable exFromSet1) {
			settings.logException(3, "cannot load tuning values", exFromSet1);
		}
		try {
			// compact defaults to true when preferCompact is set and false otherwise;
			// restrictedMode forces compactMode off while compact keeps the parsed value.
			if ((settings != null) && settings.preferCompact)
				account.compact = Boolean.valueOf(settings.getString("compact", "true"));
			else
				account.compact = Boolean.valueOf(settings.getString("compact", "false"));
			account.compactMode = account.compact;
			if (AppConfig.restrictedMode)
				account.compactMode = false;
		}
		catch (Throwable exFromSet2) {
		}
		try {
			settings.getString("serveraddress", AppConfig.preconfigServerAddress);
			settings.displaySipUsername = settings.getBoolean("displaysipusername", settings.displaySipUsername);
			settings.displayDisplayName = settings.getBoolean("displaydisplayname", settings.displayDisplayName);
			settings.fastEncrypt = settings.getBoolean("fastencrypt", settings.fastEncrypt);
			AppConfig.fastEncryptKey = settings.getString("fastencryptkey", AppConfig.fastEncryptKey);
			// The hash is recomputed from the key just read, so it matches fastencryptkey after
			// every load.
			settings.fastEncryptHash = AppConfig.hashKey(AppConfig.fastEncryptKey);
		}
		catch (Throwable exFromSet3) {
			settings.logException(3, "cannot load displayauthname", exFromSet3);
		}
		try {
			AppConfig.debug = settings.getBoolean("debug", AppConfig.debug);
			settings.allowHttpUserInteraction = settings.getBoolean("allowhttpuserinteraction", settings.allowHttpUserInteraction);
		}
		catch (Throwable exFromSet) {
		}
		try {
			settings.startSipStack = settings.getInt("startsipstack", settings.startSipStack);
			// A register value that parseBoolean reads as true raises both register modes to at
			// least 1, keeping a higher mode; otherwise both become 0. The literal strings false
			// or 0 also clear mustConnect, true or 2 raise to 1 and 2 sets mustConnect, and any
			// other string goes to the credential check below.
			String sreg = settings.getString("register", "");
			if (settings.parseBoolean(sreg, true)) {
				if (account.registerMode < 1) {
					account.registerMode = 1;
				}
				if (settings.registerMode < 1)
					settings.registerMode = 1;
			}
			else {
				account.registerMode = 0;
				settings.registerMode = 0;
			}
			if (sreg.equals("false") || sreg.equals("0")) {
				account.registerMode = 0;
				settings.registerMode = 0;
				settings.mustConnect = false;
			}
			else
			if (sreg.equals("true") || sreg.equals("2")) {
				if (account.registerMode < 1) {
					account.registerMode = 1;
				}
				if (settings.registerMode < 1)
					settings.registerMode = 1;
				if (sreg.equals("2"))
					settings.mustConnect = true;
			}
			else {
				// no explicit setting: register only when usable credentials are configured
				String ssip = account.getStoredUsername();
				// The SIP user is searched in order: stored, account, username, t47r41,
				// sipusername, authusername, sipuser, user, usr and callerid, stopping at the
				// first non-empty value; most are passed through decodeCredential.
				if (ssip.length() < 1)
					ssip = account.getAccountUsername();
				if (ssip.length() < 1)
					ssip = settings.decodeCredential(settings.getString("username", ssip));
				if (ssip.length() < 1)
					ssip = settings.decodeCredential(settings.getString("t47r41", ssip).trim());
				if (ssip.length() < 1) {
					ssip = settings.decodeCredential(settings.getString("sipusername", ssip));
					if (ssip.length() < 1)
						ssip = settings.decodeCredential(settings.getString("authusername", ssip));
					if (ssip.length() < 1)
						ssip = settings.decodeCredential(settings.getString("sipuser", ssip));
					if (ssip.length() < 1)
						ssip = settings.getString("user", ssip);
					if (ssip.length() < 1)
						ssip = settings.getString("usr", ssip);
					if (ssip.length() < 1)
						ssip = settings.decodeCredential(settings.getString("callerid", ssip));
				} // if (ssip.length() < 1)
				// passwordState is set to -1 before the password search, whatever the search
				// finds.
				settings.passwordState = -1;
				// The password search order is password (default the current password),
				// sippassword, pwd, f83bgg63sp, and finally md5.
				String spwd2 = settings.decodeCredential(settings.getString("password", settings.password));
				if (spwd2.length() < 1) {
					spwd2 = settings.decodeCredential(settings.getString("sippassword", spwd2).trim());
					if (spwd2.length() < 1)
						spwd2 = settings.getString("pwd", spwd2).trim();
				} // if (spwd2.length() < 1)
				if (spwd2.length() < 1)
					spwd2 = settings.decodeCredential(settings.getString("f83bgg63sp", spwd2).trim());
				if (spwd2.length() < 1)
					spwd2 = settings.getString("md5", spwd2);
				// The last else belongs to this restrictedMode test: in restricted mode modes
				// below 2 become 0 whatever the credentials. Otherwise md5 auth with a real
				// username registers, then a user and password that are not both placeholders
				// register, and anything else clears modes below 2. Example: user alice with
				// password PASSWORD registers; USERNAME with PASSWORD does not.
				if (AppConfig.restrictedMode == false)
				if ((ssip != null) && (settings.md5AuthUsername != null)
				    && (ssip.length() > 0) && (settings.md5AuthUsername.length() > 0)
				    && (ssip.equals("USERNAME") == false)
				    && (settings.md5AuthUsername.equalsIgnoreCase("MD5AUTH") == false)) {
					if (account.registerMode < 1) {
						account.registerMode = 1;
					}
					if (settings.registerMode < 1)
						settings.registerMode = 1;
				}
				else
				if ((ssip != null) && (spwd2 != null)
				    && (ssip.length() > 0) && (spwd2.length() > 0)
				    && ((ssip.equals("USERNAME") == false)
				        || (spwd2.equals("PASSWORD") == false))) {
					if (account.registerMode < 1) {
						account.registerMode = 1;
					}
					if (settings.registerMode < 1)
						settings.registerMode = 1;
				}
				else {
					if (account.registerMode < 2)
						account.registerMode = 0;
					if (settings.registerMode < 2)
						settings.registerMode = 0;
				}
				else {
					if (account.registerMode < 2)
						account.registerMode = 0;
					if (settings.registerMode < 2)
						settings.registerMode = 0;
				}
			}
			// The store's register mode is overwritten with the account's, so both end equal after
			// this block.
			settings.registerMode = account.registerMode;
			account.capabilityRequest = Boolean.valueOf(settings.getString("capabilityrequest", "false"));
			account.natKeepAlive = Boolean.valueOf(settings.getString("natkeepalive", "false"));
		}
		catch (Throwable exFromSet6) {
		}
		try {
			settings.wpapiCache = settings.getInt("wpapicahche", settings.wpapiCache);
			settings.wpapiConnectToAddress = settings.getString("wpapiconnecttoaddress", settings.wpapiConnectToAddress).trim();
			settings.wpapiListenIp = settings.getString("wpapilistenip", settings.wpapiListenIp);
			settings.wpapiListenPort = settings.getInt("wpapilistenport", settings.wpapiListenPort);
			settings.wpapiListenPortTls = settings.getInt("wpapilistenporttls", settings.wpapiListenPortTls);
			AppConfig.wpapiForceTls = settings.getInt("wpapiforcetls", AppConfig.wpapiForceTls);
			settings.wpapiUdpListenPort = settings.getInt("wpapiudplistenport", settings.wpapiUdpListenPort);
			settings.maxLogSize = settings.getLong("maxlogsize", settings.maxLogSize);
			AppConfig.waveHeaderLen = settings.getInt("waveheaderlen", AppConfig.waveHeaderLen);
			settings.wpapiConnectPort = settings.getInt("wpapiconnectport", settings.wpapiConnectPort);
			settings.canUseUdpNotifications = settings.getInt("canuseudpnotifications", settings.canUseUdpNotifications);
			settings.techPrefix = settings.getString("techprefix", settings.techPrefix).trim();
			// Number rewrite rules start from defaultRewriteRules, then filters, numpxrewrite and
			// numrewriterules each override in turn.
			settings.numRewriteRules = settings.defaultRewriteRules();
			settings.numRewriteRules = settings.getString("filters", settings.numRewriteRules).trim();
			settings.numRewriteRules = settings.getString("numpxrewrite", settings.numRewriteRules).trim();
			settings.numRewriteRules = settings.getString("numrewriterules", settings.numRewriteRules).trim();
			settings.numRewriteRulesAdv = settings.getString("numrewriterulesadv", settings.numRewriteRulesAdv).trim();
			if (settings.logLevel >= 5)
				if ((settings.numRewriteRules.length() > 0) || (settings.numRewriteRulesAdv.length() > 0))
					account.log(5, "EVENT, number rewrite rules: " + settings.numRewriteRules + " / " + settings.numRewriteRulesAdv);
			settings.blacklist = settings.getString("blacklist", settings.blacklist).trim();
			settings.whitelist = settings.getString("whitelist", settings.whitelist).trim();
			settings.blockMode = settings.getInt("blockmode", settings.blockMode);
			settings.mediaEnchExt = settings.getString("mediaenchext", settings.mediaEnchExt).trim();
			AppConfig.brandId = settings.getInt("brandid", AppConfig.brandId);
			settings.applyBranding();
			// enablepresence is read only while the current value is below 3, and -1 becomes 1.
			// With presence at 1, an extra key made of enablepresencesip_ and a text passed
			// through toKeySuffix can override the SIP presence value.
			if (AppConfig.enablePresence < 3)
				AppConfig.enablePresence = settings.getInt("enablepresence", AppConfig.enablePresence);
			if (AppConfig.enablePresence == -1)
				AppConfig.enablePresence = 1;
			settings.enablePresenceSip = settings.getInt("enablepresencesip", settings.enablePresenceSip);
			if ((AppConfig.enablePresence == 1) || (AppConfig.enablePresence == -1)) {
				settings.enablePresenceSip = settings.getInt("enablepresencesip_" + settings.toKeySuffix(settings.textById(75149)), settings.enablePresenceSip);
			}
			if (AppConfig.enableBlf < 3)
				AppConfig.enableBlf = settings.getInt("enableblf", AppConfig.enableBlf);
			String s55s = settings.getString("systemusername", "").trim();
			// A new system username is saved back only when it is non-empty, differs from the
			// current one and is not the placeholder.
			if ((s55s.length() > 0) && (AppConfig.systemUsername.equals(s55s) == false) && (s55s.equals("USERNAME") == false)) {
				AppConfig.systemUsername = s55s;
				settings.saveString("systemusername", s55s);
			}
			settings.jobTime = settings.getString("jtime", settings.jobTime);
			// jhour and jmin fall back to -1 rather than the current values; a job is scheduled
			// only when a minute of 0 or more is set.
			settings.jobHour = settings.getInt("jhour", -1);
			settings.jobMinute = settings.getInt("jmin", -1);
			if (settings.jobMinute >= 0)
				settings.scheduleJob();
			AppConfig.packageName = settings.getString("packagename", AppConfig.packageName).trim();
			AppConfig.fcmClientId = settings.getString("fcmclientid", AppConfig.fcmClientId).trim();
			AppConfig.fcmGateway = settings.getString("fcmgateway", AppConfig.fcmGateway).trim();
			// the stack takes a push token only while push is on (usefcm, as AppCore.isFcmEnabled reads it)
			AppConfig.useFcm = settings.getInt("usefcm", 1);
			// lastHasFcm is read from the store only while it still holds -5.
			if (AppConfig.lastHasFcm == -5)
				AppConfig.lastHasFcm = settings.getInt("lasthasfcm", AppConfig.lastHasFcm);
			// Push notifications are set only when forced or not yet initialized, with 7 as the
			// second argument and pushNotificationsDefault as fallback.
			if ((settings.pushForced) || (settings.pushInitialized == false))
				settings.setPushNotifications(settings.getInt("pushnotifications", AppConfig.pushNotificationsDefault), 7);
			AppConfig.brandName = settings.getString("brandnamestr", AppConfig.brandName).trim();
			AppConfig.brandName = settings.getString("brandname", AppConfig.brandName).trim();
			AppConfig.licenseId = settings.getString("licenseid", AppConfig.licenseId).trim();
			AppConfig.tunnelServerAddress = settings.getString("tunnelserveraddress", AppConfig.tunnelServerAddress).trim();
			AppConfig.preconfigServerAddress = settings.getString("preconfig_serveraddress", AppConfig.preconfigServerAddress).trim();
			settings.opusExt = settings.getString("opusext", settings.opusExt).trim();
			settings.dropDuplicatePackets = settings.getInt("dropduplicatepackets", settings.dropDuplicatePackets);
			// lastpresence restores the presence; invisible also records the current time in
			// invisibleSince, and any other value resets it to 0.
			String spres = settings.getString("lastpresence", settings.presence);
			if (spres.length() > 0) {
				settings.presence = spres;
				if (spres.equalsIgnoreCase("invisible"))
					settings.invisibleSince = AppConfig.currentTime();
				else
					settings.invisibleSince = 0l;
			}
			settings.proxyUsername = settings.getString("proxyusername", settings.proxyUsername).trim();
			settings.proxyPassword = settings.getString("proxypassword", settings.proxyPassword).trim();
			settings.remoteProxyUsername = settings.getString("remoteproxyusername", settings.remoteProxyUsername).trim();
			settings.remoteProxyPassword = settings.getString("remoteproxypassword", settings.remoteProxyPassword).trim();
			settings.acceptText = settings.getString("accepttext", settings.acceptText).trim();
			settings.rejectText = settings.getString("rejecttext", settings.rejectText).trim();
			settings.getSockLocalIp = settings.getInt("getsocklocalip", settings.getSockLocalIp);
			// Each payload key is applied only when present, so setPayloadType is never called
			// with a field's default. The negative second argument per codec is the same number
			// used in the codecencodecputime keys in applyCodecSettings.
			if (settings.getString("g7221payload", "").length() > 0) {
				settings.g7221Payload = settings.getInt("g7221payload", settings.g7221Payload);
				settings.setPayloadType(settings.g7221Payload, -1014);
			}
			if (settings.getString("g7221uwbpayload", "").length() > 0) {
				settings.g7221UwbPayload = settings.getInt("g7221uwbpayload", settings.g7221UwbPayload);
				settings.setPayloadType(settings.g7221UwbPayload, -1015);
			}
			if (settings.getString("ilbcpayload", "").length() > 0) {
				settings.ilbcPayload = settings.getInt("ilbcpayload", settings.ilbcPayload);
				settings.setPayloadType(settings.ilbcPayload, -108);
			}
			if (settings.getString("speexpayload", "").length() > 0) {
				settings.speexPayload = settings.getInt("speexpayload", settings.speexPayload);
				settings.setPayloadType(settings.speexPayload, -103);
			}
			if (settings.getString("speexwbpayload", "").length() > 0) {
				settings.speexWbPayload = settings.getInt("speexwbpayload", settings.speexWbPayload);
				settings.setPayloadType(settings.speexWbPayload, -104);
			}
			if (settings.getString("speexuwbpayload", "").length() > 0) {
				settings.speexUwbPayload = settings.getInt("speexuwbpayload", settings.speexUwbPayload);
				settings.setPayloadType(settings.speexUwbPayload, -105);
			}
			if (settings.getString("opuspayload", "").length() > 0) {
				settings.opusPayload = settings.getInt("opuspayload", settings.opusPayload);
				settings.setPayloadType(settings.opusPayload, -109);
			}
			if (settings.getString("opuswbpayload", "").length() > 0) {
				settings.opusWbPayload = settings.getInt("opuswbpayload", settings.opusWbPayload);
				settings.setPayloadType(settings.opusWbPayload, -1011);
			}
			if (settings.getString("opusuwbpayload", "").length() > 0) {
				settings.opusUwbPayload = settings.getInt("opusuwbpayload", settings.opusUwbPayload);
				settings.setPayloadType(settings.opusUwbPayload, -1013);
			}
			if (settings.getString("opusswbpayload", "").length() > 0) {
				settings.opusSwbPayload = settings.getInt("opusswbpayload", settings.opusSwbPayload);
				settings.setPayloadType(settings.opusSwbPayload, -1012);
			}
			// opusallpayload above 0 sets all four opus payload fields, but unlike the keys above
			// it does not call setPayloadType.
			int opusallpayload = settings.getInt("opusallpayload", 0);
			if (opusallpayload > 0) {
				settings.opusPayload = opusallpayload;
				settings.opusWbPayload = opusallpayload;
				settings.opusUwbPayload = opusallpayload;
				settings.opusSwbPayload = opusallpayload;
			}
			settings.opusChannels = settings.getInt("opuschannels", settings.opusChannels);
			settings.g7221Bitrate = settings.getInt("g7221bitrate", settings.g7221Bitrate);
			settings.g7221UwbBitrate = settings.getInt("g7221uwbbitrate", settings.g7221UwbBitrate);
			AppConfig.userAgent = settings.getString("useragent", AppConfig.userAgent).trim();
			// A license contact also builds licenseMessage as the license error text followed by
			// the contact.
			if (settings.getString("licensecontact", "").length() > 0) {
				settings.licenseContact = settings.getString("licensecontact", settings.licenseContact).trim();
				settings.licenseMessage = "ERROR," + "license error. " + settings.licenseContact;
			}
			AppConfig.sdpSessionName = settings.getString("sdpsessionname", AppConfig.sdpSessionName).trim();
			settings.rDeviceId = settings.getString("rdeviceid", settings.rDeviceId).trim();
			settings.supportList = settings.getString("supportlist", settings.supportList).trim();
			settings.deviceAddress = settings.getString("deviceaddress", settings.deviceAddress).trim();
			settings.email = settings.getString("email", settings.email).trim();
			AppConfig.sipProto = settings.getString("sipproto", AppConfig.sipProto).trim();
			// A non-empty sipproto always ends with a colon; for example sips becomes sips:.
			if (AppConfig.sipProto.length() > 0)
				if (AppConfig.sipProto.charAt(AppConfig.sipProto.length() - 1) != ':')
					AppConfig.sipProto = AppConfig.sipProto + ":";
			// ims3gpp overrides ims3gp, and applyIms3gpp runs only when one of the two keys is
			// present.
			if ((settings.getString("ims3gpp", "").length() > 0)
			    || (settings.getString("ims3gp", "").length() > 0)) {
				AppConfig.ims3gpp = settings.getInt("ims3gp", AppConfig.ims3gpp);
				AppConfig.ims3gpp = settings.getInt("ims3gpp", AppConfig.ims3gpp);
				settings.applyIms3gpp();
			}
			AppConfig.ims3gppMinPhoneLen = settings.getInt("ims3gpp_minphonelen", AppConfig.ims3gppMinPhoneLen);
			AppConfig.ims3gppPhoneNum = settings.getInt("ims3gpp_phonenum", AppConfig.ims3gppPhoneNum);
			AppConfig.ims3gppAuthUname = settings.getInt("ims3gpp_authuname", AppConfig.ims3gppAuthUname);
			AppConfig.ims3gppSms = settings.getInt("ims3gpp_sms", AppConfig.ims3gppSms);
			AppConfig.ims3gppSmsMultipart = settings.getInt("ims3gpp_sms_multipart", AppConfig.ims3gppSmsMultipart);
			AppConfig.ims3gppSmsc = settings.getString("ims3gpp_smsc", AppConfig.ims3gppSmsc);
			AppConfig.ims3gppUssd = settings.getInt("ims3gpp_ussd", AppConfig.ims3gppUssd);
			// With IMS SMS on, negative is-composing and offline-chat values become 0 before their
			// own keys are read.
			if ((AppConfig.ims3gppSms > 0) && (AppConfig.sendChatIsComposing < 0))
				AppConfig.sendChatIsComposing = 0;
			if ((AppConfig.ims3gppSms > 0) && (AppConfig.offlineChat < 0))
				AppConfig.offlineChat = 0;
			AppConfig.sendChatIsComposing = settings.getInt("sendchatiscomposing", AppConfig.sendChatIsComposing);
			AppConfig.enable3pcc = settings.getInt("3pcc", AppConfig.enable3pcc);
			AppConfig.enable3pcc = settings.getInt("enable_3pcc", AppConfig.enable3pcc);
			// 3PCC above 1 needs license level 40; otherwise it drops to 1, with a warning only
			// when the 3pcc key itself was set.
			if ((AppConfig.enable3pcc > 1) && (AppConfig.licenseLevel < 40)) {
				AppConfig.enable3pcc = 1;
				if (settings.getString("3pcc", "").length() > 0)
					settings.displayStatus("WARNING, 3PCC " + settings.licenseHint);
			}
			settings.tlsVersion = settings.getString("tlsversion", settings.tlsVersion).trim();
			// transport overrides itransport and is stored as is. A negative value falls back to
			// defaultTransport, then activeTransport, then 0, and only activeTransport gets the
			// fallback. Example: transport -1, defaultTransport -1, activeTransport 1 leaves
			// transport -1 and activeTransport 1. A value of 2 below license level 40 becomes 1
			// with a warning.
			int newTransportVal = settings.getInt("itransport", settings.transport);
			newTransportVal = settings.getInt("transport", newTransportVal);
			settings.transport = newTransportVal;
			// fall back to the default and then to the current transport
			if (newTransportVal < 0) newTransportVal = settings.defaultTransport;
			if (newTransportVal < 0) newTransportVal = settings.activeTransport;
			if (newTransportVal < 0) newTransportVal = 0;
			settings.activeTransport = newTransportVal;
			if ((newTransportVal == 2) && (AppConfig.licenseLevel < 40)) {
				settings.activeTransport = 1;
				settings.displayStatus("WARNING, TLS " + settings.licenseHint);
			}
			// A transport given by name overrides the numeric result above and sets both fields.
			// The names are compared ignoring case: udp gives 0, tcp 1, tls and http 2 (the HTTP
			// transport runs in the TLS thread: 1 with a warning below license level 40).
			String stprotoval = settings.getString("transport", "");
			if (stprotoval.equalsIgnoreCase("udp")) {
				settings.activeTransport = 0;
				settings.transport = 0;
			}
			else if (stprotoval.equalsIgnoreCase("tcp")) {
				settings.activeTransport = 1;
				settings.transport = 1;
			}
			else if (stprotoval.equalsIgnoreCase("tls") || stprotoval.equalsIgnoreCase("http")) {
				if (AppConfig.licenseLevel < 40) {
					settings.activeTransport = 1;
					settings.transport = 1;
					settings.displayStatus("WARNING, TLS " + settings.licenseHint);
				}
				else {
					settings.activeTransport = 2;
					settings.transport = 2;
				}
			}
			// mediaencryption overrides mediaenc, and currentMediaEncryption starts equal to the
			// result.
			settings.mediaEncryption = settings.getInt("mediaenc", settings.mediaEncryption);
			settings.mediaEncryption = settings.getInt("mediaencryption", settings.mediaEncryption);
			settings.currentMediaEncryption = settings.mediaEncryption;
			settings.strictSrtp = settings.getInt("strictsrtp", settings.strictSrtp);
			settings.permissiveSrtpDecode = settings.getInt("permissivesrtpdecode", settings.permissiveSrtpDecode);
			settings.srtpSuite = settings.getString("srtp_suite", settings.srtpSuite);
			settings.multipleSigStreams = settings.getInt("multiplesigstreams", settings.multipleSigStreams);
			settings.autoRegisterExtra = settings.getInt("autoregisterextra", settings.autoRegisterExtra);
			settings.autoUnregisterExtra = settings.getInt("autounregisterextra", settings.autoUnregisterExtra);
			settings.autoTransportUdpPacketLoss1 = settings.getInt("autotransport_udppacketloss1", settings.autoTransportUdpPacketLoss1);
			settings.autoTransportUdpPacketLoss2 = settings.getInt("autotransport_udppacketloss2", settings.autoTransportUdpPacketLoss2);
			settings.translateMode = settings.getInt("translatemode", settings.translateMode);
			settings.udpReadTimeout = settings.getInt("udpreadtimeout", settings.udpReadTimeout);
			AppConfig.showServerInput = settings.getInt("showserverinput", AppConfig.showServerInput);
			AppConfig.autoProvisioning = settings.getInt("autoprovisioning", AppConfig.autoProvisioning);
			// showServerInput 1 resolves to 0 when a fixed server address exists and to 2
			// otherwise.
			if (AppConfig.showServerInput == 1) {
				if (AppConfig.fixedServerAddress.length() > 0)
					AppConfig.showServerInput = 0;
				else
					AppConfig.showServerInput = 2;
			}
			AppConfig.autoTransportDetect = settings.getBoolean("autotransportdetect", AppConfig.autoTransportDetect);
			settings.canTransportSwitch = settings.getBoolean("canstransportswitch", settings.canTransportSwitch);
			settings.canTryUdpDirectEp = settings.getBoolean("cantryudpdirectep", settings.canTryUdpDirectEp);
			AppConfig.allowSimpleUdpEncrypt = settings.getBoolean("allowsimpleudpencrypt", AppConfig.allowSimpleUdpEncrypt);
			// ssidCodeMatched is set to 1 on a case-insensitive match and is never reset here.
			if ((AppConfig.ssidCode.length() > 0)
			    && (settings.getString("ssidcode", "").trim().equalsIgnoreCase(AppConfig.ssidCode)))
				AppConfig.ssidCodeMatched = 1;
			settings.autoTransportUdp = settings.getBoolean("autotransport_udp", settings.autoTransportUdp);
			settings.autoTransportTcpDirect = settings.getBoolean("autotransport_tcpdirect", settings.autoTransportTcpDirect);
			settings.autoTransportTcpDirect2 = settings.getBoolean("autotransport_tcpdirect2", settings.autoTransportTcpDirect2);
			settings.autoTransportTcpProxy = settings.getBoolean("autotransport_tcpproxy", settings.autoTransportTcpProxy);
			settings.autoTransportTcpProxySocks = settings.getBoolean("autotransport_tcpproxysocks", settings.autoTransportTcpProxySocks);
			settings.autoTransportTcpRemoteProxySocks = settings.getBoolean("autotransport_tcpremoteproxysocks", settings.autoTransportTcpRemoteProxySocks);
			settings.autoTransportRemoteProxyConnect = settings.getBoolean("autotransport_remoteproxyconnect", settings.autoTransportRemoteProxyConnect);
			settings.autoTransportTls = settings.getBoolean("autotransport_tls", settings.autoTransportTls);
			settings.autoTransportRemoteTunnel = settings.getBoolean("autotransport_remotetunnel", settings.autoTransportRemoteTunnel);
			settings.autoTransportProxyConnect = settings.getBoolean("autotransport_proxyconnect", settings.autoTransportProxyConnect);
			AppConfig.autoTransportHttp = settings.getBoolean("autotransport_http", AppConfig.autoTransportHttp);
			AppConfig.extraHeaders = settings.getInt("extraheaders", AppConfig.extraHeaders);
			AppConfig.directServerAddress = settings.getString("directserveraddress", AppConfig.directServerAddress).trim();
			AppConfig.directServerDomain = settings.getString("directserverdomain", AppConfig.directServerDomain).trim();
			AppConfig.backupServer = settings.getString("backupserver", AppConfig.backupServer).trim();
			AppConfig.backupServerDomain = settings.getString("backupserverdomain", AppConfig.backupServerDomain).trim();
			// serveraddressfirst is used only when directserveraddress is empty.
			if (AppConfig.directServerAddress.length() < 1)
				AppConfig.directServerAddress = settings.getString("serveraddressfirst", "").trim();
			settings.audioDeviceIn = settings.getString("audiodevicein", settings.audioDeviceIn).trim();
			settings.audioDeviceOut = settings.getString("audiodeviceout", settings.audioDeviceOut).trim();
			settings.audioDeviceRing = settings.getString("audiodevicering", settings.audioDeviceRing).trim();
			settings.profileStatusText = settings.getString("profilestatustext", settings.profileStatusText).trim();
			settings.changeCodecForConf = settings.getInt("changecodecforconf", settings.changeCodecForConf);
			settings.allowRuntimeCodecChange = settings.getInt("allowruntimecodecchange", settings.allowRuntimeCodecChange);
			// Server modes 3 to 5 with no direct server force natMode 2 and turn STUN off unless
			// it is 5 or more; the STUN keys read next can turn it back on.
			if (((settings.getServerMode() == 3)
			     || (settings.getServerMode() == 4)
			     || (settings.getServerMode() == 5))
			    && (AppConfig.directServerAddress.length() < 1)) {
				settings.natMode = 2;
				if (AppConfig.useStun < 5)
					AppConfig.useStun = 0;
			}
			settings.useRport = settings.getInt("userport", settings.useRport);
			settings.useRport = settings.getInt("use_rport", settings.useRport);
			AppConfig.useStun = settings.getInt("usestun", AppConfig.useStun);
			AppConfig.useStun = settings.getInt("use_stun", AppConfig.useStun);
			AppConfig.useStun = settings.getInt("use_fast_stun", AppConfig.useStun);
			AppConfig.useStun = settings.getInt("fast_stun", AppConfig.useStun);
			// STUN values above 5 are replaced by 2.
			if (AppConfig.useStun > 5) {
				AppConfig.useStun = 2;
			}
			// The STUN keys are read again from the account, starting from 1; when the last
			// present one there is below 1, rtpStun is cleared before rtpstun and use_rtpstun are
			// read. Example: account fast_stun 0 with no rtpstun key leaves rtpStun 0.
			int vvst1 = account.getInt("usestun", 1);
			int vvst2 = account.getInt("use_stun", vvst1);
			int vvst3 = account.getInt("use_fast_stun", vvst2);
			int vvst4 = account.getInt("fast_stun", vvst3);
			if (vvst4 < 1)
				AppConfig.rtpStun = 0;
			AppConfig.rtpStun = settings.getInt("rtpstun", AppConfig.rtpStun);
			AppConfig.rtpStun = settings.getInt("use_rtpstun", AppConfig.rtpStun);
			// rtpStun 1 becomes -1 when one configured address is on the LAN, or when the local
			// address used to reach another configured host is in that host's subnet.
			if (AppConfig.rtpStun == 1) {
				if (settings.isLanAddress(settings.textById(45562))) {
					if (settings.logLevel >= 5)
						settings.log(5, "EVENT, turn off rtp stun on lan a " + settings.textById(45562));
					AppConfig.rtpStun = -1;
				}
				else
				if (settings.isSameSubnet(settings.getLocalAddressFor(settings.resolveHost(settings.textById(45563))), settings.textById(45563))) {
					if (settings.logLevel >= 5)
						settings.log(5, "EVENT, turn off rtp stun on same subnet a "
						    + settings.getLocalAddressFor(settings.resolveHost(settings.textById(45563))) + " " + settings.textById(45563));
					AppConfig.rtpStun = -1;
				}
			}
			settings.dnsRecordTimeout = settings.getInt("dnsrecordtimeout", settings.dnsRecordTimeout);
			AppConfig.p2pSignaling = settings.getInt("p2psignaling", AppConfig.p2pSignaling);
			AppConfig.p2pRtp = settings.getInt("p2prtp", AppConfig.p2pRtp);
			// fast_ice and use_fast_ice override p2prtp in that order.
			AppConfig.p2pRtp = settings.getInt("fast_ice", AppConfig.p2pRtp);
			AppConfig.p2pRtp = settings.getInt("use_fast_ice", AppConfig.p2pRtp);
			AppConfig.p2pRtpEncrypt = settings.getInt("p2prtpencryt", AppConfig.p2pRtpEncrypt);
			if (AppConfig.p2pRtp < 1) {
				settings.log(5, "EVENT, not using p2prtp");
			}
			settings.aqTest = settings.getInt("aqtest", settings.aqTest);
			// aqtest above 0 forces both p2prtp and STUN off after their keys were read.
			if (settings.aqTest > 0) {
				AppConfig.p2pRtp = 0;
				AppConfig.useStun = 0;
			}
			settings.waitForStun = settings.getInt("waitforstun", settings.waitForStun);
			settings.waitForMediaEnch = settings.getInt("waitformediaench", settings.waitForMediaEnch);
			AppConfig.enableMediaEnch = settings.getInt("enablemediaench", AppConfig.enableMediaEnch);
			// enablemediaench 0 turns native audio off; usenativeaudio, read further down, can
			// turn it back on.
			if (AppConfig.enableMediaEnch == 0)
				settings.useNativeAudio = 0;
			settings.doubleSendRtp = settings.getInt("doublesendrtp", settings.doubleSendRtp);
			settings.disableNagle = settings.getInt("disablenagle", settings.disableNagle);
			settings.allowShortPackets = settings.getInt("allowshortpackets", settings.allowShortPackets);
			settings.allowEcho = settings.getInt("allowecho", settings.allowEcho);
			settings.checkSystemHttpProxy = settings.getInt("checksystemhttpproxy", settings.checkSystemHttpProxy);
			settings.pastMaxCallCount = settings.getInt("pastmaxcallcount", settings.pastMaxCallCount);
			settings.multipleRtp = settings.getInt("multiplertp", settings.multipleRtp);
			settings.userDirType = settings.getInt("userdirtype", settings.userDirType);
			// Each codec switch accepts several alias keys and the last one present wins, for
			// example use_gsm over usegsm over gsm.
			settings.useGsm = settings.getInt("gsm", settings.useGsm);
			settings.useGsm = settings.getInt("usegsm", settings.useGsm);
			settings.useGsm = settings.getInt("use_gsm", settings.useGsm);
			settings.useIlbc = settings.getInt("ilbc", settings.useIlbc);
			settings.useIlbc = settings.getInt("useilbc", settings.useIlbc);
			settings.useIlbc = settings.getInt("use_ilbc", settings.useIlbc);
			settings.useSpeex = settings.getInt("speex", settings.useSpeex);
			settings.useSpeex = settings.getInt("speexnb", settings.useSpeex);
			settings.useSpeex = settings.getInt("usespeex", settings.useSpeex);
			settings.useSpeex = settings.getInt("use_speex", settings.useSpeex);
			settings.useSpeex = settings.getInt("usespeexnb", settings.useSpeex);
			settings.useSpeex = settings.getInt("use_speexnb", settings.useSpeex);
			settings.useSpeexWb = settings.getInt("speexwb", settings.useSpeexWb);
			settings.useSpeexWb = settings.getInt("usespeexwb", settings.useSpeexWb);
			settings.useSpeexWb = settings.getInt("use_speexwb", settings.useSpeexWb);
			settings.useSpeexUwb = settings.getInt("speexuwb", settings.useSpeexUwb);
			settings.useSpeexUwb = settings.getInt("usespeexuwb", settings.useSpeexUwb);
			settings.useSpeexUwb = settings.getInt("use_speexuwb", settings.useSpeexUwb);
			settings.useOpusNb = settings.getInt("opusnb", settings.useOpusNb);
			settings.useOpusNb = settings.getInt("useopusnb", settings.useOpusNb);
			settings.useOpusNb = settings.getInt("use_opusnb", settings.useOpusNb);
			settings.useOpus = settings.getInt("opus", settings.useOpus);
			settings.useOpus = settings.getInt("useopus", settings.useOpus);
			settings.useOpus = settings.getInt("use_opus", settings.useOpus);
			// The opuswb aliases write the same useOpus field as the opus ones, so a wideband key
			// overrides the plain one.
			settings.useOpus = settings.getInt("opuswb", settings.useOpus);
			settings.useOpus = settings.getInt("useopuswb", settings.useOpus);
			settings.useOpus = settings.getInt("use_opuswb", settings.useOpus);
			settings.useOpusUwb = settings.getInt("opusuwb", settings.useOpusUwb);
			settings.useOpusUwb = settings.getInt("useopusuwb", settings.useOpusUwb);
			settings.useOpusUwb = settings.getInt("use_opusuwb", settings.useOpusUwb);
			settings.useOpusSwb = settings.getInt("opusswb", settings.useOpusSwb);
			settings.useOpusSwb = settings.getInt("useopusswb", settings.useOpusSwb);
			settings.useOpusSwb = settings.getInt("use_opusswb", settings.useOpusSwb);
			settings.useG7221 = settings.getInt("g7221", settings.useG7221);
			settings.useG7221 = settings.getInt("g.722.1", settings.useG7221);
			settings.useG7221 = settings.getInt("useg7221", settings.useG7221);
			settings.useG7221 = settings.getInt("use_g7221", settings.useG7221);
			settings.useG7221Uwb = settings.getInt("g7221uwb", settings.useG7221Uwb);
			settings.useG7221Uwb = settings.getInt("useg7221uwb", settings.useG7221Uwb);
			settings.useG7221Uwb = settings.getInt("use_g7221uwb", settings.useG7221Uwb);
			settings.opusFec = settings.getInt("opus_cfg_fec", settings.opusFec);
			settings.opusAnyRate = settings.getInt("opus_cfg_anyrate", settings.opusAnyRate);
			settings.opusAutoBiw = settings.getInt("opus_autobiw", settings.opusAutoBiw);
			settings.opusDtx = settings.getInt("opus_cfg_dtx", settings.opusDtx);
			settings.opusVbr = settings.getInt("opus_cfg_vbr", settings.opusVbr);
			settings.opusLoss = settings.getInt("opus_cfg_loss", settings.opusLoss);
			settings.opusComplexity = settings.getInt("opus_cfg_complexity", settings.opusComplexity);
			settings.opusSampleRate = settings.getInt("opus_cfg_samplerate", settings.opusSampleRate);
			settings.opusBitrate = settings.getInt("opus_cfg_bitrate", settings.opusBitrate);
			settings.opusBandwidth = settings.getInt("opus_cfg_bw", settings.opusBandwidth);
			settings.opusReopenCount = settings.getInt("opus_reopencount", settings.opusReopenCount);
			settings.opusReopenRate = settings.getInt("opus_reopenrate", settings.opusReopenRate);
			settings.wrongPubRegDetected = settings.getInt("wrongpubregdetected", settings.wrongPubRegDetected);
			settings.strictIp = settings.getBoolean("strictip", settings.strictIp);
			settings.needUnregister = settings.getBoolean("needunregister", settings.needUnregister);
			settings.showToasts = settings.getBoolean("showtoasts", settings.showToasts);
			settings.disableWbForPstn = settings.getInt("disablewbforpstn", settings.disableWbForPstn);
			settings.optimizeCodecOnConf = settings.getInt("optimizecodeconconf", settings.optimizeCodecOnConf);
			settings.detectLanPeers = settings.getInt("detectlanpeers", settings.detectLanPeers);
			settings.disableWbOnMac = settings.getInt("disablewbonmac", settings.disableWbOnMac);
			settings.releaseAfterWidebandCheck = settings.getBoolean("releaseafterwidebandcheck", settings.releaseAfterWidebandCheck);
			settings.reopenWithDifferentSampleRate = settings.getInt("reopenwithdifferentsamplerate", settings.reopenWithDifferentSampleRate);
			settings.callRetryOnReject = settings.getInt("callretryonreject", settings.callRetryOnReject);
			settings.canLoadG729 = settings.getInt("canloadg729", settings.canLoadG729);
			settings.canLoadGsm = settings.getInt("canloadgsm", settings.canLoadGsm);
			AppConfig.alwaysAllowLowCodec = settings.getInt("alwaysallowlowcodec", AppConfig.alwaysAllowLowCodec);
			// alwaysAllowLowCodec 1 becomes 0 as soon as any of the listed explicit codec keys is
			// present.
			if (AppConfig.alwaysAllowLowCodec == 1) {
				if ((settings.getString("useg729", "").length() > 0)
				    || (settings.getString("use_g729", "").length() > 0)
				    || (settings.getString("use_pcmu", "").length() > 0)
				    || (settings.getString("usepcmu", "").length() > 0)
				    || (settings.getString("use_pcma", "").length() > 0)
				    || (settings.getString("use_opus", "").length() > 0)
				    || (settings.getString("use_opuswb", "").length() > 0)
				    || (settings.getString("use_opusuwb", "").length() > 0)
				    || (settings.getString("use_speexwb", "").length() > 0)
				    || (settings.getString("usespeex", "").length() > 0)
				    || (settings.getString("use_speexuwb", "").length() > 0)
				    || (settings.getString("use_gsm", "").length() > 0)
				    || (settings.getString("use_ilbc", "").length() > 0)) {
					AppConfig.alwaysAllowLowCodec = 0;
				}
			}
			settings.useG729 = settings.getInt("g729", settings.useG729);
			settings.useG729 = settings.getInt("g.729", settings.useG729);
			settings.useG729 = settings.getInt("useg729", settings.useG729);
			settings.useG729 = settings.getInt("use_g729", settings.useG729);
			settings.playRing = settings.getInt("playring", settings.playRing);
			settings.tonePlayerMode = settings.getInt("toneplayermode", settings.tonePlayerMode);
			settings.playDisc = settings.getInt("playdisc", settings.playDisc);
			settings.idleSeconds = settings.getLong("idleseconds", settings.idleSeconds);
			settings.usePcmu = settings.getInt("pcmu", settings.usePcmu);
			settings.usePcmu = settings.getInt("usepcmu", settings.usePcmu);
			settings.usePcmu = settings.getInt("use_pcmu", settings.usePcmu);
			settings.usePcma = settings.getInt("pcma", settings.usePcma);
			settings.usePcma = settings.getInt("usepcma", settings.usePcma);
			settings.usePcma = settings.getInt("use_pcma", settings.usePcma);
			settings.useH264 = settings.getInt("h264", settings.useH264);
			settings.useH264 = settings.getInt("use_h264", settings.useH264);
			settings.useH265 = settings.getInt("h265", settings.useH265);
			settings.useH265 = settings.getInt("use_h265", settings.useH265);
			settings.useH261 = settings.getInt("use_h261", settings.useH261);
			settings.useH263 = settings.getInt("h263", settings.useH263);
			settings.useH263 = settings.getInt("use_h263", settings.useH263);
			settings.useMpeg4 = settings.getInt("use_mpeg4", settings.useMpeg4);
			settings.useMpeg2 = settings.getInt("use_mpeg2", settings.useMpeg2);
			settings.useMpeg1 = settings.getInt("use_mpeg1", settings.useMpeg1);
			settings.useVp8 = settings.getInt("v8", settings.useVp8);
			settings.useVp8 = settings.getInt("use_v8", settings.useVp8);
			settings.useVp8 = settings.getInt("use_vp8", settings.useVp8);
			settings.useVp9 = settings.getInt("v9", settings.useVp9);
			settings.useVp9 = settings.getInt("use_v9", settings.useVp9);
			settings.useVp9 = settings.getInt("use_vp9", settings.useVp9);
			settings.useTheora = settings.getInt("use_theora", settings.useTheora);
			// H.264 above 1 is limited to 1 on OS versions below Honeycomb.
			if (settings.useH264 > 1)
			if (AppConfig.getOsVersion() < Build.VERSION_CODES.HONEYCOMB)
				settings.useH264 = 1;
			settings.maxJitterPackets = settings.getInt("maxjitterpackets", settings.maxJitterPackets);
			settings.codecRetry = settings.getBoolean("codecretry", settings.codecRetry);
			// redialonfail falls back to 2, which leaves allowRecall unchanged; 0 caps it at 1 and
			// 1 raises it to at least 3, and allowrecall read next overrides both.
			int redialonfail = settings.getInt("redialonfail", 2);
			if (redialonfail == 0) {
				if (settings.allowRecall > 1)
					settings.allowRecall = 1;
			}
			else
			if (redialonfail == 1) {
				if (settings.allowRecall < 3)
					settings.allowRecall = 3;
			}
			settings.allowRecall = settings.getInt("allowrecall", settings.allowRecall);
			settings.jitterSize = settings.getInt("jittersize", settings.jitterSize);
			// A jitter size outside 0 to 6 becomes 3.
			if ((settings.jitterSize < 0) || (settings.jitterSize > 6))
				settings.jitterSize = 3;
			settings.allowSpeedup = settings.getInt("allowspeedup", settings.allowSpeedup);
			settings.allowFirstDrop = settings.getInt("allowfirstdrop", settings.allowFirstDrop);
			settings.rtpPort = settings.getInt("rtpport", settings.rtpPort);
			settings.incRtpPort = settings.getInt("incrtpport", settings.incRtpPort);
			settings.signalingPort = settings.getInt("signalingport", settings.signalingPort);
			settings.disableWriteToDesktop = settings.getInt("disablewritetodesktop", settings.disableWriteToDesktop);
			settings.natOpenPackets = settings.getInt("natopenpackets", settings.natOpenPackets);
			settings.natOpenPacketsAlways = settings.getInt("natopenpacketsalways", settings.natOpenPacketsAlways);
			settings.streamSoundIsRtp = settings.getInt("streamsoundisrtp", settings.streamSoundIsRtp);
			// Media streaming keys are read only with a streaming license; without one, a warning
			// is shown when any of three of them is set. sendmedia_atype overrides sendmedia_type
			// and sendmedia_line overrides sendmediaout_line.
			if (AppConfig.streamingLicense >= 1) {
				settings.sendMediaMode = settings.getInt("sendmedia_mode", settings.sendMediaMode);
				settings.sendMediaMtype = settings.getInt("sendmedia_mtype", settings.sendMediaMtype);
				settings.sendMediaDir = settings.getInt("sendmedia_dir", settings.sendMediaDir);
				settings.sendMediaType = settings.getInt("sendmedia_type", settings.sendMediaType);
				settings.sendMediaType = settings.getInt("sendmedia_atype", settings.sendMediaType);
				settings.sendMediaLine = settings.getInt("sendmediaout_line", settings.sendMediaLine);
				settings.sendMediaLine = settings.getInt("sendmedia_line", settings.sendMediaLine);
				settings.sendMediaMarks = settings.getInt("sendmedia_marks", settings.sendMediaMarks);
				settings.sendMediaInConf = settings.getInt("sendmediain_conf", settings.sendMediaInConf);
				settings.sendMediaInTo = settings.getInt("sendmediain_to", settings.sendMediaInTo);
				settings.sendMediaOutTo = settings.getInt("sendmediaout_to", settings.sendMediaOutTo);
				settings.sendMediaFrom = settings.getInt("sendmedia_from", settings.sendMediaFrom);
				settings.sendMediaToIp = settings.getString("sendmedia_to_ip", settings.sendMediaToIp);
				settings.sendMediaSeq = settings.getInt("sendmedia_seq", settings.sendMediaSeq);
			}
			else {
				if ((settings.getString("sendmediain_to", "").length() > 0)
				    || (settings.getString("sendmediaout_to", "").length() > 0)
				    || (settings.getString("sendmedia_mode", "").length() > 0))
					settings.displayStatus("WARNING,streaming " + settings.licenseHint);
			}
			settings.natOpenPacketType = settings.getInt("natopenpackettype", settings.natOpenPacketType);
			settings.rejectCallsFromUnknown = settings.getInt("rejectcallsfromunknown", settings.rejectCallsFromUnknown);
			settings.rejectCallTo = settings.getInt("rejectcallto", settings.rejectCallTo);
			settings.allowReinit = settings.getInt("allowreinit", settings.allowReinit);
			settings.setRinstance = settings.getInt("setrinstance", settings.setRinstance);
			settings.setInstanceId = settings.getInt("setinstanceid", settings.setInstanceId);
			settings.setRoutePath = settings.getInt("setroutepath", settings.setRoutePath);
			settings.ciscoTest = settings.getInt("ciscotest", settings.ciscoTest);
			// Extra register accounts and old FCM accounts are read only above license level 30.
			if (AppConfig.licenseLevel > 30) {
				settings.extraRegisterAccounts = settings.getString("extraregisteraccounts", settings.extraRegisterAccounts);
				settings.oldFcmAccounts = settings.getString("oldfcmaccounts", settings.oldFcmAccounts);
			}
			settings.acceptSrvExpire = settings.getInt("acceptsrvexpire", settings.acceptSrvExpire);
			settings.registerInterval = settings.getLong("registerinterval", settings.registerInterval);
			settings.actualRegisterExpiresVal = settings.getLong("actualregisterexpires_val", settings.actualRegisterExpiresVal);
			// The expires divisor is parsed as a float with 2 as fallback, and only when the key
			// has a value.
			if (settings.getString("actualregisterexpires_div", "").length() > 0)
				settings.actualRegisterExpiresDiv = AppConfig.parseFloat(settings.getString("actualregisterexpires_div", ""), 2f);
			settings.allowList = settings.getString("allowlist", settings.allowList);
			settings.blfUserList = settings.getString("blfuserlist", settings.blfUserList);
			settings.presenceUserList = settings.getString("presenceuserlist", settings.presenceUserList);
			settings.exContactList = settings.getString("excontactlist", settings.exContactList);
			settings.authType = settings.getInt("authtype", settings.authType);
			settings.newDialogForRefer = settings.getInt("newdialogforrefer", settings.newDialogForRefer);
			settings.useServerDomainForRefer = settings.getInt("useserverdomainforrefer", settings.useServerDomainForRefer);
			settings.allowRecordRouteComma = settings.getInt("allowrecordroutecomma", settings.allowRecordRouteComma);
			settings.rrOrder = settings.getInt("rrorder", settings.rrOrder);
			settings.maxLines = settings.getInt("maxlines", settings.maxLines);
			settings.maxLinesEx = settings.getInt("maxlinesex", settings.maxLinesEx);
			// maxlineex overrides maxlinesex.
			settings.maxLinesEx = settings.getInt("maxlineex", settings.maxLinesEx);
			settings.maxSigStreams = settings.getInt("maxsigstreams", settings.maxSigStreams);
			settings.discMode = settings.getInt("discmode", settings.discMode);
			settings.checkLastSdpConnect = settings.getInt("checklastsdpconnect", settings.checkLastSdpConnect);
			settings.transferType = settings.getInt("transfertype", settings.transferType);
			settings.allowReplace = settings.getInt("allowreplace", settings.allowReplace);
			settings.replaceType = settings.getInt("replacetype", settings.replaceType);
			settings.enableDirectCalls = settings.getInt("enabledirectcalls", settings.enableDirectCalls);
			settings.setServerFromTarget = settings.getInt("setserverfromtarget", settings.setServerFromTarget);
			settings.targetCanBeRawAddress = settings.getInt("targetcanberawaddress", settings.targetCanBeRawAddress);
			settings.enableTransferToOtherDomains = settings.getInt("enabletranfertootherdomains", settings.enableTransferToOtherDomains);
			settings.sendRegisterNotifications = settings.getInt("sendregisternotifications", settings.sendRegisterNotifications);
			settings.sendBlockNotifications = settings.getInt("sendblocknotifications", settings.sendBlockNotifications);
			settings.fineTuneHistory = settings.getString("finetunehistory", settings.fineTuneHistory);
			AppConfig.askForWhitelist = settings.getInt("askforwhitelist", AppConfig.askForWhitelist);
			AppConfig.scheduledWakeupStarted = settings.getInt("scheduledwakeupstarted", AppConfig.scheduledWakeupStarted);
			AppConfig.serviceClassName = settings.getString("serviceclassname", AppConfig.serviceClassName);
			AppConfig.operationMode = settings.getInt("operation_mode", AppConfig.operationMode);
			AppConfig.runService = settings.getInt("runservice", AppConfig.runService);
			AppConfig.scheduledWakeup = settings.getInt("scheduledwakeup", AppConfig.scheduledWakeup);
			if (settings.getString("dtmfpayload", "").length() > 0) {
				settings.dtmfPayload = settings.getInt("dtmfpayload", settings.dtmfPayload);
				settings.setPayloadType(settings.dtmfPayload, -1030);
			}
			settings.checkViaAddress = settings.getInt("checkviaaddress", settings.checkViaAddress);
			settings.audioBufferLength = settings.getInt("audiobufferlength", settings.audioBufferLength);
			settings.enableAudioStreams = settings.getInt("enableaudiostreams", settings.enableAudioStreams);
			settings.debugStreaming = settings.getInt("debugstreaming", settings.debugStreaming);
			settings.hideUsernamePwdInput = settings.getBoolean("hideusernamepwdinput", settings.hideUsernamePwdInput);
			settings.transferDelay = settings.getInt("transferdelay", settings.transferDelay);
			settings.transferWithReplace = settings.getInt("transferwithreplace", settings.transferWithReplace);
			settings.transferWithReplace = settings.getInt("transfwithreplace", settings.transferWithReplace);
			settings.inverseTransfer = settings.getInt("inversetransfer", settings.inverseTransfer);
			settings.disconIncomingRefer = settings.getInt("disconincomingrefer", settings.disconIncomingRefer);
			settings.subscribeForTransfer = settings.getInt("subscribefortransfer", settings.subscribeForTransfer);
			AppConfig.webrtcServerAddress = settings.getString("webrtcserveraddress", AppConfig.webrtcServerAddress);
			settings.videoPortFfmpegSendTo = settings.getInt("video_port_ffmpegsendto", settings.videoPortFfmpegSendTo);
			settings.videoPortFfplayListen = settings.getInt("video_port_ffplaylisten", settings.videoPortFfplayListen);
			settings.holdOnTransfer = settings.getInt("holdontransfer", settings.holdOnTransfer);
			settings.unholdOnTransfer = settings.getInt("unholdontransfer", settings.unholdOnTransfer);
			settings.waitForTransferNotify = settings.getInt("waitfortransfernotify", settings.waitForTransferNotify);
			settings.musicOnHold = settings.getInt("musiconhold", settings.musicOnHold);
			settings.musicOnHoldFile = settings.getString("musiconholdfile", settings.musicOnHoldFile);
			settings.holdType = settings.getInt("holdtypeonhold", settings.holdType);
			settings.holdType = settings.getInt("holdtype", settings.holdType);
			settings.muteOnHold = settings.getInt("muteonhold", settings.muteOnHold);
			settings.holdExplicit = settings.getInt("holdexplicite", settings.holdExplicit);
			settings.defMute = settings.getInt("defmute", settings.defMute);
			settings.defSetMuted = settings.getInt("defsetmuted", settings.defSetMuted);
			settings.defSetHolded = settings.getInt("defsetholded", settings.defSetHolded);
			settings.defSetHoldedVideo = settings.getInt("defsetholdedvideo", settings.defSetHoldedVideo);
			settings.keepVideoSdpOnHold = settings.getInt("keepvideosdponhold", settings.keepVideoSdpOnHold);
			AppConfig.allowCallRedirect = settings.getInt("allowcallredirect", AppConfig.allowCallRedirect);
			settings.diversion = settings.getInt("diversion", settings.diversion);
			settings.callForwardCode = settings.getInt("callforwardcode", settings.callForwardCode);
			settings.autoForwardReason = settings.getString("autoforwardreason", settings.autoForwardReason);
			AppConfig.upnpNat = settings.getInt("upnpnat", AppConfig.upnpNat);
			AppConfig.checkVolumeLevel = settings.getInt("checkvolumelevel", AppConfig.checkVolumeLevel);
			AppConfig.useCommDevice = settings.getInt("usecommdevice", AppConfig.useCommDevice);
			// usecommdevice 0 sets focusAudio 1 and 1 sets 2; focusaudio, read later, can override
			// either.
			if (AppConfig.useCommDevice == 0)
				settings.focusAudio = 1;
			else if (AppConfig.useCommDevice == 1)
				settings.focusAudio = 2;
			// A negative disableSameCall defaults to 1 before its key is read.
			if (AppConfig.disableSameCall < 0) {
				AppConfig.disableSameCall = 1;
			}
			AppConfig.disableSameCall = settings.getInt("disablesamecall", AppConfig.disableSameCall);
			settings.forceReregister = settings.getInt("forcereregister", settings.forceReregister);
			settings.searchForLocalAddress = settings.getInt("searchforlocaladdress", settings.searchForLocalAddress);
			settings.acceptHoldChange = settings.getInt("acceptholdchange", settings.acceptHoldChange);
			settings.addContactToRoute = settings.getInt("addcontacttoroute", settings.addContactToRoute);
			settings.httpContentLength = settings.getInt("httpcontentlength", settings.httpContentLength);
			settings.playbackStreamFormat = settings.getInt("playbacksteamformat", settings.playbackStreamFormat);
			settings.realtimePlayback = settings.getInt("realtimeplayback", settings.realtimePlayback);
			settings.voiceRecording = settings.getInt("voicerecording", settings.voiceRecording);
			// Voice recording needs license level 30 and a recording license, otherwise it is
			// forced to 0 with a warning; AppInfo then gets the result as a boolean.
			if (settings.voiceRecording > 0) {
				if ((AppConfig.licenseLevel < 30) || (AppConfig.recordingLicense < 1)) {
					settings.voiceRecording = 0;
					settings.displayStatus("WARNING,voice record " + settings.licenseHint);
				}
			}
			// the screens read whether calls are recorded from AppInfo
			opus.AppInfo.voiceRecording = settings.voiceRecording > 0;
			// An explicit voicerecording value is saved as lastepvoicerecording when it changed.
			// Without it, the saved value is read back and, if below 1, replaced by the current
			// value when they differ; a saved positive value does not change voiceRecording here.
			if (settings.getString("voicerecording", "").length() > 0) {
				if (settings.lastEpVoiceRecording != settings.voiceRecording) {
					settings.lastEpVoiceRecording = settings.voiceRecording;
					settings.saveInt("lastepvoicerecording", settings.lastEpVoiceRecording);
				}
			}
			else {
				settings.lastEpVoiceRecording = settings.getInt("lastepvoicerecording", settings.lastEpVoiceRecording);
				if (settings.lastEpVoiceRecording < 1)
				if (settings.lastEpVoiceRecording != settings.voiceRecording) {
					settings.lastEpVoiceRecording = settings.voiceRecording;
					settings.saveInt("lastepvoicerecording", settings.lastEpVoiceRecording);
				}
			}
			settings.keepRecFiles = settings.getInt("keeprecfiles", settings.keepRecFiles);
			// androidvoicerecording, when present, sets voiceRecording to 1 or 0 from its boolean
			// value.
			if (settings.getString("androidvoicerecording", "").length() > 0)
				if (settings.getBoolean("androidvoicerecording", false))
					settings.voiceRecording = 1;
				else
					settings.voiceRecording = 0;
			String sperm = settings.getString("voicerecupload", "").trim();
			if (sperm.length() > 0)
				settings.setVoiceRecUpload(sperm);
			settings.voiceRecFormat = settings.getInt("voicerecformat", settings.voiceRecFormat);
			settings.syncVoiceRec = settings.getInt("syncvoicerec", settings.syncVoiceRec);
			settings.maxVoiceRecDiff = settings.getInt("maxvoicerecdiff", settings.maxVoiceRecDiff);
			// Synchronized voice recording is turned off unless enableaudiostreams is 3 or more.
			if (settings.enableAudioStreams < 3)
				settings.syncVoiceRec = 0;
			settings.voiceRecordingBuff = settings.getInt("voicerecordingbuff", settings.voiceRecordingBuff);
			settings.voiceRecFilename = settings.getInt("voicerecfilename", settings.voiceRecFilename);
			settings.voiceRecordingUploadSec = settings.getInt("voicerecordinguploadsec", settings.voiceRecordingUploadSec);
			settings.uploadRetry = settings.getInt("ftpretry", settings.uploadRetry);
			settings.uploadRetry = settings.getInt("uploadretry", settings.uploadRetry);
			settings.httpUploadMode = settings.getInt("httpuploadmode", settings.httpUploadMode);
			settings.voiceRecFilenamePrefix = settings.getString("voicerecfilenameprefix", settings.voiceRecFilenamePrefix);
			settings.voiceRecFtpAddr = settings.getString("voicerecftp_addr", settings.voiceRecFtpAddr).trim();
			settings.voiceRecHttpAddr = settings.getString("voicerechttp_addr", settings.voiceRecHttpAddr).trim();
			settings.httpRecStreaming = settings.getInt("httprecstreaming", settings.httpRecStreaming);
			settings.waitForUnregister = settings.getLong("waitforunregister", settings.waitForUnregister);
			settings.unregExtraAccounts = settings.getInt("unregextraccounts", settings.unregExtraAccounts);
			settings.clearCredentialsOnUnreg = settings.getInt("clearcredentialsonunreg", settings.clearCredentialsOnUnreg);
			settings.disconUnregister = settings.getInt("disconunregister", settings.disconUnregister);
			settings.callerIdDisplay = settings.getInt("calleriddisplay", settings.callerIdDisplay);
			AppConfig.autoUnregister = settings.getLong("autounregister", AppConfig.autoUnregister);
			settings.rejectAction = settings.getInt("rejectaction", settings.rejectAction);
			settings.useHttpProxy = settings.getInt("usehttpproxy", settings.useHttpProxy);
			settings.useHttpProxy = settings.getInt("use_httpproxy", settings.useHttpProxy);
			settings.httpMode = settings.getInt("httpmode", settings.httpMode);
			settings.favorizeContactAddr = settings.getInt("favorizecontactaddr", settings.favorizeContactAddr);
			settings.fixTheContactPort = settings.getInt("fixthecontactport", settings.fixTheContactPort);
			settings.checkTargetBranch = settings.getInt("checktargetbranch", settings.checkTargetBranch);
			settings.contactAddress = settings.getInt("contactaddress", settings.contactAddress);
			settings.contactAddressTransport = settings.getInt("contactaddresstransport", settings.contactAddressTransport);
			settings.contactAddressFailback = settings.getInt("contactaddressfailback", settings.contactAddressFailback);
			settings.unbindBeforeReregister = settings.getInt("unbindbeforereregister", settings.unbindBeforeReregister);
			settings.syncIncomingSignaling = settings.getInt("syncincomingsignaling", settings.syncIncomingSignaling);
			settings.audioQueueMaxSize = settings.getInt("audioqueuemaxsize", settings.audioQueueMaxSize);
			settings.audioRecThread = settings.getInt("audiorecthread", settings.audioRecThread);
			settings.audioPlayThread = settings.getInt("audioplaythread", settings.audioPlayThread);
			settings.audioPlayThread2 = settings.getInt("audioplaythread2", settings.audioPlayThread2);
			settings.asyncAudioOpen = settings.getInt("asyncaudioopen", settings.asyncAudioOpen);
			settings.disconTransfer = settings.getInt("discontransfer", settings.disconTransfer);
			settings.allowVendorServices = settings.getInt("allowmizuservices", settings.allowVendorServices);
			settings.networkChecks = settings.getInt("networkchecks", settings.networkChecks);
			settings.networkChecksDomain = settings.getString("networkchecksdomain", settings.networkChecksDomain);
			AppConfig.ppPhone = settings.getInt("ppphone", AppConfig.ppPhone);
			// ppphone above 0 sets profile 3 and flags 2 and defaults portKnock and handleFeKey to
			// 1 when negative, before their own keys are read.
			if (AppConfig.ppPhone > 0) {
				AppConfig.ppPhoneProfile = 3;
				AppConfig.ppPhoneFlags = 2;
				if (AppConfig.portKnock < 0)
					AppConfig.portKnock = 1;
				if (AppConfig.handleFeKey < 0)
					AppConfig.handleFeKey = 1;
			}
			AppConfig.portKnock = settings.getInt("portknock", AppConfig.portKnock);
			AppConfig.handleFeKey = settings.getInt("handlefekey", AppConfig.handleFeKey);
			account.log(5, "EVENT, ppphone is "
			    + AppConfig.intToString(AppConfig.ppPhone)
			    + "/" + AppConfig.intToString(AppConfig.portKnock)
			    + "/" + AppConfig.intToString(AppConfig.handleFeKey));
			settings.checkSubscriptionState = settings.getInt("checksubscriptionstate", settings.checkSubscriptionState);
			settings.ackForAuthRequest = settings.getInt("ackforauthrequest", settings.ackForAuthRequest);
			settings.timer = settings.getLong("timer", settings.timer);
			settings.timer2 = settings.getLong("timer2", settings.timer2);
			settings.timer3 = settings.getLong("timer3", settings.timer3);
			// timer and timer3 below 1 become 10, and timer2 outside 1 to 1000 becomes 10. A
			// timer2 other than 10 sets idleTimeout to 12000 ms times timer2, so 5 gives 60000;
			// idletimeut read further down overrides it.
			if (settings.timer < 1)
				settings.timer = 10;
			if (settings.timer3 < 1)
				settings.timer3 = 10;
			if ((settings.timer2 < 1) || (settings.timer2 > 1000))
				settings.timer2 = 10;
			if (settings.timer2 != 10)
				settings.idleTimeout = 12000l * settings.timer2;
			settings.mainLogicWaitMultiplier = settings.getInt("mainlogicwaitmultiplier", settings.mainLogicWaitMultiplier);
			settings.audioRecorder = settings.getInt("audiorecorder", settings.audioRecorder);
			settings.useRoutingApi = settings.getInt("useroutingapi", settings.useRoutingApi);
			settings.audioPlayer = settings.getInt("audioplayer", settings.audioPlayer);
			settings.speakerphonePlayer = settings.getInt("speakerphoneplayer", settings.speakerphonePlayer);
			settings.speakerphoneOutput = settings.getInt("speakerphoneoutput", settings.speakerphoneOutput);
			AppConfig.audioManagerMode = settings.getInt("audiomanagermode", AppConfig.audioManagerMode);
			AppConfig.audioPlayerUsage = settings.getInt("audioplayerusage", AppConfig.audioPlayerUsage);
			settings.incomingCallAlert = settings.getInt("incomingcallalert", settings.incomingCallAlert);
			settings.forceWifi = settings.getInt("forcewifi", settings.forceWifi);
			settings.honorDataSaver = settings.getInt("honordatasaver", settings.honorDataSaver);
			settings.honorDnd = settings.getInt("honordnd", settings.honorDnd);
			settings.dndExceptions = settings.getString("dndexceptions", settings.dndExceptions);
			settings.honorAirplane = settings.getInt("honorairplan", settings.honorAirplane);
			settings.aSpeakerMode = settings.getInt("aspeakermode", settings.aSpeakerMode);
			settings.autoUseBluetooth = settings.getInt("autousebluetooth", settings.autoUseBluetooth);
			settings.acceptHeader = settings.getString("acceptheader", settings.acceptHeader);
			settings.allowEventsHeader = settings.getString("alloweventsheader", settings.allowEventsHeader);
			// charset_sip overrides charset for the SIP charset.
			String ses2 = settings.getString("charset", AppConfig.charsetSip);
			ses2 = settings.getString("charset_sip", ses2);
			AppConfig.charsetSip = ses2;
			AppConfig.charsetBytes = settings.getString("charset_bytes", AppConfig.charsetBytes);
			AppConfig.charsetMedia = settings.getString("charset_media", AppConfig.charsetMedia);
			// an unsupported charset falls back to UTF-8, then to ISO-8859-1, then to none
			if (AppConfig.charsetSip.length() > 0) {
				try {
					// An unsupported UTF-8 falls back to ISO-8859-1 and any other unsupported name
					// to UTF-8; if that fallback is unsupported too, the charset becomes empty.
					boolean sscsup = Charset.isSupported(AppConfig.charsetSip);
					if (sscsup == false) {
						if (AppConfig.charsetSip.equalsIgnoreCase("UTF-8")) {
							AppConfig.charsetSip = "ISO-8859-1";
						}
						else {
							AppConfig.charsetSip = "UTF-8";
						}
						sscsup = Charset.isSupported(AppConfig.charsetSip);
						if (sscsup == false)
							AppConfig.charsetSip = "";
					}
				}
				catch (Throwable exFromSet25) {
					settings.logTrace(5, "phone.charset_sip not supported", exFromSet25);
				}
			}
			// The byte charset follows the same fallback as the SIP charset.
			try {
				if ((AppConfig.charsetBytes.length() > 0)
				    && (Charset.isSupported(AppConfig.charsetBytes) == false)) {
					if (AppConfig.charsetBytes.equalsIgnoreCase("UTF-8")) {
						AppConfig.charsetBytes = "ISO-8859-1";
					}
					else {
						AppConfig.charsetBytes = "UTF-8";
					}
					if (Charset.isSupported(AppConfig.charsetBytes) == false)
						AppConfig.charsetBytes = "";
				}
			}
			catch (Throwable exFromSet26) {
				settings.logTrace(5, "phone.charset_bytes not supported", exFromSet26);
			}

			settings.focusAudio = settings.getInt("focusaudio", settings.focusAudio);
			settings.speakerMode = settings.getInt("speakermode", settings.speakerMode);
			settings.enableRtcp = settings.getBoolean("enablertcp", settings.enableRtcp);
			settings.enableRtcp = settings.getBoolean("rtcp", settings.enableRtcp);
			settings.enablePrack = settings.getBoolean("enableprack", settings.enablePrack);
			settings.enablePrack = settings.getBoolean("prack", settings.enablePrack);
			settings.sendSessionId = settings.getInt("sessionid", settings.sendSessionId);
			settings.sendSessionId = settings.getInt("sendsessionid", settings.sendSessionId);
			settings.sendRegistrationEvent = settings.getBoolean("sendregistrationevent", settings.sendRegistrationEvent);
			AppConfig.alternateLocalPorts = settings.getString("alternatelocalports", AppConfig.alternateLocalPorts);
			settings.hasConnect = settings.getBoolean("hasconnect", settings.hasConnect);
			AppConfig.hasGui = settings.getBoolean("hasgui", AppConfig.hasGui);
			settings.localAddrFromSock = settings.getInt("localaddrfromsock", settings.localAddrFromSock);
			settings.udpConnect = settings.getInt("udpconnect", settings.udpConnect);
			settings.optionsAnswer = settings.getInt("optionsanswer", settings.optionsAnswer);
			settings.voicemail = settings.getInt("voicemail", settings.voicemail);
			settings.voicemailFailed = settings.getInt("voicemailfailed", settings.voicemailFailed);
			// adbtlc 741 enables and 914 disables debug access on the account; any other value
			// does nothing.
			int adbtlc = settings.getInt("adbtlc", 0);
			if (adbtlc == 741)
				account.enableDebugAccess();
			else if (adbtlc == 914)
				account.disableDebugAccess();
			// Voicemail is forced off below license level 30.
			if (AppConfig.licenseLevel < 30)
				settings.voicemail = 0;
			AppConfig.voicemailNumber = settings.getString("voicemailnum", AppConfig.voicemailNumber);
			settings.mustConnect = settings.getBoolean("mustconnect", settings.mustConnect);
			settings.preferUserSettings = settings.getBoolean("preferusersettings", settings.preferUserSettings);
			settings.hasHold = settings.getBoolean("hashold", settings.hasHold);
			settings.hasMute = settings.getBoolean("hasmute", settings.hasMute);
			settings.checkSrvRecords = settings.getInt("checksrvrecords", settings.checkSrvRecords);
			settings.checkMultiARecords = settings.getInt("checkmultiarecords", settings.checkMultiARecords);
			settings.dnsCanFailover = settings.getInt("dnscanfailower", settings.dnsCanFailover);
			settings.dnsCanFailover = settings.getInt("srvcanfailower", settings.dnsCanFailover);
			settings.srvAllWeight = settings.getInt("srvallweight", settings.srvAllWeight);
			settings.hasRedial = settings.getBoolean("hasredial", settings.hasRedial);
			settings.refreshMixers = settings.getInt("refreshmixers", settings.refreshMixers);
			settings.mediaOpenRst = settings.getInt("mediaopenrst", settings.mediaOpenRst);
			settings.mediaOpenTimeout = settings.getLong("mediaopentimeout", settings.mediaOpenTimeout);
			settings.useAudioDevicePlayback = settings.getBoolean("useaudiodeviceplayback", settings.useAudioDevicePlayback);
			settings.checkMicrophone = settings.getInt("checkmicrophone", settings.checkMicrophone);
			// checkmicrophone 2 turns record-device use on and -1 turns it off; other values leave
			// it.
			if (settings.checkMicrophone == 2)
				settings.useAudioDeviceRecord = true;
			else if (settings.checkMicrophone == -1)
				settings.useAudioDeviceRecord = false;
			// useaudiodevicerecord may be a boolean or a number. As a boolean it sets the flag and
			// adjusts checkMicrophone: true lifts -1 to 0, false lowers 2 to 1. As -1 to 2 it sets
			// both: -1 gives off and 0, 0 on and 0, 1 on and 1, 2 on and 2.
			if (settings.getString("useaudiodevicerecord", "").length() > 0) {
				settings.useAudioDeviceRecord = settings.getBoolean("useaudiodevicerecord", settings.useAudioDeviceRecord);
				String saudiorec = settings.getString("useaudiodevicerecord", "");
				if ((saudiorec.equalsIgnoreCase("false")) || (saudiorec.equalsIgnoreCase("true"))) {
					if ((settings.useAudioDeviceRecord == true) && (settings.checkMicrophone == -1))
						settings.checkMicrophone = 0;
					else if ((settings.useAudioDeviceRecord == false) && (settings.checkMicrophone == 2))
						settings.checkMicrophone = 1;
				}
				else if ((saudiorec.equals("-1")) || (saudiorec.equals("0")) || (saudiorec.equals("1"))
				    || (saudiorec.equals("2"))) {
					int imic1 = AppConfig.parseInt(saudiorec, -2);
					if (imic1 == -1) {
						settings.useAudioDeviceRecord = false;
						settings.checkMicrophone = 0;
					}
					else if (imic1 == 0) {
						settings.useAudioDeviceRecord = true;
						settings.checkMicrophone = 0;
					}
					else if (imic1 == 1) {
						settings.useAudioDeviceRecord = true;
						settings.checkMicrophone = 1;
					}
					else if (imic1 == 2) {
						settings.useAudioDeviceRecord = true;
						settings.checkMicrophone = 2;
					}
				}
			}
			settings.hasConference = settings.getBoolean("hasconference", settings.hasConference);
			settings.conferenceAddAllLines = settings.getInt("conference_addalllines", settings.conferenceAddAllLines);
			settings.conferenceTrackLines = settings.getInt("conference_tracklines", settings.conferenceTrackLines);
			settings.hasAudio = settings.getBoolean("hasaudio", settings.hasAudio);
			AppConfig.logToConsole = settings.getInt("logtoconsole", AppConfig.logToConsole);
			AppConfig.logcat = settings.getBoolean("logcat", AppConfig.logcat);
			AppConfig.systemOut = settings.getBoolean("systemout", AppConfig.systemOut);
			AppConfig.logQueueSize = settings.getInt("logquesize", AppConfig.logQueueSize);
			settings.changeAudioDevImmediate = settings.getBoolean("changeaudiodevimmediate", settings.changeAudioDevImmediate);
			settings.autoAcceptPresenceRequests = settings.getInt("autoacceptpresencrequests", settings.autoAcceptPresenceRequests);
			settings.forceGc = settings.getInt("forcegc", settings.forceGc);
			settings.invRecordRoute = settings.getBoolean("invrecordroute", settings.invRecordRoute);
			settings.changeSpToRing = settings.getInt("changesptoring", settings.changeSpToRing);
			// A pending nextcallid is used once: the stored key is cleared as soon as a value is
			// read.
			settings.nextCallId = settings.getString("nextcallid", settings.nextCallId);
			if (settings.nextCallId.length() > 0)
				settings.saveString("nextcallid", "");
			settings.ringCode = settings.getInt("ringcode", settings.ringCode);
			AppConfig.sendSessionProgress = settings.getInt("sendsessionprogress", AppConfig.sendSessionProgress);
			settings.discCode = settings.getInt("disccode", settings.discCode);
			settings.disableLocalhostQuery = settings.getInt("disablelocalhostquery", settings.disableLocalhostQuery);
			settings.userRejectDiscCode = settings.getInt("userrejectdisccode", settings.userRejectDiscCode);
			settings.autoRejectDiscCode = settings.getInt("autorejectdisccode", settings.autoRejectDiscCode);
			settings.blockRejectCode = settings.getInt("blockrejectcode", settings.blockRejectCode);
			settings.keepAliveInterval = settings.getLong("keepaliveival", settings.keepAliveInterval);
			// sipkeepalive false sets the keep-alive interval to 0, overriding keepaliveival.
			if (settings.getBoolean("sipkeepalive", true) == false)
				settings.keepAliveInterval = 0;
			settings.rtpKeepAliveInterval = settings.getLong("rtpkeepaliveival", settings.rtpKeepAliveInterval);
			settings.rtpKeepAliveMultiplier = settings.getLong("rtpkeepalivemultiplier", settings.rtpKeepAliveMultiplier);
			settings.keepAliveType = settings.getInt("keepalivetype", settings.keepAliveType);
			settings.reconnectOnNoKeepAlive = settings.getInt("reconnectonnokeepalive", settings.reconnectOnNoKeepAlive);
			settings.presenceExpire = settings.getLong("presenceexpiresec", settings.presenceExpire);
			settings.presenceExpire = settings.getLong("presenceexpire", settings.presenceExpire);
			settings.ringTimeout = settings.getLong("ringtimeot", settings.ringTimeout);
			settings.ringTimeout = settings.getLong("ringtimeout", settings.ringTimeout);
			settings.callTimeout = settings.getLong("calltimeout", settings.callTimeout);
			// With no call timeout the maximum call duration is 64800000 ms, that is 18 hours.
			if (settings.callTimeout < 1)
				settings.maxCallDuration = 64800000L;
			else
				settings.maxCallDuration = settings.callTimeout;
			settings.idleTimeout = settings.getLong("idletimeut", settings.idleTimeout);
			// Four alias keys set incomingCallPopup and the last one present wins.
			settings.incomingCallPopup = settings.getInt("hasincomigcall", settings.incomingCallPopup);
			settings.incomingCallPopup = settings.getInt("hasincomingcall", settings.incomingCallPopup);
			settings.incomingCallPopup = settings.getInt("hasincomingcallpopup", settings.incomingCallPopup);
			settings.incomingCallPopup = settings.getInt("incomingcallpopup", settings.incomingCallPopup);
			settings.hasLogo = settings.getBoolean("haslogo", settings.hasLogo);
			settings.stereoMode = settings.getBoolean("stereomode", settings.stereoMode);
			settings.startRecordingFirst = settings.getBoolean("startrecordingfirst", settings.startRecordingFirst);
			settings.enableAecOnMac = settings.getBoolean("enableaeconmac", settings.enableAecOnMac);
			settings.opusOnMac32bit = settings.getBoolean("opusonmac32bit", settings.opusOnMac32bit);
			settings.sendRtpOnMuted = settings.getBoolean("sendrtponmuted", settings.sendRtpOnMuted);
			settings.checkHeadset = settings.getBoolean("checkheadset", settings.checkHeadset);
			AppConfig.fcmSent = settings.getInt("fcmsent", AppConfig.fcmSent);
			settings.sendRtpOnFailed = settings.getInt("sendrtponfailed", settings.sendRtpOnFailed);
			settings.sendRtpOnDisabled = settings.getInt("sendrtpondisabled", settings.sendRtpOnDisabled);
			settings.getString("messagedlg", "");
			settings.sendMac = settings.getBoolean("sendmac", settings.sendMac);
			settings.sendSipLine = settings.getString("sendsipline", settings.sendSipLine);
			settings.ringtone = settings.getString("ringtone", settings.ringtone);
			settings.ringtoneOut = settings.getString("ringtoneout", settings.ringtoneOut);
			settings.playDtmfSound = settings.getInt("playdtmfsound", settings.playDtmfSound);
			settings.beepOnConnect = settings.getInt("beeponconnect", settings.beepOnConnect);
			settings.beepOnIncoming = settings.getInt("beeponincoming", settings.beepOnIncoming);
			settings.ringInCall = settings.getInt("ringincall", settings.ringInCall);
			settings.geolocation = settings.getInt("geolocation", settings.geolocation);
			settings.altExternPublicIp = settings.getInt("altexternpublicip", settings.altExternPublicIp);
			settings.extCheckLocalIp = settings.getInt("extchecklocalip", settings.extCheckLocalIp);
			settings.beepType = settings.getInt("beeptype", settings.beepType);
			settings.systemBeepType = settings.getInt("systembeeptype", settings.systemBeepType);
			settings.beepFrequency = settings.getInt("beepfrequency", settings.beepFrequency);
			settings.vadStatInterval = settings.getLong("vadstat_ival", settings.vadStatInterval);
			settings.enableNoMicVoiceWarning = settings.getInt("enablenomicvoicewarning", settings.enableNoMicVoiceWarning);
			settings.vadStat = settings.getInt("vadstat", settings.vadStat);
			// vadstat 1 becomes 2 when the delay estimate exceeds 1500; vadstat above 1 then sets
			// vad to 4 unless vad is 1 or already 4 or more. alwaysvad and vad, read afterwards,
			// override.
			if ((settings.vadStat == 1) && (settings.getDelayEstimate() > 1500)) {
				settings.vadStat = 2;
			}
			if (settings.vadStat > 1) {
				if (settings.vad < 4)
				if (settings.vad != 1)
					settings.vad = 4;
			}
			settings.vad = settings.getInt("alwaysvad", settings.vad);
			settings.vad = settings.getInt("vad", settings.vad);
			settings.forceVad = settings.getInt("forcevad", settings.forceVad);
			settings.vadByLine = settings.getInt("vadbyline", settings.vadByLine);
			settings.proximitySensor = settings.getInt("proximitysensor", settings.proximitySensor);
			settings.plc = settings.readIntParam("plc", settings.plc);
			settings.aec = settings.getInt("aec", settings.aec);
			// aec2 falls back to 1. Below 1 it clears fast AEC; above 1 it sets fast AEC 2 and
			// above 2 also volume AEC 2; exactly 1 sets fast AEC 2 only when aec is above 2.
			// aec_fast and aec_volume override afterwards.
			int aec2val = settings.getInt("aec2", 1);
			if (aec2val < 1)
				settings.aecFast = 0;
			else if (aec2val > 1) {
				settings.aecFast = 2;
				if (aec2val > 2)
					settings.aecVolume = 2;
			}
			else {
				if (settings.aec > 2)
					settings.aecFast = 2;
			}
			settings.aecFast = settings.getInt("aec_fast", settings.aecFast);
			settings.aecVolume = settings.getInt("aec_volume", settings.aecVolume);
			settings.aecVolumeChange = settings.getInt("aecvolumechange", settings.aecVolumeChange);
			
			// With AEC off, a fast AEC value of 1 is cleared; a value of 2 is kept.
			if (settings.aec < 1)
				if (settings.aecFast == 1)
					settings.aecFast = 0;
	
			
			settings.denoise = settings.getInt("denoise", settings.denoise);
			settings.silenceSupress = settings.getInt("silencesupress", settings.silenceSupress);
			// silencesupress -1 is automatic: it becomes 1 only when the delay estimate exceeds
			// 1000, the network level is below 1 and silenceSupressForce is non-zero, otherwise 0.
			// silencesupressforce, read after, forces 0 or 1 when it holds 0 or 1.
			if (settings.silenceSupress == -1) {
				settings.silenceSupress = 0;
				if (settings.getDelayEstimate() > 1000)
					if (settings.getNetworkLevel() < 1)
						if (settings.silenceSupressForce != 0) {
							account.log(5, "EVENT, auto enable silence supress on slow network");
							settings.silenceSupress = 1;
						}
			}
			settings.silenceSupressForce = settings.getInt("silencesupressforce", settings.silenceSupressForce);
			if (settings.silenceSupressForce == 0)
				settings.silenceSupress = 0;
			else if (settings.silenceSupressForce == 1)
				settings.silenceSupress = 1;
			// A delay estimate above 2000 raises audioBufferMode to 3 when it is lower.
			if (AppConfig.audioBufferMode < 3) {
				if (settings.getDelayEstimate() > 2000) {
					AppConfig.audioBufferMode = 3;
				}
			}
			settings.agc = settings.getInt("agc", settings.agc);
			settings.denoise = settings.getInt("denoise", settings.denoise);
			// silencesupress_fast falls back to the resolved silenceSupress value rather than its
			// own field.
			settings.silenceSupressFast = settings.getInt("silencesupress_fast", settings.silenceSupress);
			settings.agc = settings.getInt("agc", settings.agc);
			settings.agcFast = settings.getInt("agc_fast", settings.agcFast);
			settings.codecFrameCount = settings.getInt("codecframecount", settings.codecFrameCount);
			settings.useLastRecvFrameCount = settings.getInt("uselastrecvframecount", settings.useLastRecvFrameCount);
			settings.ptime = settings.getInt("ptime", settings.ptime);
			settings.incCodecFrameCount = settings.getInt("inccodecframecount", settings.incCodecFrameCount);
			settings.incCodecFrameCountHttp = settings.getInt("inccodecframecounthttp", settings.incCodecFrameCountHttp);
			settings.autoServerSelect = settings.getBoolean("autoserverselect", settings.autoServerSelect);
			settings.hasVolume = settings.getInt("hasvolume", settings.hasVolume);
			// displayvolumecontrols false hides the volume controls; true shows them at level 1 at
			// least.
			String svhp = settings.getString("displayvolumecontrols", "");
			if (svhp.equalsIgnoreCase("false"))
				settings.hasVolume = 0;
			else if (svhp.equalsIgnoreCase("true"))
				if (settings.hasVolume < 1)
					settings.hasVolume = 1;
			// textmessaging wins when present (-1 or more). Otherwise haschat 0 to 4 maps to text
			// messaging 0, 3, 5, 6 and -1, and other values leave it. Example: haschat 2 with no
			// textmessaging gives 5.
			int haschatval = settings.getInt("haschat", -2);
			int textmsg = settings.getInt("textmessaging", -2);
			if (textmsg < -1) {
				// map the older haschat setting to the text messaging mode
				if (haschatval >= 0)
				switch(haschatval) {
					case 0:
						AppConfig.textMessaging = 0;
						break;
					case 1:
						AppConfig.textMessaging = 3;
						break;
					case 2:
						AppConfig.textMessaging = 5;
						break;
					case 3:
						AppConfig.textMessaging = 6;
						break;
					case 4:
						AppConfig.textMessaging = -1;
						break;
				}
			}
			else
				AppConfig.textMessaging = textmsg;
			AppConfig.displayChat = settings.getInt("displaychat", AppConfig.displayChat);
			// A negative displaychat resolves to 0 in each branch, with or without a GUI.
			if (AppConfig.displayChat < 0)
				if (AppConfig.hasGui) {
					if (AppConfig.guiStarted) {
						AppConfig.displayChat = 0;
					}
					else {
						if (AppConfig.hasGui)
							AppConfig.displayChat = 0;
					}
				}
				else {
					AppConfig.displayChat = 0;
				}
			settings.hasCall = settings.getInt("hascall", settings.hasCall);
			settings.volumeIcons = settings.getInt("volumeicons", settings.volumeIcons);
			settings.pwdEncrypted = settings.getInt("pwdencrypted", settings.pwdEncrypted);
			AppConfig.encryptionMethod = settings.getInt("encryptionmethod", AppConfig.encryptionMethod);
			AppConfig.encryptionSeries = settings.getInt("encryptionseries", AppConfig.encryptionSeries);
			// An encryption series above 1 is applied immediately.
			if (AppConfig.encryptionSeries > 1)
				settings.applyEncryptionSeries();
			settings.aecRecBuffCount = settings.getInt("aecrecbuffcount", settings.aecRecBuffCount);
			settings.secondaryStatus = settings.getInt("secondarystatus", settings.secondaryStatus);
			settings.stats = settings.getInt("stats", settings.stats);
			settings.stats = settings.getInt("jsscripstats", settings.stats);
			settings.stats2 = settings.getInt("stats2", settings.stats2);
			settings.rtpStat = settings.getInt("rtpstat", settings.rtpStat);
			settings.sipMsgNotifications = settings.getInt("sipmsgnotifications", settings.sipMsgNotifications);
			settings.webphoneToJsMode = settings.getInt("webphonetojsmode", settings.webphoneToJsMode);
			settings.keepDeviceAwakeInCall = settings.getInt("keepdeviceawakeincall", settings.keepDeviceAwakeInCall);
			settings.httpSessionTimeout = settings.getLong("httpsessiontimeout", settings.httpSessionTimeout);
			settings.aecFilterLength = settings.getInt("aecfilterlength", settings.aecFilterLength);
			settings.playSideAec = settings.getInt("playsideaec", settings.playSideAec);
			settings.checkIfSdpReceived = settings.getInt("checkifsdpreceived", settings.checkIfSdpReceived);
			settings.autoCfgSave = settings.getInt("autocfgsave", settings.autoCfgSave);
			settings.asyncFileSave = settings.getInt("asyncfilesave", settings.asyncFileSave);
			settings.unlockPhone = settings.getBoolean("unlockphone", settings.unlockPhone);
			settings.multilineGui = settings.getBoolean("multilinegui", settings.multilineGui);
			settings.handleAppletStop = settings.getBoolean("handleappletstop", settings.handleAppletStop);
			settings.cpuAlwaysPartialLock = settings.getBoolean("cpualwayspartiallock", settings.cpuAlwaysPartialLock);
			settings.cpuPartialLock = settings.getBoolean("cpupartiallock", settings.cpuPartialLock);
			settings.autoMute = settings.getInt("automute", settings.autoMute);
			settings.disableTransferRequests = settings.getInt("disabletransferrequests", settings.disableTransferRequests);
			settings.strictSsrc = settings.getInt("strictssrc", settings.strictSsrc);
			settings.acceptSettingsFromSip = settings.getInt("acceptsettingsfromsip", settings.acceptSettingsFromSip);
			settings.enableAutoAccept = settings.getInt("enableautoaccept", settings.enableAutoAccept);
			// The older autoaccept key is used only when enableautoaccept is absent: true maps to
			// 3 and false to 1.
			if ((settings.getString("autoaccept", "").length() > 0)
			    && (settings.getString("enableautoaccept", "").length() < 1)) {
				boolean old_autoaccept_flag = settings.getBoolean("autoaccept", false);
				settings.enableAutoAccept = (old_autoaccept_flag) ? 3 : 1;
			}
			settings.autoAcceptDelay = settings.getInt("autoacceptdelay", settings.autoAcceptDelay);
			// Auto-accept header names are lower-cased, and autoacceptheader overrides
			// autoacceptsipheader.
			settings.autoAcceptHeader = settings.getString("autoacceptsipheader", settings.autoAcceptHeader).toLowerCase(AppConfig.locale);
			settings.autoAcceptHeader = settings.getString("autoacceptheader", settings.autoAcceptHeader).toLowerCase(AppConfig.locale);
			settings.autoIgnore = settings.getInt("autoignore", settings.autoIgnore);
			settings.checkNativeCall = settings.getInt("checknativecall", settings.checkNativeCall);
			AppConfig.nativeCallIntegration = settings.getInt("nativecallintegration", AppConfig.nativeCallIntegration);
			settings.hideAutoCalls = settings.getInt("hideautocalls", settings.hideAutoCalls);
			settings.hideAutoCalls = settings.getInt("hideautocall", settings.hideAutoCalls);
			settings.useNativeAudio = settings.getInt("usenativeaudio", settings.useNativeAudio);
			settings.preinitWinAudio = settings.getInt("preinitwinaudio", settings.preinitWinAudio);
			AppConfig.checkVolumeSettings = settings.getInt("checkvolumesettings", AppConfig.checkVolumeSettings);
			AppConfig.separateChatDialog = settings.getInt("separatechatdiag", AppConfig.separateChatDialog);
			AppConfig.notifyChatId = settings.getInt("nitifychatid", AppConfig.notifyChatId);
			AppConfig.notifyChatId = settings.getInt("notifychatid", AppConfig.notifyChatId);
			settings.rejectOnPhoneBusy = settings.getInt("rejectonphonebusy", settings.rejectOnPhoneBusy);
			// rejectvpbusy stays 3 when rejectonvoipbusy is missing, and then rejectOnBusy is not
			// touched. A stored 3 is resolved by delay: 770 or more gives 1, less gives 0. Then 0
			// sets rejectOnBusy true and any other value false; rejectonbusy read later overrides.
			int rejectvpbusy = 3;
			if (settings.getString("rejectonvoipbusy", "").length() > 0) {
				rejectvpbusy = settings.getInt("rejectonvoipbusy", 3);
				if (rejectvpbusy == 3) {
					if (settings.getDelayEstimate() >= 770)
						rejectvpbusy = 1;
					else
						rejectvpbusy = 0;
				}
				if (rejectvpbusy == 0)
					settings.rejectOnBusy = true;
				else
					settings.rejectOnBusy = false;
			}
			settings.callForwardOnBusy = settings.getString("callforwardonbusy", settings.callForwardOnBusy).trim();
			settings.callForwardAlways = settings.getString("callforwardalways", settings.callForwardAlways).trim();
			settings.callForwardOnNoAnswer = settings.getString("callforwardonnoanswer", settings.callForwardOnNoAnswer).trim();
			settings.callForwardOnNoAnswerTimeout = settings.getInt("callforwardonnoanswertimeout", settings.callForwardOnNoAnswerTimeout);
			settings.allowTransferNotConnectedCalls = settings.getBoolean("allowtransfernotconnectedcalls", settings.allowTransferNotConnectedCalls);
			settings.rejectOnBusy = settings.getBoolean("rejectonbusy", settings.rejectOnBusy);
			settings.maxSimCalls = settings.getInt("maxsimcalls", settings.maxSimCalls);
			settings.autoHold = settings.getInt("autohold", settings.autoHold);
			settings.detectDtmf = settings.getInt("detectdtmf", settings.detectDtmf);
			// autoanswer_forward 0 to 5 sets the forward targets, autoIgnore, autoAnswer and
			// enableAutoAccept together: 0 clears forwarding with accept 1, 1 auto-answers with
			// accept 3, 2 fills forward-always from busy, target or no-answer, 3 fills the target
			// from always or busy, and 4 and 5 set autoIgnore 1 or 2.
			int autoanswer_forward = settings.getInt("autoanswer_forward", -1);
			if (autoanswer_forward >= 0) {
				switch(autoanswer_forward) {
					case 0:
						settings.callForwardAlways = "";
						settings.callForwardTarget = "";
						settings.callForwardOnNoAnswer = "";
						settings.autoIgnore = 0;
						settings.autoAnswer = false;
						settings.enableAutoAccept = 1;
						break;
					case 1:
						settings.callForwardAlways = "";
						settings.callForwardTarget = "";
						settings.callForwardOnNoAnswer = "";
						settings.autoIgnore = 0;
						settings.autoAnswer = true;
						settings.enableAutoAccept = 3;
						break;
					case 2:
						if (settings.callForwardAlways.length() < 1)
							settings.callForwardAlways = settings.callForwardOnBusy;
						if (settings.callForwardAlways.length() < 1)
							settings.callForwardAlways = settings.callForwardTarget;
						if (settings.callForwardAlways.length() < 1)
							settings.callForwardAlways = settings.callForwardOnNoAnswer;
						settings.callForwardTarget = "";
						settings.autoIgnore = 0;
						settings.autoAnswer = false;
						settings.enableAutoAccept = 0;
						break;
					case 3:
						if (settings.callForwardTarget.length() < 1)
							settings.callForwardTarget = settings.callForwardAlways;
						if (settings.callForwardTarget.length() < 1)
							settings.callForwardTarget = settings.callForwardOnBusy;
						settings.callForwardAlways = "";
						settings.autoIgnore = 0;
						settings.autoAnswer = false;
						settings.enableAutoAccept = 0;
						break;
					case 4:
						settings.callForwardAlways = "";
						settings.callForwardTarget = "";
						settings.autoIgnore = 1;
						settings.autoAnswer = false;
						settings.enableAutoAccept = 0;
						break;
					case 5:
						settings.callForwardAlways = "";
						settings.callForwardTarget = "";
						settings.autoIgnore = 2;
						settings.autoAnswer = false;
						settings.enableAutoAccept = 0;
						break;
				}
			}
			// The on-busy forward target is kept only when rejectonphonebusy or rejectonvoipbusy
			// is 2.
			if ((settings.rejectOnPhoneBusy != 2) && (rejectvpbusy != 2)) {
				settings.callForwardOnBusy = "";
			}
			// xdidchange counts down by one per load and is saved, so a stored 3 is seen as
			// positive in three loads.
			AppConfig.didChangeCount = settings.getInt("xdidchange", AppConfig.didChangeCount);
			if (AppConfig.didChangeCount > 0) {
				AppConfig.didChangeCount -= 1;
				settings.saveInt("xdidchange", AppConfig.didChangeCount);
			}
			settings.recAudioBuffers = settings.getInt("recaudiobuffers", settings.recAudioBuffers);
			settings.recAudioMode = settings.getInt("recaudiomode", settings.recAudioMode);
			settings.polling = settings.getInt("polling", settings.polling);
			settings.polling = settings.getInt("jsscriptpoll", settings.polling);
			settings.polling = settings.getInt("notificationevents", settings.polling);
			// initialPolling keeps the polling value resolved from the three polling keys.
			settings.initialPolling = settings.polling;
			settings.events = settings.getInt("events", settings.events);
			settings.events = settings.getInt("jsscriptevents", settings.events);
			settings.events = settings.getInt("jsscriptevent", settings.events);
			settings.events = settings.getInt("javascriptevents", settings.events);
			settings.notificationsSingleton = settings.getInt("notificationssingleton", settings.notificationsSingleton);
			settings.notificationEventThread = settings.getInt("notificationeventthread", settings.notificationEventThread);
			settings.mainTimer = settings.getInt("maintimer", settings.mainTimer);
			settings.setFinalCodec = settings.getInt("setfinalcodec", settings.setFinalCodec);
			settings.autoDisableCodec = settings.getInt("autodisablecodec", settings.autoDisableCodec);
			settings.sendHighLoadNotifications = settings.getInt("sendhighloadnotifications", settings.sendHighLoadNotifications);
			settings.checkPermissions = settings.getInt("checkpermissions", settings.checkPermissions);
			settings.answerWithAllCodec = settings.getInt("answerwithallcodec", settings.answerWithAllCodec);
			settings.ignorePrevHoldState = settings.getInt("ignoreprevholdstate", settings.ignorePrevHoldState);
			settings.dtmfMode = settings.getInt("dtmfmode", settings.dtmfMode);
			settings.dtmfWait = settings.getInt("dtmfwait", settings.dtmfWait);
			settings.dtmfDuration = settings.getInt("dtmfduration", settings.dtmfDuration);
			settings.callReceiver = settings.getInt("callreceiver", settings.callReceiver);
			// backgroundcalls 0 sets callReceiver to 1 unless it is 0, 1 sets 2, -1 sets -1, and a
			// missing key (-2) or other values leave it.
			int bcalls = settings.getInt("backgroundcalls", -2);
			if (bcalls >= 0) {
				if (bcalls == 0) {
					if (settings.callReceiver !=0)
						settings.callReceiver = 1;
				}
				else if (bcalls == 1)
					settings.callReceiver = 2;
			}
			else if (bcalls == -1)
				settings.callReceiver = -1;
			settings.pushType = settings.getInt("pushtype", settings.pushType);
			settings.infoContentType = settings.getString("infocontenttype", settings.infoContentType);
			settings.infoContentType = settings.getString("contenttype", settings.infoContentType);
			settings.infoContentType = settings.getString("customcontenttype", settings.infoContentType);
			settings.sendEarlyDtmf = settings.getInt("sendearlydtmf", settings.sendEarlyDtmf);
			settings.pcmaEncMode = settings.getInt("pcmaencmode", settings.pcmaEncMode);
			settings.mediaTimeout = settings.getLong("mediatimeout", settings.mediaTimeout);
			// With no media timeout, the notify value falls back to 0 instead of its current
			// value.
			if (settings.mediaTimeout < 1)
				settings.mediaTimeoutNotify = settings.getInt("mediatimeoutnotify", 0);
			else
				settings.mediaTimeoutNotify = settings.getLong("mediatimeoutnotify", settings.mediaTimeoutNotify);
			settings.maxSipMessageSize = settings.getInt("maxsipmessagesize", settings.maxSipMessageSize);
			settings.maxMaxSipMessageSize = settings.getInt("maxmaxsipmessagesize", settings.maxMaxSipMessageSize);
			AppConfig.normalizeNumber = settings.getInt("normalizenumber", AppConfig.normalizeNumber);
			settings.canCloseAudioLine = settings.getInt("cancloseaudioline", settings.canCloseAudioLine);
			settings.noStopRing = settings.getInt("nostopring", settings.noStopRing);
			settings.stopRingBeforePlay = settings.getInt("stopringbeforeplay", settings.stopRingBeforePlay);
			settings.singleAudioStream = settings.getInt("singleaudiostream", settings.singleAudioStream);
			settings.forceSingleAudioStream = settings.getInt("forcesingleautiostream", settings.forceSingleAudioStream);
			settings.strictAudioCheck = settings.getInt("strictaudiocheck", settings.strictAudioCheck);
			settings.jsAsyncSend = settings.getInt("jsasyncsend", settings.jsAsyncSend);
			settings.separateAudioPlayerForEp = settings.getInt("separateaudioplayerforep", settings.separateAudioPlayerForEp);
			settings.dnsLookup = settings.getInt("dnslookup", settings.dnsLookup);
			settings.saveDnsResults = settings.getInt("savednsresults", settings.saveDnsResults);
			settings.waitForClose = settings.getInt("waitforclose", settings.waitForClose);
			AppConfig.destroyMode = settings.getInt("destroymode", AppConfig.destroyMode);
			AppConfig.shutdownHook = settings.getInt("shudownhook", AppConfig.shutdownHook);
			settings.tlsPolicy = settings.getInt("tlspolicy", settings.tlsPolicy);
			settings.tlsClientCertType = settings.getString("tlsclientcerttype", settings.tlsClientCertType);
			settings.tlsClientCertFile = settings.getString("tlsclientcertfile", settings.tlsClientCertFile);
			settings.tlsClientCertPass = settings.getString("tlsclientcertpass", settings.tlsClientCertPass);
			settings.tlsContext = settings.getString("tlscontext", settings.tlsContext);
			settings.sipDomain = settings.getString("sipdomain", settings.sipDomain);
			AppConfig.ssidValue = settings.getString("ssidval", AppConfig.ssidValue);
			settings.increasePriority = settings.getBoolean("increasepriority", settings.increasePriority);
			// offlinechat is read both as a number and as trimmed text.
			AppConfig.offlineChat = settings.getInt("offlinechat", AppConfig.offlineChat);
			AppConfig.offlineChatText = settings.getString("offlinechat", AppConfig.offlineChatText).trim();
			AppConfig.chatAcceptAsOk = settings.getInt("chatacceptasok", AppConfig.chatAcceptAsOk);
			AppConfig.base64Chat = settings.getInt("base64chat", AppConfig.base64Chat);
			settings.useNativeAudioTurnedOffAt = settings.getInt("usenativeaudioturnedoffat", settings.useNativeAudioTurnedOffAt);
			settings.sendEarlyAck = settings.getInt("sendearlyack", settings.sendEarlyAck);
			// sendearlymedia true gives 5 and false gives 2; a number n gives n+3 when positive
			// and 0 for 0. earlymedia, read after, overrides only in the numeric case.
			String can220 = settings.getString("sendearlymedia", "");
			if (can220.equals("true")) {
				settings.sendEarlyMedia = 5;
			}
			else
			if (can220.equals("false")) {
				settings.sendEarlyMedia = 2;
			}
			else {
				int nsem = settings.getInt("sendearlymedia", -1);
				if (nsem >= 0) {
					if (nsem > 0)
						nsem += 3;
					settings.sendEarlyMedia = nsem;
				}
				settings.sendEarlyMedia = settings.getInt("earlymedia", settings.sendEarlyMedia);
			}
		}
		catch (Throwable ex) {
			// A failure anywhere in this block skips its remaining keys and sets initState 3.
			settings.initState = 3;
			settings.logException(3, "init 0", ex);
		}
	}

    // Applies the tunneling and configuration settings read from the settings store.
    public final void applyTunnelingAndSettings() {

        try {
            account.logEvent(5, "EVENT, " + settings.sessionTag + " trigger txr");

            settings.refreshSettings();

            // tunnelingMode starts from useTunneling: a non-zero value drops to 0 after more than
            // 102 tunneled calls without the pro version, and 2 or more becomes 2. It serves only
            // as the fallback for cfgusetunneling.
            int tunnelingMode = AppConfig.useTunneling;
            if (tunnelingMode != 0 && (settings.tunneledCallCount > 102 && !AppConfig.isProVersion()))
                tunnelingMode = 0;
            else if (AppConfig.useTunneling >= 2) tunnelingMode = 2;

            // encryptMode 1 reads the flag from the first non-empty of encrypt, encrypted,
            // useencryption and use_encryption; 0 forces it off and 2 forces it on.
            if (settings.encryptMode == 1) {
                String t = "";
                t = settings.getStringSetting("encrypt", t);
                if (t.length() < 1) t = settings.getStringSetting("encrypted", t);
                if (t.length() < 1) t = settings.getStringSetting("useencryption", t);
                if (t.length() < 1) t = settings.getStringSetting("use_encryption", t);
                AppConfig.encryptionEnabled = settings.parseBool(t.toLowerCase(AppConfig.locale).trim(), AppConfig.encryptionEnabled);
            } else if (settings.encryptMode == 0) AppConfig.encryptionEnabled = false;
            else if (settings.encryptMode == 2) AppConfig.encryptionEnabled = true;

            // With encryption on and no config username, a tlsMode below 5 is cleared.
            if (AppConfig.encryptionEnabled && AppConfig.configUsername.length() < 1)
                if (AppConfig.tlsMode < 5) AppConfig.tlsMode = 0;

            settings.tunneledCallCount = settings.getIntSetting("currtunneledcall", settings.tunneledCallCount);
            // usetunneling overrides cfgusetunneling.
            AppConfig.useTunneling = settings.getIntSetting("cfgusetunneling", tunnelingMode);
            AppConfig.allowSwitchToTunnel = settings.getIntSetting("allowswitchtotunnel", AppConfig.allowSwitchToTunnel);
            AppConfig.useTunneling = settings.getIntSetting("usetunneling", AppConfig.useTunneling);
            // Mode 1 is kept only when one of these holds: brand 21 with encryption and a tunnel
            // address, a config username, or an account username with a password or auth token;
            // otherwise tunneling becomes 0. Other modes pass unchanged.
            if (AppConfig.useTunneling != 1 || (AppConfig.brandId == 21 && AppConfig.encryptionEnabled && settings.tunnelAddress.length() >= 1) || AppConfig.configUsername.length() >= 1 || ((account.getUsername().length() >= 1 && (account.getPassword().length() >= 1 || account.getAuthToken().length() >= 1)))) {
            } else {
                account.logEvent(5, "EVENT,disable tunneling 1");
                AppConfig.useTunneling = 0;
            }

            // A non-pro install with 100 or more tunneled calls loses tunneling and is shown a
            // message.
            if (AppConfig.useTunneling > 0 && (settings.tunneledCallCount >= 100 && !AppConfig.isProVersion())) {
                account.logEvent(5, "EVENT,disable tunneling 2");
                AppConfig.useTunneling = 0;
                String t2 = "You must upgrade to ExamplePhonePro ($39) if you wish to continue using the tunneling service (the ExampleVoip tunneling service was already used for " + AppConfig.formatInt(settings.tunneledCallCount) + " calls)";
                settings.showMessage(t2);
                account.logEvent(0, "WARNING,tunneling call limit reached. Upgrade to Pro needed.");
            }

            // Mode 2 or more turns tunneling and encryption on and lower modes turn them off; mode
            // 1 can turn them on again in the branches below.
            if (AppConfig.useTunneling < 2) {
                AppConfig.tunnelingEnabled = false;
                AppConfig.encryptionEnabled = false;
            } else {
                account.logEvent(4, "EVENT,tunneling set to 1aaa");
                AppConfig.tunnelingEnabled = true;
                AppConfig.encryptionEnabled = true;
            }

            // Mode 1 turns them on when a config username exists with no cached proxy, no tunnel
            // server address is set and the account mode is not 1.
            if (AppConfig.useTunneling == 1 && (AppConfig.configUsername.length() > 0 && account.cachedProxy.length() < 1) && AppConfig.tunnelServerAddress.length() < 1 && settings.accountMode != 1) {
                account.logEvent(4, "EVENT,tunneling set to 1a");
                AppConfig.tunnelingEnabled = true;
                AppConfig.encryptionEnabled = true;
            } else if (AppConfig.useTunneling > 1) {
                account.logEvent(4, "EVENT,tunneling set to 2");
                AppConfig.tunnelingEnabled = true;
                AppConfig.encryptionEnabled = true;
                // In mode 2 with a tunnel server, an account username and no active username, the
                // cached connection is dropped and server and proxy address become the tunnel
                // address, with its host resolved to proxyIp and its port to proxyPort.
                // configUsername holds the username only until activeUsername takes it, then is
                // cleared.
                if (AppConfig.tunnelServerAddress.length() > 0 && account.getUsername().length() > 0 && settings.activeUsername.length() < 1) {
                    account.logEvent(4, "EVENT,tunneling set to 2b " + AppConfig.tunnelServerAddress);
                    // clear the cached connection details
                    account.cachedUser = "";
                    account.cachedDomain = "";
                    account.cachedPort = 0;
                    account.cachedAuthName = "";
                    account.cachedProxy = "";
                    account.cachedIp = "";
                    account.cachedIpPort = 0;
                    account.proxyAddress = "";
                    account.proxyIp = "";
                    account.proxyPort = 0;
                    account.secondaryAddress = "";
                    account.secondaryIp = "";
                    account.secondaryIndex = 0;

                    // route the account through the tunnel server
                    AppConfig.configUsername = account.getUsername();
                    settings.activeUsername = AppConfig.configUsername;
                    account.proxyAddress = account.serverAddress = AppConfig.tunnelServerAddress;
                    account.cachedUser = account.getUsername();
                    account.proxyIp = settings.resolveAddress(settings.extractHost(AppConfig.tunnelServerAddress));
                    account.proxyPort = settings.extractPort(AppConfig.tunnelServerAddress);
                    AppConfig.configUsername = "";
                }
            } else if (AppConfig.useTunneling == 1 && account.cachedProxy.length() < 1 && AppConfig.tunnelServerAddress.length() > 0 && (settings.accountMode != 1) && account.getUsername().length() > 0 && settings.defaultHost.equals(settings.extractHost(account.getUsername())) && settings.isUsableAddress(settings.resolveAddress(settings.extractHost(account.getUsername())))) {
                account.logEvent(4, "EVENT,tunneling set to 1a");
                // clear the cached connection details
                account.cachedUser = "";
                account.cachedDomain = "";
                account.cachedPort = 0;
                account.cachedAuthName = "";
                account.cachedProxy = "";
                account.cachedIp = "";
                account.cachedIpPort = 0;
                account.proxyAddress = "";
                account.proxyIp = "";
                account.proxyPort = 0;
                account.secondaryAddress = "";
                account.secondaryIp = "";
                account.secondaryIndex = 0;
                AppConfig.tunnelingEnabled = true;
                AppConfig.encryptionEnabled = true;
                AppConfig.configUsername = account.getUsername();
                account.serverAddress = AppConfig.tunnelServerAddress;
                account.proxyAddress = account.getUsername();
                settings.activeUsername = AppConfig.configUsername;
                account.proxyIp = settings.resolveAddress(settings.extractHost(AppConfig.tunnelServerAddress));
                account.proxyPort = settings.extractPort(AppConfig.tunnelServerAddress);
                account.secondaryIndex = -1;
                account.secondaryIp = "";
            } else if (AppConfig.useTunneling == 1) {
                account.logEvent(4, "EVENT,tunneling set to 1b");
            }
        } catch (Throwable t) {
        }

        try {
            // A username containing wsServerMarker raises wsTransport to 7 when below 3, sets
            // wsMode 2 and featureLevel to at least 40; otherwise a 7 returns to the saved
            // transport when one exists.
            if (account.getUsername().indexOf(settings.wsServerMarker) >= 0) {
                if (AppConfig.wsTransport < 3) AppConfig.wsTransport = 7;
                AppConfig.wsMode = 2;
                if (AppConfig.featureLevel < 40) AppConfig.featureLevel = 40;
                if (settings.logLevel >= 5)
                    settings.putLog(5, "EVENT,set iswsptrt3 to " + AppConfig.formatInt(AppConfig.wsTransport));
            } else if (AppConfig.wsTransport == 7 && AppConfig.savedWsTransport >= 0) {
                AppConfig.wsTransport = AppConfig.savedWsTransport;
                if (settings.logLevel >= 5)
                    settings.putLog(5, "EVENT,set iswsptrt4 to " + AppConfig.formatInt(AppConfig.wsTransport));
            }

            // Transports 3, 4 and 5 force encryptMode 2 and clear TLS and secure mode; encryption
            // without a config username clears the same two.
            if (settings.getTransport() == 3 || settings.getTransport() == 4 || settings.getTransport() == 5) {
                settings.encryptMode = 2;
                AppConfig.tlsMode = 0;
                settings.secureMode = 0;
            } else if (AppConfig.encryptionEnabled && AppConfig.configUsername.length() < 1) {
                settings.secureMode = 0;
                AppConfig.tlsMode = 0;
            }

            settings.networkSpeed = settings.getIntSetting("networkspeed", settings.networkSpeed);
            // Each cfg key overrides its plain key for network and CPU speed.
            settings.networkSpeed = settings.getIntSetting("cfgnetworkspeed", settings.networkSpeed);
            settings.cpuSpeed = settings.getIntSetting("cpuspeed", settings.cpuSpeed);
            settings.cpuSpeed = settings.getIntSetting("cfgcpuspeed", settings.cpuSpeed);
            settings.setQos = settings.getIntSetting("setqos", settings.setQos);
        } catch (Throwable tt) {
        }

        try {
            settings.sipUui = settings.getStringSetting("sip_uui", settings.sipUui);
            settings.keepOldCustomValues = settings.getIntSetting("keepoldcustomvalues", settings.keepOldCustomValues);
            settings.lineSeparator = settings.getStringSetting("lineseparator", settings.lineSeparator);
            String tmpL;
            tmpL = settings.getStringSetting("customsipheader", "");
            tmpL = tmpL.trim();
            // Custom header and SDP values are merged into the existing ones through
            // mergeCustomValues; the third argument is true for the two SDP fields and false for
            // the SIP header.
            if (tmpL.length() > 0) settings.customSipHeader = settings.mergeCustomValues(settings.customSipHeader, tmpL, false);
            tmpL = settings.getStringSetting("customsdpfield", "");
            tmpL = tmpL.trim();
            if (tmpL.length() > 0) settings.customSdpField = settings.mergeCustomValues(settings.customSdpField, tmpL, true);
            tmpL = settings.getStringSetting("customsdpmediafield", "");
            tmpL = tmpL.trim();
            if (tmpL.length() > 0) settings.customSdpMediaField = settings.mergeCustomValues(settings.customSdpMediaField, tmpL, true);
        } catch (Throwable tt) {
        }

        try {
            String tmpL;
            tmpL = settings.getSetting("rtpextraheader");
            // rtpextraheader is parsed only when non-empty, so an absent key keeps the current
            // parsed header.
            if (tmpL.length() > 0) settings.rtpExtraHeader = settings.parseRtpExtraHeader(tmpL);
            settings.rtpExtraHeaderProfile = settings.getIntSetting("rtpextraheader_profile", settings.rtpExtraHeaderProfile);
            settings.rtpExtraHeaderNotify = settings.getIntSetting("rtpextraheadernotify", settings.rtpExtraHeaderNotify);
            settings.apiKey = settings.getStringSetting("apikey", settings.apiKey);
            settings.apiKey = settings.apiKey.trim();
            settings.serverApiKey = settings.getStringSetting("serverapikey", settings.serverApiKey);
            settings.serverApiKey = settings.serverApiKey.trim();
            settings.serverApiUrl = settings.getStringSetting("serverapiurl", settings.serverApiUrl);
            settings.serverApiUrl = settings.serverApiUrl.trim();
            settings.archive = settings.getStringSetting("archive", settings.archive);
            settings.archive = settings.archive.trim();
            // The salt keys override in the order serversalt, serverapisalt, apiv2md5salt.
            AppConfig.serverSalt = settings.getStringSetting("serversalt", AppConfig.serverSalt);
            AppConfig.serverSalt = settings.getStringSetting("serverapisalt", AppConfig.serverSalt);
            AppConfig.serverSalt = settings.getStringSetting("apiv2md5salt", AppConfig.serverSalt);
            // httpserveraddress falls back to an empty string, not the current value, so each load
            // clears it unless the key is set.
            AppConfig.httpServerAddress = settings.getStringSetting("httpserveraddress", "");
            AppConfig.httpServerAddress = AppConfig.httpServerAddress.trim();
            settings.bargeInHeader = settings.getStringSetting("bargeinheader", settings.bargeInHeader);
            settings.bargeInHeader = settings.bargeInHeader.trim();
            settings.siprecSrc = settings.getIntSetting("siprec_src", settings.siprecSrc);
            settings.siprecSrsUri = settings.getStringSetting("siprec_srs_uri", settings.siprecSrsUri);
            settings.siprecSrcStart = settings.getIntSetting("siprec_src_start", settings.siprecSrcStart);
            settings.siprecSrs = settings.getIntSetting("siprec_srs", settings.siprecSrs);
            settings.siprecSrsHide = settings.getIntSetting("siprec_srs_hide", settings.siprecSrsHide);
            // SIPREC source or recorder above 1 need featureLevel 40, and below 50 also a license
            // level of 1 or more; otherwise both drop to 1 with a warning.
            if (settings.siprecSrc > 1 || settings.siprecSrs > 1) {
                if (AppConfig.featureLevel < 40 || (AppConfig.featureLevel < 50 && AppConfig.licenseLevel < 1)) {
                    if (settings.siprecSrc > 1) settings.siprecSrc = 1;
                    if (settings.siprecSrs > 1) settings.siprecSrs = 1;
                    settings.logWarning("WARNING, SIPREC " + settings.appInfo);
                }
            }
            settings.wpNotificationPrefix = settings.getStringSetting("wpnotificationprefix", settings.wpNotificationPrefix);
            settings.wpNotificationPrefix = settings.wpNotificationPrefix.trim();

            // These three fall back to empty strings, so each load clears them unless their keys
            // are set.
            settings.continuousCallTo = settings.getStringSetting("continouscallto", "").trim();
            AppConfig.stunServer = settings.getStringSetting("stunserver", "").trim();
            AppConfig.stunServer2 = settings.getStringSetting("stunserver2", "").trim();
            AppConfig.remoteHttpPort = settings.getIntSetting("remotehttpport", AppConfig.remoteHttpPort);
            AppConfig.remoteTunnelTlsPort = settings.getIntSetting("remotetunneltlsport", AppConfig.remoteTunnelTlsPort);
            settings.mediaTos = settings.getIntSetting("udptos", settings.mediaTos);
            settings.mediaTos = settings.getIntSetting("mediatos", settings.mediaTos);
            settings.sigTos = settings.getIntSetting("sigtos", settings.sigTos);
            settings.aecFastManual = settings.getIntSetting("doaec_fast_manual", settings.aecFastManual);
            settings.aecFastManual = settings.getIntSetting("aec_fast_manual", settings.aecFastManual);
            settings.sendReinviteOnNoAudio = settings.getIntSetting("sendreinviteonnoaudio", settings.sendReinviteOnNoAudio);
            settings.stunNotOkCount = settings.getIntSetting("stunisnotokcount", settings.stunNotOkCount);
            settings.stunNotOkCount2 = settings.getIntSetting("stunisnotokcount2", settings.stunNotOkCount2);
            settings.stunNotOkCount3 = settings.getIntSetting("stunisnotokcount3", settings.stunNotOkCount3);
            settings.vibrate = settings.getIntSetting("vibrate", settings.vibrate);
            settings.vibrateOnCall = settings.getIntSetting("vibrateoncall", settings.vibrateOnCall);
            settings.allCallCount = settings.getIntSetting("allcallcount", settings.allCallCount);
            settings.allSuccCallCount = settings.getIntSetting("allsucccallcount", settings.allSuccCallCount);
            settings.lastCodecUsed = settings.getIntSetting("lastcodecused", settings.lastCodecUsed);
            settings.audioDeviceHash = settings.getIntSetting("audiodevicehash", settings.audioDeviceHash);
            settings.audioDeviceHash2 = settings.getIntSetting("audiodevicehash2", settings.audioDeviceHash2);
            settings.statJitterStart = settings.getIntSetting("stat_jitter_start", settings.statJitterStart);
            settings.statJitterAll = settings.getIntSetting("stat_jitter_all", settings.statJitterAll);
            settings.exitMethod = settings.getIntSetting("exitmethod", settings.exitMethod);
            AppConfig.fastExit = settings.getIntSetting("fastexit", AppConfig.fastExit);
            AppConfig.systemExit = settings.getIntSetting("systemexit", AppConfig.systemExit);
            settings.exitUrl = settings.getStringSetting("exiturl", settings.exitUrl);
            settings.exitUrl = settings.exitUrl.trim();
            AppConfig.knownDomain = settings.getStringSetting("knowndomain", AppConfig.knownDomain);
            AppConfig.knownDomain = AppConfig.knownDomain.trim();
            AppConfig.knownIp = settings.getStringSetting("knownip", AppConfig.knownIp);
            AppConfig.knownIp = AppConfig.knownIp.trim();
            settings.skipAudioDevFail = settings.getBoolSetting("skipaudiodevfail", settings.skipAudioDevFail);
            settings.remoteTcpTunnelingPort = settings.getIntSetting("remotetcptunnelingrport", settings.remoteTcpTunnelingPort);

            // the generic and the web file transfer URLs fall back on each other
            AppConfig.fileTransferUrl = settings.getStringSetting("filetransferurl", AppConfig.fileTransferUrl);
            AppConfig.fileTransferWeb = settings.getStringSetting("filetransfer_web", AppConfig.fileTransferWeb);

            if (AppConfig.fileTransferUrl.length() > 0 && AppConfig.fileTransferWeb.length() < 1) {
                AppConfig.fileTransferWeb = AppConfig.fileTransferUrl;
            } else if (AppConfig.fileTransferWeb.length() > 0 && AppConfig.fileTransferUrl.length() < 1) {
                AppConfig.fileTransferUrl = AppConfig.fileTransferWeb;
            }

            // The web transfer URL gets a trailing slash unless it already ends in a slash or
            // backslash; for example files becomes files/.
            if (AppConfig.fileTransferWeb.length() > 0 && AppConfig.fileTransferWeb.charAt(AppConfig.fileTransferWeb.length() - 1) != '/' && AppConfig.fileTransferWeb.charAt(AppConfig.fileTransferWeb.length() - 1) != '\\') {
                AppConfig.fileTransferWeb += "/";
            }

            AppConfig.fileTransferFtp = settings.getStringSetting("filetransfer_ftp", AppConfig.fileTransferFtp);
            AppConfig.profilePicFtp = settings.getStringSetting("profilepic_ftp", AppConfig.profilePicFtp);
            AppConfig.profilePicDownloadUrl = settings.getStringSetting("profilepic_download_url", AppConfig.profilePicDownloadUrl);
            AppConfig.contactExportFtp = settings.getStringSetting("contactexport_ftp", AppConfig.contactExportFtp);
            AppConfig.webphoneForVideoUrl = settings.getStringSetting("webphoneforvideo_url", AppConfig.webphoneForVideoUrl);

            // read the external API entries; stop after more than 4 consecutive empty or repeated ones
            int extAPIMiss = 0;
            String extAPICompType = "";
            String extAPICompType2 = "";
            // Index -1 reads the unnumbered keys such as externapi_url, then 0 to 99 read numbered
            // keys. An entry whose joined values equal the last stored entry counts as empty.
            // Example: entries at -1 and 0, then nothing at 1 to 5, stops the loop at index 5.
            for (int extApiIdx = -1; extApiIdx < 100; extApiIdx++) {
                String extApiStrVal1 = "";
                if (extApiIdx >= 0) extApiStrVal1 = AppConfig.intToStr(extApiIdx);
                String extApiStrVal2 = settings.getStringSetting("externapi" + extApiStrVal1 + "_url", "");
                String extApiStrVal3 = settings.getStringSetting("externapi" + extApiStrVal1 + "_data", "");
                String extApiStrVal4 = settings.getStringSetting("externapi" + extApiStrVal1 + "_event", "");
                String extApiStrVal5 = settings.getStringSetting("externapi" + extApiStrVal1 + "_filter", "");
                int extApiIntVal1 = settings.getIntSetting("externapi" + extApiStrVal1 + "_line", -9);
                int extApiIntVal2 = settings.getIntSetting("externapi" + extApiStrVal1 + "_dir", -9);
                // The literal text null counts as empty for each of the four text fields.
                if (extApiStrVal2.equalsIgnoreCase("null")) extApiStrVal2 = "";

                if (extApiStrVal3.equalsIgnoreCase("null")) extApiStrVal3 = "";
                if (extApiStrVal4.equalsIgnoreCase("null")) extApiStrVal4 = "";
                if (extApiStrVal5.equalsIgnoreCase("null")) extApiStrVal5 = "";
                extAPICompType2 = extApiStrVal2 + "_" + extApiStrVal3 + "_" + extApiStrVal4 + "_" + extApiStrVal5 + "_" + AppConfig.intToStr(extApiIntVal1) + "_" + AppConfig.intToStr(extApiIntVal2);
                if (extAPICompType2.equalsIgnoreCase(extAPICompType)) extApiStrVal2 = "";

                if (extApiStrVal2.length() < 1) {
                }

                if (extApiStrVal2.length() < 1) {
                    extAPIMiss++;
                    if (extAPIMiss > 4) break;
                } else {
                    AppConfig.ExternApi tmpL2 = settings.getExternApi(extApiIdx);
                    tmpL2.url = extApiStrVal2;
                    tmpL2.data = extApiStrVal3;
                    tmpL2.event = extApiStrVal4;
                    tmpL2.filter = extApiStrVal5;
                    tmpL2.direction = extApiIntVal2;
                    extAPICompType = extAPICompType2;
                    extAPIMiss = 0;
                }
            }
        } catch (Throwable t) {
        }

        try {
            // applyConfig runs last with false, after every value of this method is set.
            AppConfig.applyConfig(false);
        } catch (Throwable t) {
        }
    }


	/**
	 * Enables codecs from codec and prefcodec, then resolves PLC, denoise, AGC and AEC from stored
	 * values, levelOffset and performanceScore, applies forced account settings and edition
	 * limits, lowers codecs that were slow to encode, and keeps at least one basic codec. Codec
	 * values of 2 or more count as enabled in the fallback check and are lowered to 1 on high
	 * load.
	 */
	public final void applyCodecSettings() {
		// The G.722.1 codecs are cleared before setCodecs runs.
		settings.g7221Codec = 0;
		settings.g7221UwbCodec = 0;

		// codecisok, the result of setCodecs, gates the high-load back-off further down.
		boolean codecisok=this.account.setCodecs(settings.readParam("codec"));

		this.account.setPreferredCodecs(settings.readParam("prefcodec"));

		try {
			settings.plc = settings.readIntParam("plc_orig", settings.plc);

			// PLC is off when plc is below 1 and on when above 1; exactly 1 is automatic: on at
			// levelOffset -9 or less, off at 9 or more, and otherwise on only when
			// performanceScore exceeds 700. Example: plc 1, levelOffset 0, score 650 gives off.
			if(settings.plc>=1) {
				if(settings.plc<=1) {
					if(settings.levelOffset>-9) {
						if(settings.levelOffset>=9) {
							settings.plcEnabled=false;
						}
						else {
							if(settings.performanceScore()<=700) {
								settings.plcEnabled=false;
							}
							else {
								settings.plcEnabled=true;
							}

						}
					}
					else {
						settings.plcEnabled=true;
					}
				}
				else {
					settings.plcEnabled=true;
				}
			}
			else {
				settings.plcEnabled=false;
			}
			settings.plcActive=settings.plcEnabled;

			settings.hardwareMedia = settings.readIntParam("hardwaremedia", settings.hardwareMedia);
			settings.denoise = settings.readIntParam("denoise", settings.denoise);
			// Stored denoise and agc values are rotated 1 to 2, 2 to 3, 3 to 1 before use; the
			// _orig keys then override without rotation. Example: stored denoise 3 becomes 1
			// unless denoise_orig is set.
			switch(settings.denoise) {
				case 1:
					settings.denoise=2;
					break;
				case 2:
					settings.denoise=3;
					break;
				case 3:
					settings.denoise=1;
					break;
			}
			settings.denoise = settings.readIntParam("denoise_orig", settings.denoise);

			settings.agc = settings.readIntParam("agc", settings.agc);
			switch(settings.agc) {
				case 1:
					settings.agc=2;
					break;
				case 2:
					settings.agc=3;
					break;
				case 3:
					settings.agc=1;
					break;
			}
			settings.agc = settings.readIntParam("agc_orig", settings.agc);

			settings.aecCalculated = settings.readIntParam("doaeccalculated", settings.aecCalculated);

			// aec 0 selects none, 1 and 2 auto, 3 the software, hardware, fast list; other values
			// keep aecType, which aec_orig and aectype can then replace.
			settings.aec = settings.readIntParam("aec", settings.aec);
			int aecorigval=settings.aec;

			// other values keep the current aec type
			if(settings.aec==0) {
				settings.aecType="none";
			}
			else
			if(settings.aec==1) {
				settings.aecType="auto";
			}
			else
			if(settings.aec==2) {
				settings.aecType="auto";
			}
			else
			if(settings.aec==3) {
				settings.aecType="software,hardware,fast";
			}

			settings.aecType = settings.readStringParam("aec_orig", settings.aecType);

			settings.aecType = settings.readStringParam("aectype", settings.aecType);

			settings.hardwareMedia = settings.readIntParam("hardwaremedia", settings.hardwareMedia);

			String aecstring="";
			// aecType is wrapped in commas so each token, word or digit, matches whole with
			// indexOf. Example: software,fast becomes ,software,fast, which sets fullaec and
			// fastaec.
			aecstring=","+settings.aecType+",";

			int autoaec=0;
			int noaec=0;
			int fullaec=0;
			int webaec=0;
			int fastaec=0;
			int naturalaec=0;
			this.account.log(5, "EVENT, selected aec is ("+AppConfig.intToString(settings.aec)+") "+aecstring);

			// An empty aecType leaves only the two added commas and counts as auto.
			if(aecstring.length()<3) {
				autoaec=1;
			}
			if(aecstring.indexOf(",-1,")>=0) {
				autoaec=1;
			}
			if(aecstring.indexOf(",auto,")>=0) {
				autoaec=1;
			}
			if(aecstring.indexOf(",0,")>=0) {
				noaec=1;
			}
			if(aecstring.indexOf(",none,")>=0) {
				noaec=1;
			}

			if(aecstring.indexOf(",1,")>=0) {
				fullaec=1;
			}
			if(aecstring.indexOf(",software,")>=0) {
				fullaec=1;
			}
			if(aecstring.indexOf(",2,")>=0) {
				webaec=1;
			}
			if(aecstring.indexOf(",hardware,")>=0) {
				webaec=1;
			}
			if(aecstring.indexOf(",3,")>=0) {
				fastaec=1;
			}
			if(aecstring.indexOf(",fast,")>=0) {
				fastaec=1;
			}
			if(aecstring.indexOf(",4,")>=0) {
				naturalaec=1;
			}
			if(aecstring.indexOf(",volume,")>=0) {
				naturalaec=1;
			}
			// A list with no recognized token also counts as auto.
			if(autoaec==0) {
				if(noaec==0) {
					if(fullaec==0) {
						if(webaec==0) {
							if(fastaec==0) {

								if(naturalaec==0) {
									autoaec=1;
								}
							}
						}
					}
				}
			}

			// auto clears every other token, so auto anywhere in the list overrides the rest.
			if(autoaec==1) {
				noaec=0;
				fullaec=0;
				webaec=0;
				fastaec=0;
				naturalaec=0;
			}

			// none loses to any other token present in the list.
			if(noaec==1) {
				if(autoaec==1) {
					noaec=0;
				}
				else
				if(fullaec==1) {
					noaec=0;
				}
				else
				if(webaec==1) {
					noaec=0;
				}
				else
				if(fastaec==1) {
					noaec=0;
				}
				else
				if(naturalaec==1) {
					noaec=0;
				}

			}

			// aecOriginal becomes 0 for none, 2 for software and 1 for auto; with only hardware,
			// fast or volume tokens it stays 0.
			settings.aec=0;
			settings.aecOriginal=0;
			if(noaec==1) {
				settings.aecOriginal=0;
				settings.aec=0;
			}
			else
			if(fullaec==1) {
				settings.aecOriginal=2;
				settings.aec=2;
			}
			else
			if(autoaec==1) {
				settings.aecOriginal=1;
				settings.aec=1;
			}

			// none clears fast, native and volume AEC; otherwise fast sets aecFast 2, or without
			// fast, hardware sets aecNative 2, and volume sets aecVolume 2 on its own.
			if(noaec==1) {
				settings.aecFast=0;
				settings.aecNative=0;
				settings.aecVolume=0;
			}
			else
			if(fastaec==1) {
				settings.aecFast=2;
			}
			else
			if(webaec==1) {
				settings.aecNative=2;
			}

			if(naturalaec==1) {
				settings.aecVolume=2;
			}

			// aecdecision records which rule chose the aec value
			int aecdecision;
			// aecOriginal 0 gives aec 0 and 2 gives aec 1; only auto goes through the levelOffset,
			// aecCalculated and score rules in this order. Example: auto, levelOffset 0,
			// aecCalculated 0, agc 1, denoise 1, score 1200 gives aec 1, decision 13; score 1000
			// gives 0, decision 14.
			if(settings.aecOriginal<1) {
				settings.aec=0;
				aecdecision=1;
			}
			else
			if(settings.aecOriginal>1) {
				settings.aec=1;
				aecdecision=2;
			}
			else
			if(settings.levelOffset>=0 && settings.aecCalculated==1) {
				settings.aec=0;
				aecdecision=3;
			}
			else
			if(settings.levelOffset<=0 && settings.aecCalculated==2) {
				settings.aec=1;
				aecdecision=4;
			}
			else
			if(settings.levelOffset<=-18) {
				settings.aec=1;
				aecdecision=5;
			}
			else
			if(settings.levelOffset>=18) {
				settings.aec=0;
				aecdecision=6;
			}
			else
			if(settings.aecCalculated==1) {
				settings.aec=0;
				aecdecision=7;
			}
			else
			if(settings.aecCalculated==2) {
				settings.aec=1;
				aecdecision=8;
			}
			else
			if(settings.levelOffset<=-9) {
				settings.aec=1;
				aecdecision=9;
			}
			else
			if(settings.levelOffset>=9) {
				settings.aec=0;
				aecdecision=10;
			}
			else
			if(settings.agc<=1 && settings.denoise<=1) {
				if(settings.performanceScore()>1150) {
					settings.aec=1;
					aecdecision=13;
				}
				else {
					settings.aec=0;
					aecdecision=14;
				}
			}
			else {
				if(settings.performanceScore()>850) {
					settings.aec=1;
					aecdecision=11;
				}
				else {
					settings.aec=0;
					aecdecision=12;
				}
			}

			int fastdecision;
			int nativedecision;
			// In auto mode a fast value of 1 is resolved by score, a native value of 1 becomes 2
			// above score 550 and 0 otherwise, and aecVolume is cleared. Example: aec 1, score 900
			// clears fast AEC; aec 0, score 800 sets it to 2. Outside auto the decisions log as 0.
			if(autoaec==1) {
				if(settings.aecFast==1) {
					if(settings.aec==1 && settings.performanceScore()<1000) {
						settings.aecFast=0;
						fastdecision=1;
					}
					else
					if(settings.aec>1 && settings.performanceScore()<750) {
						settings.aecFast=0;
						fastdecision=2;
					}
					else
					if(settings.performanceScore()>750) {
						settings.aecFast=2;
						fastdecision=3;
					}
					else {
						settings.aecFast=0;
						fastdecision=4;
					}
				}
				else {
					fastdecision=0;
				}

				if(settings.aecNative==1) {
					if(settings.performanceScore()>550) {
						settings.aecNative=2;
						nativedecision=1;
					}
					else {
						settings.aecNative=0;
						nativedecision=2;
					}

				}
				else {
					nativedecision=3;
				}
				settings.aecVolume=0;

			}
			else {
				fastdecision=0;
				nativedecision=0;
			}

			// hardwareMedia 1 clears hardware denoise and AGC and 2 sets both to 1; the level
			// rules below raise them to 2 only when hardwareMedia is not 1.
			if(settings.hardwareMedia==1) {
				settings.denoiseHardware=0;
			}
			else
			if(settings.hardwareMedia==2) {
				settings.denoiseHardware=1;
			}

			if(settings.hardwareMedia==1) {
				settings.agcHardware=0;
			}
			else
			if(settings.hardwareMedia==2) {
				settings.agcHardware=1;
			}

			// denoise 0 gives level 0 with hardware off, 3 or more gives level 2 and 2 gives level
			// 1. Value 1 is automatic, with thresholds 1600/1350 when AEC, AGC and aecOriginal are
			// low and 1450/1250 otherwise. Example: denoise 1, aec 1, score 1300 gives level 1.
			if(settings.denoise<1) {
				settings.denoiseLevel=0;
				settings.denoiseHardware=0;
			}
			else
			if(settings.denoise>2) {
				settings.denoiseLevel=2;
				if(settings.hardwareMedia!=1) {
					settings.denoiseHardware=2;
				}
			}
			else
			if(settings.denoise>1) {
				settings.denoiseLevel=1;
				if(settings.hardwareMedia!=1) {
					settings.denoiseHardware=1;
				}
			}
			else
			if(settings.aec<=0 && settings.agc<=1 && settings.aecOriginal<=1) {
				if(settings.performanceScore()>1600) {
					settings.denoiseLevel=2;
				}
				else
				if(settings.performanceScore()>1350) {
					settings.denoiseLevel=1;
				}
				else {
					settings.denoiseLevel=0;
				}
			}
			else {
				if(settings.performanceScore()>1450) {
					settings.denoiseLevel=2;
				}
				else
				if(settings.performanceScore()>1250) {
					settings.denoiseLevel=1;
				}
				else {
					settings.denoiseLevel=0;
				}
			}

			int agcdecision;
			// agc 0 gives level 0, 3 or more level 2 and 2 level 1. Value 1 is automatic, with
			// thresholds 1550/1100 when AEC is on and 1550/1300 when off. Example: agc 1, aec 1,
			// score 1200 gives level 1 with decision 7.
			if(settings.agc<1) {
				settings.agcHardware=0;
				settings.agcLevel=0;
				agcdecision=1;
			}
			else
			if(settings.agc>2) {

				if(settings.hardwareMedia!=1) {
					settings.agcHardware=2;
				}

				settings.agcLevel=2;
				agcdecision=2;
			}
			else
			if(settings.agc>1) {
				if(settings.hardwareMedia!=1) {
					settings.agcHardware=1;
				}
				settings.agcLevel=1;
				agcdecision=3;
			}
			else
			if(settings.aec>0) {

				if(settings.denoiseLevel>1 && settings.performanceScore()>1400) {
					settings.agcLevel=2;
				}
				if(settings.performanceScore()>1550) {
					settings.agcLevel=2;
					agcdecision=6;
				}
				else
				if(settings.performanceScore()>1100) {
					settings.agcLevel=1;
					agcdecision=7;
				}
				else {
					settings.agcLevel=0;
					agcdecision=8;
				}
			}
			else {

				if(settings.performanceScore()>1550) {
					settings.agcLevel=2;
					agcdecision=9;
				}
				else
				if(settings.performanceScore()>1300) {
					settings.agcLevel=1;
					agcdecision=10;
				}
				else {
					settings.agcLevel=0;
					agcdecision=11;
				}
			}

			this.account.log(5, "EVENT, autovalues aec "+AppConfig.intToString(settings.aec)+", aecfast: "+AppConfig.intToString(settings.aecFast)+", aecvol: "+AppConfig.intToString(settings.aecVolume)+", aecnative: "+AppConfig.intToString(settings.aecNative)+", agc: "+AppConfig.intToString(settings.agcLevel)+" ("+AppConfig.intToString(settings.agc)+"), denoise: "+AppConfig.intToString(settings.denoiseLevel)+", plc: "+AppConfig.boolToString(settings.plcEnabled)+" (aecorigval: "+aecorigval+ "/"+AppConfig.intToString(settings.aecOriginal)+ ", str: "+settings.aecType+", aeccalc: "+AppConfig.intToString(settings.aecCalculated)+", hwmedia: "+AppConfig.intToString(settings.hardwareMedia)+", aecdecision: "+AppConfig.intToString(aecdecision)+"/"+AppConfig.intToString(fastdecision)+"/"+AppConfig.intToString(nativedecision)+"/"+AppConfig.intToString(agcdecision)+", "+(autoaec==1?": auto":": notauto")+") ");

		}
		catch(Throwable e) {
		}
		try {

			// Each forced AppConfig value replaces the matching account setting only when
			// non-empty.
			if (AppConfig.forcedPrimarySetting.length()>0) {
				this.account.primarySetting = AppConfig.forcedPrimarySetting;
			}
			if (AppConfig.forcedSecondarySetting.length()>0) {
				this.account.secondarySetting = AppConfig.forcedSecondarySetting;
			}
			if (AppConfig.forcedTertiarySetting.length()>0) {
				this.account.tertiarySetting = AppConfig.forcedTertiarySetting;
			}
			if (AppConfig.forcedQuaternarySetting.length()>0) {
				this.account.quaternarySetting = AppConfig.forcedQuaternarySetting;
			}

		}
		catch(Throwable e) {
		}

		try {

			// restrict codecs and features by edition level
			if(AppConfig.editionLevel<40) {
				// Edition level below 40 removes G.729, the wideband and ultra-wideband variants,
				// G.722.1 and iLBC and clears premiumFeature and proFeature; 20 or less also
				// removes speex, opus and GSM and clears proOption.
				settings.g729Codec=0;
			}
			if(AppConfig.editionLevel<40) {
				settings.speexWbCodec=0;
			}
			if(AppConfig.editionLevel<40) {
				settings.speexUwbCodec=0;
			}
			if(AppConfig.editionLevel<=20) {
				settings.speexCodec=0;
			}
			if(AppConfig.editionLevel<40) {
				settings.opusWbCodec=0;
			}
			if(AppConfig.editionLevel<40) {
				settings.opusUwbCodec=0;
			}
			if(AppConfig.editionLevel<40) {
				settings.opusSwbCodec=0;
			}
			if(AppConfig.editionLevel<=20) {
				settings.opusCodec=0;
			}
			if(AppConfig.editionLevel<40) {
				settings.g7221Codec = 0;
				settings.g7221UwbCodec = 0;
			}
			if(AppConfig.editionLevel<=20) {
				settings.gsmCodec=0;
			}
			if(AppConfig.editionLevel<40) {
				settings.premiumFeature=false;
			}
			if(AppConfig.editionLevel<40) {
				settings.ilbcCodec=0;
			}
			// At edition levels from 40 to 49, iLBC is kept only with licenseMode 3, platformMode
			// 4, one of two brand names or isIlbcAllowed.
			if(AppConfig.editionLevel<50) {

				if(settings.ilbcCodec>0) {
					if(AppConfig.licenseMode!=3) {

						if(AppConfig.platformMode!=4) {

							if(AppConfig.brandName.equalsIgnoreCase("sampledroid")!=true) {
								if(AppConfig.brandName.equalsIgnoreCase("samplephone")!=true) {
									if(settings.isIlbcAllowed()!=true) {
										settings.ilbcCodec=0;
									}
								}
							}
						}
					}
				}
			}
			if(AppConfig.editionLevel<=20) {
				settings.proOption=0;
			}
			if(AppConfig.editionLevel<40) {
				settings.proFeature=false;
			}

			//sort priority
			settings.speexPriority =settings.speexCodec;
			settings.speexWbPriority =settings.speexWbCodec;
			settings.speexUwbPriority =settings.speexUwbCodec;
			// The speex and opus priorities copy the enable values after the edition limits, and
			// the high-load back-off below lowers each pair together.
			settings.opusPriority =settings.opusCodec;
			settings.opusWbPriority =settings.opusWbCodec;
			settings.opusUwbPriority =settings.opusUwbCodec;
			settings.opusSwbPriority =settings.opusSwbCodec;

			// codec could not be loaded
			if(settings.g729LoadState==3) {
				if(settings.loadRetries>=3) {
					if((settings.loadStatus()==1) || (settings.loadStatus()==0)) {
						this.account.log(3, "WARNING,disabling codec because cannot load");
					}
				}
				settings.g729Codec=0;
			}
			if(settings.gsmLoadState==3) {
				settings.gsmCodec=0;
			}

			// back off codecs that caused high cpu load on the previous encode
			if(codecisok==true) {
				if(settings.g729Codec>1) {
					if(settings.readIntParam("codecencodecputime"+AppConfig.intToString(-107), 0) == 2) {
						if(settings.disableOnHighLoad > 0) {
							settings.g729Codec=1;
							this.account.log(3, "WARNING,disabling codecG729 because previous high load on encode");
						}
						if(settings.reportHighLoad > 0) {
							settings.reportEvent("HIGHLOAD,high cpu load at previous codecG729 encode", 401);
						}
					}
				}
				if(settings.ilbcCodec>1) {
					if(settings.readIntParam("codecencodecputime"+AppConfig.intToString(-108), 0) == 2) {
						if(settings.disableOnHighLoad > 0) {
							settings.ilbcCodec=1;
							this.account.log(3, "WARNING,disabling codecILBC because previous high load on encode");
						}
						if(settings.reportHighLoad > 0) {
							settings.reportEvent("HIGHLOAD,high cpu load at previous codecILBC encode", 402);
						}
					}
				}
				if(settings.speexCodec>1) {
					if(settings.readIntParam("codecencodecputime"+AppConfig.intToString(-103), 0) == 2) {
						if(settings.disableOnHighLoad>0) {
							settings.speexCodec=1;
							settings.speexPriority=1;
							this.account.log(3, "WARNING,disabling codecSPEEX because previous high load on encode");
						}
						if(settings.reportHighLoad>0) {
							settings.reportEvent("HIGHLOAD,high cpu load at previous codecSPEEX encode", 403);
						}
					}
				}

				if(settings.speexWbCodec>1) {
					if(settings.readIntParam("codecencodecputime"+AppConfig.intToString(-104), 0) == 2) {
						if(settings.disableOnHighLoad>0) {
							settings.speexWbCodec=1;
							settings.speexWbPriority=1;
							this.account.log(3, "WARNING,disabling codecSPEEXWB because previous high load on encode");
						}
						if(settings.reportHighLoad>0) {
							settings.reportEvent("HIGHLOAD,high cpu load at previous codecSPEEXWB encode", 404);
						}
					}
				}

				if(settings.speexUwbCodec>1) {
					if(settings.readIntParam("codecencodecputime"+AppConfig.intToString(-105), 0) == 2) {
						if(settings.disableOnHighLoad>0) {
							settings.speexUwbCodec=1;
							settings.speexUwbPriority=1;
							this.account.log(3, "WARNING,disabling codecSPEEXUWB because previous high load on encode");
						}
						if(settings.reportHighLoad>0) {
							settings.reportEvent("HIGHLOAD,high cpu load at previous codecSPEEXUWB encode", 405);
						}
					}
				}

				if(settings.opusCodec>1) {
					if(settings.readIntParam("codecencodecputime"+AppConfig.intToString(-109), 0) == 2) {
						if(settings.disableOnHighLoad>0) {
							settings.opusCodec=1;
							settings.opusPriority=1;
							this.account.log(3, "WARNING,disabling codecOPUS because previous high load on encode");
						}
						if(settings.reportHighLoad>0) {
							settings.reportEvent("HIGHLOAD,high cpu load at previous codecOPUS encode", 406);
						}
					}
				}

				if(settings.opusWbCodec>1) {
					if(settings.readIntParam("codecencodecputime"+AppConfig.intToString(-1011), 0) == 2) {
						if(settings.disableOnHighLoad>0) {
							settings.opusWbCodec=1;
							settings.opusWbPriority=1;
							this.account.log(3, "WARNING,disabling codecOPUSWB because previous high load on encode");
						}
						if(settings.reportHighLoad>0) {
							settings.reportEvent("HIGHLOAD,high cpu load at previous codecOPUSWB encode", 407);
						}
					}
				}
				if(settings.opusUwbCodec>1) {
					if(settings.readIntParam("codecencodecputime"+AppConfig.intToString(-1013), 0) == 2) {
						if(settings.disableOnHighLoad>0) {
							settings.opusUwbCodec=1;
							settings.opusUwbPriority=1;
							this.account.log(3, "WARNING,disabling codecOPUSUWB because previous high load on encode");
						}
						if(settings.reportHighLoad>0) {
							settings.reportEvent("HIGHLOAD,high cpu load at previous codecOPUSUWB encode", 408);
						}
					}
				}

				if(settings.opusSwbCodec>1) {
					if(settings.readIntParam("codecencodecputime"+AppConfig.intToString(-1012), 0) == 2) {
						if(settings.disableOnHighLoad>0) {
							settings.opusSwbCodec=1;
							settings.opusSwbPriority=1;
							this.account.log(3, "WARNING,disabling codecOPUSSWB because previous high load on encode");
						}
						if(settings.reportHighLoad>0) {
							settings.reportEvent("HIGHLOAD,high cpu load at previous codecOPUSSWB encode", 409);
						}
					}
				}

				if(settings.g7221Codec>1) {
					if(settings.readIntParam("codecencodecputime"+AppConfig.intToString(-1014), 0) == 2) {
						if(settings.disableOnHighLoad > 0) {
							settings.g7221Codec=1;
							this.account.log(3, "WARNING,disabling codecG7221 because previous high load on encode");
						}
						if(settings.reportHighLoad > 0) {
							settings.reportEvent("HIGHLOAD,high cpu load at previous codecG7221 encode", 410);
						}
					}
				}
				if(settings.g7221UwbCodec>1) {
					if(settings.readIntParam("codecencodecputime"+AppConfig.intToString(-1015), 0) == 2) {
						if(settings.disableOnHighLoad > 0) {
							settings.g7221UwbCodec=1;
							this.account.log(3, "WARNING,disabling codecG7221UWB because previous high load on encode");
						}
						if(settings.reportHighLoad > 0) {
							settings.reportEvent("HIGHLOAD,high cpu load at previous codecG7221UWB encode", 410);
						}
					}
				}
			}

			// fall back to a basic codec when no other codec is enabled
			if(settings.ilbcCodec<2) {
				if((settings.alawCodec<2) &&
				(settings.ulawCodec<2) &&
				(settings.g729Codec<2) &&
				(settings.speexCodec<2) &&
				(settings.gsmCodec<2) &&
				(settings.speexWbCodec<2) &&

				(settings.speexUwbCodec<2) &&
				(settings.opusCodec<2) &&

				(settings.opusWbCodec<2) &&
				(settings.opusUwbCodec<2) &&
				(settings.opusSwbCodec<2) &&
				(settings.g7221Codec<2) &&
				(settings.g7221UwbCodec<2)) {
					settings.ulawCodec=2;
					if(settings.alawCodec<1) {
						settings.alawCodec=1;
					}
				}
			}

		}
		catch(Throwable e) {
			settings.logError(3, "init 0002", e);

		}

		// commitOnLoad makes the account commit once all codec and audio values of this step are
		// set.
		if( settings.commitOnLoad) {
			this.account.commit();
		}

	}

}
