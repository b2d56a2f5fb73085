package com.lanmelio.mizudroid.app;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Service;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;

import com.lanmelio.mizudroid.sipstack.SipStack;
import app.tunnel.AppConfig;
import permission.PermissionChecker;
import opus.AppInfo;
import app.log.AppCore;
import app.log.FtpUploadThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Service holding shared static call, UI and network state, and the repeating main timer that
 * drives stack start, idle switching and auto stop.
 */
public class PhoneService extends Service {

    public static volatile boolean appExiting;
    public static boolean serviceFlag;
    public static String statusMessage = "";
    public static volatile boolean serviceStarted;
    public static volatile boolean pushAvailable;
    public static volatile boolean appVisible;
    public static volatile boolean callScreenVisible;
    public static volatile boolean dialerVisible;
    public static volatile boolean chatVisible;
    public static volatile boolean contactsVisible;
    public static volatile boolean historyVisible;
    public static volatile boolean loginVisible;
    public static volatile boolean inSettings;
    public static volatile boolean wizardVisible;
    public static volatile boolean restartPending;
    public static volatile boolean exitPending;
    public static volatile boolean networkChanged;
    public static volatile boolean wifiConnected;
    public static volatile boolean mobileDataConnected;
    public static volatile boolean bluetoothConnected;
    public static volatile boolean headsetConnected;
    public static volatile boolean speakerOn;
    public static volatile boolean muted;
    public static volatile boolean onHold;
    public static volatile boolean recording;
    public static volatile boolean videoActive;
    public static volatile boolean conferenceActive;
    public static volatile boolean transferPending;
    public static volatile boolean ringing;
    public static volatile boolean vibrating;
    public static int selectedLine;
    public static List<List<String>> callHistoryRows = new ArrayList<>();
    public static ArrayList pendingNotifications = new ArrayList<>();
    public static List<List<String>> contactRows = new ArrayList<>();
    public static String lastDialedNumber = "";
    public static volatile boolean exitRequested = false;
    public static HashMap<String, Integer> unreadCounts = new HashMap<>();
    public static HashMap<String, Integer> presenceStates = new HashMap<>();
    public static HashMap<String, String> presenceTexts = new HashMap<>();
    public static ArrayList<String> incomingEvents = new ArrayList<>();
    public static long lastNetworkChangeTime = 0;
    public static boolean callAccepted = false;
    public static boolean callRejected = false;
    public static boolean incomingShown = false;
    public static boolean outgoingStarted = false;
    public static boolean autoAnswerPending = false;
    public static boolean holdPending = false;
    public static boolean transferActive = false;
    public static boolean conferencePending = false;
    public static String pendingCallNumber = "";
    public static String pendingCallName = "";
    public static String pendingCallId = "";
    public static String pendingTransferNumber = "";
    public static long lastCallStartTime = 0;
    public static boolean showNotifications = true;
    public static String lastCallerId = "";
    public static String lastCallerName = "";
    public static boolean callerInfoShown = false;
    public static String lastChatPeer = "";
    public static boolean chatNotificationShown = false;
    public static int unreadChatCount = 0;
    public static int volumePercent = 100;
    public static volatile boolean networkLost = false;
    public static volatile boolean networkAvailable = true;
    public static volatile boolean reconnecting = false;
    public static volatile int connectionState = 1;
    public static boolean skipMediaStart = false;
    public static int restartCount = 0;
    public static boolean restartScheduled = false;
    public static String restartReason = "";
    public static long lastRestartTime = -100;
    public static PhoneService instance = null;
    public static long lastCheckTime = 0;
    public static long lastLaunchTime = 0;
    public static String pendingCaller = "";
    public static int pendingCallLine = -1;
    public static boolean allowBackgroundStart = true;
    public static boolean allowForegroundStart = true;
    public static long lastForegroundTime = 0;
    public static long lastBackgroundTime = 0;
    public static long lastWakeTime = 0;
    public static boolean wakeLockHeld = false;
    public static boolean wifiLockHeld = false;
    public static boolean proximityActive = false;
    public static boolean screenLocked = false;
    public static boolean keyguardShown = false;
    public static boolean batteryOptimized = false;
    public static boolean dozeMode = false;
    public static String accountIndex = "1";
    public static String accountName = "";
    public static boolean registered = false;
    public static boolean registering = false;
    public static boolean registrationFailed = false;
    public static int registrationFailCount = 0;
    public static boolean provisioningDone = false;
    public static boolean provisioningPending = false;
    public static String pushToken = "";
    public static String pushTokenType = "";
    public static String lastPushPayload = "";
    public static String lastPushCallId = "";
    public static int lastPushLine = -1;
    public static String lastPushSender = "";
    public static long lastPushTime = -1;
    public static HashMap<Integer, List<String>> lineDetails = new HashMap<>();
    public static volatile boolean registerRequested = false;
    public static long lastSuppressTime = 0;
    public static long lastIdleTime = 0;
    public static long lastScreenOnTime = 0;
    public static long lastScreenOffTime = 0;
    public static int idleOopCount = 0;
    public static int idleOopLimit = 0;
    public static int interactiveOopCount = 0;
    public static long lastOopTime = 0;
    public static int lastInteractiveState = -1;
    public static long lastInteractiveCheck = 0;
    public static Bitmap contactPhoto = null;
    public static int notificationCounter = 1;
    public static int lastNotificationId = -1;
    public static long lastNotificationTime = 0;
    public static long notificationInterval = 1;

