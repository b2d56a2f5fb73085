package app.tunnel;

// Applies tunneling and other settings to the account, and reads the related configuration values.
public final class AccountSetup {

    public CallSession2 account;

    public AppConfig settings;

    // Applies the tunneling and configuration settings read from the settings store.
    public final void applyTunnelingAndSettings() {

        try {
            account.logEvent(5, "EVENT, " + settings.sessionTag + " trigger txr");

            settings.refreshSettings();

            int tunnelingMode = AppConfig.useTunneling;
            // Counts above 102 on a non-Pro version drop the starting mode to 0, and any mode of 2
            // or more is brought to exactly 2. This value is only the default for
            // "cfgusetunneling" below. Counts of 100 to 102 pass here and are stopped by the limit
            // check further down.
            if (tunnelingMode != 0 && (settings.tunneledCallCount > 102 && !AppConfig.isProVersion()))
                tunnelingMode = 0;
            else if (AppConfig.useTunneling >= 2) tunnelingMode = 2;

            // A mode of 1 takes the first non-empty value among four key spellings. A mode of 0
            // forces encryption off and 2 forces it on. Any other mode leaves the current flag
            // unchanged.
            if (settings.encryptMode == 1) {
                String t = "";
                t = settings.getStringSetting("encrypt", t);
                if (t.length() < 1) t = settings.getStringSetting("encrypted", t);
                if (t.length() < 1) t = settings.getStringSetting("useencryption", t);
                if (t.length() < 1) t = settings.getStringSetting("use_encryption", t);
                // The value is lowercased with the app locale and trimmed before parsing. If it
                // cannot be parsed, the current flag is kept.
                AppConfig.encryptionEnabled = settings.parseBool(t.toLowerCase(AppConfig.locale).trim(), AppConfig.encryptionEnabled);
            } else if (settings.encryptMode == 0) AppConfig.encryptionEnabled = false;
            else if (settings.encryptMode == 2) AppConfig.encryptionEnabled = true;

            // With encryption on and no config username, a TLS mode below 5 is reset to 0. Values
            // of 5 and above are kept.
            if (AppConfig.encryptionEnabled && AppConfig.configUsername.length() < 1)
                if (AppConfig.tlsMode < 5) AppConfig.tlsMode = 0;

            settings.tunneledCallCount = settings.getIntSetting("currtunneledcall", settings.tunneledCallCount);
            // The order matters here. "cfgusetunneling" falls back to the mode computed above, and
            // "usetunneling", read two lines later, overrides it when present.
            AppConfig.useTunneling = settings.getIntSetting("cfgusetunneling", tunnelingMode);
            AppConfig.allowSwitchToTunnel = settings.getIntSetting("allowswitchtotunnel", AppConfig.allowSwitchToTunnel);
            AppConfig.useTunneling = settings.getIntSetting("usetunneling", AppConfig.useTunneling);
            // The empty branch keeps the mode. Only mode 1 can be switched off here, and only when
            // none of these holds: brand 21 with encryption and a tunnel address, a config
            // username, or a username with a password or auth token.
            if (AppConfig.useTunneling != 1 || (AppConfig.brandId == 21 && AppConfig.encryptionEnabled && settings.tunnelAddress.length() >= 1) || AppConfig.configUsername.length() >= 1 || ((account.getUsername().length() >= 1 && (account.getPassword().length() >= 1 || account.getAuthToken().length() >= 1)))) {
            } else {
                account.logEvent(5, "EVENT,disable tunneling 1");
                AppConfig.useTunneling = 0;
            }

            // This is the free call limit. From 100 tunneled calls on a non-Pro version, tunneling
            // is turned off and the user is shown the upgrade message.
            if (AppConfig.useTunneling > 0 && (settings.tunneledCallCount >= 100 && !AppConfig.isProVersion())) {
                account.logEvent(5, "EVENT,disable tunneling 2");
                AppConfig.useTunneling = 0;
                String t2 = "You must upgrade to ExamplePhonePro ($39) if you wish to continue using the tunneling service (the ExampleVoip tunneling service was already used for " + AppConfig.formatInt(settings.tunneledCallCount) + " calls)";
                settings.showMessage(t2);
                account.logEvent(0, "WARNING,tunneling call limit reached. Upgrade to Pro needed.");
            }

            // This sets the baseline for both flags. The branches below may still turn them on for
            // mode 1.
            if (AppConfig.useTunneling < 2) {
                AppConfig.tunnelingEnabled = false;
                AppConfig.encryptionEnabled = false;
            } else {
                account.logEvent(4, "EVENT,tunneling set to 1aaa");
                AppConfig.tunnelingEnabled = true;
                AppConfig.encryptionEnabled = true;
            }

            // Mode 1 is enabled when a config username exists, there is no cached proxy and no
            // tunnel server, and the account mode is not 1.
            if (AppConfig.useTunneling == 1 && (AppConfig.configUsername.length() > 0 && account.cachedProxy.length() < 1) && AppConfig.tunnelServer.length() < 1 && settings.accountMode != 1) {
                account.logEvent(4, "EVENT,tunneling set to 1a");
                AppConfig.tunnelingEnabled = true;
                AppConfig.encryptionEnabled = true;
            } else if (AppConfig.useTunneling > 1) {
                account.logEvent(4, "EVENT,tunneling set to 2");
                AppConfig.tunnelingEnabled = true;
                AppConfig.encryptionEnabled = true;
                // An empty active username makes the rerouting run only once. After it, the active
                // username is set and later calls skip this block.
                if (AppConfig.tunnelServer.length() > 0 && account.getUsername().length() > 0 && settings.activeUsername.length() < 1) {
                    account.logEvent(4, "EVENT,tunneling set to 2b " + AppConfig.tunnelServer);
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
                    // The active username must be copied before the config username is cleared a
                    // few lines below. Only the active username keeps the value.
                    settings.activeUsername = AppConfig.configUsername;
                    // Both the proxy and the server address point at the tunnel server.
                    account.proxyAddress = account.serverAddress = AppConfig.tunnelServer;
                    account.cachedUser = account.getUsername();
                    account.proxyIp = settings.resolveAddress(settings.extractHost(AppConfig.tunnelServer));
                    account.proxyPort = settings.extractPort(AppConfig.tunnelServer);
                    AppConfig.configUsername = "";
                }
            } else if (AppConfig.useTunneling == 1 && account.cachedProxy.length() < 1 && AppConfig.tunnelServer.length() > 0 && (settings.accountMode != 1) && account.getUsername().length() > 0 && settings.defaultHost.equals(settings.extractHost(account.getUsername())) && settings.isUsableAddress(settings.resolveAddress(settings.extractHost(account.getUsername())))) {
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
                account.serverAddress = AppConfig.tunnelServer;
                // Unlike mode 2, the username stays as the proxy address and only the server
                // address goes to the tunnel server.
                account.proxyAddress = account.getUsername();
                settings.activeUsername = AppConfig.configUsername;
                account.proxyIp = settings.resolveAddress(settings.extractHost(AppConfig.tunnelServer));
                account.proxyPort = settings.extractPort(AppConfig.tunnelServer);
                // This sets the secondary index to -1, not the 0 used when the details were
                // cleared above.
                account.secondaryIndex = -1;
                account.secondaryIp = "";
            } else if (AppConfig.useTunneling == 1) {
                account.logEvent(4, "EVENT,tunneling set to 1b");
            }
        } catch (Throwable t) {
        }

        // Each block catches every Throwable on its own. A failure in one block leaves its partial
        // changes in place and the later blocks still run.
        try {
            // A username containing the WebSocket marker forces WebSocket transport 7 unless the
            // value is already 3 or more. It also sets mode 2 and raises the feature level to at
            // least 40.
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

            // Transports 3, 4 and 5 force encrypt mode 2 and switch off TLS and secure mode.
            if (settings.getTransport() == 3 || settings.getTransport() == 4 || settings.getTransport() == 5) {
                settings.encryptMode = 2;
                AppConfig.tlsMode = 0;
                settings.secureMode = 0;
            } else if (AppConfig.encryptionEnabled && AppConfig.configUsername.length() < 1) {
                settings.secureMode = 0;
                AppConfig.tlsMode = 0;
            }

            // For paired keys the later key wins when present, so "cfgnetworkspeed" overrides
            // "networkspeed".
            settings.networkSpeed = settings.getIntSetting("networkspeed", settings.networkSpeed);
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
            // A blank value after trimming skips the merge and keeps the existing header.
            tmpL = settings.getStringSetting("customsipheader", "");
            tmpL = tmpL.trim();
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
            // The extra RTP header is parsed only when the setting is non-empty, so the previous
            // value survives otherwise.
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
            // Of the three salt keys, the last one present wins.
            AppConfig.serverSalt = settings.getStringSetting("serversalt", AppConfig.serverSalt);
            AppConfig.serverSalt = settings.getStringSetting("serverapisalt", AppConfig.serverSalt);
            AppConfig.serverSalt = settings.getStringSetting("apiv2md5salt", AppConfig.serverSalt);
            // This address, and the values read with an empty default below, are reset to empty
            // when the key is absent.
            AppConfig.httpServerAddress = settings.getStringSetting("httpserveraddress", "");
            AppConfig.httpServerAddress = AppConfig.httpServerAddress.trim();
            settings.bargeInHeader = settings.getStringSetting("bargeinheader", settings.bargeInHeader);
            settings.bargeInHeader = settings.bargeInHeader.trim();
            settings.siprecSrc = settings.getIntSetting("siprec_src", settings.siprecSrc);
            settings.siprecSrsUri = settings.getStringSetting("siprec_srs_uri", settings.siprecSrsUri);
            settings.siprecSrcStart = settings.getIntSetting("siprec_src_start", settings.siprecSrcStart);
            settings.siprecSrs = settings.getIntSetting("siprec_srs", settings.siprecSrs);
            settings.siprecSrsHide = settings.getIntSetting("siprec_srs_hide", settings.siprecSrsHide);
            // SIPREC values above 1 are capped to 1 below feature level 40, or below 50 without a
            // license. For example, feature level 45 with license level 0 is capped.
            if (settings.siprecSrc > 1 || settings.siprecSrs > 1) {
                if (AppConfig.featureLevel < 40 || (AppConfig.featureLevel < 50 && AppConfig.licenseLevel < 1)) {
                    if (settings.siprecSrc > 1) settings.siprecSrc = 1;
                    if (settings.siprecSrs > 1) settings.siprecSrs = 1;
                    settings.logWarning("WARNING, SIPREC " + settings.appInfo);
                }
            }
            settings.wpNotificationPrefix = settings.getStringSetting("wpnotificationprefix", settings.wpNotificationPrefix);
            settings.wpNotificationPrefix = settings.wpNotificationPrefix.trim();

            settings.continuousCallTo = settings.getStringSetting("continouscallto", "").trim();
            AppConfig.stunServer = settings.getStringSetting("stunserver", "").trim();
            AppConfig.stunServer2 = settings.getStringSetting("stunserver2", "").trim();
            AppConfig.remoteHttpPort = settings.getIntSetting("remotehttpport", AppConfig.remoteHttpPort);
            AppConfig.remoteTunnelTlsPort = settings.getIntSetting("remotetunneltlsport", AppConfig.remoteTunnelTlsPort);
            settings.mediaTos = settings.getIntSetting("udptos", settings.mediaTos);
            // "mediatos" overrides the older "udptos" when both are set.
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

            // Either URL fills in for the other when that one is empty. When both are empty or
            // both are set, nothing changes.
            if (AppConfig.fileTransferUrl.length() > 0 && AppConfig.fileTransferWeb.length() < 1) {
                AppConfig.fileTransferWeb = AppConfig.fileTransferUrl;
            } else if (AppConfig.fileTransferWeb.length() > 0 && AppConfig.fileTransferUrl.length() < 1) {
                AppConfig.fileTransferUrl = AppConfig.fileTransferWeb;
            }

            // A trailing slash is added unless the URL already ends in '/' or '\'. For example,
            // "files" becomes "files/".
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
            // Index -1 reads the unnumbered keys, such as "externapi_url". Indexes 0 to 99 read
            // "externapi0_url" and so on.
            for (int extApiIdx = -1; extApiIdx < 100; extApiIdx++) {
                String extApiStrVal1 = "";
                if (extApiIdx >= 0) extApiStrVal1 = AppConfig.intToStr(extApiIdx);
                String extApiStrVal2 = settings.getStringSetting("externapi" + extApiStrVal1 + "_url", "");
                String extApiStrVal3 = settings.getStringSetting("externapi" + extApiStrVal1 + "_data", "");
                String extApiStrVal4 = settings.getStringSetting("externapi" + extApiStrVal1 + "_event", "");
                String extApiStrVal5 = settings.getStringSetting("externapi" + extApiStrVal1 + "_filter", "");
                // -9 marks a missing line or direction. The line value takes part only in the
                // duplicate check.
                int extApiIntVal1 = settings.getIntSetting("externapi" + extApiStrVal1 + "_line", -9);
                int extApiIntVal2 = settings.getIntSetting("externapi" + extApiStrVal1 + "_dir", -9);
                // The literal text "null", in any case, counts as empty.
                if (extApiStrVal2.equalsIgnoreCase("null")) extApiStrVal2 = "";

                if (extApiStrVal3.equalsIgnoreCase("null")) extApiStrVal3 = "";
                if (extApiStrVal4.equalsIgnoreCase("null")) extApiStrVal4 = "";
                if (extApiStrVal5.equalsIgnoreCase("null")) extApiStrVal5 = "";
                extAPICompType2 = extApiStrVal2 + "_" + extApiStrVal3 + "_" + extApiStrVal4 + "_" + extApiStrVal5 + "_" + AppConfig.intToStr(extApiIntVal1) + "_" + AppConfig.intToStr(extApiIntVal2);
                // An entry equal, ignoring case, to the last stored entry counts as a miss.
                if (extAPICompType2.equalsIgnoreCase(extAPICompType)) extApiStrVal2 = "";

                if (extApiStrVal2.length() < 1) {
                    boolean debugMode = AppConfig.debugMode;
                }

                if (extApiStrVal2.length() < 1) {
                    extAPIMiss++;
                    // The loop stops on the fifth miss in a row. A stored entry resets the count.
                    if (extAPIMiss > 4) break;
                } else {
                    // For the unnumbered keys the slot index passed in is -1.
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
            boolean debugMode = AppConfig.debugMode;
        } catch (Throwable t) {
        }

        try {
            boolean debugMode = AppConfig.debugMode;
            // This runs last so the config is applied with every value read above.
            AppConfig.applyConfig(false);
        } catch (Throwable t) {
        }
    }
}
