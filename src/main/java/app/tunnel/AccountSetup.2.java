package app.tunnel;

/**
 * Applies the server, proxy, credential and display-name settings to a call session
 * and loads the setting overrides.
 */
public final class AccountSetup {
    public CallSession2 account;
    public AppConfig settings;

    // Picks the server address and operator code, runs autoprovisioning when it is enabled,
    // applies the proxy and the TLS port, then resolves the auth username, the caller id
    // and the display name.
    public final void applyServerSettings() {
        try {
            // With no session, only the error is logged and the method returns before any setting
            // is read or applied.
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
            // A non-empty "call" setting takes precedence over "autocall"; the current autoCall
            // value is the default for either.
            this.account.autoCall = this.settings.getSettingInt(this.settings.getSetting("call", "").length() > 0 ? "call" : "autocall", this.account.autoCall);
        } catch (Throwable th) {
        }
        // Any exception in this block is swallowed and skips every remaining step, so the session
        // keeps whatever was applied before it.
        try {
            // The upper server is appended only when the list is non-empty, already contains
            // "uppersrv" and does not contain this name. It is lower-cased and comma-terminated,
            // e.g. "uppersrv" plus "Node1" gives "uppersrv,node1,".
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
            String userServer = this.settings.getSetting("serveraddress_user", "").trim();
            // Fallback order for the address: serveraddress_orig (default defaultServerAddress),
            // then serveraddress, then serveraddress_user. The result is only the default for
            // "s63g45" below.
            String origServer = this.settings.getSetting("serveraddress_orig", AppConfig.defaultServerAddress).trim();
            if (origServer.trim().length() < 1) {
                origServer = this.settings.getSetting("serveraddress", AppConfig.defaultServerAddress).trim();
                if (origServer.trim().length() < 1) {
                    origServer = userServer;
                }
            }
            String server = this.settings.getSetting("s63g45", origServer).trim();
            if (server.length() > 0 && server.equalsIgnoreCase("mizu")) {
                server = "voip." + this.settings.brandDomain;
            }
            // Placeholder addresses are cleared so that the checks below treat them as missing.
            if (server.equalsIgnoreCase("YOURSIPDOMAIN.COM") || server.equalsIgnoreCase("serveraddress") || server.equalsIgnoreCase("YOURSIPDOMAIN") || server.equalsIgnoreCase("mydomain.com") || server.indexOf("ENTER ") == 0 || server.indexOf("SERVERADDRESS") == 0 || server.equalsIgnoreCase("yoursipdomain.com") || server.equalsIgnoreCase("SERVER_ADDRESS") || server.equalsIgnoreCase("VOIPSERVER") || server.equalsIgnoreCase("SIPSERVER")) {
                this.settings.log(1, "ERROR, the serveraddress is not configured");
                this.account.showStatus("Serveraddress is not configured");
                server = "";
            }
            // The operator code comes from the first value that is a bare name (no dot, no colon);
            // codeSource records which value that was, 0 when none of them is a bare name.
            int codeSource;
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
            // Fallback order for an invalid address: the user address, then the forced address,
            // then the default address.
            if (!this.settings.isValidAddress(server) && this.settings.isValidAddress(userServer)) {
                server = userServer;
            }
            // The forced address wins unless an override is allowed and an address is already set.
            if (AppConfig.forcedServerAddress.length() > 0 && (!this.settings.allowServerOverride || server.length() < 1)) {
                server = AppConfig.forcedServerAddress;
            }
            if (!this.settings.isValidAddress(server) && this.settings.isValidAddress(AppConfig.defaultServerAddress)) {
                server = AppConfig.defaultServerAddress;
            }
            // Only with a provisioning key: the first configured upper server fills an invalid
            // one, and the second is used only at level 2 or above.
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
            // A bare-name server next to a proxy with a dot or colon after its first character
            // makes codeSource -1. The operator-code route into provisioning is then closed, and
            // only autoProvisioningMode 2 or more can open it.
            if (codeSource > 0 && server.length() > 0 && server.indexOf(".") < 0 && server.indexOf(":") < 0 && proxy.length() > 0 && (proxy.indexOf(".") > 0 || proxy.indexOf(":") > 0)) {
                codeSource = -1;
            }
            // Provisioning levels used below: 0 none, 1 and 2 take the second autoProvision call,
            // 3 and 4 take the first. A provisioning key lowers 3 to 2, but never lowers 4.
            this.settings.provisioningLevel = 0;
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
                        // An operator code that differs from the stored "lastopcode" forces level
                        // 3.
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
                // On success the provisioned server replaces the address and the level drops to 1.
                // On failure the address is kept, and only this branch reports the failure to the
                // user.
                if (this.settings.provisioningLevel >= 3) {
                    this.settings.autoProvision(this.settings.operatorCode, true, false, 1);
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
            // Re-checked because the address may now come from provisioning, the forced value or
            // the default value.
            if (server.length() >= 1) {
                if (server.equalsIgnoreCase("YOURSIPDOMAIN.COM") || server.equalsIgnoreCase("serveraddress") || server.equalsIgnoreCase("YOURSIPDOMAIN") || server.equalsIgnoreCase("mydomain.com") || server.indexOf("ENTER ") == 0 || server.indexOf("SERVERADDRESS") == 0) {
                    this.settings.log(1, "ERROR, the serveraddress is not configured correctly");
                    this.account.showStatus("Serveraddress is not configured correctly");
                    server = "";
                }
            }
            // A server inside the brand domain raises wsTransport to 7 when it is below 3 and sets
            // the limit to at least 40. Otherwise a 7 set earlier is put back to the saved value
            // when one is stored (0 or more).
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
            // Each second read overrides the first, so "trough_serverdomainandport" beats
            // "gateway" and "trough_serveraddr" beats "gatewayaddr".
            AppConfig.gateway = this.settings.getSetting("gateway", AppConfig.gateway).trim();
            AppConfig.gateway = this.settings.getSetting("trough_serverdomainandport", AppConfig.gateway).trim();
            AppConfig.gatewayAddress = this.settings.getSetting("gatewayaddr", AppConfig.gatewayAddress).trim();
            AppConfig.gatewayAddress = this.settings.getSetting("trough_serveraddr", AppConfig.gatewayAddress).trim();
            AppConfig.defaultProxyAddress = this.settings.getSetting("proxyaddress", AppConfig.defaultProxyAddress).trim();
            // Proxy order: proxyaddress, then sipproxy, then the default proxy.
            this.account.proxy = this.settings.getSetting("proxyaddress", "").trim();
            if (this.account.proxy.length() < 1) {
                this.account.proxy = this.settings.getSetting("sipproxy", "").trim();
            }
            if (this.account.proxy.length() < 1) {
                this.account.proxy = AppConfig.defaultProxyAddress;
            }
            // With a forced server, the registrar and outbound proxies are taken from the proxy
            // only when it equals the default proxy.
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
                // The server gets the TLS port only when no proxy is set.
                if (server.length() > 0 && !this.settings.hasPort(server) && this.account.proxy.length() < 1) {
                    server = this.settings.withPort(server, 5061);
                }
            }
            // A forced address is not applied here; loadSettingOverrides applies it. The address
            // is saved only when it differs from the stored serveraddress, which avoids a rewrite
            // on every start.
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
                // Both old values are equal, so the current name that still matches them is the
                // stale one; sipusername is checked first.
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
            String callerIdSetting = this.settings.normalizeValue(this.settings.getSetting("callerid", this.account.getUsername()));
            String usernameSetting = this.settings.normalizeValue(this.settings.getSetting("username", callerIdSetting));
            String userName = this.settings.getSetting("t47r41", usernameSetting).trim();
            // The USERNAME/PASSWORD placeholder pair counts as no credentials unless an MD5 value
            // is set.
            if (userName.equals("USERNAME") && this.settings.getStoredSetting("password").equals("PASSWORD") && this.settings.md5Auth.length() < 1) {
                userName = "";
            }
            this.account.setUsername(userName);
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
            // When auth equals the username or is empty, a different caller id moves the username
            // into auth. For example, username "1001" with callerid "200" gives username "200" and
            // auth "1001".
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
            this.settings.md5Auth = this.settings.getStoredSetting("md5");
            // The "MD5AUTH" placeholder counts as no MD5 value.
            if (this.settings.md5Auth.equalsIgnoreCase("MD5AUTH")) {
                this.settings.md5Auth = "";
            }
            this.settings.getParameter("webphonetojs", "webphonetojs");
            String newPassword = "";
            // With an MD5 value the session password is always set to "".
            if (this.settings.md5Auth.length() <= 0) {
                String passwordParam = this.settings.getParameter("password", this.settings.presetPassword);
                // Order: "f83bgg63sp", then "password", then presetPassword.
                String password = this.settings.getParameter("f83bgg63sp", passwordParam).trim();
                // A placeholder password is dropped only when the stored username is the
                // placeholder too.
                if (password != null && password.equals("PASSWORD") && this.settings.getStoredSetting("username").equals("USERNAME")) {
                    password = "";
                }
                if (password != null) {
                    password = password.trim();
                }
                // Decoding runs after trimming and before the empty check.
                if (this.settings.passwordEncoding > 0) {
                    password = this.settings.decodePassword(password);
                }
                // An empty result keeps the password the session already had.
                if (password == null || password.length() < 1) {
                    password = this.account.password;
                }
                newPassword = password;
            }
            this.account.password = newPassword;
        } catch (Throwable th2) {
        }
        try {
            // Start mode 1 is resolved here to 2 when autoStart is set, otherwise 3.
            if (this.settings.startMode == 1) {
                if (this.settings.autoStart) {
                    this.settings.startMode = 2;
                } else {
                    this.settings.startMode = 3;
                }
            }
            String currentCallTo = this.account.callTo;
            String defaultCallTo = this.settings.presetCallTo.length() > 0 ? this.settings.presetCallTo : currentCallTo;
            // Destination order: "nwn7a3plgt", "to", "destination", "callto", then the preset
            // call-to, then the current one.
            String destination = this.settings.getParameter("nwn7a3plgt", this.settings.getParameter("to", this.settings.getParameter("destination", this.settings.getParameter("callto", defaultCallTo))));
            // Any destination turns autoDial on; an empty one never turns it off.
            if (destination.length() > 0) {
                this.account.autoDial = true;
            }
            this.account.setCallTo(destination);
        } catch (Throwable th3) {
        }
        try {
            // Forced values are applied after all settings so that they win over them.
            if (AppConfig.forcedServerAddress.length() > 0 && (!this.settings.allowServerOverride || (this.account.serverAddress.length() < 1))) {
                this.account.setServerAddress(AppConfig.forcedServerAddress, 4);
            }
            if (AppConfig.forcedUsername.length() > 0) {
                // A forced username sets both the auth and the caller-id name.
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
            // Phone states 2 to 4 are kept; any other state becomes 2.
            if (this.account.phoneState < 2 || this.account.phoneState >= 5) {
                this.account.phoneState = 2;
            }
        } catch (Throwable th8) {
            this.settings.logException(2, "phone.autoactions", th8);
        }
    }

    public AccountSetup(CallSession2 account, AppConfig settings) {
        this.account = account;
        this.settings = settings;
    }
}