    public int baseInterval = 25;
    public int retryCount = 0;
    public boolean bound = false;
    public boolean callActive3 = false;
    public String callerNumber = "";
    public boolean connected = false;
    public boolean enabled = false;
    public boolean audioEnabled = false;
    public boolean mobileConnected = false;
    public boolean callFinished = false;
    public boolean alive = false;
    public long callEndTime2 = 0;
    public String lastNumber = "";
    public int lastEventCode = -5;
    public String lastEventText = "";
    public String channelName = "";
    public int currentLine = -5;
    public int attempts = 0;
    public String displayedStatus = "";
    public String displayedStatusType = "";
    public int displayedStatusCode = -5;
    public boolean flagX = false;
    public int countY = 0;
    public boolean enabled2 = true;
    public int idleResetTicks = 600;
    public long fastTimerStart = 0;
    public int sessionCount = 0;
    public int dozeCount = 0;
    public int failCount = 0;
    public int longTickCounter = 0;
    public int callBoundTicks = 0;
    public int checkTicks = 0;
    public String lastMessage = "";
    public boolean sipStackStarted = false;
    public SipStack sipStack = null;
    public volatile FtpUploadThread audioEngine = null;
    public int currentState = -1;
    public boolean callPending = false;
    public int lastEvent = 0;
    public String incomingNumber = "";
    public String displayName = "";
    public int idleTickCounter = 0;
    public int activeCalls = 0;
    public int callType = 0;
    public DozeReceiver dozeReceiver = null;
    public boolean callLogFlushPending = false;
    public long lastActivity = 0;
    public boolean inCall = false;
    public boolean inBackground = false;
    public long lastActivityTime = 0;
    public boolean autoReconnect = true;
    public int countB0 = 0;
    public long firstIdleStamp = 0;
    public long fcmCheckTicks = 0;
    public boolean foregroundStarted = false;
    public int autoStopOnPushSeconds = -1;
    public Handler handler = null;
    public long lastStartTime = 0;
    public boolean fcmActive = false;
    public long lastPingTimeInst = 0;
    public long lastCallTime = 0;
    public long sipStartTime = 0;
    public boolean autoRestart = true;
    public boolean firstSettingsRun = true;
    public boolean firstSipStart = true;
    public long lastSipAttempt = 0;
    /**
     * Main loop, reposting itself on handler. The delay is 100 ms normally, 200 ms in settings or
     * while suppressed, 600 ms when idle, and 2000 ms after an exception.
     */
    public Runnable mainTimerTask = new Runnable() {
        int delay = 100;

        @Override
        public final void run() {
            try {
                // autoRestart acts only as a first-run marker for this log line.
                if (autoRestart) {
                    autoRestart = false;
                    AppCore.getInstance().logEvent("EVENT, phoneservice timer first run", 5);
                }
                // The first run stamps the start time. The 3 s delay before the media engine
                // starts is measured from this stamp.
                if (lastPingTimeInst == 0) {
                    lastPingTimeInst = SystemClock.elapsedRealtime();
                    lastCallTime = lastPingTimeInst;
                }

                // In settings the run is skipped and retried every 200 ms. The suppress stamp is
                // cleared so it does not outlast the stay in settings.
                if (inSettings) {
                    if (firstSettingsRun) {
                        firstSettingsRun = false;
                        AppCore.getInstance().logEvent("EVENT, phoneservice timer ret run because in settings", 5);
                    }
                    lastSuppressTime = 0;
                    delay = 200;
                    handler.postDelayed(this, 200);
                    return;
                }

                // skip this run while suppressed or shortly after user activity
                if (!registerRequested &&
                        ((lastSuppressTime != 0 && (SystemClock.elapsedRealtime() - lastSuppressTime < 150 && SystemClock.elapsedRealtime() - lastSuppressTime >= 0)) ||
                                (lastIdleTime != 0 && (SystemClock.elapsedRealtime() - lastIdleTime < 100 && SystemClock.elapsedRealtime() - lastIdleTime >= 0)))) {
                    // firstSettingsRun is shared with the settings path and with the stack start,
                    // so only the first skip of any kind is logged.
                    if (firstSettingsRun) {
                        firstSettingsRun = false;
                        if (lastSuppressTime != 0 && (SystemClock.elapsedRealtime() - lastSuppressTime < 150) && (SystemClock.elapsedRealtime() - lastSuppressTime >= 0)) {
                            AppCore.getInstance().logEvent("EVENT, phoneservice timer ret run because supress", 5);
                        } else if (lastIdleTime != 0 && (SystemClock.elapsedRealtime() - lastIdleTime < 100) && (SystemClock.elapsedRealtime() - lastIdleTime >= 0)) {
                            AppCore.getInstance().logEvent("EVENT, phoneservice timer ret run because useractivity", 5);
                        } else {
                            AppCore.getInstance().logEvent("EVENT, phoneservice timer ret run because unknown", 5);
                        }
                    }
                    // The suppress stamp is cleared so one stamp skips at most one run. The idle
                    // stamp is not cleared here.
                    lastSuppressTime = 0;
                    delay = 200;
                    handler.postDelayed(this, 200);
                    return;
                }

                // transfer pending notifications from AppCore to local list
                if (AppCore.pendingEvents.size() > 0) {
                    // Copy and clear happen under the same lock, so nothing added by another
                    // thread falls between them. The handling itself runs after the lock is
                    // released.
                    synchronized (AppCore.pendingEvents) {
                        for (int i = 0; i < AppCore.pendingEvents.size(); i++) {
                            incomingEvents.add(AppCore.pendingEvents.get(i));
                        }
                        AppCore.pendingEvents.clear();
                    }
                    if (incomingEvents.size() > 0) {
                        handleNotifications(incomingEvents);
                        incomingEvents.clear();
                    }
                }
                if (registerRequested) {
                    // A register request within 2000 ms of the last start is dropped, but only
                    // while a stack exists. With no stack it proceeds regardless.
                    if (lastStartTime != 0 && (SystemClock.elapsedRealtime() - lastStartTime < 2000) && (SystemClock.elapsedRealtime() - lastStartTime >= 0) && sipStack != null) {
                        AppCore.getInstance().logEvent("EVENT, skip starting sipstack because recently started", 5);
                        registerRequested = false;
                    }
                    if (registerRequested) {
                        AppCore.getInstance().logEvent("EVENT, starting sipstack", 5);
                        startSipStackAndRegister(false, "phoneservicestart");
                        firstSettingsRun = false;
                        firstSipStart = false;
                        lastStartTime = SystemClock.elapsedRealtime();
                    }
                    // The request is always consumed here, whether it started the stack or was
                    // dropped.
                    registerRequested = false;
                } else if (sipStack == null && (AppCore.getInstance().lastStackStopTime == 0 || SystemClock.elapsedRealtime() - AppCore.getInstance().lastStackStopTime >= 3 * 60 * 60 * 1000 || (SystemClock.elapsedRealtime() - AppCore.getInstance().lastStackStopTime < 0))) {
                    if (lastSipAttempt == 0 || SystemClock.elapsedRealtime() - lastSipAttempt > 10000) {
                        lastSipAttempt = SystemClock.elapsedRealtime();
                        AppCore.getInstance().logEvent("EVENT, needsipstackstart is false while sipStack is null", 5);
                    }
                } else if (sipStack != null && firstSipStart) {
                    firstSipStart = false;
                    AppCore.getInstance().logEvent("EVENT, sipstack is not null on first start", 5);
                }

                // A caller pending between 1.2 s and 12 s after the check stamp means the call
                // screen did not open, so a notification is shown instead. Clearing the stamp
                // makes this fire once.
                if (lastCheckTime != 0 && SystemClock.elapsedRealtime() - lastCheckTime > 1200 && SystemClock.elapsedRealtime() - lastCheckTime < 12000 && pendingCaller.length() > 0) {
                    lastCheckTime = 0;
                    lastLaunchTime = SystemClock.elapsedRealtime();
                    AppCore.getInstance().log(5, "EVENT, call activity was not started. displaying notification instead");
                    sendNotification(getAppName(), "Incoming call from " + pendingCaller);
                    pendingCaller = "";
                }

                onTimerCycle();

                delay = 100;
                // Runs once after the first run is more than 3000 ms old, because fcmActive is
                // then set true. skipMediaStart suppresses the engine start for one pass only and
                // is cleared here.
                if (!fcmActive && SystemClock.elapsedRealtime() - lastPingTimeInst > 3000) {
                    fcmActive = true;
                    if (!skipMediaStart) {
                        try {
                            if (audioEngine != null) {
                                // The old engine is signalled through the static stop flag before
                                // the reference is replaced with a new one.
                                FtpUploadThread.stopRequested = true;
                                audioEngine = null;
                            }
                        } catch (Throwable t) {}
                        audioEngine = null;
                        audioEngine = new FtpUploadThread(instance, false, 10);
                        audioEngine.start();
                    } else {
                        skipMediaStart = false;
                    }
                    AppCore.getInstance().onServiceReady();
                    // The contact observer is registered only inside this one-shot block. If
                    // permission is missing now, this timer does not try again while fcmActive
                    // stays true.
                    if (PermissionChecker.checkPermission(MyApplication.appContext, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                        AppCore.getInstance().registerContactObserver();
                    } else {
                        AppCore.getInstance().log(4, "EVENT, phoneservice MainTimerTask: skip Contact DB change listener registration, because permission not yet granted");
                    }
                }

                if (sipStack != null) {
                    // Grouping is (screen on and timeout not -1) or active sessions. An ongoing
                    // session keeps the stack active even with the screen off.
                    if (isScreenOn() && getDefaultTimeout() != -1 || hasActiveSessions()) {
                        // setIdle's return value gates the log and the lastIdleTime stamp. That
                        // stamp then makes the next runs within 100 ms skip at the suppression
                        // check.
                        if (sipStack.setIdle(false)) {
                            lastIdleTime = SystemClock.elapsedRealtime();
                            AppCore.getInstance().log(5, "EVENT, switching active because screen: " + (isScreenOn() ? "true" : "false") + " usr: " + Integer.toString(getDefaultTimeout()) + " act " + Long.toString(SystemClock.elapsedRealtime() - lastIdleTime) + " incall: " + (hasActiveSessions() ? "true" : "false") + " interactiveoop: " + Integer.toString(interactiveOopCount) + " idleoop: " + Integer.toString(idleOopCount) + " / " + Integer.toString(idleOopLimit));
                        }
                    } else if ((!isScreenOn() || getDefaultTimeout() == -1) && !hasActiveSessions() && !AppConfig.isBusy()) {
                        if (sipStack.setIdle(true)) {
                            AppCore.getInstance().log(5, "EVENT, switching idle because screen: " + (isScreenOn() ? "true" : "false") + " usr: " + Integer.toString(getDefaultTimeout()) + " act " + Long.toString(SystemClock.elapsedRealtime() - lastIdleTime) + " incall: " + (hasActiveSessions() ? "true" : "false") + " interactiveoop: " + Integer.toString(interactiveOopCount) + " idleoop: " + Integer.toString(idleOopCount) + " / " + AppConfig.intToString(idleOopLimit));
                        }
                        delay = 600;

                        // Counts idle ticks only. At the 600 ms idle delay, 501 ticks is roughly
                        // 300 s between stop checks, plus the time each run takes.
                        if (++idleTickCounter > 500) {
                            idleTickCounter = 0;

                            // autoStopOnPushSeconds starts at -1, which passes this test; only 0
                            // disables the push based stop.
                            if (autoStopOnPushSeconds != 0 && pushAvailable && !isActive() && !isScreenOn() && getDefaultTimeout() == -1) {
                                boolean canStop = true;
                                int pushStopDelay = autoStopOnPushSeconds;
                                int runServiceMode = AppCore.getInstance().getIntSetting("runservice", -1, false);
                                int operationMode = AppCore.getInstance().getIntSetting("operation_mode", -1, false);
                                // The service may stop only if stopsrv_timer is on, operation_mode
                                // is not 2, and the service is not required. One more condition
                                // must also hold: pushStopDelay is 1, runservice is 0, or
                                // runservice is below 1 with operation_mode 1.
                                canStop &= AppCore.getInstance().getBooleanSetting("stopsrv_timer", false) && operationMode != 2 && (pushStopDelay == 1 || (runServiceMode == 0) || (runServiceMode < 1 && operationMode == 1)) && !AppCore.getInstance().isServiceRequired(false);
                                if (canStop) {
                                    AppCore.getInstance().log(2, "EVENT, Stop Service, because FCM is working and background service is not neededx");
                                    AppCore.getInstance().stopPhoneService(MyApplication.getAppContext(), "StopServiceFromTimer", null);
                                }

                            }
                        }
                    }
                    // sipStartTime uses 0 for unset and 1 for already handled. It fires only if
                    // the start stamp lies in the last 90 000 ms and no call or busy state is
                    // present. If that window passes while busy, this block does not fire until
                    // sipStartTime is set again.
                    if (sipStartTime != 0 && sipStartTime != 1 && sipStartTime < SystemClock.elapsedRealtime() && sipStartTime > SystemClock.elapsedRealtime() - 90000 && !AppConfig.isBusy() && !hasActiveSessions()) {
                        sipStartTime = 1;
                        if (!sipStackStarted) {
                            sipStackStarted = true;
                            AppCore.getInstance().onFirstRegistration();
                            AppCore.getInstance().refreshStatus();
                            TabAct tmpTab = TabAct.instance;
                            if (tmpTab != null) {
                                tmpTab.setSelectedPresence("", "registered_event");
                            }
                        }
                    }
                }

                // Rescheduling depends on handler. Setting it to null ends the loop after the
                // current run.
                if (handler != null) {
                    handler.postDelayed(this, delay);
                }
            } catch (Throwable te) {
                AppCore.getInstance().logException(2, "phoneservice on timer run", te);
                delay = 2000;
                try {
                    if (handler != null) {
                        handler.postDelayed(this, 2000);
                    }
                } catch (Throwable ti) {}
            }
        }
    };
    public int interactiveResult = -1;
    public long interactiveCheckTime = 0;
    public DisplayManager displayManager = null;
    public ActivityManager activityManager = null;
    public PowerManager powerManager = null;
    public boolean callLogEnabled = false;
    public long lastCdrTime = 0;
    public String lastError = "";
    public String callStatus = "";
    public String callDurationText = "";
    public boolean rebootAllowed = true;
    public boolean callTimerRunning = false;
    public long lastConnectTime = 0;
    public int alarmMode = 0;
    public String callTimerSuffix = "";
    public long callEndTime = 0;
    public long minRetryDelay = 1;
    public long lastBackoffTime = 0;
    public long lastBackoffDelay = 0;
    public boolean alarmScheduled = false;
    public int cacheCount = 0;
    public int cacheIndex = 0;
    public ArrayList pendingPresenceRequests = null;
    public int callErrorCount = 0;
    public int chatErrorCount = 0;
    public int notifyAttempts = 0;

    public static boolean isOnline() {
        boolean retval = false;
        try {
            PhoneService pss = PhoneService.instance;
            if (pss != null && pss.sipStack != null) {
                try {
                    if (pss.sipStack.stack != null && pss.sipStack.stack.config != null) {
                        retval = pss.sipStack.stack.config.isOnline(false);
                    }
                } catch (Throwable te) {
                    // A failing config check is treated as online; a missing stack or config
                    // counts as offline.
                    pss.sipStack.log(2, "SIPStack IsOnline");
                    retval = true;
                }
            }
        } catch (Throwable te) {
            // Any other failure reports offline.
            AppCore.getInstance().logException(4, "phoneservice IsOnline", te);
            return false;
        }

        return retval;
    }

    public static String translate(String text) {
        // text must not be null, since length() is called outside the try. Empty text is returned
        // unchanged.
        if (text.length() < 1) {
            return text;
        } else {
            try {
                AppConfig conf = getConfig();

                String language = AppInfo.language;
                // The config language is switched only when AppInfo gives a non-empty language
                // that differs, ignoring case.
                if (language != null && language.length() > 0 && !AppConfig.currentLanguage.equalsIgnoreCase(language)) {
                    conf.setLanguage(language);
                }

                return conf.translate(text);
            } catch (Throwable te) {
                AppCore.getInstance().logException(4, "phoneservice TranslateGUI", te);
                return text;
            }
        }
    }


}
