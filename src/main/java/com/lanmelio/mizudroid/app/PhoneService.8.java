package com.lanmelio.mizudroid.app;

import android.app.Service;

import opus.VoiceActivityDetector;
import app.tunnel.AppConfig;
import app.log.AppCore;
import app.log.DialpadFragment;
import app.log.FtpUploadThread;

import com.lanmelio.mizudroid.sipstack.SipStack;

import java.util.ArrayList;
import java.util.List;

/**
 * Android service whose static flags are shared with the activities. onTimerCycle drives
 * background checks, SIP stack restarts, settings saves and status display.
 */
public class PhoneService extends Service {
    public static boolean reloadPending;
    public static String accountName = "";
    public static volatile boolean serviceActive;
    public static volatile boolean callActive2;
    public static volatile boolean chatActive;
    public static volatile boolean appInForeground;
    public static volatile boolean settingsActive;
    public static volatile boolean historyActive;
    public static volatile boolean sipStackRunning;
    public static volatile boolean tabVisible;
    public static volatile boolean contactsActive;
    public static volatile boolean dialerActive;
    public static volatile boolean accountsActive;
    public static volatile boolean loginActive;
    public static volatile boolean conferenceActive;
    public static List<List<String>> cachedPhoneList = new ArrayList<>();
    public static volatile boolean extraSavePending;
    public static long bluetoothToggleTime;
    public static boolean callActive;
    public static boolean closeCallActivity;
    public static boolean reconnecting;
    public static boolean notificationsBlocked;
    public static boolean missedCallNotified;
    public static String callerName;
    public static boolean autoStartRequested;
    public static String lastStatusText;
    public static String lastStatusTitle;
    public static boolean creditRequestDisabled;
    public static int creditRequestTicks;
    public static int creditRequestInterval;
    public static volatile boolean phoneListLoaded;
    public static volatile boolean flushRequested;
    public static volatile boolean hasSipStack;
    public static int failureCount;
    public static String pendingMessage;
    public static long lastChatTime;
    public static long callTimestamp;
    public static long configCheckTicks;
    public static boolean hideCallNotificationsPending;
    public static boolean hideChatNotificationsPending;
    public static boolean restartRequested;
    public static boolean refreshNotificationsPending;
    public static boolean exitRequested;
    public static boolean tabRefreshDisabled;
    public static boolean refreshRecentsPending;
    public static int refreshRecentsTicks;
    public static boolean presenceDialogShown;
    public static boolean presenceRequestPending;
    public static String newUserId;
    public static String newUserFirstName;
    public static String newUserLastName;
    public static String newUserEmail;
    public static String lastCallNumber;
    public static long pushReceivedTime;
    public static int firstStartState;
    public int retryLimit = 25;
    public boolean stopRequested = false;
    public String lastCallee = "";
    public boolean callResumed = false;
    public boolean speakerEnabled = false;
    public boolean microphoneMuted = false;
    public boolean bluetoothEnabled = false;
    public boolean callFinished = false;
    public boolean recording = false;
    public long callEndTime2 = 0L;
    public String lastNumber = "";
    public int lastEventCode = -5;
    public String lastEventText = "";
    public String channelName = "";
    /**
     * -5 means no line. It passes the below -3 test for the call screen.
     */
    public int currentLine = -5;
    public int attempts = 0;
    public String displayedStatus = "";
    public String displayedStatusType = "";
    public int displayedStatusCode = -5;
    public boolean countProVersionCall = false;
    public int creditRetryCount = 0;
    public boolean enabled2 = true;
    /**
     * Measured in cycles. It is 600 normally and 50 during the fast-save window.
     */
    public int saveInterval = 600;
    public long fastSaveStartTime = 0L;
    public int saveCheckTicks = 0;
    public int saveTicks = 0;
    public int extraSaveTicks = 0;
    public int phoneListTicks = 0;
    public int flushTicks = 0;
    public int pushCheckTicks = 0;
    public String lastErrorText = "";
    public boolean sipStackReady = false;
    public SipStack sipStack = null;
    public volatile FtpUploadThread uploadThread = null;
    public boolean callPending = false;
    public int lastEvent = 0;
    public String pendingNumber = "";
    public String pendingName = "";
    public int incomingCount = 0;
    public int outgoingCount = 0;
    public int notificationRefreshTicks = 0;
    public long lastAuthenticatedTime = 0L;
    public boolean restartPending = false;
    public boolean wasInactive = false;
    public long startTime = 0L;
    public boolean foregroundCheckPending = true;
    public int tabRefreshTicks = 0;
    public long fcmIdleSince = 0L;
    public long alarmTicks = 0L;
    public boolean foregroundMode = false;
    /**
     * -1 initially. 0 disables the idle exit, and 1 shortens it to 200 s.
     */
    public int fcmState = -1;
    public boolean wakeLockHeld = false;
    public long lastUserActionTime = 0L;
    public long lastWakeTime = 0L;
    public long sipStartTime = 0L;
    public boolean vibrating = false;
    public long lastVibrateTime = 0L;
    public String callStatus = "";
    public String callDurationText = "";
    public boolean callTimerIdle = true;
    public boolean callTimerRunning = false;
    public long callStartTime = 0L;
    public int callTimerTicks = 0;
    public String callTimerSuffix = "";
    public long lastSipRestartTime = 0L;
    /**
     * Squared and multiplied by 60 s to give the gap between resets. It stays between 1 and 30.
     */
    public long sipRestartBackoff = 1L;
    public long sipRestartCount = 0L;
    public long lastForegroundCheckTime = 0L;
    public boolean sipStackStarted = false;
    public int tickCount0 = 0;
    public int listForegroundFlag = 0;
    public int missedCallCount = 0;
    public int unreadMessageCount = 0;

