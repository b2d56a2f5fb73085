package app.tunnel;

import java.nio.charset.Charset;

/**
 * Loads the account and application settings from the stored configuration
 * and applies them to the call session.
 */
public final class AccountSetup {
	public boolean configLoaded = false;
	/**
	 * Both account and settings must be assigned before loadSettings runs; every block
	 * dereferences them without a check.
	 */
	public CallSession2 account;
	public AppConfig settings;

	/**
	 * Each try block below is independent, so a failure in one group leaves the settings read so
	 * far applied and still lets the later groups load. Every value is read with its current value
	 * as the default, so a missing key keeps what is already set. Where several keys feed one
	 * field, the key read last wins when it is present.
	 */
	public final void loadSettings()
	{
		try {
			// The compact default follows preferCompact. Boolean.valueOf yields true only for
			// "true" in any letter case.
			if ((settings != null) && settings.preferCompact)
				account.compact = Boolean.valueOf(settings.getString("compact", "true"));
			else
				account.compact = Boolean.valueOf(settings.getString("compact", "false"));
			// compactMode starts as a copy of compact, but restricted mode always forces it off.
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
			// The hash is derived from the key loaded on the line above, so these two lines must
			// stay in this order.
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
			String sreg = settings.getString("register", "");
			// This baseline uses true as the parse default. It is overwritten whenever sreg is
			// exactly one of the four strings tested next.
			if (settings.parseBoolean(sreg, true)) {
				// Enabling only raises a mode below 1 to 1, so a mode of 2 or more already in
				// place survives. The same rule applies in every enabling branch below.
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
			// The comparisons are case-sensitive, so only lowercase "false"/"true" and the digits
			// "0"/"2" take these branches. Any other value, including an empty string, goes to the
			// credential check.
			if (sreg.equals("false") || sreg.equals("0")) {
				account.registerMode = 0;
				settings.registerMode = 0;
				// Only "false" and "0" clear mustConnect here, and only "2" sets it. The
				// "mustconnect" key read later in this method can still override either.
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
				// Username sources are tried in this order, each only while the result is still
				// empty: stored username, account username, "username", "t47r41", "sipusername",
				// "authusername", "sipuser", "user", "usr", "callerid". "user" and "usr" skip
				// decodeCredential.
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
				// passwordState is set to -1 only on this inference path. An explicit register
				// value leaves it alone.
				settings.passwordState = -1;
				// Password sources, each tried only while the result is still empty: "password"
				// (defaulting to settings.password), "sippassword", "pwd", "f83bgg63sp", "md5".
				// "pwd" and "md5" are not passed through decodeCredential.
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
				// Outside restricted mode, registration turns on for either of two cases. The
				// first is a username plus a non-empty md5AuthUsername that are not the
				// placeholders "USERNAME"/"MD5AUTH". The second is a username plus a password that
				// are not both placeholders. For example, "USERNAME" with "secret" still enables
				// registration, because only the exact pair "USERNAME"/"PASSWORD" is treated as
				// unset.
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
					// No usable credentials: registration is turned off, unless a mode of 2 or
					// more is already set; that mode is kept.
					if (account.registerMode < 2)
						account.registerMode = 0;
					if (settings.registerMode < 2)
						settings.registerMode = 0;
				}
				else {
					// This else belongs to the restrictedMode test, so in restricted mode the
					// credentials are not examined at all. The same keep-2-or-more rule applies.
					if (account.registerMode < 2)
						account.registerMode = 0;
					if (settings.registerMode < 2)
						settings.registerMode = 0;
				}
			}
			// settings takes the account value here. Any different value written to
			// settings.registerMode in the branches above does not survive.
			settings.registerMode = account.registerMode;
			// Boolean.valueOf gives true only for "true" in any letter case. "1" or "yes" yield
			// false.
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
			// The rewrite rules restart from the defaults on every load and then take "filters",
			// "numpxrewrite" and "numrewriterules", with the last present key winning.
			settings.numRewriteRules = settings.defaultRewriteRules();
			settings.numRewriteRules = settings.getString("filters", settings.numRewriteRules).trim();
			settings.numRewriteRules = settings.getString("numpxrewrite", settings.numRewriteRules).trim();
			settings.numRewriteRules = settings.getString("numrewriterules", settings.numRewriteRules).trim();
			settings.numRewriteRulesAdv = settings.getString("numrewriterulesadv", settings.numRewriteRulesAdv).trim();
			// Logged only at log level 5 or more, and only when either rule set is non-empty.
			if (settings.logLevel >= 5)
				if ((settings.numRewriteRules.length() > 0) || (settings.numRewriteRulesAdv.length() > 0))
					account.log(5, "EVENT, number rewrite rules: " + settings.numRewriteRules + " / " + settings.numRewriteRulesAdv);
			settings.blacklist = settings.getString("blacklist", settings.blacklist).trim();
			settings.whitelist = settings.getString("whitelist", settings.whitelist).trim();
			settings.blockMode = settings.getInt("blockmode", settings.blockMode);
			settings.mediaEnchExt = settings.getString("mediaenchext", settings.mediaEnchExt).trim();
			// applyBranding runs right after "brandid" is read, so it sees the new id.
			AppConfig.brandId = settings.getInt("brandid", AppConfig.brandId);
			settings.applyBranding();
			// A presence mode of 3 or more cannot be changed from stored config. A stored -1 is
			// mapped to 1.
			if (AppConfig.enablePresence < 3)
				AppConfig.enablePresence = settings.getInt("enablepresence", AppConfig.enablePresence);
			if (AppConfig.enablePresence == -1)
				AppConfig.enablePresence = 1;
			settings.enablePresenceSip = settings.getInt("enablepresencesip", settings.enablePresenceSip);
			if ((AppConfig.enablePresence == 1) || (AppConfig.enablePresence == -1)) {
				settings.enablePresenceSip = settings.getInt("enablepresencesip_" + settings.toKeySuffix(settings.textById(75149)), settings.enablePresenceSip);
			}
			// BLF mode follows the same lock: 3 or more is not read from config.
			if (AppConfig.enableBlf < 3)
				AppConfig.enableBlf = settings.getInt("enableblf", AppConfig.enableBlf);
			// The system username is written back only when it is non-empty, differs from the
			// current one and is not the placeholder "USERNAME". This avoids a save on every load.
			String s55s = settings.getString("systemusername", "").trim();
			if ((s55s.length() > 0) && (AppConfig.systemUsername.equals(s55s) == false) && (s55s.equals("USERNAME") == false)) {
				AppConfig.systemUsername = s55s;
				settings.saveString("systemusername", s55s);
			}
			settings.jobTime = settings.getString("jtime", settings.jobTime);
			// Hour and minute default to -1 on every load rather than keeping earlier values. A
			// job is scheduled only when a minute of 0 or more is stored.
			settings.jobHour = settings.getInt("jhour", -1);
			settings.jobMinute = settings.getInt("jmin", -1);
			if (settings.jobMinute >= 0)
				settings.scheduleJob();
			AppConfig.packageName = settings.getString("packagename", AppConfig.packageName).trim();
			AppConfig.fcmClientId = settings.getString("fcmclientid", AppConfig.fcmClientId).trim();
			AppConfig.fcmGateway = settings.getString("fcmgateway", AppConfig.fcmGateway).trim();
			// lastHasFcm is read from storage only while it still holds -5, so a value already set
			// is not replaced.
			if (AppConfig.lastHasFcm == -5)
				AppConfig.lastHasFcm = settings.getInt("lasthasfcm", AppConfig.lastHasFcm);
			// Push notifications are applied only when forced or not yet initialised.
			if ((settings.pushForced) || (settings.pushInitialized == false))
				settings.setPushNotifications(settings.getInt("pushnotifications", AppConfig.pushNotificationsDefault), 7);
			AppConfig.brandName = settings.getString("brandnamestr", AppConfig.brandName).trim();
			// "brandname" wins over "brandnamestr".
			AppConfig.brandName = settings.getString("brandname", AppConfig.brandName).trim();
			AppConfig.licenseId = settings.getString("licenseid", AppConfig.licenseId).trim();
			AppConfig.tunnelServerAddress = settings.getString("tunnelserveraddress", AppConfig.tunnelServerAddress).trim();
			AppConfig.preconfigServerAddress = settings.getString("preconfig_serveraddress", AppConfig.preconfigServerAddress).trim();
			settings.opusExt = settings.getString("opusext", settings.opusExt).trim();
			settings.dropDuplicatePackets = settings.getInt("dropduplicatepackets", settings.dropDuplicatePackets);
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
			// Each raw string is checked first, so setPayloadType runs only when the payload key
			// is actually set. The negative second argument is passed as is.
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
			// A positive "opusallpayload" overwrites all four Opus payload fields. setPayloadType
			// is not called here for this value.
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
			// The protocol prefix is normalised to end in ':', so "sips" becomes "sips:". A value
			// that already ends in ':' and an empty value are left as they are.
			if (AppConfig.sipProto.length() > 0)
				if (AppConfig.sipProto.charAt(AppConfig.sipProto.length() - 1) != ':')
					AppConfig.sipProto = AppConfig.sipProto + ":";
			// "ims3gpp" wins over "ims3gp". applyIms3gpp runs only when either key is present.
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
			if ((AppConfig.ims3gppSms > 0) && (AppConfig.sendChatIsComposing < 0))
				AppConfig.sendChatIsComposing = 0;
			if ((AppConfig.ims3gppSms > 0) && (AppConfig.offlineChat < 0))
				AppConfig.offlineChat = 0;
			AppConfig.sendChatIsComposing = settings.getInt("sendchatiscomposing", AppConfig.sendChatIsComposing);
			// "enable_3pcc" wins over "3pcc".
			AppConfig.enable3pcc = settings.getInt("3pcc", AppConfig.enable3pcc);
			AppConfig.enable3pcc = settings.getInt("enable_3pcc", AppConfig.enable3pcc);
			// Modes above 1 need license level 40 and drop to 1 without it. The warning appears
			// only when the "3pcc" key itself is set.
			if ((AppConfig.enable3pcc > 1) && (AppConfig.licenseLevel < 40)) {
				AppConfig.enable3pcc = 1;
				if (settings.getString("3pcc", "").length() > 0)
					settings.displayStatus("WARNING, 3PCC " + settings.licenseHint);
			}
			settings.tlsVersion = settings.getString("tlsversion", settings.tlsVersion).trim();
			// The numeric transport comes from "itransport", and "transport" wins when present.
			// settings.transport keeps this raw value, even a negative one, while activeTransport
			// gets the resolved value.
			int newTransportVal = settings.getInt("itransport", settings.transport);
			newTransportVal = settings.getInt("transport", newTransportVal);
			settings.transport = newTransportVal;
			// fall back to the default and then to the current transport
			if (newTransportVal < 0) newTransportVal = settings.defaultTransport;
			if (newTransportVal < 0) newTransportVal = settings.activeTransport;
			if (newTransportVal < 0) newTransportVal = 0;
			// Example: transport -1, defaultTransport -1 and activeTransport 1 resolve to 1. If
			// all three are negative, the result is 0.
			settings.activeTransport = newTransportVal;
			// Transport 2 needs license level 40. Below that it drops to 1 and a warning is shown.
			if ((newTransportVal == 2) && (AppConfig.licenseLevel < 40)) {
				settings.activeTransport = 1;
				settings.displayStatus("WARNING, TLS " + settings.licenseHint);
			}
			// A transport given by name overrides the numeric result above and sets both fields.
			// The names are compared ignoring case: udp gives 0, tcp 1, tls 2 (1 with a warning
			// below license level 40), and http 2.
			String stprotoval = settings.getString("transport", "");
			if (stprotoval.equalsIgnoreCase("udp")) {
				settings.activeTransport = 0;
				settings.transport = 0;
			}
			else if (stprotoval.equalsIgnoreCase("tcp")) {
				settings.activeTransport = 1;
				settings.transport = 1;
			}
			else if (stprotoval.equalsIgnoreCase("tls")) {
				if (AppConfig.licenseLevel < 40) {
					settings.activeTransport = 1;
					settings.transport = 1;
					settings.displayStatus("WARNING, TLS " + settings.licenseHint);
				}
				else {
					settings.activeTransport = 2;
					settings.transport = 2;
				}
			} else if (stprotoval.equalsIgnoreCase("http")) {
				settings.activeTransport = 2;
				settings.transport = 2;
			}
			settings.mediaEncryption = settings.getInt("mediaenc", settings.mediaEncryption);
			// "mediaencryption" wins over "mediaenc". The current value starts equal to the
			// configured one.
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
			// A value of 1 is resolved at once: 0 with a fixed server address and 2 without, so it
			// never stays 1.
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
			// The match flag is only ever set to 1 here, never reset. An empty ssidCode never
			// matches.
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
			// "serveraddressfirst" fills in only when no direct server address is configured.
			if (AppConfig.directServerAddress.length() < 1)
				AppConfig.directServerAddress = settings.getString("serveraddressfirst", "").trim();
			settings.audioDeviceIn = settings.getString("audiodevicein", settings.audioDeviceIn).trim();
			settings.audioDeviceOut = settings.getString("audiodeviceout", settings.audioDeviceOut).trim();
			settings.audioDeviceRing = settings.getString("audiodevicering", settings.audioDeviceRing).trim();
			settings.profileStatusText = settings.getString("profilestatustext", settings.profileStatusText).trim();
			settings.changeCodecForConf = settings.getInt("changecodecforconf", settings.changeCodecForConf);
			settings.allowRuntimeCodecChange = settings.getInt("allowruntimecodecchange", settings.allowRuntimeCodecChange);
			// Server modes 3 to 5 without a direct server force natMode 2. Unless useStun is
			// already 5 or more, they also clear it, although the STUN keys read just below can
			// set it again.
			if (((settings.getServerMode() == 3)
			     || (settings.getServerMode() == 4)
			     || (settings.getServerMode() == 5))
			    && (AppConfig.directServerAddress.length() < 1)) {
				settings.natMode = 2;
				if (AppConfig.useStun < 5)
					AppConfig.useStun = 0;
			}
			// The last key present wins, in the order usestun, use_stun, use_fast_stun, fast_stun.
			settings.useRport = settings.getInt("userport", settings.useRport);
			settings.useRport = settings.getInt("use_rport", settings.useRport);
			AppConfig.useStun = settings.getInt("usestun", AppConfig.useStun);
			AppConfig.useStun = settings.getInt("use_stun", AppConfig.useStun);
			AppConfig.useStun = settings.getInt("use_fast_stun", AppConfig.useStun);
			AppConfig.useStun = settings.getInt("fast_stun", AppConfig.useStun);
			// Values above 5 collapse to 2, so 7 becomes 2 while 5 is kept.
			if (AppConfig.useStun > 5) {
				AppConfig.useStun = 2;
			}
			// This chain is read through account with a default of 1. A resolved value below 1
			// turns RTP STUN off, but the "rtpstun"/"use_rtpstun" keys read next can turn it back
			// on.
			int vvst1 = account.getInt("usestun", 1);
			int vvst2 = account.getInt("use_stun", vvst1);
			int vvst3 = account.getInt("use_fast_stun", vvst2);
			int vvst4 = account.getInt("fast_stun", vvst3);
			if (vvst4 < 1)
				AppConfig.rtpStun = 0;
			AppConfig.rtpStun = settings.getInt("rtpstun", AppConfig.rtpStun);
			AppConfig.rtpStun = settings.getInt("use_rtpstun", AppConfig.rtpStun);
			// An RTP STUN value of 1 becomes -1 in two cases: when the address from
			// textById(45562) is a LAN address, or when the local address toward textById(45563)
			// is on that address's subnet. Other values are left alone.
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
			// The last key present wins: use_fast_ice, then fast_ice, then p2prtp.
			AppConfig.p2pRtp = settings.getInt("fast_ice", AppConfig.p2pRtp);
			AppConfig.p2pRtp = settings.getInt("use_fast_ice", AppConfig.p2pRtp);
			AppConfig.p2pRtpEncrypt = settings.getInt("p2prtpencryt", AppConfig.p2pRtpEncrypt);
			if (AppConfig.p2pRtp < 1) {
				settings.log(5, "EVENT, not using p2prtp");
			}
			settings.aqTest = settings.getInt("aqtest", settings.aqTest);
			// aqTest runs after the STUN and ICE keys, so a positive value turns both off whatever
			// was configured.
			if (settings.aqTest > 0) {
				AppConfig.p2pRtp = 0;
				AppConfig.useStun = 0;
			}
			settings.waitForStun = settings.getInt("waitforstun", settings.waitForStun);
			settings.waitForMediaEnch = settings.getInt("waitformediaench", settings.waitForMediaEnch);
			AppConfig.enableMediaEnch = settings.getInt("enablemediaench", AppConfig.enableMediaEnch);
			// Zero media enhancement clears useNativeAudio here, but the "usenativeaudio" key read
			// near the end of this block can set it again.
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
			// An explicit codec choice cancels always-allow-low-codec. Only the keys listed count:
			// setting "pcmu" or "g729" alone does not cancel it, but "usepcmu" or "useg729" does.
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
			// An H.264 mode above 1 is capped at 1 on OS versions below 11.
			if (settings.useH264 > 1)
			if (AppConfig.getOsVersion() < 11)
				settings.useH264 = 1;
			settings.maxJitterPackets = settings.getInt("maxjitterpackets", settings.maxJitterPackets);
			settings.codecRetry = settings.getBoolean("codecretry", settings.codecRetry);
			// redialonfail defaults to 2, which changes nothing. 0 caps allowRecall at 1 and 1
			// raises it to at least 3. An explicit "allowrecall" on the next line still wins.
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
			// A jitter size outside 0..6 falls back to 3.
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
			// Streaming options are read only with a streaming license. Without one, the stored
			// values are ignored and a warning is shown if any of the three main keys is set.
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
			// Extra accounts need a license level above 30; exactly 30 is not enough.
			if (AppConfig.licenseLevel > 30) {
				settings.extraRegisterAccounts = settings.getString("extraregisteraccounts", settings.extraRegisterAccounts);
				settings.oldFcmAccounts = settings.getString("oldfcmaccounts", settings.oldFcmAccounts);
			}
			settings.acceptSrvExpire = settings.getInt("acceptsrvexpire", settings.acceptSrvExpire);
			settings.registerInterval = settings.getLong("registerinterval", settings.registerInterval);
			settings.actualRegisterExpiresVal = settings.getLong("actualregisterexpires_val", settings.actualRegisterExpiresVal);
			// The divisor is parsed only when its key is present. An unparseable value gives 2.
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
			// Only 0 and 1 map to a focus mode, giving 1 and 2. The "focusaudio" key read later
			// overrides either.
			if (AppConfig.useCommDevice == 0)
				settings.focusAudio = 1;
			else if (AppConfig.useCommDevice == 1)
				settings.focusAudio = 2;
			// An unset (negative) disableSameCall defaults to 1 before its key is read.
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
			// Recording needs license level 30 and a recording license. Without them a requested
			// value is cleared and a warning is shown.
			if (settings.voiceRecording > 0) {
				if ((AppConfig.licenseLevel < 30) || (AppConfig.recordingLicense < 1)) {
					settings.voiceRecording = 0;
					settings.displayStatus("WARNING,voice record " + settings.licenseHint);
				}
			}
			// lastEpVoiceRecording persists the last explicit recording choice. With the key
			// present, it is saved whenever it changes. With the key absent, the stored value is
			// reloaded and replaced by the current voiceRecording only while it is below 1, so a
			// stored positive value stays.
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
			// When present, "androidvoicerecording" overrides the voiceRecording value settled
			// above.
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
			// Synchronised recording is turned off unless enableAudioStreams is 3 or more.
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
			// Profile 3 and flags 2 are fixed here. portKnock and handleFeKey default to 1 only
			// while unset (negative), and their keys on the next lines still override.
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
			// timer and timer3 below 1 become 10. timer2 outside 1..1000 becomes 10.
			if (settings.timer < 1)
				settings.timer = 10;
			if (settings.timer3 < 1)
				settings.timer3 = 10;
			if ((settings.timer2 < 1) || (settings.timer2 > 1000))
				settings.timer2 = 10;
			// A non-default timer2 scales idleTimeout: timer2 5 gives 12000 × 5 = 60000. A timer2
			// of 10 leaves idleTimeout as it was, and the "idletimeut" key read later overrides
			// either.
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
			// "charset_sip" wins over "charset" when both are present.
			String ses2 = settings.getString("charset", AppConfig.charsetSip);
			ses2 = settings.getString("charset_sip", ses2);
			AppConfig.charsetSip = ses2;
			AppConfig.charsetBytes = settings.getString("charset_bytes", AppConfig.charsetBytes);
			AppConfig.charsetMedia = settings.getString("charset_media", AppConfig.charsetMedia);
			// an unsupported charset falls back to UTF-8, then to ISO-8859-1, then to none
			if (AppConfig.charsetSip.length() > 0) {
				try {
					// Charset.isSupported throws for a syntactically illegal name. In that case
					// the catch below logs it and charsetSip keeps the configured name unchanged.
					// UTF-8 and ISO-8859-1 must be supported on every Java platform, so the second
					// check normally succeeds.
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
			// charset_bytes follows the same fallback as charset_sip, in its own try so that one
			// bad name does not block the other. charset_media gets no such check.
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
			// Only the exact values 741 and 914 act; any other value leaves debug access
			// unchanged.
			int adbtlc = settings.getInt("adbtlc", 0);
			if (adbtlc == 741)
				account.enableDebugAccess();
			else if (adbtlc == 914)
				account.disableDebugAccess();
			// Voicemail needs license level 30.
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
			// checkMicrophone 2 forces device recording on and -1 forces it off. Other values
			// leave useAudioDeviceRecord as it was, until the "useaudiodevicerecord" key below
			// applies.
			if (settings.checkMicrophone == 2)
				settings.useAudioDeviceRecord = true;
			else if (settings.checkMicrophone == -1)
				settings.useAudioDeviceRecord = false;
			// The raw string is checked to tell boolean values from numeric ones. getBoolean runs
			// first, and the numeric mapping below replaces its result.
			if (settings.getString("useaudiodevicerecord", "").length() > 0) {
				settings.useAudioDeviceRecord = settings.getBoolean("useaudiodevicerecord", settings.useAudioDeviceRecord);
				String saudiorec = settings.getString("useaudiodevicerecord", "");
				// For true/false, only the conflicting checkMicrophone values move: true with -1
				// becomes 0, and false with 2 becomes 1.
				if ((saudiorec.equalsIgnoreCase("false")) || (saudiorec.equalsIgnoreCase("true"))) {
					if ((settings.useAudioDeviceRecord == true) && (settings.checkMicrophone == -1))
						settings.checkMicrophone = 0;
					else if ((settings.useAudioDeviceRecord == false) && (settings.checkMicrophone == 2))
						settings.checkMicrophone = 1;
				}
				else if ((saudiorec.equals("-1")) || (saudiorec.equals("0")) || (saudiorec.equals("1"))
				    || (saudiorec.equals("2"))) {
					// Numeric mapping: -1 gives no recording with check 0; 0 gives recording with
					// check 0; 1 gives recording with check 1; 2 gives recording with check 2.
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
			settings.nextCallId = settings.getString("nextcallid", settings.nextCallId);
			// nextCallId applies to a single load. It is cleared in storage once read.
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
			// Turning "sipkeepalive" off zeroes the interval, whatever "keepaliveival" holds.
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
			// A callTimeout below 1 means no configured limit, and the fixed cap of 64800000 is
			// used (18 hours if counted in milliseconds).
			if (settings.callTimeout < 1)
				settings.maxCallDuration = 64800000L;
			else
				settings.maxCallDuration = settings.callTimeout;
			settings.idleTimeout = settings.getLong("idletimeut", settings.idleTimeout);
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
			// A VAD statistics mode of 1 is raised to 2 on links with a delay estimate above 1500.
			if ((settings.vadStat == 1) && (settings.getDelayEstimate() > 1500)) {
				settings.vadStat = 2;
			}
			// In that case vad is set to 4 unless it is 1 or already 4 or more. The
			// "alwaysvad"/"vad" keys read next override the result.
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
			settings.plc = settings.getBoolean("plc", settings.plc);
			settings.aec = settings.getInt("aec", settings.aec);
			// aec2 defaults to 1. Below 1 it turns fast AEC off. 2 sets aecFast 2, and 3 or more
			// also sets aecVolume 2. At exactly 1, aecFast becomes 2 only when aec is above 2. The
			// explicit "aec_fast" and "aec_volume" keys then override.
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
			
			// With AEC off, only an aecFast of 1 is cleared; an aecFast of 2 is kept.
			if (settings.aec < 1)
				if (settings.aecFast == 1)
					settings.aecFast = 0;
	
			
			settings.denoise = settings.getInt("denoise", settings.denoise);
			settings.silenceSupress = settings.getInt("silencesupress", settings.silenceSupress);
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
			// A force value of 0 or 1 overrides both the stored and the automatic silence setting.
			// Other values leave it alone.
			if (settings.silenceSupressForce == 0)
				settings.silenceSupress = 0;
			else if (settings.silenceSupressForce == 1)
				settings.silenceSupress = 1;
			// The buffer mode is only ever raised to 3 on a slow link here, never lowered.
			if (AppConfig.audioBufferMode < 3) {
				if (settings.getDelayEstimate() > 2000) {
					AppConfig.audioBufferMode = 3;
				}
			}
			settings.agc = settings.getInt("agc", settings.agc);
			settings.denoise = settings.getInt("denoise", settings.denoise);
			// The fast variant defaults to the settled silenceSupress rather than to its own
			// previous value, so it follows silenceSupress unless its key is set.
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
			// "false" hides volume controls and "true" raises hasVolume to at least 1. Any other
			// value leaves it unchanged.
			String svhp = settings.getString("displayvolumecontrols", "");
			if (svhp.equalsIgnoreCase("false"))
				settings.hasVolume = 0;
			else if (svhp.equalsIgnoreCase("true"))
				if (settings.hasVolume < 1)
					settings.hasVolume = 1;
			int haschatval = settings.getInt("haschat", -2);
			int textmsg = settings.getInt("textmessaging", -2);
			// -2 marks "textmessaging" as absent, and only then is the older "haschat" mapped.
			// haschat 0 gives 0, 1 gives 3, 2 gives 5, 3 gives 6 and 4 gives -1. Any other haschat
			// leaves textMessaging unchanged. A textmessaging of -1 or more is used as given.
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
			// Every branch below sets 0, so a negative displayChat always ends as 0.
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
			// applyEncryptionSeries runs only for series above 1.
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
			int acolv = settings.autoCfgSave;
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
			// The older "autoaccept" flag is used only when "enableautoaccept" is absent. True
			// gives 3 and false gives 1.
			if ((settings.getString("autoaccept", "").length() > 0)
			    && (settings.getString("enableautoaccept", "").length() < 1)) {
				boolean old_autoaccept_flag = settings.getBoolean("autoaccept", false);
				settings.enableAutoAccept = (old_autoaccept_flag) ? 3 : 1;
			}
			settings.autoAcceptDelay = settings.getInt("autoacceptdelay", settings.autoAcceptDelay);
			// Both header keys are lowercased with AppConfig.locale, and "autoacceptheader" wins.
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
			// autoanswer_forward presets; absent or negative values, and values above 5, change
			// nothing. 0 turns auto answer, forwarding and ignore off. 1 auto answers, with
			// enableAutoAccept 3. 2 forwards always, taking the first non-empty of the current
			// always, on-busy, target and no-answer values. 3 moves the target from the always or
			// on-busy value. 4 and 5 set autoIgnore to 1 and 2.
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
			// The on-busy forward is kept only when rejectOnPhoneBusy or rejectvpbusy is 2.
			// rejectvpbusy stays 3 when "rejectonvoipbusy" is absent, so then only
			// rejectOnPhoneBusy can keep it.
			if ((settings.rejectOnPhoneBusy != 2) && (rejectvpbusy != 2)) {
				settings.callForwardOnBusy = "";
			}
			// A countdown kept in storage. Each load decrements it and saves it while it is above
			// 0, so a stored 3 reaches 0 after three loads.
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
			// "notificationevents" wins over "jsscriptpoll" and "polling". initialPolling keeps
			// the loaded value.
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
			// -2 marks the key as absent. 0 sets callReceiver to 1 unless it is already 0, 1 sets
			// it to 2, and -1 sets it to -1. Values above 1 change nothing.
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
			// Without a media timeout, the notify value defaults to 0 rather than to its previous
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
			AppConfig.offlineChat = settings.getInt("offlinechat", AppConfig.offlineChat);
			// The single "offlinechat" key feeds both the numeric mode and the text.
			AppConfig.offlineChatText = settings.getString("offlinechat", AppConfig.offlineChatText).trim();
			AppConfig.chatAcceptAsOk = settings.getInt("chatacceptasok", AppConfig.chatAcceptAsOk);
			AppConfig.base64Chat = settings.getInt("base64chat", AppConfig.base64Chat);
			settings.useNativeAudioTurnedOffAt = settings.getInt("usenativeaudioturnedoffat", settings.useNativeAudioTurnedOffAt);
			settings.sendEarlyAck = settings.getInt("sendearlyack", settings.sendEarlyAck);
			// "true" gives 5 and "false" gives 2, both case-sensitive. A numeric value above 0 is
			// shifted up by 3 and 0 stays 0, so "1" gives 4 and "2" gives 5. Only in this numeric
			// branch can "earlymedia" override the result.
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
			// initState 3 records that this block stopped early. Settings after the failing key
			// keep their earlier values.
			settings.initState = 3;
			settings.logException(3, "init 0", ex);
		}
	}
}
