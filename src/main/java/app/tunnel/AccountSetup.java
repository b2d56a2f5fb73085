package app.tunnel;

import java.util.Locale;

public final class AccountSetup
{
	public AppConfig settings;

	public AppLogger account;
	public boolean started;
	public boolean configLoaded;

	public AccountSetup() {
		started = false;
		configLoaded = false;
	}

	/**
	 * Reads the early settings that decide where the config lives and whether it must be reset.
	 * With first false, only the part before the early return runs, so a reload re-reads the file
	 * names and flags without repeating the version checks.
	 */
	public final void loadFirstSettings(boolean first) {
		try {
			AppConfig.handleExceptions = settings.getIntValue("handleexceptions", AppConfig.handleExceptions);
			// A negative handleexceptions value is forced to 1, so a later reader never sees a
			// negative value.
			if (AppConfig.handleExceptions < 0) {
				AppConfig.handleExceptions = 1;
			}
			AppConfig.changeSystemSettings = settings.getIntValue("changesystemsettings", AppConfig.changeSystemSettings);
			if (AppConfig.changeSystemSettings == 0) {
				AppConfig.resetSettings();
			}
			String s = settings.trimPath(settings.getStringOr("configfilename", ""));
			// An empty configfilename keeps the current file name, and configfilenameex is then
			// left unchanged as well.
			if (s.length() > 0) {
				settings.configFileName = s;
				settings.configFileNameEx = settings.trimPath(settings.getStringOr("configfilenameex", settings.defaultConfigFile(s)));
			}
			settings.singleInstance = settings.getBoolValue("singleinstance", settings.singleInstance);
			settings.autoCfgSave = settings.getIntValue("autocfgsave", settings.autoCfgSave);
			
			// Everything below runs only on the first pass. A reload must not re-trigger version
			// resets or rewrite the version keys.
			if (!first) {
				return;
			}
			
			int restart = 0;
			boolean reset = false;
			reset = settings.parseBool(settings.getStringOr("resetsettings", ""), false);
			AppConfig.configVersion = settings.getIntValue("configversion", AppConfig.configVersion);
			AppConfig.prevConfigVersion = settings.getIntValue("prevconfigversion", AppConfig.prevConfigVersion);
			settings.resetOnVersionChange = settings.getIntValue("resetsettingsonversionchange", settings.resetOnVersionChange);
			settings.resetOnConfigChange = settings.getIntValue("resetsettingsonconfigchange", settings.resetOnConfigChange);
			// prevconfigversion is written back below, so a version change triggers a reset only
			// once. It resets only when the new version is positive, no reset was already
			// requested, and resetsettingsonversionchange is above 1.
			if (AppConfig.prevConfigVersion != AppConfig.configVersion) {
				if (AppConfig.configVersion > 0 && !reset && settings.resetOnVersionChange > 1) {
					reset = true;
					// Restart code 201 marks a reset caused by a config version change; any other
					// reset uses 20.
					restart = 201;
				}
				settings.setIntValue("prevconfigversion", AppConfig.configVersion);
			}
			
			int cfgVersion = AppConfig.parseIntOr(settings.getStringValue("lastcfgfileversion"), 0);
			// A missing or unparseable lastcfgfileversion parses as 0. That fails the 1..999999999
			// range, so a fresh install records the current version without forcing a reset.
			if (settings.resetOnVersionChange > 1 && cfgVersion != settings.currentCfgVersion && cfgVersion >= 1 && cfgVersion <= 999999999) {
				settings.setIntValue("lastcfgfileversion", settings.currentCfgVersion);
				reset = true;
			} else if (cfgVersion != settings.currentCfgVersion) {
				settings.setIntValue("lastcfgfileversion", settings.currentCfgVersion);
			}
			// A value below 1 means no version was ever stored, so the config file is written out
			// once to persist the defaults.
			if (cfgVersion < 1) {
				settings.writeConfigFile();
			}
			if (reset) {
				settings.scheduleRestart(0, restart > 0 ? restart : 20);
			}
		} catch (Throwable ex) {
			settings.logError(5, "phone.LoadFirstSettings", ex);
		}
	}