    // Called periodically by the main timer: background service checks, sipstack restarts,
    // settings saving and status display
    public final void onTimerCycle() {
        long elapsedTime;
        long now;

        try {
            // One timestamp is used for most checks in the cycle. Some steps read the clock again.
            now = AppConfig.now();

            if (AppConfig.brandId == 73) {
                if (AppCore.getInstance().pushPollingActive) {
                    // pollPush runs on tick 0, and the counter wraps after 600, so it runs once
                    // every 601 cycles. refreshList below follows the same pattern every 1201
                    // cycles.
                    if (this.tickCount0 == 0) {
                        AppCore.getInstance().pollPush();
                    }
                    this.tickCount0++;

                    if (this.tickCount0 > 600) {
                        this.tickCount0 = 0;
                    }
                } else {
                    if (AppCore.getInstance().listRefreshActive) {
                        if (this.listForegroundFlag == 0) {
                            AppCore.getInstance().refreshList();
                        }
                        this.listForegroundFlag++;

                        if (this.listForegroundFlag > 1200) {
                            this.listForegroundFlag = 0;
                        }
                    }

                    if (AppCore.getInstance().reloadRequested) {
                        AppCore.getInstance().reloadRequested = false;
                        AppCore.getInstance().reload();
                    }
                }
            }

            if (fcmState != 0) {
                alarmTicks++;
                // Runs every 101 cycles. fcmState 0 turns this check off entirely.
                if (alarmTicks > 100) {
                    alarmTicks = 0;

                    int runService = AppCore.getInstance().getIntSetting("runservice", -1);
                    int operationMode = AppCore.getInstance().getIntSetting("operation_mode", -1);

                    // The idle exit needs all of these: no visible activity, screen off, no
                    // default timeout, no session, not busy, operation_mode not 2. It also needs
                    // FCM working (state 1), or runservice 0, or runservice unset with
                    // operation_mode 1.
                    if (!isActive() && !isScreenOn() && getDefaultTimeout() == -1 && !hasActiveSessions() && !AppConfig.isBusy() && operationMode != 2 && (fcmState == 1 || runService == 0 || (runService < 1 && operationMode == 1))) {
                        if (AppCore.getInstance().isTimerDue("timer_checksrv")) {
                            // The idle period starts at the first check that passes. The app exits
                            // after 600 s of idle, or 200 s when fcmState is 1.
                            if (fcmIdleSince == 0L) {
                                fcmIdleSince = now;
                            } else {
                                elapsedTime = now - fcmIdleSince;

                                if (elapsedTime > 600000L || (fcmState == 1 && elapsedTime > 200000L)) {
                                    AppCore.getInstance().log(2, "EVENT, Exiting app and stopping background service, because FCM is working and no activity detected");
                                    AppCore.getInstance().exitApp(this, "main_timer", null);
                                }
                            }
                        }
                    }
                }
            }

            if (!tabRefreshDisabled) {
                tabRefreshTicks++;
                if (tabRefreshTicks > 5) {
                    tabRefreshTicks = 0;

                    if (TabAct.instance != null && !hasActiveSessions() && !AppConfig.isBusy()) {
                        TabAct.instance.handleShortcut();
                    }
                }
            }

            // Checks the connection only on the change from inactive to active, not on every
            // active cycle.
            if (wasInactive) {
                if (isActive()) {
                    wasInactive = false;
                    if (sipStack != null) {
                        sipStack.checkConnection();
                    }
                }
            } else {
                if (!isActive()) {
                    wasInactive = true;
                }
            }

            if (presenceRequestPending && !callActive2) {
                if (tabVisible && !presenceDialogShown) {
                    // Presence requests wait until no call is active and the tab is visible with
                    // no dialog open. The fields are cleared so the same request isn't shown
                    // twice.
                    presenceRequestPending = false;
                    showPresenceRequest(newUserId, newUserFirstName, newUserLastName, newUserEmail);
                    newUserId = "";
                    newUserFirstName = "";
                    newUserLastName = "";
                    newUserEmail = "";
                }
            }

            if (refreshRecentsPending) {
                refreshRecentsTicks++;
                // Recents refresh 15 cycles after being requested. Contact details refresh only in
                // the foreground.
                if (refreshRecentsTicks > 14) {
                    refreshRecentsTicks = 0;
                    refreshRecentsPending = false;

                    DialpadFragment dialpadFragment = DialpadFragment.current;
                    if (dialpadFragment != null) {
                        dialpadFragment.populateRecentsList();
                    }
                    if (appInForeground) {
                        ContactDetails details = ContactDetails.instance;
                        if (details != null) {
                            details.populateData();
                        }
                    }
                }
            }

            // Event names and arguments are queued as two strings joined with "#_#". The regex
            // "#[_]#" matches that separator literally. Both queues are cleared before dispatch,
            // so events added during dispatch run on the next cycle.
            String eventNames = AppCore.pendingEventNames;
            if (eventNames != null && eventNames.length() > 0) {
                synchronized (AppCore.pendingEventNames) {
                    String[] eventList = AppCore.pendingEventNames.split("#[_]#");
                    String[] argsList = AppCore.pendingEventArgs.split("#[_]#");
                    AppCore.pendingEventNames = "";
                    AppCore.pendingEventArgs = "";

                    for(int i = 0; i < eventList.length ; i++) {
                        if (eventList[i] != null) {
                            String arg = "";
                            // String.split drops trailing empty parts, so the argument list can be
                            // shorter than the name list. A missing argument is passed as "".
                            if (argsList != null && argsList.length > i && argsList[i] != null) {
                                arg = argsList[i];
                            }

                            AppCore.dispatchEvent(eventList[i], arg);
                        }
                    }
                }
            }

            if (refreshNotificationsPending) {
                notificationRefreshTicks++;
                if (notificationRefreshTicks > 20) {
                    refreshNotificationsPending = false;
                    notificationRefreshTicks = 0;

                    // Notifications are rebuilt 21 cycles after the request, only above SDK 15 and
                    // only for an active call with no visible activity.
                    if (AppCore.getSdkVersion() > 15) {
                        if (callActive && !isActive()) {
                            putNotifications(accountName);
                        }
                    }
                }
            }

            configCheckTicks++;
            if (configCheckTicks > 600) {
                configCheckTicks = 0;
                AppCore.getInstance().checkConfig();
            }

            if (foregroundCheckPending) {
                // Waits until 30 s after service start, then retries at most every 30 s until
                // there are no sessions. After that it runs once.
                if ((now - startTime) > 30000) {
                    if (lastForegroundCheckTime == 0 || (AppConfig.now() - lastForegroundCheckTime) > 30000) {
                        lastForegroundCheckTime = AppConfig.now();

                        if (!hasActiveSessions()) {
                            foregroundCheckPending = false;

                            if (foregroundMode && AppCore.getSdkVersion() >=26) {
                                // From API 26, once in foreground mode, the foreground service is
                                // dropped when incoming calls can't be received. That is the case
                                // if callreceiver is off, permission 8 is missing, the username or
                                // password is empty, or register or ever_registered is below 1.
                                // The log records only the password length.
                                if (AppCore.getInstance().getIntSetting("callreceiver", 1) == 0 || !AppCore.getInstance().hasPermission(8) || (AppCore.getInstance().getSetting("sipusername").length() < 1) || (AppCore.getInstance().getSetting("password").length() < 1) || AppCore.getInstance().getIntSetting("register", 1) < 1 || AppCore.getInstance().getIntSetting("ever_registered",1) < 1) {
                                    removeFromForeground("main timer, service not needed c: " + AppCore.getInstance().getSetting("callreceiver") + " b: " + AppConfig.boolToString(AppCore.getInstance().hasPermission(8)) + " u: " + AppCore.getInstance().getSetting("sipusername") + " p: " + AppConfig.intToString(AppCore.getInstance().getSetting("password").length()) + " r: " + AppCore.getInstance().getSetting("register") + " e: " + AppCore.getInstance().getSetting("ever_registered"));
                                }
                            }
                        }
                    }
                }
            }

            // a push was received but no incoming INVITE followed: fall back to an API call
            if (pushReceivedTime > 0) {
                // The fallback fires only between 6 and 16 s after the push, and only if no call
                // is active and no INVITE has arrived. Once 6 s have passed, the push state is
                // always cleared, with pushReceivedTime set to -1.
                if (lastCallNumber != null && lastCallNumber.length() > 0) {
                    elapsedTime = now - pushReceivedTime;

                    if (elapsedTime > 6000) {
                        if (!callActive && elapsedTime < 16000 && (sipStack == null || !sipStack.getAgent().hasIncomingInvite())) {
                            AppCore.getInstance().log(2, "ERROR, API_Call to " + lastCallNumber + " because FCM push received, bot no incoming INVITE received after register");
                            initiateApiCall(lastCallNumber, 0);
                        }

                        pushReceivedTime = -1;
                        lastCallNumber = "";
                    }
                }
            }

            if (callTimestamp != 0L) {
                elapsedTime = now - callTimestamp;

                // Reports a missed incoming call only if no INVITE arrived between 7 and 17 s
                // after the timestamp. After 17 s the wait is dropped silently.
                if (elapsedTime > 7000) {
                    if (elapsedTime < 17000 && (sipStack == null || !sipStack.getAgent().hasIncomingInvite())) {
                        callTimestamp = 0;
                        AppCore.getInstance().log(1, "ERROR, " + getResources().getString(com.tvisiavoip.android.app.R.string.err_waiting_call));
                        if (Call.activeInstance != null) {
                            Call.activeInstance.showToast("ERROR, " + getResources().getString(com.tvisiavoip.android.app.R.string.err_waiting_call));
                        } else if (TabAct.instance != null) {
                            TabAct.instance.showToast("ERROR, " + getResources().getString(com.tvisiavoip.android.app.R.string.err_waiting_call));
                        }
                    } else {
                        callTimestamp = 0;
                    }
                }
            }

            if (lastChatTime != 0L) {
                elapsedTime = now - lastChatTime;

                // The message wait uses the same 7 to 17 s window. It also stays quiet during an
                // active call.
                if (elapsedTime > 7000) {
                    if (!callActive && elapsedTime < 17000 && (sipStack == null || !sipStack.getAgent().hasIncomingInvite())) {
                        lastChatTime = 0;
                        AppCore.getInstance().log(1, "ERROR, " + getResources().getString(com.tvisiavoip.android.app.R.string.err_waiting_msg));
                        if (Call.activeInstance != null) {
                            Call.activeInstance.showToast("ERROR, " + getResources().getString(com.tvisiavoip.android.app.R.string.err_waiting_msg));
                        } else if (TabAct.instance != null) {
                            TabAct.instance.showToast("ERROR, " + getResources().getString(com.tvisiavoip.android.app.R.string.err_waiting_msg));
                        }
                    } else {
                        lastChatTime = 0;
                    }
                }
            }

            if (hideCallNotificationsPending) {
                // Each flag is cleared before its hide call, so one request makes exactly one
                // attempt even if that call throws.
                hideCallNotificationsPending = false;
                hideCallNotifications();
            }

            if (hideChatNotificationsPending) {
                hideChatNotificationsPending = false;
                hideChatNotifications();
            }

            // The SIP URI cache loads once. The flag is persisted, and loading waits until the
            // screen is off or the 5 s wakeup window has passed.
            if (!VoiceActivityDetector.sipUriCacheCalled && (!isScreenOn() || checkWakeupWindow(5000) == -1) && !hasActiveSessions() && !AppConfig.isBusy()) {
                VoiceActivityDetector.sipUriCacheCalled = true;
                AppCore.getInstance().setSetting("sipuri_cache_called", "true");
                AppCore.getInstance().loadSipUriCache();
            }

            // The pending number is consumed once the config is ready, even if no dialpad is
            // shown. In that case it is dropped.
            if (AppCore.getInstance().pendingDialNumber != null && AppCore.getInstance().pendingDialNumber.length() > 0 && getConfig().isReady()) {
                if (DialpadFragment.current != null) {
                    AppCore.getInstance().log(4, "EVENT, ProtocolHandler handle 5");
                    DialpadFragment.current.phoneNumberField.setText(AppCore.getInstance().pendingDialNumber);
                    DialpadFragment.current.placeCall();
                }
                AppCore.getInstance().pendingDialNumber = "";
            }

            // This is the reverse of the foreground check above. From API 26 it moves to
            // foreground when UDP permission is needed and the account can register. It does not
            // move when runservice is 0 or the timer_foreground timer is due.
            if (AppConfig.udpPermissionNeeded && !foregroundMode && AppCore.getSdkVersion() >=26 && !hasActiveSessions() && AppCore.getInstance().getIntSetting("runservice", -1) != 0 && !AppCore.getInstance().isTimerDue("timer_foreground") && AppCore.getInstance().getIntSetting("callreceiver", 1) != 0 && (AppCore.getInstance().getSetting("sipusername").length() >= 1) && (AppCore.getInstance().getSetting("password").length() >= 1) && AppCore.getInstance().getIntSetting("register", 1) >= 1 && AppCore.getInstance().getIntSetting("ever_registered",1) >= 1) {
                restartInForegroundMode("udppermission");
            }

            // Handles a stack that was running on the previous cycle and has since stopped. It
            // restarts only after a network change or more than 5 register failures, while online,
            // at least 10 minutes after the last restart and 2 minutes after the last network
            // change.
            if (sipStackStarted && (sipStack != null && !sipStack.isStarted())) {
                if (!hasActiveSessions() && !AppConfig.isBusy() && ((AppConfig.networkChanged || getConfig().getRegisterFailCount() > 5))) {
                    if (isOnline()) {
                        if (lastSipRestartTime == 0 || (AppConfig.now() - lastSipRestartTime) > 600000) {
                            if (sipRestartCount < 2000) {
                                if (getConfig().lastNetworkChangeTime == 0 || (AppConfig.now() - getConfig().lastNetworkChangeTime) > 120000) {
                                    if (AppConfig.networkChanged) {
                                        AppCore.getInstance().logMessage("EVENT, restarting the sipstack on user switch on because network was changed  (" + AppConfig.intToString(getConfig().getRegisterFailCount()) + " " + AppConfig.intToString(getConfig().reconnectCount) + " " + AppConfig.longToString((AppConfig.now() - getConfig().lastRegisterTime) / 1000) + ")", 3);
                                    } else {
                                        AppCore.getInstance().logMessage("WARNING, restarting the sipstack on user switch on because register fail (" + AppConfig.intToString(getConfig().getRegisterFailCount()) + " " + AppConfig.intToString(getConfig().reconnectCount) + " " + AppConfig.longToString((AppConfig.now() - getConfig().lastRegisterTime) / 1000) + ")", 3);
                                    }
                                    AppConfig.networkChanged = false;

                                    sipRestartCount++;
                                    sipRestartBackoff++;
                                    if (sipRestartBackoff > 30) {
                                        sipRestartBackoff = 30;
                                    }
                                    lastSipRestartTime = AppConfig.now();
                                    getConfig().registeredOk = false;

                                    String domain = VoiceActivityDetector.outboundProxy;
                                    if (domain.length() < 1) {
                                        domain = VoiceActivityDetector.serverAddress;
                                    }

                                    // If the running stack is not registered for the current
                                    // username and proxy-or-server domain, it unregisters first.
                                    // Any error is swallowed so the restart below still runs.
                                    try {
                                        if (sipStack.stack != null && !sipStack.stack.matchesAccount(VoiceActivityDetector.sipUsername, domain)) {
                                            sipStack.stack.unregister();
                                        }
                                    } catch (Throwable ex) {

                                    }
                                    AppCore.getInstance().logMessage("EVENT, stopping sipstack d", 5);
                                    // waitFor() blocks until the old stack has stopped, so two
                                    // stacks never run at once on this path.
                                    sipStack.stop(false);
                                    sipStack.waitFor();
                                    sipStackRunning = false;

                                    AppCore.getInstance().logMessage("EVENT, starting sipstack c", 5);
                                    sipStartTime = 0L;
                                    sipStackReady = false;
                                    sipStack = new SipStack(getApplicationContext());
                                    sipStack.start();
                                    sipStackRunning = true;
                                    AppCore.getInstance();
                                }
                            }
                        }
                    }
                }
            }

            // A pending reload skips the reset check for exactly one cycle.
            if (reloadPending) {
                reloadPending = false;
            } else if (sipStack != null) {
                if (sipStack.isStarted()) {
                    // shouldReset() returns a reason code, logged below as 1 for not registered
                    // for a while and 2 for network changed. Restarts run only when the device is
                    // online or networkState is above 1, at least 60 s apart, and at most 2000
                    // times per service instance.
                    if (sipStack.shouldReset() > 0 && (isOnline() || getConfig().networkState > 1)) {
                        if (lastSipRestartTime == 0 || (AppConfig.now() - lastSipRestartTime) > 60000) {
                            if (sipRestartCount < 2000) {
                                int u = sipStack.shouldReset();

                                // Backoff resets to 1 after a quiet spell: 2 hours since the last
                                // restart when the reason is a network change (code 2), or 24
                                // hours for any reason. The condition also holds when no restart
                                // has happened yet.
                                if (sipRestartBackoff > 1 && ((u == 2 && (lastSipRestartTime == 0 || (AppConfig.now() - lastSipRestartTime) > 7200000)) || (lastSipRestartTime == 0 || (AppConfig.now() - lastSipRestartTime) > 86400000)))
                                    sipRestartBackoff = 1;

                                // back off quadratically between restarts
                                if (lastSipRestartTime == 0 || (AppConfig.now() - lastSipRestartTime) > 60000 * sipRestartBackoff * sipRestartBackoff) {
                                    String uh = "because " + (u == 0 ? "no" : u == 1 ? "not registered for a while" : u == 2 ? "network changed" : AppConfig.intToString(u));
                                    AppCore.getInstance().logMessage("WARNING, restarting the sipstack " + uh + " (" + AppConfig.intToString(getConfig().getRegisterFailCount()) + " " + AppConfig.intToString(getConfig().reconnectCount) + " " + AppConfig.longToString((AppConfig.now() - getConfig().lastRegisterTime) / 1000) + ")", 3);

                                    sipRestartCount++;
                                    sipRestartBackoff++;
                                    // For network-change restarts the backoff goes 2, 3, then
                                    // jumps to 5 and stays there. Repeated network changes
                                    // therefore restart at most every 25 minutes instead of
                                    // climbing toward the 30 cap.
                                    if (u == 2 && sipRestartBackoff > 3) {
                                        sipRestartBackoff = 5;
                                    } else if (sipRestartBackoff > 30) {
                                        sipRestartBackoff = 30;
                                    }
                                    lastSipRestartTime = AppConfig.now();
                                    getConfig().registeredOk = false;

                                    String domain = VoiceActivityDetector.outboundProxy;
                                    if (domain.length() < 1) {
                                        domain = VoiceActivityDetector.serverAddress;
                                    }

                                    try {
                                        if (sipStack.stack != null && !sipStack.stack.matchesAccount(VoiceActivityDetector.sipUsername, domain)) {
                                            sipStack.stack.unregister();
                                        }
                                    } catch (Throwable ex) {

                                    }
                                    AppCore.getInstance().logMessage("EVENT, stopping sipstack e", 5);
                                    sipStack.stop(false);
                                    sipStack = null;
                                    sipStackRunning = false;

                                    AppCore.getInstance().logMessage("EVENT, starting sipstack d", 5);
                                    sipStartTime = 0;
                                    sipStackReady = false;
                                    sipStack = new SipStack(getApplicationContext());
                                    sipStack.start();
                                    sipStackRunning = true;
                                    AppCore.getInstance();
                                }
                            }
                        }
                    }
                }
            }

            // Records whether the stack was started on this cycle. The stopped-stack branch above
            // only acts after a stack that had started later stops.
            if (sipStack != null) {
                sipStackStarted = sipStack.isStarted();
            }

            if (AppConfig.pendingConfigXml.length() > 0 && sipStack != null) {
                String xml = AppConfig.pendingConfigXml;
                // Cleared before loading, so a config that fails to load is not retried every
                // cycle. It waits until a stack exists.
                AppConfig.pendingConfigXml = "";
                getConfig().loadConfig(xml);
            }

            pushCheckTicks++;
            if (pushCheckTicks > 3) {
                pushCheckTicks = 0;

                if (hasSipStack) {
                    if (AppCore.pushHandler != null) {
                        AppCore.processPush();
                    }
                    hasSipStack = false;
                }
            }

            saveTicks++;
            extraSaveTicks++;
            if (saveTicks > 100) {
                // A negative value means the first-start state has not been read yet. A value of 1
                // triggers one full settings save 100 cycles after start.
                if (firstStartState < 0) {
                    if (VoiceActivityDetector.isFirstStart.equals("true")) {
                        firstStartState = 0;
                    } else {
                        firstStartState = 1;
                    }
                }

                if (firstStartState > 0) {
                    firstStartState = 0;
                    VoiceActivityDetector.isFirstStart = "true";
                    AppCore.getInstance().setSetting("isfirststart", "true");
                    failureCount = 0;
                    AppCore.getInstance().log(2, "EVENT, Save settings first time");
                    FtpUploadThread.saveSettingsRequested = true;
                    AppCore.settingsChanged = false;
                }
            }

            // Any positive value starts a count that saves the settings once it passes 20. Setting
            // it to 1 therefore saves about 20 cycles later.
            if (failureCount > 0) {
                failureCount++;

                if (failureCount > 20) {
                    failureCount = 0;
                    AppCore.getInstance().log(2, "EVENT, Save settings after call");
                    FtpUploadThread.saveSettingsRequested = true;
                    AppCore.settingsChanged = false;
                }
            }

            // For 30 s after fastSaveStartTime, settings may save every 50 cycles instead of 600.
            if (fastSaveStartTime > 0) {
                if (AppConfig.now() - fastSaveStartTime < 30000) {
                    saveInterval = 50;
                } else {
                    fastSaveStartTime = 0;
                    saveInterval = 600;
                }
            }

            saveCheckTicks++;
            if (saveCheckTicks > 10) {
                saveCheckTicks = 0;

                // saveTicks resets only when a save happens. After a long quiet spell, the next
                // change saves at the next 11-cycle check. Saves wait for no session, not busy,
                // outside the 4 s wakeup window or screen off, and 3 s after the last user action.
                if ((saveTicks > saveInterval) && (AppCore.settingsChanged) && !hasActiveSessions() && !AppConfig.isBusy() && (checkWakeupWindow(4000) != 1 || !isScreenOn()) && AppConfig.now() - this.lastUserActionTime > 3000) {
                    saveTicks = 0;
                    failureCount = 0;
                    AppCore.getInstance().log(2, "EVENT, Save settings from timer");
                    FtpUploadThread.saveSettingsRequested = true;
                    AppCore.settingsChanged = false;
                }
            }

            if (extraSaveTicks > 3) {
                extraSaveTicks = 0;

                if (extraSavePending && !hasActiveSessions() && !AppConfig.isBusy()) {
                    FtpUploadThread.saveExtraRequested = true;
                    extraSavePending = false;
                }
            }

            if (!phoneListLoaded) {
                phoneListTicks++;
                if (phoneListTicks > 600) {
                    phoneListTicks = 0;
                    if (!hasActiveSessions()) {
                        if (checkWakeupWindow(4000) != 1 || !isScreenOn()) {
                            if (!AppConfig.isBusy()) {
                                // Marked loaded before reading, so a missing file is never
                                // retried. The list is replaced as a whole.
                                phoneListLoaded = true;

                                if (AppCore.fileExists(AppCore.getInstance().getPhoneListPath())) {
                                    cachedPhoneList = AppCore.readPhoneList(AppCore.getInstance().getPhoneListPath());
                                }
                            }
                        }
                    }
                }
            }

            if (flushRequested) {
                flushTicks++;
                if (flushTicks > 600) {
                    flushTicks = 0;
                    if (!hasActiveSessions()) {
                        if (getDefaultTimeout() != 1) {
                            if (!AppConfig.isBusy()) {
                                flushRequested = false;
                                AppCore.getInstance().flushPending("");
                            }
                        }
                    }
                }
            }

            boolean wasSpeaking = AppConfig.speaking;
            // The timer start is taken on the first "Speaking" status only. callTimerIdle stays
            // false until a finished status, so later "Speaking" updates don't reset it.
            if (callStatus.equals("Speaking")) {
                if (callTimerIdle) {
                    callStartTime = AppConfig.now();
                    callTimerIdle = false;
                    callTimerRunning = true;
                }
            }
            if (callTimerRunning) {
                callTimerTicks++;

                // The display updates every 3 cycles. For example, 125 s elapsed shows as 2 min 5
                // s. The hold suffix is added while the call is not resumed.
                if (callTimerTicks >= 3) {
                    callTimerTicks = 0;
                    callTimerSuffix = !callResumed ? " " + getResources().getString(com.tvisiavoip.android.app.R.string.in_hold) : "";
                    int sec = (int) ((AppConfig.now() - callStartTime) / 1000);
                    int min = (sec / 60);
                    sec = (sec % 60);
                    if (Call.activeInstance != null) {
                        Call.activeInstance.displayDuration(min, sec, callTimerSuffix);
                    }
                }
            }

            if (callStatus.equals("Call Finished") || callStatus.equals("Finished")) {
                callTimerRunning = false;
                callTimerIdle = true;
            }

            // Parses the final "Call duration: ..." text. Two forms are accepted. One is a number
            // followed by a space, read as seconds. The other is H:M:S, with hours folded into
            // minutes, so "1:02:03" shows as 62 min 3 s.
            if (callDurationText.indexOf(":") > 0 && callDurationText.contains("Call duration")) {
                if (callDurationText.substring(0, callDurationText.indexOf(":")).trim().equals("Call duration")) {
                    callTimerRunning = false;
                    callTimerSuffix = getResources().getString(com.tvisiavoip.android.app.R.string.call_duration) + " ";
                    String dur = callDurationText.substring(callDurationText.indexOf(":") + 1, callDurationText.length()).trim();
                    int hours2 = 0;
                    int minutes2 = 0;
                    int seconds2;

                    if (dur.indexOf(":") < 0) {
                        seconds2 = AppCore.parseInt(dur.substring(0, dur.indexOf(" ")).trim(), 0);
                    } else {
                        String hours = dur.substring(0, dur.indexOf(":")).trim();
                        dur = dur.substring(dur.indexOf(":") + 1, dur.length()).trim();
                        String minutes = dur.substring(0, dur.indexOf(":")).trim();
                        dur = dur.substring(dur.indexOf(":") + 1, dur.length()).trim();
                        String seconds = dur.substring(0, dur.length()).trim();

                        hours2 = AppCore.parseInt(hours, 0);
                        minutes2 = AppCore.parseInt(minutes, 0);
                        seconds2 = AppCore.parseInt(seconds, 0);
                    }

                    minutes2 = minutes2 + hours2 * 60;

                    if (Call.activeInstance != null) {
                        Call.activeInstance.displayDuration(minutes2, seconds2, callTimerSuffix);
                    }

                    // A call counts toward proversioncallcount only if it lasted more than 30 s.
                    // It counts once per call, and the stored count never goes above 25.
                    if (countProVersionCall && (minutes2 > 0 || seconds2 > 30)) {
                        int calls = AppCore.parseInt(AppCore.getInstance().getSetting("proversioncallcount"), 0);
                        if (calls < 25) {
                            calls++;
                        }
                        AppCore.getInstance().setSetting("proversioncallcount", Integer.toString(calls));
                        countProVersionCall = false;
                    }
                }
            }

            if (bluetoothToggleTime != 0) {
                // Highlights the Bluetooth button for 10 s after a toggle, according to whether
                // Bluetooth audio is active.
                if ((AppConfig.now() - bluetoothToggleTime < 10000) && Call.activeInstance != null) {
                    if (sipStack != null && sipStack.isBluetoothActive()) {
                        Call.activeInstance.bluetoothPressedLayout.setBackgroundColor(getResources().getColor(com.tvisiavoip.android.app.R.color.btn_pressed));
                    } else {
                        Call.activeInstance.bluetoothPressedLayout.setBackgroundColor(getResources().getColor(com.tvisiavoip.android.app.R.color.transparent));
                    }
                }
            }

            // Counts cycles since the last event text. It is capped at 10000 so it can't overflow.
            if (this.attempts < 10000) {
                this.attempts++;
            }

            // New event text is shown once and then cleared. An "authenticated" event also sets
            // "Registered." as the fallback status. After more than retryLimit cycles with no new
            // text, that fallback is shown.
            if (lastEventText.length() > 0) {
                if (lastEventText.toLowerCase().indexOf("authenticated successfully") >= 0 || lastEventText.toLowerCase().indexOf("authenticated.") >= 0) {
                    this.lastNumber = "Registered.";
                    this.lastEventCode = -1;
                }

                this.displayedStatus = lastEventText;
                displayedStatusType = channelName;
                this.displayedStatusCode = this.currentLine;

                this.attempts = 0;
                lastEventText = "";
                channelName = "";
                this.currentLine = -5;
            } else {
                if (this.attempts > retryLimit) {
                    this.displayedStatus = this.lastNumber;
                    displayedStatusType = "STATUS";
                    this.displayedStatusCode = this.lastEventCode;
                }
            }

            // The credit request is sent only when the tick counter is 0. The counter resets only
            // after the interval passes and creditRetryCount is above 3, so otherwise only one
            // request is sent.
            if (VoiceActivityDetector.creditRequestUrl != null && VoiceActivityDetector.creditRequestUrl.length() > 0) {
                if (!creditRequestDisabled && creditRequestTicks == 0) {
                    AppCore.getInstance().apiRequest(VoiceActivityDetector.creditRequestUrl, "", "", "", "", "creditrequest");
                }
            }

            creditRequestTicks++;
            if (creditRequestTicks > creditRequestInterval && this.creditRetryCount > 3) {
                creditRequestTicks = 0;
            }

            // This is computed before the brackets are stripped below.
            boolean validDisplayedStatus = this.displayedStatus.trim().length() > 0 && displayedStatusType.trim().length() > 0;

            try {
                // Drops everything from the first "[" unless it is at position 0, then everything
                // up to the first "]". For example, "Registered [x]" becomes "Registered" and "[x]
                // Ringing" becomes "Ringing".
                int index = this.displayedStatus.indexOf("[");

                if (index > 0) {
                    this.displayedStatus = this.displayedStatus.substring(0, index);
                }

                this.displayedStatus = this.displayedStatus.trim();
                index = this.displayedStatus.indexOf("]");

                if (index > 0) {
                    this.displayedStatus = this.displayedStatus.substring(index + 1);
                }

                this.displayedStatus = this.displayedStatus.trim();

                if (validDisplayedStatus && this.displayedStatus.trim().length() >= 1) {
                    displayedStatusType.trim();
                }
            } catch (Throwable ex) {
                AppCore.getInstance().logError(3, "PhoneService OnTimerCycle parse displayed status", ex);
            }

            // On the first "Registered" in this service instance, ever_started is saved and a
            // second registration check is armed. callerName is appended to the status after that.
            if (this.displayedStatus.equals("Registered.") || this.displayedStatus.equals("Registered")) {
                if (enabled2) {
                    AppCore.getInstance().setSetting("ever_started", "true");
                    enabled2 = false;
                    FtpUploadThread.saveSettingsRequested = true;
                    AppCore.settingsChanged = false;

                    callPending = true;
                    checkFcmIsWorking(false);
                    refreshAccount();

                    AppCore.getInstance().log(5, "EVENT, on first register username: " + AppCore.getInstance().getSetting("sipusername"));
                }

                this.displayedStatus = this.displayedStatus + callerName;
            }

            if (callPending) {
                lastEvent++;
                // About 550 cycles after first registration, FCM is checked again if the stack is
                // registered. If not, it retries after another 250 cycles.
                if (lastEvent > 550 && sipStackRunning) {
                    if (sipStack != null) {
                        if (sipStack.isRegistered()) {
                            callPending = false;
                            lastEvent = 0;
                            checkFcmIsWorking(true);
                        } else {
                            lastEvent = 300;
                        }
                    }
                }
            }

            // Credit lines starting at index 0 or 1 are not shown as status. Neither are Outband
            // or Subscribe messages.
            if (this.displayedStatus.indexOf("Credit:") != 0) {
                if (this.displayedStatus.indexOf("Credit:") != 1) {
                    if (this.displayedStatus.indexOf("Outband") < 0) {
                        if (this.displayedStatus.indexOf("Subscribe") < 0) {
                            boolean doHide = false;

                            // skip a repeated "authenticated" status shown again within 1.2 seconds
                            if (this.displayedStatus.toLowerCase().indexOf("authenticated successfully") >= 0 || this.displayedStatus.toLowerCase().indexOf("authenticated.") >= 0) {
                                // Hides an "authenticated" status repeated within 1.2 s of the
                                // previous one. The first one always shows.
                                doHide = lastAuthenticatedTime > 0 && (now - lastAuthenticatedTime < 1200);
                                lastAuthenticatedTime = now;
                            }

                            if (!doHide) {
                                if (this.displayedStatus.indexOf("Registered") >= 0) {
                                    if (this.displayedStatus.indexOf("Registered.") < 0) {
                                        this.displayedStatus = this.displayedStatus.replace("Registered", "Registered.");
                                    }
                                }
                                // Any status containing "hide", in any case, is replaced by a
                                // single space rather than an empty string.
                                if (this.displayedStatus.toLowerCase().indexOf("hide") >= 0) {
                                    this.displayedStatus = " ";
                                }

                                if (callActive2) {
                                    if (Call.activeInstance != null) {
                                        // Shows on the call screen when the code is 1 to 99, or
                                        // below -3, which includes the -5 "no line" default.
                                        if (this.displayedStatusCode > 0 && this.displayedStatusCode < 100 || this.displayedStatusCode < -3) {
                                            Call.activeInstance.displayStatus(this.displayedStatus, displayedStatusType, 4);
                                        }
                                    }
                                }
                                if (tabVisible && TabAct.instance != null) {
                                    TabAct.instance.displayStatus(this.displayedStatus, displayedStatusType);
                                } else if (TabAct.instance != null) {
                                    TabAct.instance.displayStatus(this.displayedStatus, displayedStatusType);
                                }
                                if (chatActive) {
                                    if (Chat.instance != null) {
                                        Chat.instance.displayStatus(this.displayedStatus, displayedStatusType);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (closeCallActivity) {
                // The timeout is in seconds, default 4, so 4 closes the call screen 4000 ms after
                // the call ended. A timeout of 0 or less closes it on the next cycle.
                int timeoutSeconds = AppCore.getInstance().getIntSetting("closecall_timeout", 4);

                if (timeoutSeconds > 0) {
                    timeoutSeconds = timeoutSeconds * 1000;
                }

                if (AppConfig.now() - callEndTime2 > timeoutSeconds || (timeoutSeconds <= 0)) {
                    closeCallActivity = false;
                    callEndTime2 = 0;
                    if (!callFinished && (!callActive) && Call.activeInstance != null) {
                        AppCore.getInstance().log(3, "EVENT, phoneservice CloseCall finishing call activity");
                        Call.activeInstance.closeCall();
                    }
                }
            }

            if (sipStackRunning && !reconnecting && !notificationsBlocked && !missedCallNotified && !callActive2) {
                // In notification mode "2" the notification is refreshed on every idle registered
                // cycle.
                if (VoiceActivityDetector.notificationMode.equals("2")) {
                    putNotifications(accountName != null && accountName.length() > 0 ? accountName : "");
                }
            }
        } catch (Throwable ex) {
            // Any exception ends this cycle early. The remaining steps run again on the next
            // cycle.
            AppCore.getInstance().logError(2, "phoneservice OnTimerCycle", ex);
        }
    }
}