	public final void init() {
		try {
			// started makes init a one-shot per instance; a second call returns at once.
			if (started) return;
			started = true;
			if (settings != null) {
				settings.initDone = false;
			}
		} catch (Throwable th) {
			settings.logError(5, "phone.OnInitInnn000", th);
		}
		if (account != null && account.maintThread != null) {
			account.logMessage(3, "EVENT, (warn) maint thread is not null on init a");
		}
		// Each stage has its own try block, so one failing stage does not stop the later ones. The
		// order matters because each stage reads values the earlier ones set.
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
		if (settings.reloadPending) {
			// The flag is cleared both before and after the reload. Any reload request raised
			// while reloading is dropped, which keeps this from looping.
			settings.reloadPending = false;
			account.logMessage(5, "EVENT,load config again on clearead B");
			settings.reloadConfig();
			settings.reloadPending = false;
		}
		try {
			AppLogger.threadName = "";
			settings.initDone = true;
			AppConfig.currentInstance = settings;
			// configLoaded makes sure this instance is counted only once in the shared
			// instanceCount, even though the count is static.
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

	public final void initCommon() {
		// initState 5..9 means common init already ran, and it is not repeated. A value outside
		// 1..4 restarts the state at 1.
		if (account.initState >= 5 && account.initState < 10) {
			account.logMessage(5, "EVENT,on init already done " + Integer.toString(account.initState));
			return;
		}
		if (account.initState < 1 || account.initState >= 5) {
			account.initState = 1;
		}
		try {
			// settings is created lazily from the account context and wired both ways with the
			// logger. Later code dereferences it without checks.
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
			if (account.locale == null) {
				account.locale = Locale.getDefault();
			}
			if (!AppConfig.localeFlag && AppConfig.fromExe) {
			}
		} catch (Throwable th) {
			settings.logError(5, "phone.setlocaledef", th);
		}
		try {
			// Only indexes 1..4 are zeroed explicitly. Indexes 0 and 5 keep the array's default of
			// 0.
			account.counters = new int[6];
			for (int i = 1; i <= 4; i++) {
				account.counters[i] = 0;
			}
		} catch (Throwable th) {
		}
		settings.reloadPending = false;
		account.flushLog();
		// If loading the first settings requests a reload, the config is reloaded and only the
		// non-first part is applied again. This avoids a second round of version resets.
		loadFirstSettings(true);
		if (settings.reloadPending) {
			settings.reloadPending = false;
			account.logMessage(5, "EVENT,load config again on clearead A");
			settings.reloadConfig();
			loadFirstSettings(false);
			settings.reloadPending = false;
		}
	}

	public final void initPlatform() {
		AppConfig.passPhrase = settings.getStringDefault("passPhrase", AppConfig.passPhrase);
		String s = settings.trimPath(settings.expandPath(settings.getStringDefault("userdirectory", settings.userDir)));
		if (s.length() > 0) {
			settings.userDir = s;
			settings.userDirCopy = s;
		}
		settings.shortUserDir = settings.trimPath(settings.expandPath(settings.getStringDefault("shortuserdirectory", settings.shortUserDir)));
		settings.storageDir = settings.trimPath(settings.expandPath(settings.getStringDefault("storagedir", settings.storageDir)));
		if (settings.storageDir.length() > 0) {
			settings.addSearchPath(settings.storageDir);
		}
		settings.logPath = settings.trimPath(settings.expandPath(settings.getStringDefault("logpath", settings.logPath)));
		if (settings.logPath.length() > 0) {
			settings.addSearchPath(settings.logPath);
		}
		try {
			AppConfig.canOpenLogView = settings.getIntValue("canopenlogview", AppConfig.canOpenLogView);
			// The later key logview overrides canopenlogview when both are set.
			AppConfig.canOpenLogView = settings.getIntValue("logview", AppConfig.canOpenLogView);
			AppConfig.maxLogLevel = settings.getIntValue("maxloglevel", AppConfig.maxLogLevel);
			AppConfig.minLogLevel = settings.getIntValue("minloglevel", AppConfig.minLogLevel);
			settings.logLevel = settings.getIntValue("loglevel", settings.logLevel);
			AppConfig.useLoggerThread = settings.getIntValue("useloggerthread", AppConfig.useLoggerThread);
			settings.logPolling = settings.getIntValue("logpolling", settings.logPolling);
			settings.reloadPrefs();
			AppConfig.extClockDiff = settings.getLongValue("extclockdiff", AppConfig.extClockDiff);
			AppConfig.fromExe = settings.getBoolValue("fromexe", AppConfig.fromExe);
			String kind = settings.getStringDefault("platform", "").toLowerCase(AppConfig.rootLocale).trim();
			// A non-empty but unknown platform name is stored, but the mode flags are left as they
			// were.
			if (kind.length() > 0) {
				AppConfig.platformName = kind;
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
				AppConfig.serviceMode = true;
				settings.refreshPort();
				account.logMessage(5, "EVENT, wpapiconnectport set to i1 " + AppConfig.intStr(settings.wpPort3));
			} else if (AppConfig.winSdk) {
				settings.wpPort2 = settings.wpPort = 18622;
				settings.wpPort3 = 18621;
				account.logMessage(5, "EVENT, wpapiconnectport set to na " + AppConfig.intStr(settings.wpPort3));
				settings.wpFlag = 0;
			} else if (AppConfig.serviceMode) {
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
			if (settings.logLevel > 9) {
				AppConfig.setSystemProperty("javax.net.debug", "all");
				AppConfig.setSystemProperty("sun.net.www.protocol.http.HttpURLConnection.level", "ALL");
			}
			if (settings.logLevel > 7) {
				AppConfig.debugFlag = true;
			}
			// logToFile is forced off below level 2 and on above level 4. An explicit canlogtofile
			// read just below still overrides both.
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
			settings.setLocaleTag(settings.getStringDefault("locale", ""));
			settings.setLanguage(settings.getStringDefault("language", ""));
			// With neither a language id nor a language name, langId becomes -1.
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
		String s2 = "";
		// The server address is taken from the first non-empty of serveraddress_orig,
		// serveraddress_user and serveraddress.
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
		settings.upperServerAddress = settings.getStringDefault("upperserveraddress", settings.upperServerAddress).toLowerCase(AppConfig.rootLocale).trim();
		// upperserver overrides upperserveraddress. If both are empty, the domain is used, then
		// the IP. The domain is then back-filled from the address.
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
		settings.favLocalIp = settings.getStringDefault("fawlocalip", settings.favLocalIp).trim();
		// favlocalip overrides the value read from fawlocalip.
		settings.favLocalIp = settings.getStringDefault("favlocalip", settings.favLocalIp).trim();
		settings.localSdpIp = settings.getStringDefault("localsdpip", settings.localSdpIp);
		settings.localSdpPort = settings.getIntValue("localsdpport", settings.localSdpPort);
		settings.localIp = settings.getStringDefault("localip", settings.localIp).trim();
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
		settings.enableIpv6 = settings.getBoolValue("enableipv6", settings.enableIpv6);
		settings.enableIpv6 = settings.getBoolValue("hasipv6", settings.enableIpv6);
		settings.hasIpv4 = settings.getBoolValue("hasipv4", settings.hasIpv4);
		settings.preferIpv = settings.getIntValue("preferipv", settings.preferIpv);
		settings.listenOnIpv6 = settings.getBoolValue("listenonipv6", settings.listenOnIpv6);
		settings.ipvDualStack = settings.getBoolValue("ipvdualstack", settings.ipvDualStack);
		settings.cropIpv6Scope = settings.getBoolValue("cropipv6scopeid", settings.cropIpv6Scope);
		// These derived flags are reset before configureNetwork. configureNetwork receives the raw
		// strings, not the flags parsed above.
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
		if (!settings.ready) {
			new AsyncTask2(settings, 9);
		}
		settings.ftpAutoProvisioning = settings.getStringDefault("ftp_autoprovisioning", "").trim();
		settings.ftpAddr = settings.getStringDefault("ftp_addr", settings.ftpAddr).trim();
		settings.httpAddr = settings.getStringDefault("http_addr", settings.httpAddr).trim();
		settings.ftpContacts = settings.getStringDefault("ftp_contacts", settings.ftpContacts).trim();
		settings.autoProvisioning = settings.getIntValue("fautoprovisioning", settings.autoProvisioning);
		settings.loadContacts = settings.getIntValue("loadcontacts", settings.loadContacts);
		// autoProvisioning ends as 0 or 3. A value above 3, or above 1 with ftp_addr set, gives 3.
		// Otherwise a positive value with ftp_autoprovisioning set gives 3, and anything else
		// gives 0. For example, 2 with both addresses empty gives 0.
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
		// loadContacts above 4, or above 2 with ftp_addr set, becomes 4. Otherwise a value above 1
		// becomes 4 if ftp_contacts is set and 1 if not. For example, 3 with nothing set gives 1.
		// Values of 0 or 1 are kept.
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
		if (AppConfig.serverAddress.length() > 0) {
			account.server = AppConfig.serverAddress;
		}
		if (account.server.length() < 1) {
			account.server = settings.getStringValue("lastserveraddress");
		}
		boolean user1 = false;
		if (account.userName.length() > 0 || account.authUserName.length() > 0) {
			user1 = true;
		}
		// When hasLastUserFlag is set and a user name was already supplied, the stored identity
		// fields are not mixed in. Password and callTo always fall back to the stored values.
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
			settings.counter++;
			// every 101st start, or after repeated subscription failures, clear session and subscription state
			if (AppConfig.subsEnabled && ((settings.counter % 101 == 0) || (settings.subsFails > 30))) {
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
				// The tunnel server's protocol config is reset only when it exists and the server
				// is active.
				if (settings.serverActive && settings.tunnelServer != null) {
					settings.tunnelServer.resetProtocolConfig();
				}
				account.lastResetTime = AppConfig.currentMillis();
			}
		} catch (Throwable th) {
			settings.logWarn(1, "jbinit", th);
		}
	}
}
