/*
 * Runs the long-lived Android service behind the softphone. It owns the SIP stack object, starts
 * and restarts it, and turns the stack's comma-separated text notifications into call log entries,
 * screen updates and system notifications. onStartCommand picks foreground or background mode and
 * then calls startSipStack, which only sets registerRequested and starts mainTimerTask on a
 * Handler. Each run of that task starts the stack if asked, drains AppCore.pendingEvents into
 * receiveNotifications and processNotifications, and switches the stack between idle and active
 * from isScreenOn and checkWakeupWindow. It then calls onTimerCycle, whose jobs each count their
 * own ticks, and reposts itself after 100, 200, 600 or 2000 ms. Activities and static helpers
 * reach the service through PhoneService.instance and its static flags, so onCreate,
 * onStartCommand and onDestroy must keep instance, serviceStarted and the stack fields in step.
 */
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
import app.log.LogQueueThread;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import com.tvisiavoip.android.app.R;
import p.AppNotification;
import app.webphone.WebphoneHelper;
import android.widget.RemoteViews;
import logging.ErrorLogger;
import notify.NotificationHelper;
import android.util.Log;
import android.os.AsyncTask;
import java.util.HashSet;
import app.tunnel.BackgroundInit;
import tunnel.SipPhone;
import android.content.ContentResolver;
import android.os.Bundle;
import app.tunnel.CallSession2;
import android.view.Display;
import app.log.ApiCallRunnable;
import opus.VoiceActivityDetector;
import app.log.DialpadFragment;
import android.hardware.SensorManager;
import android.widget.ImageView;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.IBinder;
import android.os.Looper;

/**
 * Service holding shared static call, UI and network state, and the repeating main timer that
 * drives stack start, idle switching and auto stop.
 *
 * Service that posts the missed-call and chat notifications. State in static fields is shared
 * across instances, while the error counters and retryCount belong to each instance.
 *
 * Service that owns the SIP stack and the log upload thread, and posts both the ongoing phone
 * notification and the incoming-call notification. Most methods catch every Throwable and only log
 * it, so callers never see a failure.
 *
 * Android service whose static flags are shared with the activities. onTimerCycle drives
 * background checks, SIP stack restarts, settings saves and status display.
 *
 * Service whose call, chat and presence state is mostly kept in static fields shared with the
 * activities. The volatile flags make writes from one thread visible to the others.
 */
public class PhoneService extends Service {

    /**
     * Set before the service is destroyed on app exit; onDestroy then posts ExitTask 2500 ms later
     * instead of considering the restart broadcast.
     */
    public static volatile boolean appExiting;
    public static boolean serviceFlag;
    public static String statusMessage = "";
    /**
     * Set true in onCreate and onStartCommand and false as the very last step of onDestroy;
     * onStartCommand reads it to tell an alarm start of a running service from a fresh start.
     */
    public static volatile boolean serviceStarted;
    /**
     * Read by the main timer: the idle auto-stop of the service is considered only while push
     * delivery is marked available here.
     */
    public static volatile boolean pushAvailable;
    /**
     * One of the screen flags the activities set while visible. isActive ORs a set of these flags
     * together, and isScreenOn on API levels below 20 treats the screen as off when none of its
     * own set of flags is true.
     */
    public static volatile boolean appVisible;
    public static volatile boolean callScreenVisible;
    public static volatile boolean phoneActive;
    public static volatile boolean chatVisible;
    public static volatile boolean contactsVisible;
    public static volatile boolean callLogActive;
    public static volatile boolean loginVisible;
    /**
     * While set, the main timer does nothing but repost itself every 200 ms, so no stack start,
     * idle switch or onTimerCycle job runs while the settings screen is open.
     */
    public static volatile boolean inSettings;
    public static volatile boolean newUserSignupActive;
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
    public static List<List<String>> recents = new ArrayList<>();
    public static ArrayList extraRecents = new ArrayList<>();
    public static List<List<String>> contacts = new ArrayList<>();
    public static String lastDialedNumber = "";
    public static volatile boolean exitRequested = false;
    public static HashMap<String, Integer> codeByName = new HashMap<>();
    public static HashMap<String, Integer> indexByName = new HashMap<>();
    public static HashMap<String, String> valueByKey = new HashMap<>();
    public static volatile boolean addEditVisible;
    public static volatile boolean appResumed;
    public static volatile boolean uiVisible;
    public static volatile boolean foreground;
    public static boolean foregroundTabCheck;
    // the screens record their running state only while these are set
    public static boolean trackForeground = true;
    public static boolean trackVisibility = true;
    public static boolean cameraTrackingEnabled = true;
    // set while the contacts tab is open to pick a number; userName tells what the number is for
    public static boolean authFailed;
    public static String userName = "";
    public static boolean userRegistration;
    public static boolean fcmRegistered;
    public static int notificationId;
    public static long callClickTime;
    public static long guiThreadId;
    public static long lastActivityCreateTime;
    public static long lastCreatedTime;
    public static long lastFcmCallTime;
    public static long lastFcmMessageTime;
    public static long uiStartTime;
    public static ArrayList<List<String>> pendingMessages = new ArrayList<List<String>>();
    public static boolean contactsChanged;
    public static boolean contactsLoaded;
    public static boolean recentsChanged;
    public static boolean startPending;
    public static boolean startupFlag;
    public static boolean startedAsForeground;
    public static boolean startedByPush;
    public static boolean missedCallFlag;
    public static int settingsLoadState;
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
    /**
     * When set at the moment the main timer's 3-second start-up step runs, that step skips
     * creating the FtpUploadThread and clears the flag, so one setting suppresses exactly one
     * start.
     */
    public static boolean skipMediaStart = false;
    public static int restartCount = 0;
    public static boolean restartScheduled = false;
    public static String restartReason = "";
    public static long lastRestartTime = -100;
    /**
     * The running service, set in onCreate and onStartCommand and cleared in onDestroy only if it
     * still points to that same object. Static helpers such as getConfig, isOnline, getQueue and
     * getNetworkQuality fall back to defaults when it is null.
     */
    public static PhoneService instance = null;
    /**
     * Start of the 1.2-to-12-second window that the main timer checks against pendingCaller; it is
     * reset to 0 when the fallback notification is posted, so one window produces at most one
     * notification.
     */
    public static long lastCheckTime = 0;
    public static long lastLaunchTime = 0;
    /**
     * Caller named in the fallback incoming-call notification: if it is non-empty while
     * lastCheckTime lies between 1.2 and 12 seconds in the past, the main timer posts the
     * notification through sendNotification and clears this field.
     */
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
    /**
     * Static, so every new PhoneService object clears it again in its constructor.
     */
    public static volatile boolean registered;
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
    /**
     * Request flag consumed by the main timer: startSipStack sets it, and the timer clears it
     * after starting the stack or after dropping a request that came too soon;
     * startSipStackAndRegister clears it as well. While it is set, the suppression windows below
     * do not hold the timer back.
     */
    public static volatile boolean registerRequested = false;
    /**
     * A non-zero value less than 150 ms old makes the main timer skip a run. The timer writes 0
     * here whenever it skips or sits in settings, so one suppression delays exactly one run by 200
     * ms.
     */
    public static long lastSuppressTime = 0;
    /**
     * Time the stack was last switched from idle to active. The main timer skips runs while it is
     * under 100 ms old, and checkWakeupWindow counts it as a wake event that turns into -1 once it
     * is older than the window.
     */
    public static long lastIdleTime = 0;
    public static long lastScreenOnTime = 0;
    public static long lastScreenOffTime = 0;
    public static int idleOopCount = 0;
    public static int idleOopLimit = 0;


    // records which check decided the last isInteractive() result
    public static int interactiveOopCount = 0;
    public static long lastOopTime = 0;
    public static int lastInteractiveState = -1;
    public static long lastInteractiveCheck = 0;
    public static Bitmap contactPhoto = null;
    public static int notificationCounter = 1;
    public static int lastNotificationId = -1;
    public static long lastNotificationTime = 0;
    public static long notificationInterval = 1;

    /**
     * onStartCommand sets startCounter to this value plus one, 26 with the default of 25.
     */
    public int baseInterval = 25;


    // number of missed call entries found by putCallNotifications
    public int retryCount = 0;
    public boolean bound = false;
    public boolean callActive3 = false;
    public String callerNumber = "";
    public boolean connected = false;
    public boolean enabled = false;
    public boolean audioEnabled = false;
    public boolean mobileConnected = false;
    /**
     * The close-call step of onTimerCycle finishes the call screen only while this is false;
     * initService resets it to false.
     */
    public boolean callFinished = false;
    public boolean alive = false;
    public long callEndTime2 = 0;
    /**
     * Text the status display falls back to when no event arrives for more than retryLimit ticks;
     * it holds the last accepted STATUS text, or "Registered." after an authenticated event.
     */
    public String lastNumber = "";
    /**
     * Line number of the last STATUS notification, shown as the status code with the fallback
     * text; -5 marks no line and -1 is written after an authenticated event.
     */
    public int lastEventCode = -5;
    /**
     * Latest EVENT, ERROR or WARNING text from processNotifications. onTimerCycle copies it into
     * displayedStatus on its next tick and empties it, so each event is shown once.
     */
    public static String lastEventText = "";
    /**
     * Notification type that came with lastEventText; onTimerCycle copies it into
     * displayedStatusType.
     */
    public String channelName = "";

    /**
     * Line number parsed from the same notification, -5 when the line field was not numeric;
     * onTimerCycle copies it into displayedStatusCode.
     */
    public int currentLine = -5;
    /**
     * Ticks since the last event text, stopped at 10000 so it cannot overflow; once above
     * retryLimit the display falls back to lastNumber.
     */
    public int attempts = 0;
    /**
     * Text, type and line code that onTimerCycle shows on the tab, chat and call screens.
     */
    public String displayedStatus = "";
    public String displayedStatusType = "";
    public int displayedStatusCode = -5;
    public boolean flagX = false;
    public int countY = 0;
    /**
     * While true, the next Registered status makes onTimerCycle run the first-registration steps
     * (ever_started, settings save, FCM check, wake-up capability) and clear it; restartSipStack
     * and a forced startSipStackAndRegister set it again.
     */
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
    /**
     * The one SIP stack this service drives. The restart paths in this class stop the old object
     * before building a new one, and most methods treat null as no stack running and no call up.
     */
    public SipStack sipStack = null;
    /**
     * Worker thread started by the main timer's start-up step; before it is replaced the static
     * FtpUploadThread.stopRequested is set so the old thread can end.
     */
    public volatile FtpUploadThread audioEngine = null;
    public int currentState = -1;
    /**
     * Set on first registration; onTimerCycle then counts lastEvent up and, 551 ticks later with a
     * registered stack, runs the forced FCM check once and clears it.
     */
    public boolean callPending = false;
    public int lastEvent = 0;
    public String incomingNumber = "";
    public static String displayName = "";
    /**
     * Counts main timer runs spent in the idle branch. Above 500 it resets and the push-based
     * auto-stop is considered, so the check comes about every 500 runs of 600 ms, roughly five
     * minutes.
     */
    public int idleTickCounter = 0;
    /**
     * Calls announced by Ringing/CallSetup and not yet disconnected; Speaking restores the normal
     * call buttons only while it is below 2, and CallDisconnect never takes it below 0.
     */
    public int activeCalls = 0;
    public int callType = 0;
    /**
     * Screen on/off receiver registered by listenForDozeMode; a previous receiver is unregistered
     * before a new one is made, and onDestroy unregisters the current one.
     */
    public BroadcastReceiver dozeReceiver = null;


    /**
     * Set by the screen-off receiver when it wanted foreground mode during a call; addToCallLog
     * then calls restartInForegroundMode once the call is logged, and promoteToForeground clears
     * it.
     */
    public boolean callLogFlushPending = false;
    public long lastActivity = 0;
    public static boolean inCall = false;
    public boolean inBackground = false;
    public long lastActivityTime = 0;
    public boolean autoReconnect = true;
    public int countB0 = 0;
    public long firstIdleStamp = 0;
    public long fcmCheckTicks = 0;
    /**
     * True after promoteToForeground succeeded and false from the start of removeFromForeground;
     * the screen receiver reads it to decide whether to enter or leave foreground mode.
     */
    public boolean foregroundStarted = false;
    /**
     * Read from the autostoponpush setting each time the main timer starts; 0 disables the idle
     * auto-stop, and 1 satisfies the runservice/operation_mode part of its condition on its own.
     */
    public int autoStopOnPushSeconds = -1;
    /**
     * Created in startMainTimer and reused afterwards; mainTimerTask reposts itself on it, and
     * onDestroy removes the task from it.
     */
    public Handler handler = null;
    /**
     * When the main timer last started the stack; a new request within 2000 ms of it is dropped
     * while a stack exists.
     */
    public long lastStartTime = 0;
    /**
     * Set once the main timer's start-up step has run; it is per object and startMainTimer does
     * not reset it, so the step runs once for each service object.
     */
    public boolean fcmActive = false;
    /**
     * Time of the first main timer run, the reference point for the 3-second start-up step.
     */
    public long lastPingTimeInst = 0;
    public long lastCallTime = 0;
    public long sipStartTime = 0;
    /**
     * autoRestart, firstSettingsRun and firstSipStart make the main timer log its first run, its
     * first skipped run and its first stack state only once; startMainTimer sets all three again.
     */
    public boolean autoRestart = true;
    public boolean firstSettingsRun = true;
    public boolean firstSipStart = true;
    /**
     * Throttles the log line about a missing stack to one every 10 seconds.
     */
    public long lastSipAttempt = 0;

    /**
     * The repeating task behind the service. Each run reposts itself on handler: after 200 ms when
     * it skipped, 600 ms while the stack is idle, 100 ms otherwise and 2000 ms after an exception,
     * so a failure slows the loop down but does not end it.
     */
    public Runnable mainTimerTask = new Runnable() {
        // Delay chosen for the next post; the early-return branches set it too so its value
        // matches what they post.
        int delay = 100;

        @Override
        public final void run() {
            try {
                if (autoRestart) {
                    autoRestart = false;
                    AppCore.getInstance().logEvent("EVENT, phoneservice timer first run", 5);
                }
                // The first run records its time; the 3-second start-up step below measures from
                // it.
                if (lastPingTimeInst == 0) {
                    lastPingTimeInst = SystemClock.elapsedRealtime();
                    lastCallTime = lastPingTimeInst;
                }

                // Settings screen open: only repost, and clear lastSuppressTime so a suppression
                // set before entering settings does not delay the first run after leaving.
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
                    // Only the first skip after a timer start is logged; the reason is worked out
                    // again from the same two windows so the log names which one caused it.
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
                    lastSuppressTime = 0;
                    delay = 200;
                    handler.postDelayed(this, 200);
                    return;
                }

                // transfer pending notifications from AppCore to local list
                if (AppCore.pendingEvents.size() > 0) {
                    // Copying under the lock and clearing the source before releasing it hands
                    // each queued event over once, even if AppCore adds more meanwhile; the copies
                    // are then processed outside the lock and the local list emptied.
                    synchronized (AppCore.pendingEvents) {
                        for (int i = 0; i < AppCore.pendingEvents.size(); i++) {
                            incomingEvents.add(AppCore.pendingEvents.get(i));
                        }
                        AppCore.pendingEvents.clear();
                    }
                    if (incomingEvents.size() > 0) {
                        receiveNotifications(incomingEvents);
                        incomingEvents.clear();
                    }
                }
                // a presence or a call record changed what the contacts tab shows
                if (contactRefreshPending && app.log.ContactListFragment.instance != null) {
                    // Cleared before the refresh, so a change flagged while the list refreshes is
                    // picked up by a later run.
                    contactRefreshPending = false;
                    app.log.ContactListFragment.instance.refreshList();
                }
                // A start request is honoured unless a stack exists and was started less than 2000
                // ms ago; for example, a second request 500 ms after the first is logged and
                // dropped, and registerRequested is cleared either way.
                if (registerRequested) {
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

                // The title comes from getAppName; sendNotification builds the full-screen
                // notification with accept and reject actions for this caller.
                if (lastCheckTime != 0 && SystemClock.elapsedRealtime() - lastCheckTime > 1200 && SystemClock.elapsedRealtime() - lastCheckTime < 12000 && pendingCaller.length() > 0) {
                    lastCheckTime = 0;
                    lastLaunchTime = SystemClock.elapsedRealtime();
                    AppCore.getInstance().log(5, "EVENT, call activity was not started. displaying notification instead");
                    sendNotification(getAppName(), "Incoming call from " + pendingCaller);
                    pendingCaller = "";
                }

                // onTimerCycle runs only on passes where neither the settings nor the suppression
                // branch returned early.
                onTimerCycle();

                delay = 100;
                // One-time start-up step 3 seconds after the first run: a new FtpUploadThread
                // replaces any earlier one, AppCore is told the service is ready, and the contact
                // observer is registered if READ_CONTACTS is granted. Without the permission the
                // observer is not registered by this timer later, because fcmActive stays set.
                if (!fcmActive && SystemClock.elapsedRealtime() - lastPingTimeInst > 3000) {
                    fcmActive = true;
                    if (!skipMediaStart) {
                        try {
                            if (audioEngine != null) {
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
                    if (PermissionChecker.checkPermission(MyApplication.appContext, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                        AppCore.getInstance().registerContactObserver();
                    } else {
                        AppCore.getInstance().log(4, "EVENT, phoneservice MainTimerTask: skip Contact DB change listener registration, because permission not yet granted");
                    }
                }

                // Idle switching. The stack goes active when the screen is on and the wake window
                // has not run out (getDefaultTimeout is not -1) or a call is up, and idle when the
                // screen is off or the window has passed, with no call and AppConfig not busy; a
                // true result from setIdle is logged as a switch.
                if (sipStack != null) {
                    if (isScreenOn() && getDefaultTimeout() != -1 || hasActiveSessions()) {
                        if (sipStack.setIdle(false)) {
                            lastIdleTime = SystemClock.elapsedRealtime();
                            AppCore.getInstance().log(5, "EVENT, switching active because screen: " + (isScreenOn() ? "true" : "false") + " usr: " + Integer.toString(getDefaultTimeout()) + " act " + Long.toString(SystemClock.elapsedRealtime() - lastIdleTime) + " incall: " + (hasActiveSessions() ? "true" : "false") + " interactiveoop: " + Integer.toString(interactiveOopCount) + " idleoop: " + Integer.toString(idleOopCount) + " / " + Integer.toString(idleOopLimit));
                        }
                    } else if ((!isScreenOn() || getDefaultTimeout() == -1) && !hasActiveSessions() && !AppConfig.isBusy()) {
                        if (sipStack.setIdle(true)) {
                            AppCore.getInstance().log(5, "EVENT, switching idle because screen: " + (isScreenOn() ? "true" : "false") + " usr: " + Integer.toString(getDefaultTimeout()) + " act " + Long.toString(SystemClock.elapsedRealtime() - lastIdleTime) + " incall: " + (hasActiveSessions() ? "true" : "false") + " interactiveoop: " + Integer.toString(interactiveOopCount) + " idleoop: " + Integer.toString(idleOopCount) + " / " + AppConfig.intToString(idleOopLimit));
                        }
                        // While idle the loop slows to one run every 600 ms instead of 100.
                        delay = 600;

                        if (++idleTickCounter > 500) {
                            idleTickCounter = 0;

                            // Auto-stop while idle needs push available, no visible app screen,
                            // the screen off and the wake window past. canStop further needs the
                            // stopsrv_timer setting, operation_mode other than 2, either
                            // autostoponpush 1, runservice 0 or runservice below 1 with
                            // operation_mode 1, and AppCore not requiring the service. Example:
                            // autostoponpush -1, runservice -1 and operation_mode 1 pass that
                            // middle part.
                            if (autoStopOnPushSeconds != 0 && pushAvailable && !isActive() && !isScreenOn() && getDefaultTimeout() == -1) {
                                boolean canStop = true;
                                int pushStopDelay = autoStopOnPushSeconds;
                                int runServiceMode = AppCore.getInstance().getIntSetting("runservice", -1, false);
                                int operationMode = AppCore.getInstance().getIntSetting("operation_mode", -1, false);
                                canStop &= AppCore.getInstance().getBooleanSetting("stopsrv_timer", false) && operationMode != 2 && (pushStopDelay == 1 || (runServiceMode == 0) || (runServiceMode < 1 && operationMode == 1)) && !AppCore.getInstance().isServiceRequired(false);
                                if (canStop) {
                                    AppCore.getInstance().log(2, "EVENT, Stop Service, because FCM is working and background service is not neededx");
                                    AppCore.getInstance().stopPhoneService(MyApplication.getAppContext(), "StopServiceFromTimer", null);
                                }

                            }
                        }
                    }
                    // sipStartTime values 0 and 1 are skipped. A timestamp from the last 90
                    // seconds, with no call and no busy state, runs the first-registration steps
                    // once; writing 1 keeps them from repeating for the same timestamp.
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

                if (handler != null) {
                    handler.postDelayed(this, delay);
                }
            } catch (Throwable te) {
                // Any exception in a run is logged and the task tries again after 2 seconds.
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
    /**
     * Cache of isInteractive: the last result and when it was computed; a result under 2 seconds
     * old is returned unless a refresh is forced.
     */
    public int interactiveResult = -1;
    public long interactiveCheckTime = 0;
    /**
     * System services looked up on first use and kept for later calls.
     */
    public DisplayManager displayManager = null;
    public ActivityManager activityManager = null;
    public PowerManager powerManager = null;
    /**
     * Used by isScreenOn as the last screen state it saw: false after it reported off, true after
     * it reported on. The change from false to true stamps lastDozeTime, which opens
     * checkWakeupWindow's window.
     */
    public static boolean callLogEnabled = false;
    /**
     * With lastCdrId, lets processNotifications drop a CDR whose id repeats within 3 seconds of
     * the previous one.
     */
    public long lastCdrTime = 0;
    public String lastError = "";
    /**
     * Set by processNotifications to the text being parsed; after parsing it holds the status
     * word, which onTimerCycle compares with Speaking, Call Finished and Finished to run the call
     * timer.
     */
    public String callStatus = "";
    /**
     * When this text has "Call duration" before its first colon, onTimerCycle parses it and shows
     * the final duration.
     */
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
    /**
     * Peers already asked about; showPresenceRequest skips a peer found here. The list is created
     * on first use.
     */
    public ArrayList pendingPresenceRequests = null;


    /**
     * Failure counters of the call, chat and phone notification builders; after more than 20
     * failures the matching method returns at once for the life of this object.
     */
    public int callErrorCount = 0;
    public int chatErrorCount = 0;
    public int notifyAttempts = 0;


    /**
     * Asks the running stack's config whether it is online. No service or no stack gives false; an
     * exception thrown by the stack's config counts as online (true), while one from elsewhere
     * gives false.
     */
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
                    pss.sipStack.log(2, "SIPStack IsOnline");
                    retval = true;
                }
            }
        } catch (Throwable te) {
            AppCore.getInstance().logException(4, "phoneservice IsOnline", te);
            return false;
        }

        return retval;
    }


    /**
     * Returns text translated by the current config, first switching the config's language when
     * AppInfo.language is set and differs from AppConfig.currentLanguage; empty text and any
     * failure return the input unchanged.
     */
    public static String translate(String text) {
        if (text.length() < 1) {
            return text;
        } else {
            try {
                AppConfig conf = getConfig();

                String language = AppInfo.language;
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

    /**
     * More screen and state flags set by the activities; isScreenOn on API levels below 20 and
     * isActive each read their own subset of them, and resetFlags clears them.
     */
    public static volatile boolean channelPending;
    public static volatile boolean callActive2;
    public static volatile boolean chatActive;
    public static volatile boolean contactDetailsVisible;
    public static volatile boolean appInForeground;
    public static volatile boolean callLogDetailsVisible;
    public static volatile boolean subscribeVisible;
    public static volatile boolean backgroundCallActive;
    public static volatile boolean sipStackRunning;
    public static volatile boolean appUsedMoreFlag;
    public static volatile boolean searchVisible;
    public static volatile boolean chatInboxOpen;
    public static volatile boolean cameraOn;
    public static volatile boolean autoAnswer;
    public static volatile boolean audioRouteChanged;
    public static volatile boolean fcmCheckDone;
    public static volatile boolean connectionLost;
    public static volatile boolean qualityError;
    public static volatile boolean audioThreadRunning;

    public static int startCount;

    /**
     * Set true by restartInForegroundMode and by removeFromForeground's foreground fallback, and
     * false when removeFromForeground starts.
     */
    public static boolean debugLogging;

    /**
     * Start of the wait for an incoming call: onTimerCycle reports err_waiting_call if no INVITE
     * came 7 to 17 seconds later, and the Ringing handler clears it when the call arrives.
     */
    public static long callTimestamp;

    /**
     * Cleared when addToCallLog records a number that has no contact, together with setting
     * pendingNotifyText to that number.
     */
    public static boolean pendingNotifyDone;


    /**
     * Optional extra part of both notification channel ids: with suffix "2" the foreground id
     * becomes "<package>.frg.2".
     */
    public static String channelSuffix;


    /**
     * Stamped by isScreenOn when the screen turns from off to on; checkWakeupWindow checks this
     * stamp first.
     */
    public static long lastDozeTime;

    /**
     * App icon bitmap decoded once and reused by every notification builder in this class.
     */
    public static Bitmap largeIcon;

    public String statusText="";

    public int pendingLines=0;


    /**
     * Returns the running stack's queue, or the queue of the shared SipStack.instance, creating
     * that object on first need, so callers get a queue even before the service has a stack.
     */
    public static WebphoneHelper getQueue()
    {
        if(instance!=null && instance.sipStack!=null) return instance.sipStack.getQueue();
        if(SipStack.instance==null) SipStack.instance=new SipStack();
        return SipStack.instance.getQueue();
    }


    /**
     * Returns 0 when there is no service or stack, the config's value when the config exists, 1
     * when the config is missing or throws, and 1 if anything else throws.
     */
    public static int getNetworkQuality()
    {
        try
        {
            if(instance!=null && instance.sipStack!=null)
            {
                int q=1;
                try
                {
                    if(instance.sipStack.stack!=null && instance.sipStack.stack.config!=null)
                        q=instance.sipStack.stack.config.getNetworkQuality();
                }catch(Throwable e){instance.sipStack.log(2, "SIPStack IsOnline");}
                return q;
            }
            return 0;
        }
        catch(Throwable e){ AppCore.getInstance().logException(4, "phoneservice GetNetworkQuality",e); }
        return 1;
    }


    /**
     * Same value as getNetworkQuality.
     */
    public static int getNetworkLevel()
    {
        return getNetworkQuality();
    }


    /**
     * Creates or updates the foreground or general channel with the given importance. Values that
     * are not NotificationManager importance constants become IMPORTANCE_HIGH, and IMPORTANCE_MAX
     * is lowered to HIGH. HIGH channels get red lights and a vibration pattern, LOW channels get
     * no sound, and failures are only logged.
     */
    @TargetApi(Build.VERSION_CODES.O)
	public static void createNotificationChannel2(int notificationImportance0, boolean isForeground)
    {
        int importance=notificationImportance0;
        switch(importance)
        {
            case NotificationManager.IMPORTANCE_DEFAULT:
            case NotificationManager.IMPORTANCE_HIGH:
            case NotificationManager.IMPORTANCE_LOW:
            case NotificationManager.IMPORTANCE_MAX:
            case NotificationManager.IMPORTANCE_MIN:
            case NotificationManager.IMPORTANCE_NONE:
            case NotificationManager.IMPORTANCE_UNSPECIFIED:
                break;
            default: importance=NotificationManager.IMPORTANCE_HIGH;
        }

        if(importance==NotificationManager.IMPORTANCE_MAX)
            importance=NotificationManager.IMPORTANCE_HIGH;

        try
        {
            channelPending=false;
            if(AppConfig.getSdkInt()>=Build.VERSION_CODES.O)
            {
                String name=getChannelName(isForeground);
                String description = name.toString();
                AppCore.getInstance().log(5, "EVENT, CreateNotificationChannel named as: "+description);
                NotificationChannel channel = new NotificationChannel(getChannelId(isForeground), name, importance);
                channel.setDescription(description);
                channel.setImportance(importance);

                if(importance==NotificationManager.IMPORTANCE_HIGH)
                {
                    channel.enableLights(true);
                    channel.setLightColor(Color.RED);
                    // Vibration pattern: wait 0 ms, vibrate 1000 ms, pause 500 ms, vibrate 1000
                    // ms.
                    channel.setVibrationPattern(new long[]{ 0, 1000, 500, 1000 });
                    channel.enableVibration(true);
                }
                if(importance==NotificationManager.IMPORTANCE_LOW)
                {
                    channel.setSound(null,null);
                }

                // Register the channel with the system
                NotificationManager notificationManager = MyApplication.appContext.getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);
            }
        }
        catch(Throwable e){ AppCore.getInstance().logException(2, "phoneservice CreateNotificationChannel",e); }
    }


    /**
     * Builds "<package>.frg" or "<package>.gen", with ".<channelSuffix>" added when set. A package
     * name shorter than 2 characters is replaced by com.invalid, and any exception gives
     * softphone.frg or softphone.gen. A notification must name the id its channel was created
     * with, which is why the builders here call this rather than storing ids.
     */
    public static String getChannelId(boolean isForeground)
    {
        String channelId="softphone.frg";
        try
        {
            String pname = MyApplication.appContext.getPackageName();
            if(pname==null || pname.length()<2) {AppCore.getInstance().log(2, "ERROR, phoneservice GetNotChannelId invalid package name 1"); pname="com.invalid";}
            channelId=isForeground ? pname+".frg" : pname+".gen";
            if(channelId!=null && channelId.length()>0 && channelSuffix!=null && channelSuffix.length()>0) channelId=channelId+"."+channelSuffix;
            if(channelId==null || channelId.length()<1)
            {
                AppCore.getInstance().log(2,"ERROR, phoneservice GetNotChannelId could not find proper channel ID; isforeground: "+Boolean.toString(isForeground));
                channelId=isForeground ? "softphone.frg" : "softphone.gen";
            }
        }
        catch(Throwable e)
        {
            AppCore.getInstance().logException(2, "phoneservice GetNotChannelId",e);
            return isForeground ? "softphone.frg" : "softphone.gen";
        }
        return channelId;
    }


    /**
     * Joins AppInfo.appTitle and the channel name string resource; a result under 2 characters
     * becomes Softphone, and the default SoftPhone stays if resources fail. Example: title "Acme"
     * and resource "Calls" give "Acme Calls".
     */
    public static String getChannelName(boolean isForeground)
    {
        String channelName="SoftPhone";
        try
        {
            String prefix="";
            if(AppInfo.appTitle!=null && AppInfo.appTitle.length()>0) prefix=AppInfo.appTitle+" ";
            String appName=isForeground ? MyApplication.appContext.getResources().getString(R.string.not_channel_name_foreground) : MyApplication.appContext.getResources().getString(R.string.not_channel_name);
            if(appName!=null && appName.length()>0) prefix=prefix+appName;
            channelName=prefix.trim();
            if(channelName.length()<2) channelName="Softphone";
        }
        catch(Throwable e){ AppCore.getInstance().logException(2, "phoneservice GetNotChannelName",e); }
        return channelName;
    }


    /**
     * Reports the screen as on when unsure: an isInteractive result of -1 and any exception both
     * return true. On API levels below 20 the screen counts as off when no app screen flag is set
     * or PowerManager reports it off. Each change from off to on stamps lastDozeTime.
     */
    @SuppressLint("NewApi")
    public final boolean isScreenOn()
    {
        try
        {
            if(AppConfig.getSdkInt()<Build.VERSION_CODES.KITKAT_WATCH)
            {
                // no visible screen of the app: treat the screen as off
                if(!appVisible && !callActive2 && !chatActive && !contactDetailsVisible && !appInForeground && !callLogDetailsVisible && !subscribeVisible && !conferenceActive && !appUsedMoreFlag && !searchVisible && !chatInboxOpen && !fcmCheckDone && !backgroundCallActive && !cameraOn && !autoAnswer && !audioRouteChanged && !AppConfig.keepAwake && !connectionLost && !qualityError && !audioThreadRunning)
                {callLogEnabled=false;return false;}
                if(AppConfig.getSdkInt()>=Build.VERSION_CODES.ECLAIR_MR1)
                {
                    if(powerManager==null) powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    if(powerManager!=null && !powerManager.isScreenOn()) {callLogEnabled=false;return false;}
                }
                if(!callLogEnabled) {lastDozeTime=SystemClock.elapsedRealtime(); callLogEnabled=true;}
                return true;
            }
            else
            {
                int r=isInteractive(false);
                if(r==0) {callLogEnabled=false;return false;}
                if(r>0)
                {
                    if(!callLogEnabled) {lastDozeTime=SystemClock.elapsedRealtime(); callLogEnabled=true;}
                    return true;
                }
            }
        }
        catch(Throwable e){ AppCore.getInstance().logException(2, "phoneservice IsScreenOn",e); }
        return true;
    }


    /**
     * Registers a screen on/off receiver that moves the service into foreground mode when the
     * screen goes off and back out when it comes on. It acts only on API 23 to 28, may first send
     * the KeepBackgroundServiceReceiver broadcast when the app is configured with exitnotify and
     * autorestart 1, and unregisters any earlier receiver first, so repeated calls keep a single
     * one.
     */
    public final void listenForDozeMode()
    {
        try
        {
            if(AppConfig.getSdkInt()<Build.VERSION_CODES.M) return;
            if(AppConfig.getSdkInt()>=Build.VERSION_CODES.Q) return;

            AppCore.getInstance().log(2, "EVENT, ListenForDozeMode exec");

            if(AppCore.getInstance().isConfigured(false) && AppCore.getInstance().getBoolean("exitnotify", false, false))
            {
                if(AppCore.getInstance().getInt("autorestart", 0, false)==1)
                {
                    AppCore.getInstance().log(3, "EVENT, PhoneService ListenForDozeMode start KeepBackgroundServiceReceiver");
                    Intent intent = new Intent("com.background.alwaysrun.KeepBackgroundServiceReceiver");
                    sendBroadcast(intent);
                }
            }

            if (powerManager == null) powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

            if(dozeReceiver!=null) MyApplication.appContext.unregisterReceiver(dozeReceiver);
            dozeReceiver = null;
            // switches the service to foreground on screen off and back on screen on
            dozeReceiver = new BroadcastReceiver() {
                @Override
                public final void onReceive(Context context, Intent intent) {
                    if (intent == null) return;

                    try {
                        // Screen off: switch to foreground only if not already there and the stack
                        // is running or more than one account is set up; during a call the switch
                        // is deferred through callLogFlushPending to addToCallLog.
                        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
                        {
                            if (!foregroundStarted)
                            {
                                if (instance != null)
                                {
                                    if (instance.isSipStackRunning() || (getConfig().accountCount > 1))
                                    {
                                        if(!instance.hasActiveSessions())
                                        {
                                            AppCore.getInstance().log(2, "EVENT, ListenForDozeMode received SCREEN_OFF broadcast: start foreground service");
                                            restartInForegroundMode("ListenForDozeMode SCREEN_OFF");
                                        }
                                        else
                                        {
                                            AppCore.getInstance().log(2, "EVENT, ListenForDozeMode received SCREEN_OFF broadcast: start foreground service LATER from timer, after call ends");
                                            callLogFlushPending=true;
                                        }
                                        return;
                                    }
                                }
                            }
                            AppCore.getInstance().log(2, "EVENT, ListenForDozeMode no action needed on SCREEN_OFF; isforeground: " + Boolean.toString(foregroundStarted));
                        }
                        else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
                        {
                            // Screen on: stay in foreground during a call, and also when
                            // runservice is 2, which keeps the service in foreground by setting.
                            if (inCall)
                            {
                                AppCore.getInstance().log(2, "EVENT, ListenForDozeMode ignore SCREEN_ON beacuse keepInForeground is true");
                                return;
                            }
                            if (foregroundStarted && AppCore.getInstance().getInt("runservice", 0, false)!=2)
                            {
                                AppCore.getInstance().log(2, "EVENT, ListenForDozeMode received SCREEN_ON broadcast: stop foreground service, start service normally");
                                removeFromForeground("ListenForDozeMode SCREEN_ON");
                                return;
                            }
                            AppCore.getInstance().log(2, "EVENT, ListenForDozeMode no action needed on SCREEN_ON; isforeground: " + Boolean.toString(foregroundStarted)+"; runservice: "+Integer.toString(AppCore.getInstance().getInt("runservice", -1, false)));
                        }
                        else AppCore.getInstance().log(2, "EVENT, Unknown ListenForDozeMode intent action received a " + intent.getAction());
                    } catch (Throwable e) {
                        AppCore.getInstance().logException(4, "phoneservice ListenForDozeMode screen on-off onReceive", e);
                    }
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // On API 33 and later registerReceiver takes an export flag.
            if(AppConfig.getSdkInt()>=Build.VERSION_CODES.TIRAMISU) MyApplication.appContext.registerReceiver(dozeReceiver, new IntentFilter(filter), Context.RECEIVER_NOT_EXPORTED);
            else MyApplication.appContext.registerReceiver(dozeReceiver, new IntentFilter(filter));
        }
        catch(Throwable e){ AppCore.getInstance().logException(4, "phoneservice ListenForDozeMode idle",e); }
    }


    /**
     * Makes this a foreground service with a low-importance, silent notification that opens
     * TabAct, plus a turn-off action on API 23 and later. On API 34 and later startForeground must
     * name service types, here media playback, camera and microphone. Success records
     * lastsrvstart_wasforeground and foregroundStarted; a failure is only logged and leaves
     * foregroundStarted as it was.
     */
    public final void promoteToForeground()
    {
        try
        {
            callLogFlushPending=false;
            AppCore.getInstance().log(2, "EVENT, CreateNotificationChannel exec from: MyStartForegroundService");
            createNotificationChannel2(NotificationManager.IMPORTANCE_LOW, true);
            AppCore.getInstance().log(3, "EVENT, phoneservice MyStartForegroundService called");

            if (largeIcon == null)
                largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon);

            String ticker=AppInfo.appTitle;
            String message = getResources().getString(R.string.nottext_frg);

            AppCore.ensureInitialized();
            PendingIntent onClickPintent = PendingIntent.getActivity(this, 0, new Intent(this, TabAct.class), AppConfig.getPendingIntentFlags());

            // "turn off" action: unregister and exit the app
            Intent notificationIntentX = new Intent(this, TabAct.class);
            notificationIntentX.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationIntentX.putExtra("notification_action", "unreg_and_exit");
            notificationIntentX.putExtra("tab", "phone");
            notificationIntentX.putExtra("app_started_by","done");
            // Request code 65379 keeps this PendingIntent apart from the tap intent above: both
            // target TabAct, and PendingIntent matching ignores extras and flags.
            PendingIntent exitIntent = PendingIntent.getActivity(this, 65379, notificationIntentX, AppConfig.getPendingIntentFlags());

            channelPending=false;
            AppNotification.Builder status = new AppNotification.Builder(this, getChannelId(true));
            AppNotification.BigTextStyle bigw = new AppNotification.BigTextStyle();
            bigw.bigContentTitle = AppNotification.Builder.limitCharSequenceLength(ticker);
            bigw.bigText(message);
            status.applyStyle(bigw);
            status.mChannelId = getChannelId(true);
            status.applySound(null);
            status.mNotification.when = System.currentTimeMillis();
            status.mNotification.icon = R.drawable.icon;
            if(AppConfig.getSdkInt()>=Build.VERSION_CODES.JELLY_BEAN) status.mPriority = Notification.PRIORITY_LOW;
            if(AppConfig.getSdkInt()>=Build.VERSION_CODES.M)
            {
                status.addActionButton(-1000, this.getResources().getString(R.string.btn_turn_off), exitIntent);
            }

            status.mContentIntent=onClickPintent;

			Notification notification = status.buildNotification();

            if (AppConfig.getSdkInt() >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
            {
                startForeground(992679, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK | ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA | ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
            }
            else startForeground(992679, notification);

            AppCore.getInstance().putBoolean("lastsrvstart_wasforeground", true);
            foregroundStarted = true;
        }
		catch(Throwable e){ AppCore.getInstance().logException(2, "phoneservice MyStartForegroundService",e); }
    }


    /**
     * Asks the user whether to accept a presence request from peer2, using the display name when
     * the peer is empty. Peers in pendingPresenceRequests are skipped, and with autoaccept_presreq
     * 1 the request is accepted without a dialog. The dialog needs a visible activity and is
     * dropped with a log line when none is found.
     */
    public final void showPresenceRequest(String peer2, String oDisplayname, String publicKey, String keyTimeStamp)
    {
        try
        {
            if (oDisplayname == null) oDisplayname = "";
            if (peer2 == null) peer2 = "";
            peer2=peer2.trim(); oDisplayname=oDisplayname.trim();
            if (peer2.length()<1 && oDisplayname.length()<1) { AppCore.getInstance().log(2,"WARNING, PresenceRequest NO peer and displayname"); return; }
            if (peer2.length()<1) peer2=oDisplayname;

            if (pendingPresenceRequests == null) pendingPresenceRequests=new ArrayList();
            if(pendingPresenceRequests.indexOf(peer2) >-1)
            {
                AppCore.getInstance().log(2,"EVENT, PresenceRequest skip because already requested from: "+peer2+"; name: "+oDisplayname);
                return;
            }

            // the dialog is shown on the first visible activity
            Activity resource=null;
            if(appUsedMoreFlag && TabAct.instance!=null) resource = TabAct.instance;
            else if(chatActive && Chat.instance!=null) resource = Chat.instance;
            else if(chatInboxOpen && ChatInboxList.instance!=null) resource = ChatInboxList.instance;
            else if(callActive2 && Call.activeInstance!=null) resource = Call.activeInstance;

            if(resource!=null)
            {
                AppCore.getInstance().log(5, "EVENT, PresenceRequest peer: " + peer2+" displayname: "+oDisplayname);

                String title = resource.getResources().getString(R.string.pres_req_title);
                final String caller = peer2;
                final String displayname2 = oDisplayname;
                final String publicKey2 = publicKey;
                final String keyTimeStamp2 = keyTimeStamp;
                String msg = resource.getResources().getString(R.string.pres_req_msg);
                // Example: peer "bob", name "Bob B" and message text <msg> give "bob - Bob B
                // <msg>"; an empty name or one equal to the peer (case ignored) gives "bob <msg>".
                if (oDisplayname.length() > 0 && !displayname2.equalsIgnoreCase(peer2)) oDisplayname = peer2 + " - " + displayname2 + " " + msg;
                else oDisplayname = peer2 + " " + msg;

                if(AppCore.getInstance().getInt("autoaccept_presreq",0,false)==1)
                {
                    AppCore.getInstance().log(4, "EVENT, auto accept presence request: NEWUSER event: "+caller+"; name: "+displayname2);
                    acceptPresenceRequest(caller,displayname2,publicKey2,keyTimeStamp2);
                    return;
                }

                AlertDialog.Builder dialog = new AlertDialog.Builder(resource);
                LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = li.inflate(R.layout.adialog_presence_req,(ViewGroup) resource.findViewById(R.id.root_layout));

                TextView r2uinfo=(TextView)layout.findViewById(R.id.pres_req_msg);
                final CheckBox dontask = (CheckBox)layout.findViewById(R.id.pres_req_dontask);
                r2uinfo.setText(oDisplayname);

                dontask.setChecked(AppCore.getInstance().getBoolean("presenceaskchecked", true, false));

                dialog.setView(layout);

                // Block only closes the dialog; nothing is sent to the stack.
                dialog.setNegativeButton(resource.getResources().getString(R.string.btn_block), new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                });

                dialog.setPositiveButton(resource.getResources().getString(R.string.btn_allow), new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        // Ticking don't-ask turns on automatic acceptance for later requests, and
                        // the box's state is saved as its starting value for the next dialog.
                        if(dontask.isChecked())  AppCore.getInstance().putString("autoaccept_presreq","1");
                        AppCore.getInstance().putString("presenceaskchecked", dontask.isChecked() ? "true" : "false");
                        AppCore.getInstance().log(4, "EVENT, user accepted presence request: NEWUSER event: "+caller+"; name: "+ displayname2);
                        acceptPresenceRequest(caller,displayname2,publicKey2,keyTimeStamp2);
                        dialog.cancel();
                    }
                });

                AlertDialog d = dialog.create();
                d.setTitle(title);
                d.show();
            }
            else  AppCore.getInstance().log(2,"WARNING, PresenceRequest no activity found");
        }
        catch (Throwable e){ AppCore.getInstance().logException(2, "phoneservice PresenceRequest", e); }
    }


    /// status
    public static List<List<String>> cachedPhoneList = new ArrayList<>();
    /**
     * True while the missed-call notification is up; the phone notification is not reposted on
     * Call Finished or by onTimerCycle's mode-2 step meanwhile, and hideCallNotifications clears
     * it.
     */
    public static boolean missedCallNotified;
    /**
     * True after a chat notification was posted; the next one switches to the counted "N new
     * messages" form until hideChatNotifications clears it.
     */
    public static boolean chatNotified;


    public static String lastCallNumber2;


    ////// notifications
    public static int chatNotifCount;

    public static volatile boolean active;

    public static volatile int defaultLogLevel;
    public static volatile boolean serviceStopping;
    public boolean inForeground = false;
    public int startCounter = 0;
    public boolean destroyed = false;
    public boolean firstRun = true;


    //////////////////////////////////////////////// notifications
    @SuppressLint("NewApi")
    public final void putCallNotifications(String account, String name) {
        // Posts or refreshes the missed-call notification from the type-2 entries of
        // cachedPhoneList; account and name are only logged. step marks how far the method got and
        // goes into the error log; notificationMode 0 removes the notification instead.
        int step = 0;
        try {
            if(callErrorCount > 20) return;

            Notification notification = null;
            AppCore.instance().log(5, "EVENT, phoneservice PutCallNotifications init " + account + " / " + name);

            if(AppInfo.notificationMode.equals("0")) {
                hideCallNotifications();
                return;
            }

            step = 1;
            createNotificationChannel2(5, false);
            if (largeIcon == null)
                largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);

            step = 2;
            String lastCallNumber = "";
            String lastCallNumber2 = "";
            long lastCallTime = 0;
            retryCount = 0;

            // The list is newest first, so after the loop the number, name and time come from the
            // last type-2 entry in the list, the oldest; the number and name are shown only when
            // exactly one entry matched.
            for(int i=0; i < cachedPhoneList.size(); i++) {
                if( cachedPhoneList.get(i).get(3).equals("2") ) {
                    lastCallNumber = cachedPhoneList.get(i).get(0);
                    lastCallNumber2 = cachedPhoneList.get(i).get(1);
                    lastCallTime = AppCore.parseLong(cachedPhoneList.get(i).get(2), 0L);
                    retryCount++;
                }
            }

            step = 3;
            if(retryCount > 0) {
                AppCore.instance().log(3, "EVENT, phoneservice PutCallNotifications called");

                step = 4;
                // The phone notification is removed while missed calls are shown.
                hidePhoneNotifications();
                missedCallNotified = true;

                step = 5;
                NotificationManager nManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
                if (nManager != null) {
                    nManager.cancel(78230426);
                }

                step = 6;
                String sTickerText = getString(R.string.notification_missed_call);
                long when = AppCore.now();
                String contentText = "";
                String line1 = "";

                step=7;
                // Text example: three missed entries give the title "3 <missed calls text>" and
                // content "..."; a single entry named Alice with number 123 gives content "Alice -
                // 123", or just "123" when the name is empty or equals the number.
                if(retryCount > 1) {
                    contentText = "...";
                    step=8;
                    line1 = retryCount+" "+getString(R.string.notification_missed_calls_text);
                }
                else {
                    contentText = lastCallNumber2;
                    step = 9;

                    line1 = getString(R.string.notification_missed_call_text);
                    if (lastCallNumber != null && lastCallNumber.length() > 0 && !lastCallNumber.equals(lastCallNumber2)) {
                        contentText = lastCallNumber + " - " + lastCallNumber2;
                    }
                }

                step = 10;
                // hasmissedcallnot records that the notification is up; hideCallNotifications
                // writes false.
                AppCore.instance().putSetting("hasmissedcallnot", "true");

                Intent notificationIntent = new Intent(this, TabAct.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                notificationIntent.putExtra("tab", "callhistory");
                step = 20;
                // Request codes 3, 1 and 2 keep the missed-call, chat and phone content intents
                // apart, since two of them target TabAct with different extras.
                PendingIntent contentIntent = PendingIntent.getActivity(this, 3, notificationIntent, AppConfig.pendingIntentFlags());

                step = 21;
                // API levels above 26 use the platform builder with the channel; API 26 itself
                // falls through to the NotificationHelper branch, and below 16 older builders
                // without channels are used.
                if (AppConfig.apiLevel() > Build.VERSION_CODES.O ) {
                    AppCore.instance().log(3, "EVENT, phoneservice PutCallNotifications build for apilevel gte 26");
                    try {
                        Notification.Builder builder = new Notification.Builder(this, getChannelId(false));
                        builder.setContentTitle(line1);
                        builder.setContentText(contentText);
                        builder.setAutoCancel(true);
                        builder.setChannelId(getChannelId(false));
                        builder.setWhen(System.currentTimeMillis());
                        builder.setSmallIcon(R.drawable.icon_not_missed_call);
                        builder.setSound(null);
                        builder.setLargeIcon(largeIcon);
                        builder.setContentIntent(contentIntent);
                        builder.setPriority(Notification.PRIORITY_HIGH);
                        if( AppConfig.apiLevel()>=Build.VERSION_CODES.S) {
                            // On API 31 and later this asks the system to show the notification
                            // without its usual delay for foreground-service notifications.
                            builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
                        }
                        notification = builder.build();
                    }catch (Throwable e) {
                        step = 22;
                        callErrorCount++;
                        AppCore core = AppCore.instance();
                        ErrorLogger.logException(step, new StringBuilder("phoneservice PutCallNotifications ("), ")", core, 3, e);
                        return;
                    }
                    step = 23;
                }
                else if (AppConfig.apiLevel() < Build.VERSION_CODES.JELLY_BEAN) {

                    if (AppConfig.apiLevel() >= Build.VERSION_CODES.HONEYCOMB) {
                        AppCore.instance().log(3, "EVENT, phoneservice PutCallNotifications build for apilevel gte 11");
                        step = 24;
                        notification = new Notification.Builder(this)
                          .setContentTitle(line1)
                          .setContentText(contentText)
                          .setTicker(sTickerText)
                          .setSmallIcon(R.drawable.icon_not_missed_call)
                          .setLargeIcon(largeIcon)
                          .setContentIntent(contentIntent)
                          .getNotification(); // needs min api 11
                        step = 25;
                    } else {
                        AppCore.instance().log(3, "EVENT, phoneservice PutCallNotifications build for apilevel old");
                        step = 26;
                        notification = new Notification(R.drawable.icon_not_missed_call, sTickerText, when);

                        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.call_notification);
                        contentView.setImageViewResource(R.id.image, R.drawable.icon_not_missed_call);
                        contentView.setTextViewText(R.id.text, line1);
                        contentView.setTextViewText(R.id.contact_info, contentText);
                        contentView.setTextViewText(R.id.date, AppCore.formatTime(lastCallTime));
                        notification.contentView = contentView;
                        step = 27;
                        notification.contentIntent = contentIntent;
                        step = 28;
                    }
                }
                else {
                    AppCore.instance().log(3, "EVENT, phoneservice PutCallNotifications build for apilevel gte 16");

                    try {
                        NotificationHelper.Builder builder = new NotificationHelper.Builder(this, getChannelId(false));
                        builder.setTitle(line1);
                        builder.setText(contentText);
                        builder.setAutoCancel(true);
                        builder.channelId = getChannelId(false);
                        long currentTimeMillis = System.currentTimeMillis();
                        Notification base = builder.notification;
                        base.when = currentTimeMillis;
                        base.icon = R.drawable.icon_not_missed_call;
                        builder.setSound(null);
                        builder.setLargeIcon(largeIcon);
                        builder.contentIntent = contentIntent;
                        builder.priority = 1;
                        notification = builder.build();
                    } catch (Throwable e) {
                        step = 22;
                        callErrorCount++;
                        AppCore core = AppCore.instance();
                        ErrorLogger.logException(step, new StringBuilder("phoneservice PutCallNotifications ("), ")", core, 3, e);
                        return;
                    }
                    step = 23;
                }

                // Whatever branch built it, the notification cancels on tap and blinks a red LED
                // 300 ms on, 1500 ms off.
                notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
                notification.ledARGB = 0xffff0000;
                notification.ledOnMS = 300;
                notification.ledOffMS = 1500;

                step = 29;
                nManager.notify(78230426, notification);
            }
        }
        catch(Throwable e) {
            callErrorCount++;
            AppCore core = AppCore.instance();
            ErrorLogger.logException(step, new StringBuilder("phoneservice PutCallNotifications ("), ")", core, 3, e);
        }
    }


    @SuppressLint("NewApi")
    public final void putChatNotifications(String tofrom, String message) {
        // Posts the chat notification for a message from tofrom; the first message shows who sent
        // it and the text, later ones a running count. More than 20 failures, or notificationMode
        // 0, make it return at once.
        int step = 0;
        try {
            if(chatErrorCount > 20) return;

            if(AppInfo.notificationMode.equals("0"))  {
                return;
            }

            AppCore.instance().log(3, "EVENT, phoneservice PutChatNotifications called");

            step = 1;
            createNotificationChannel2(5, false);
            if (largeIcon == null)
                largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);

            step = 2;
            String time =  AppCore.formatTime(AppCore.now());

            String cardName = "chat";
            step = 3;
            String contactName = Call.getContactName(tofrom, true);

            step = 4;
            NotificationManager nManager = ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE));
            if (nManager != null) {
                nManager.cancel(23784985);
            }

            step = 6;
            String contactInfo = "";
            // contactInfo is filled only while at most one message is counted: the name, the
            // number, or "name, number" when both exist and differ (case ignored).
            if(chatNotifCount<=1) {
                if (contactName == null) contactName = "";
                if (tofrom == null) tofrom = "";

                if(contactName.length()>0) contactInfo += contactName;
                if ( tofrom.length() > 0  && !tofrom.equalsIgnoreCase(contactName)) {
                    if( contactInfo.length()>0  ) contactInfo += ", ";
                    contactInfo += tofrom;
                }
            }


            String sTickerText = "";
            String line1 = "";
            if (cardName.equalsIgnoreCase("chat")) {
                step = 7;
                sTickerText = getString(R.string.notification_missed_chat);
                line1 = getString(R.string.notification_missed_chat_text);
            }
            else if(cardName.trim().equalsIgnoreCase("sms")) {
                step = 8;
                sTickerText = getString(R.string.notification_missed_sms);
                line1 = getString(R.string.notification_missed_sms_text);
            }

            String contentText;
            // Trace: the first message posts name and text with chatNotifCount still 0; the second
            // finds chatNotified set, raises the count to 1 and shows "1 <new messages>"; from the
            // third on the count is above 1, so a tap opens ChatInboxList instead of this sender's
            // Chat.
            if( chatNotified ) {
                step = 9;
                chatNotifCount++;
                line1 = chatNotifCount + " "+getString(R.string.notification_missed_new_messages);
                contentText = "";
            }
            else {
                line1 += " "+contactInfo;
                contentText = message;
            }

            step = 10;
            long when = AppCore.now();
            AppCore.instance().putSetting("hasmissedchatnot", "true");

            Intent notificationIntent = null;
            step = 11;
            if(chatNotifCount<=1) {
                step = 20;
                notificationIntent = new Intent(this, Chat.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                notificationIntent.putExtra("action", "chat");
                notificationIntent.putExtra("tofrom", tofrom);
                notificationIntent.putExtra("tofromname", Call.getContactName(tofrom, true));
                notificationIntent.putExtra("message", "");
            }
            else {
                step = 22;
                notificationIntent = new Intent(this, ChatInboxList.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            }
            step = 23;
            PendingIntent mCellPendingIntent = PendingIntent.getActivity(this, 1, notificationIntent, AppConfig.pendingIntentFlags());

            Notification notification = null;

            if (AppConfig.apiLevel() > Build.VERSION_CODES.O ) {
                AppCore.instance().log(3, "EVENT, phoneservice PutChatNotifications build for apilevel gte 26");
                try {
                    Notification.Builder builder = new Notification.Builder(this, getChannelId(false));
                    builder.setContentTitle(line1);
                    builder.setContentText(contentText);
                    builder.setAutoCancel(true);
                    builder.setChannelId(getChannelId(false));
                    builder.setWhen(System.currentTimeMillis());
                    builder.setSmallIcon(R.drawable.icon_not_missed_chat);
                    builder.setLargeIcon(largeIcon);
                    builder.setContentIntent(mCellPendingIntent);
                    builder.setPriority(Notification.PRIORITY_HIGH);
                    builder.setSound(null);
                    if( AppConfig.apiLevel()>=Build.VERSION_CODES.S) {
                        builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
                    }
                    notification = builder.build();
                }catch (Throwable e) {
                    step = 24;
                    chatErrorCount++;
                    AppCore core = AppCore.instance();
                    ErrorLogger.logException(step, new StringBuilder("phoneservice PutChatNotifications ("), ")", core, 3, e);
                    return;
                }
                step = 25;
            }
            else if (AppConfig.apiLevel() < Build.VERSION_CODES.JELLY_BEAN) {

                if (AppConfig.apiLevel() >= Build.VERSION_CODES.HONEYCOMB) {
                    AppCore.instance().log(3, "EVENT, phoneservice PutChatNotifications build for apilevel gte 11");
                    step = 26;
                    // On API 11 to 15 the second line is the contact info, not the message text.
                    notification = new Notification.Builder(this)
                      .setContentTitle(line1)
                      .setContentText(contactInfo)
                      .setTicker(sTickerText)
                      .setSmallIcon(R.drawable.icon_not_missed_chat)
                      .setLargeIcon(largeIcon)
                      .setContentIntent(mCellPendingIntent)
                      .getNotification(); // needs min api 11
                    step = 27;
                } else {
                    AppCore.instance().log(3, "EVENT, phoneservice PutChatNotifications build for apilevel old");
                    step = 28;
                    notification = new Notification(R.drawable.icon_not_missed_chat, sTickerText, when);

                    RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.chat_notification);
                    contentView.setImageViewResource(R.id.image, R.drawable.icon_not_missed_chat);
                    contentView.setTextViewText(R.id.text, line1);
                    contentView.setTextViewText(R.id.contact_info, contactInfo);
                    contentView.setTextViewText(R.id.date, time);
                    notification.contentView = contentView;
                    step = 29;
                    notification.contentIntent = mCellPendingIntent;
                    step = 30;
                }
            }
            else {
                AppCore.instance().log(3, "EVENT, phoneservice PutChatNotifications build for apilevel gte 16");
                try {
                    NotificationHelper.Builder builder = new NotificationHelper.Builder(this, getChannelId(false));
                    builder.setTitle(line1);
                    builder.setText(contentText);
                    builder.setAutoCancel(true);
                    builder.channelId = getChannelId(false);
                    long currentTimeMillis = System.currentTimeMillis();
                    Notification base = builder.notification;
                    base.when = currentTimeMillis;
                    base.icon = R.drawable.icon_not_missed_chat;
                    builder.setLargeIcon(largeIcon);
                    builder.contentIntent = mCellPendingIntent;
                    builder.priority = 1;
                    builder.setSound(null);
                    notification = builder.build();
                } catch (Throwable e) {
                    step = 24;
                    chatErrorCount++;
                    AppCore core = AppCore.instance();
                    ErrorLogger.logException(step, new StringBuilder("phoneservice PutChatNotifications ("), ")", core, 3, e);
                    return;
                }
                step = 25;
            }

            notification.flags |= Notification.FLAG_AUTO_CANCEL|Notification.FLAG_SHOW_LIGHTS;
            notification.ledARGB = 0xffff0000;
            notification.ledOnMS = 300;
            notification.ledOffMS = 1500;

            step = 31;
            // The chat notification replaces the phone notification, and chatNotified is set only
            // after a successful post.
            nManager.notify(23784985, notification);

            step = 32;
            hidePhoneNotifications();
            chatNotified = true;
        }
        catch(Throwable e) {
            chatErrorCount++;
            AppCore core = AppCore.instance();
            ErrorLogger.logException(step, new StringBuilder("phoneservice PutChatNotifications ("), ")", core, 3, e);
        }
    }

    public static String displayName2 = "";

    public int stateCode=0;
    public static int callCounter;

    public static int canWakeup=0;

    public static boolean callActive=false;

    public static String lastErrorText = "";


    /**
     * Posts the ongoing phone notification titled with the app name and bodyText, usually the
     * account name; it opens Call during a call and TabAct otherwise. Without a call and with
     * notificationMode 0, 1 or 2 it removes that notification instead. After posting it sets
     * reconnecting, which hidePhoneNotifications clears and onTimerCycle checks before reposting;
     * more than 20 failures stop further attempts.
     */
    @SuppressLint("NewApi")
    public final void putNotifications(String bodyText)
    {
        String notifymessage = "";
        // progress marker reported in the error log
        int step = 0;
        try
        {
            if(notifyAttempts>20) return;

            if(!callActive && (AppInfo.notificationMode.equals("0") || AppInfo.notificationMode.equals("1") || AppInfo.notificationMode.equals("2")))
            {
                step=1;
                hidePhoneNotifications();
                return;
            }

            // Log.WARN is 5, the value of IMPORTANCE_MAX, so createNotificationChannel2 creates
            // the channel with IMPORTANCE_HIGH.
            createNotificationChannel2(Log.WARN,false);

            AppCore.getInstance().logEvent( Log.DEBUG, "EVENT, phoneservice PutPhoneNotifications called");

            step=2;

            if(TabAct.instance!=null) TabAct.instance.updateEncryptionIcon();

            step=4;

            if (largeIcon == null) largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);

            step=5;

            int icon = R.drawable.icon;
            NotificationManager noMan = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);

            if (noMan != null)
                noMan.cancel(6812697);

            step=6;

            String tickerText = AppInfo.appName;
            long when = AppCore.getNotificationTime();

            step=7;

            notifymessage = AppInfo.appName + " " + getResources().getString(R.string.notification_phone1) + " " + bodyText;
            // Brand 52 replaces the title with the app name and a fixed suffix.
            if (AppConfig.brandId == 52)
            {
                notifymessage = AppInfo.appName + " - No#";
            }

            step=8;

            Intent notificationIntent;
            if(callActive)
            {
                step=9;
                notificationIntent = new Intent(this, Call.class);
            }
            else
            {
                step=10;
                notificationIntent = new Intent(this, TabAct.class);
            }

            step=11;

            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            notificationIntent.putExtra("tab", "phone");

            PendingIntent contentIntent = PendingIntent.getActivity(this, 2, notificationIntent, AppConfig.getPendingIntentFlags());

            step=21;

            Notification notification;

    		String notifymessage2 = getResources().getString(R.string.notification_phone2);
    		// The second line gains " (Registered.)" while the config reports registration.
    		if(getConfig().isRegistered())
    			notifymessage2 += " (Registered.)";

    		if(AppConfig.getApiLevel()>=Build.VERSION_CODES.O) //apilevel gte 26
            {

                AppCore.getInstance().logEvent( Log.DEBUG, "EVENT, phoneservice PutPhoneNotifications build for apilevel gte 26");

                Notification.Builder builder = new Notification.Builder(this, getChannelId(false));


                builder.setContentTitle(notifymessage);
                builder.setContentText(notifymessage2);
                builder.setAutoCancel(true);

                builder.setChannelId(getChannelId(false));

                builder.setWhen(System.currentTimeMillis());
                builder.setSmallIcon(R.drawable.icon);
                builder.setLargeIcon(largeIcon);
                builder.setContentIntent(contentIntent);
                builder.setPriority(1);
                builder.setSound(null);
                if (AppConfig.getApiLevel() >= Build.VERSION_CODES.S)
                    builder.setForegroundServiceBehavior(1);

                notification =builder.build();

                step=23;

            }else if (AppConfig.getApiLevel() >= Build.VERSION_CODES.JELLY_BEAN) //apilevel gte 16 && lt 26
            {
                AppCore.getInstance().logEvent( Log.DEBUG, "EVENT, phoneservice PutPhoneNotifications build for apilevel gte 16");

                AppNotification.Builder  builder=new AppNotification.Builder(this, getChannelId((false)));

                builder.applyContentTitle(notifymessage);
                builder.applyContentText(notifymessage2);
                builder.applyAutoCancel(true);

                builder.mChannelId=getChannelId((false));
                builder.mNotification.when=System.currentTimeMillis();
                builder.mNotification.icon=R.drawable.icon;
                builder.applyLargeIcon(largeIcon);
                builder.mContentIntent=contentIntent;
                builder.mPriority=Notification.PRIORITY_HIGH;
                builder.applySound(null);

                notification =builder.buildNotification();

                step=23;

            }else if (AppConfig.getApiLevel() >= Build.VERSION_CODES.HONEYCOMB) //apilevel gte 11 && lt 16
            {
                AppCore.getInstance().logEvent( Log.DEBUG, "EVENT, phoneservice PutPhoneNotifications build for apilevel gte 11");

                step=24;

                Notification.Builder builder = new Notification.Builder(this)
                        .setContentTitle(notifymessage)
                        .setContentText(notifymessage2)
                        .setTicker(tickerText)
                        .setSmallIcon(icon)
                        .setLargeIcon(largeIcon)
                        .setContentIntent(contentIntent);

                notification =builder.getNotification();

                step=25;

            }else
            {
                AppCore.getInstance().logEvent( Log.DEBUG, "EVENT, phoneservice PutPhoneNotifications build for apilevel old");

                step=26;

                notification =  new Notification(icon, tickerText, when);

                RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.phone_notification);

                if(getConfig().isRegistered())
                {
                    step=27;
                    contentView.setImageViewBitmap(R.id.image, AppCore.getRegisteredIcon());
                }else{
                    try{
                        if(AppCore.notRegisteredIcon==null)
                        {
                            Bitmap bitmap = BitmapFactory.decodeResource(MyApplication.appContext.getResources(), R.drawable.icon_notregistered);
                            AppCore.notRegisteredIcon = Bitmap.createScaledBitmap(bitmap, 32, 32, true);
                        }
                    }catch(Throwable e) {
                        AppCore.getInstance().logError(2, "commongui IconMediumBitmapNotregistered", e);
                    }

                    step=28;
                    contentView.setImageViewBitmap(R.id.image, AppCore.notRegisteredIcon);
                }

                step=29;

                contentView.setTextViewText(R.id.text1, notifymessage);

                step=19;

                contentView.setTextViewText(R.id.text2, getResources().getString(R.string.notification_phone2));

                notification.contentView = contentView;

                step=30;
                notification.contentIntent = contentIntent;

                step=31;
            }

            // FLAG_NO_CLEAR keeps clear-all from removing it; hidePhoneNotifications cancels it by
            // id.
            notification.flags |= Notification.FLAG_NO_CLEAR;

            step=32;

            noMan.notify(6812697, notification);

            step=39;
            reconnecting=true;

        } catch (Throwable t) {
            notifyAttempts++;
            AppCore.getInstance().logError(3, "phoneservice PutPhoneNotifications ("+Integer.toString(step)+")", t);
        }

    }


    /**
     * Hands log text to the FtpUploadThread worker through its static fields, starting a new
     * worker first when none is running; the worker then acts on logText and the request flags.
     */
    public final void sendLog(String logLines)
    {
        int methodStep = 0;

        try
        {
            if(logLines==null) logLines="";

            AppCore.getInstance().logEvent(Log.VERBOSE,"EVENT, PhoneService SendLog exec");

            // A running worker is reused; otherwise any old reference is flagged to stop and a new
            // worker is started with argument 11.
            if(!FtpUploadThread.running)
            {
                try{
                    if(audioEngine!=null)
                    {
                        FtpUploadThread.stopRequested = true;
                        audioEngine=null;
                    }
                }catch (Throwable t) {}

                audioEngine=null;
                AppCore.getInstance().logEvent(Log.VERBOSE,"WARNING, PhoneService SendLog start WorkerThread because it is NOT running");

                (new FtpUploadThread(instance, false, 11)).start();
            }

            methodStep = 4;
            FtpUploadThread.logText=logLines;
            // With logging on, the log file follows the text: LogQueueThread closes it and hands
            // it to the worker thread.
            if (AppCore.logLevel > 1) LogQueueThread.uploadRequested = true;
            methodStep = 5;
            FtpUploadThread.sendLogRequested =true;

        }catch(Throwable e)
        {
            AppCore.getInstance().logError(3, "phoneservice SendLog ("+Integer.toString(methodStep)+")" ,e);
        }
    }


    /**
     * Stops the current stack, waits for it and starts a new one, resetting the first-registration
     * state (enabled2, sipStartTime, sipStackStarted). The old registration is removed first
     * unless the stack is still connected to the configured domain and proxy, the proxy falling
     * back to the server address. Called from the memory-trim handler.
     */
    public final void restartSipStack(){
        try {
            enabled2=true;

            fastTimerStart = SystemClock.elapsedRealtime();

            AppCore.getInstance().logStatus("EVENT, phoneservice SipStack ReStart", Log.WARN);

            if (sipStack != null)
            {
                getConfig().stackActive = false;

                String proxy=AppInfo.proxyAddress;
                if(proxy.length()<1) proxy=AppInfo.serverAddress;
                try{
                    if(sipStack.stack!=null)
                        if(!sipStack.stack.isConnectedTo(AppInfo.sipDomain, proxy))
                            sipStack.stack.unregister();
                }catch(Throwable t) {}

                AppCore.getInstance().logStatus("EVENT, stopping sipstack b", Log.WARN);
                try{
                    sipStack.stop(true);
                }catch(Throwable t) {}

                // waitFor's result is only logged; the old stack is replaced either way.
                boolean result=sipStack.waitFor();

                if(!result)
        		    AppCore.getInstance().logStatus("EVENT, phoneservice waitforsipstack ret false", Log.WARN);
                sipStack =null;

                sipStackRunning = false;

            }

            AppCore.getInstance().logStatus("EVENT, starting sipstack b", Log.WARN);
            sipStartTime = 0;
            sipStackStarted=false;
            sipStack = new SipStack(getApplicationContext());
            sipStack.start();

            sipStackRunning=true;

            AppCore.getInstance();
            AppCore.getInstance().logStatus("EVENT, phoneservice SipStack ReStarted", Log.WARN);

            if (sipStack !=null && sipStack.stack!=null)
            {
                callCounter=sipStack.stack.getCallCounter();
            }

        } catch (Throwable t) {
            AppCore.getInstance().logError(3, "phoneservice RestartSipStack", t);
        }
    }


    /**
     * Posts the high-priority incoming-call notification with a full-screen intent to Call and, on
     * API 23 and later, accept and reject actions that reach Call with notification_action set. It
     * uses the id that stopRingTone cancels, which processNotifications calls on disconnect, on
     * Speaking after ringing and when it handles a new incoming call.
     */
    public final void sendNotification(String title,String text)
    {
        final int methodStep = 0;

        try {
            AppCore.getInstance().logStatus("EVENT, PhoneService SendNotification: " + text, Log.WARN);

            createNotificationChannel2(Log.WARN, false);
            String CHANNEL_ID = getChannelId(false);

            Intent notificationIntent = new Intent(MyApplication.appContext, Call.class);

            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            notificationIntent.putExtra("app_started_by", "call");
            notificationIntent.putExtra("number", callerNumber);
            notificationIntent.putExtra("type", "incomming");

            if(channelPending) channelPending=false;

            // Request codes 0, 99 and 999 keep the three PendingIntents to Call separate, since
            // PendingIntent matching ignores their different extras.
            PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(MyApplication.appContext, 0, notificationIntent, AppConfig.getPendingIntentFlags());

            Intent acceptIntent = new Intent(MyApplication.appContext, Call.class);
            acceptIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            acceptIntent.putExtra("notification_action", "accept_call");
            acceptIntent.putExtra("tab", "phone");
            acceptIntent.putExtra("app_started_by", "call");
            acceptIntent.putExtra("number", callerNumber);
            acceptIntent.putExtra("type", "incomming");
            PendingIntent accincomingIntent = PendingIntent.getActivity(MyApplication.appContext, 99, acceptIntent, AppConfig.getPendingIntentFlags());

            Intent rejectIntent = new Intent(MyApplication.appContext, Call.class);
            rejectIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            rejectIntent.putExtra("notification_action", "reject_call");
            rejectIntent.putExtra("tab", "phone");
            rejectIntent.putExtra("app_started_by", "call");
            rejectIntent.putExtra("number", callerNumber);
            rejectIntent.putExtra("type", "incomming");
            PendingIntent rejincomingIntent = PendingIntent.getActivity(MyApplication.appContext, 999, rejectIntent, AppConfig.getPendingIntentFlags());

            Notification notification;
            if(AppConfig.getApiLevel() > Build.VERSION_CODES.O)
            {
                Notification.Builder builder = new Notification.Builder(MyApplication.appContext, CHANNEL_ID)
                        .setSmallIcon(R.drawable.icon)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setContentTitle(title)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setCategory(Notification.CATEGORY_CALL)
                        .setOngoing(true)
                        .setWhen(System.currentTimeMillis())
                        .setContentText(text)
                        .setChannelId(CHANNEL_ID)
                        .setAutoCancel(true)
                        .setSound(null)
                        .setFullScreenIntent(fullScreenPendingIntent, true)
                        .setContentIntent(fullScreenPendingIntent);

                if (AppConfig.getApiLevel() >= Build.VERSION_CODES.M)
                {
                    builder.addAction(-1000, getResources().getString(R.string.btn_accept), accincomingIntent);
                    builder.addAction(-1000, getResources().getString(R.string.menu_reject), rejincomingIntent);
                }

                if (AppConfig.getApiLevel() >= Build.VERSION_CODES.S) //Android 12 and later
                {
                        builder.setForegroundServiceBehavior(1);
                }

                notification = builder.build();

            }else
            {
                AppNotification.Builder builder=new AppNotification.Builder(MyApplication.appContext, CHANNEL_ID);
                builder.mNotification.icon=R.drawable.icon;
                builder.applyDefaults(Notification.DEFAULT_ALL);
                builder.applyContentTitle(title);
                builder.mPriority=Notification.PRIORITY_MAX;
                builder.mCategory=Notification.CATEGORY_CALL;
                builder.applyFlag(Notification.FLAG_ONGOING_EVENT, true);
                builder.mNotification.when=System.currentTimeMillis();
                builder.applyContentText(text);
                builder.mChannelId=CHANNEL_ID;

                builder.applyFlag(Notification.FLAG_AUTO_CANCEL, true);

                builder.applySound(null);

                builder.mFullScreenIntent=fullScreenPendingIntent;

                builder.applyFlag(Notification.FLAG_HIGH_PRIORITY, true);

                builder.mContentIntent=fullScreenPendingIntent;

                if (AppConfig.getApiLevel() >= Build.VERSION_CODES.M)
                {
                    builder.addActionButton(-1000, getResources().getString(R.string.btn_accept), accincomingIntent);
                    builder.addActionButton(-1000, getResources().getString(R.string.menu_reject), rejincomingIntent);
                }

                notification =builder.buildNotification();
            }

            notification.flags |= 0x00000010; //Notification.FLAG_AUTO_CANCEL

            NotificationManager noMan = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);

                // With notification policy access granted, the Do Not Disturb policy is replaced
                // by new Policy(0, 0, 0); without access it stays as it is. A failure here is
                // logged and the notification is still posted.
                if (AppConfig.getApiLevel() >= Build.VERSION_CODES.M) {
                    boolean allowDnd = true;
                    try {
                        allowDnd = noMan.isNotificationPolicyAccessGranted();
                        if (allowDnd) {
                            noMan.setNotificationPolicy(new NotificationManager.Policy(0,0,0));
                        }
                    }
                    catch(Throwable t){AppCore.getInstance().logError(Log.WARN,"catch on ERROR, PhoneService SendNotification set notification Policy ("+Integer.toString(methodStep)+")",t);}
                }

            int notificationId;
            if(AppConfig.getApiLevel() >= Build.VERSION_CODES.O)
            {
                notificationId = 590795;
            }
            else
            {
                notificationId = 590795;
            }
            noMan.notify(notificationId, notification);

            AppCore.getInstance().logStatus("EVENT, PhoneService SendNotification: notification posted", Log.WARN);

        } catch (Throwable t) {
                AppCore.getInstance().logError(Log.WARN, "catch on ERROR, PhoneService SendNotification (" + Integer.toString(methodStep) + ")", t);
        }

    }


    /**
     * Leaves foreground mode. API 24 and later only call stopForeground(true), which also removes
     * the notification; older versions stop the service and start it again as a plain service,
     * falling back to startForegroundService if the plain start throws.
     */
    public final void removeFromForeground(String callingClass)
    {
        int methodStep = 0;

        try
        {
            debugLogging = false;

            foregroundStarted=false;

            AppCore.getInstance().logEvent(Log.DEBUG,"EVENT, Service RemoveFromForeground from "+callingClass);

            if(AppConfig.getApiLevel() >= Build.VERSION_CODES.N) //apilevel 24
            {
                methodStep = 2;
                stopForeground(true);

            }else
            {

                try
                {
                    stopSelf();
                }catch(Throwable t){}

                methodStep = 12;
                Intent svc = new Intent(MyApplication.appContext, PhoneService.class);
                try{
                    startService(svc);
                    AppCore.getInstance().setBooleanSetting("lastsrvstart_wasforeground",false);
                }catch( Throwable t2){

                    methodStep = 17;
                    if(AppConfig.getApiLevel() >= Build.VERSION_CODES.O) // API level 26, "Android 8.0 (Oreo)"
                    {
                        methodStep = 20;
                        AppCore.getInstance().logEvent(Log.VERBOSE, "EVENT, RemoveFromForeground failback to foreground service at: " + callingClass);

                        debugLogging=true;

                        methodStep = 21;
                        foregroundStarted = true;

                        startForegroundService(svc);
                        AppCore.getInstance().setBooleanSetting("lastsrvstart_wasforeground",true);
                    }
                    else{
                        methodStep = 23;
                        AppCore.getInstance().logError(Log.INFO, "phoneservice RemoveFromForeground Inner ("+Integer.toString(methodStep)+"): "+callingClass, t2);
                    }
                }
            }



        }catch(Throwable t)
        {
            AppCore.getInstance().logError(Log.INFO, "phoneservice RemoveFromForeground ("+Integer.toString(methodStep)+")" ,t);
        }
    }


    /**
     * Stores whether the device can be woken: 1 with Wi-Fi or mobile data, 0 without, and 2 when
     * the presence status contains dnd in any case. AppCore is written only on a change, and
     * canWakeup starts at 0, so a first result of 0 writes nothing. Example: Wi-Fi up and status
     * "DND" give 2.
     */
    public final void saveCanWakeup()
    {
        try {

            int maybeCanWakeup=(AppCore.getInstance().isWifiAvailable(false) || AppCore.getInstance().isMobileAvailable(false)) ? 1 : 0;

            String status=AppCore.getInstance().getStringSetting("presencestatus", false);
            status=status.toLowerCase();

            if(status.indexOf("dnd")>=0)
            {
                maybeCanWakeup=2;
            }

            if(canWakeup==maybeCanWakeup)
                return;

            AppCore.getInstance().setCanWakeup(maybeCanWakeup);
            canWakeup=maybeCanWakeup;

        } catch (Throwable e) {
            AppCore.getInstance().logError(Log.INFO, "phoneservice SaveCanWakeup", e);
        }
    }


    /**
     * Stops the service and starts it again, with startForegroundService on API 26 and later and
     * startService before, recording which one in lastsrvstart_wasforeground; a failure is only
     * logged.
     */
    public final void restartInForegroundMode(String calledFromClassName)
    {
        try{

            try{
                stopSelf();
            }catch(Throwable t) {
            }


            debugLogging=true;

            Intent svc = new Intent(MyApplication.appContext, PhoneService.class);

            if(AppConfig.getApiLevel() >= Build.VERSION_CODES.O) //API level 26, "Android 8.0 (Oreo)"
            {
                AppCore.getInstance().logEvent(Log.VERBOSE, "EVENT, RestartInForegroundMode: startForegroundService exec from: " + calledFromClassName);

                startForegroundService(svc);

                AppCore.getInstance().setBooleanSetting("lastsrvstart_wasforeground",true);
            }
            else
            {
                AppCore.getInstance().logEvent(Log.VERBOSE, "EVENT, RestartInForegroundMode: startService exec from: " + calledFromClassName);
                startService(svc);
                AppCore.getInstance().setBooleanSetting("lastsrvstart_wasforeground",false);
            }

        }catch( Throwable t){
            AppCore.getInstance().logError(Log.INFO, "phoneservice RestartInForegroundMode", t);
        }
    }
    /**
     * Dial pad recents, newest first: 0 name, 1 number, 2 start time, 3 call type, 4 four leading
     * digits of the record time, 5 contact name or -1. addToCallLog keeps one entry per number or
     * name and saves the list through AppCore after each change.
     */
    public static List<List<String>> pendingEvents = new ArrayList<List<String>>();
    public static String defaultCallerName;
    public static volatile boolean callLogDirty = false;
    public static long callStartTime2 = 0;
    public static String pendingNotifyText;
    public static boolean longCallFlag = false;
    public static boolean callLogInProgress;
    public static boolean acceptRequested = false;
    public static boolean voiceRecTempDisabledFlag = false;
    public static boolean contactRefreshPending = false;
    /**
     * Per-line call details built by the Ringing/CallSetup handler: 0 number, 1 call type, 2 setup
     * time, 3 connect time, 4 disconnect time, 6 caller id, 9 contact name, with -1 for times not
     * yet reached. addToCallLog takes the name from it and removes the line.
     */
    public static HashMap<Integer, List<String>> callLines = null;
    /**
     * A start request less than 7 seconds after it forces a restart in startSipStackAndRegister,
     * which writes 0 here when it restarts.
     */
    public static long lastRegisterAttempt;
    /**
     * Backoff of memory-trim restarts: one needs pollPeriod × 5 minutes since lastAlarmTime, and
     * pollPeriod grows by one per restart.
     */
    public static long lastAlarmTime = 0;
    public static long pollPeriod = 0;
    public boolean initialStatusShown = false;


    /**
     * Adds an X-Profile header carrying the profilepicture URL to calls on the given line; a URL
     * under 2 characters, or a missing phone or engine, skips it, and a null sipStack is caught
     * and logged.
     */
    public final void setProfileHeaders(int line) {
        try {
            String picurl = AppCore.getInstance().getString("profilepicture", false);
            if (picurl.length()<2) return;
            SipPhone phone = sipStack.phone;
            if (phone != null && phone.engine != null) phone.setCallSendHeader(line,"X-Profile: "+picurl);
        } catch (Throwable t) {
            AppCore.getInstance().logException(4, "phoneservice SetProfileHeaders", t);
        }
    }


    /**
     * Starts the main timer or starts it over: removing pending callbacks first keeps a single
     * chain of posts however often this is called, and the first run comes 1 ms later. It also
     * rereads autostoponpush and sets the log-once flags again.
     */
    public final void startMainTimer() {
        try {
            lastCallTime = 0;

            // new Handler() binds to the looper of the calling thread, which must have one; later
            // calls reuse the same handler.
            if (handler == null) handler = new Handler();

            autoStopOnPushSeconds = AppCore.getInstance().getInt("autostoponpush", -1, false);

            autoRestart = true;
            firstSettingsRun = true;
            firstSipStart = true;

            handler.removeCallbacks(mainTimerTask);
            handler.postDelayed(mainTimerTask, 1);

            AppCore.getInstance().log(3, "EVENT,phoneservice started main timer");

        } catch (Throwable t) {
            AppCore.getInstance().logException(3, "phoneservice StartMainTimer", t);
        }
    }


    /**
     * Asks for the stack start and runs the main timer, which then calls startSipStackAndRegister.
     */
    public final void startSipStack() {
        // The flag must be set before the timer runs; the timer's next run starts the stack and
        // clears it.
        registerRequested = true;
        startMainTimer();
    }


    /**
     * Starts or restarts the stack and registers. It does nothing while a call is up; otherwise a
     * restart happens when force is set, when the previous attempt was under 7 seconds ago, or
     * when no stack is running. A restart reinitialises the service, stops the old stack, waits
     * for its phone, builds and starts a new stack and ends with callRegisterEx; the status check
     * and running flags are updated in both cases.
     */
    public final void startSipStackAndRegister(boolean force, String reason) {

        try {

            AppCore.getInstance().logEvent("EVENT, phoneservice StartSipStackAndRegister because " + reason + " (" + AppConfig.boolString(force)+" / " + AppConfig.boolString(isSipStackRunning()) + " / " + Long.toString(SystemClock.elapsedRealtime()-lastRegisterAttempt) + ")",5);

            // accountName is the auth name, or the user name when the auth name is empty.
            accountName = AppInfo.authName;
            if (accountName.length() < 1)
                accountName = AppInfo.username; //nincs auth name

            if (sipStack != null) {
                if (hasActiveSessions()) {
                    AppCore.getInstance().logEvent("EVENT, phoneservice SipStack started c, skip StartSipStackAndRegister because in call",5);
                    return;
                }
            }

            if (!force && (lastRegisterAttempt != 0) && (SystemClock.elapsedRealtime() - lastRegisterAttempt < 7000)) {
                force = true;
            }

            if (!force && ((sipStack == null) || !isSipStackRunning())) force = true;

            if (force) {
                initService();

                enabled2 = true;
                fastTimerStart = SystemClock.elapsedRealtime();

                currentState = -1;
                lastRegisterAttempt = 0;

                if (sipStack != null) {

                    try {
                        // When the server and account are unchanged the phone is prepared for a
                        // restart before stopping; when they changed it is simply stopped.
                        if (sipStack.phone != null && !(sipStack.phone.credentialsChanged(AppInfo.serverAddress, accountName))) {
                            AppCore.getInstance().logEvent("EVENT, credentials not changed " + AppInfo.serverAddress + " / " + accountName,5);
                            sipStack.phone.prepareRestart();
                        } else {
                            AppCore.getInstance().logEvent("EVENT, credentials changed " + AppInfo.serverAddress + " / " + accountName,5);
                        }
                    } catch (Throwable ignored) {
                    }

                    AppCore.getInstance().logEvent("EVENT, stopping sipstack a",5);

                    try {
                        sipStack.stop(true);
                    } catch (Throwable ignored) {
                    }

                    sipStackRunning = false;

                    try {
                        SipStack stack = sipStack;
                        try {
                            SipPhone phone = stack.phone;
                            if (phone != null) phone.waitFor(2000);
                        } catch (Throwable t) {
                            stack.log(2, "SIPStack WaitFor");
                        }
                    } catch (Throwable ignored) {
                    }

                    sipStackRunning = false;
                }

                sipStartTime = 0;
                sipStackStarted = false;

                AppCore.getInstance().logEvent("EVENT, starting sipstack a",5);

                sipStack = new SipStack(getApplicationContext());
                setProfileHeaders(-1);
                sipStack.start();

            } else {
                AppCore.getInstance().logEvent("EVENT, sipstack no need to (re)start",5);
            }

            AppCore.getInstance().putBoolean("isfirstrun", false);

            // AppCore learns whether the status check passed, with statusCode in the failure text.
            if (AppCore.getInstance().checkStatus(false))
                AppCore.getInstance().onStatusOk();
            else
                AppCore.getInstance().onStatusFailed("ret " + Integer.toString(AppCore.statusCode));

            sipStackRunning = true;
            registerRequested = false;

            AppCore.getInstance().logEvent("EVENT, phoneservice SipStack started b, StartSipStackAndRegister exec", 5);

            if (AppConfig.debug) ;

            if (sipStack != null && sipStack.phone != null) {
                callCounter = sipStack.phone.getCallCounter();
            }
            // callRegisterEx runs only after a fresh start, so the account list goes to each new
            // stack once.
            if (force) callRegisterEx();
        } catch (Throwable t) {
            AppCore.getInstance().logException(3, "phoneservice SipStack start", t);
        }
    }


    /**
     * Stops and drops the stack: removes the chat and phone notifications, has the phone save its
     * settings, stops the stack and resets the running flags. Each step has its own catch, so a
     * failing save still lets the stack stop and the field be cleared.
     */
    public final void stopSipStack() {

        try {
            if (sipStack == null) return;

            try {
                hideChatNotifications();
                hidePhoneNotifications();
                AppCore.getInstance().logEvent("EVENT, phoneservice StopSipStack API_SaveSettings",4);
                SipStack stack = sipStack;
                try {
                    SipPhone phone = stack.phone;
                    if (phone != null) phone.saveSettings(1);
                } catch (Throwable t) {
                    stack.log(2, "SIPStack SaveSettings");
                }
            } catch (Throwable t) {
                AppCore.getInstance().logException(2, "phoneservice StopSipStack a", t);
            }

            try {
                AppCore.getInstance().logEvent("EVENT, stopping sipstack c",5);
                sipStack.stop(true);
            } catch (Throwable t) {
                AppCore.getInstance().logException(2, "phoneservice StopSipStack b", t);
            }

            sipStack = null;
            defaultLogLevel = 2;
            sipStackRunning = false;
        } catch (Throwable t) {
            AppCore.getInstance().logException(2, "phoneservice StopSipStack", t);
        }
    }


    /**
     * Restarts the stack when Android reports low, critical or complete memory trim, but only with
     * no user action for 5 minutes, no call, the screen off or the wake window below 1, and
     * AppConfig not busy. Restarts back off linearly: the first needs no wait, then 5, 10, 15
     * minutes and so on since the previous one.
     */
    public final void onTrimMemoryRestart(int level, String source) {
        try {
            if (level == TRIM_MEMORY_RUNNING_LOW || level == TRIM_MEMORY_RUNNING_CRITICAL || level == TRIM_MEMORY_COMPLETE) {
                if (AppConfig.lastUserActionTime == 0 || SystemClock.elapsedRealtime() - AppConfig.lastUserActionTime > 300000) {
                    if (lastAlarmTime == 0 || SystemClock.elapsedRealtime() - lastAlarmTime > pollPeriod * 300000) {
                        if (!hasActiveSessions()) {
                            if (!isScreenOn() || getDefaultTimeout() < 1) {
                                if (!AppConfig.isBusy()) {
                                    lastAlarmTime = SystemClock.elapsedRealtime();
                                    pollPeriod++;
                                    AppCore.getInstance().log(2, "WARNING, Restarting SipStack because TRIM_MEMORY received from: " + source + " " + Integer.toString(level) + " " + Long.toString(pollPeriod));
                                    restartSipStack();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            AppCore.getInstance().logException(4, "phoneservice TrimMemory", t);
        }
    }


    /**
     * Accepts the presence request through the phone engine and, with savetocontacts above 0,
     * saves the peer as a new contact through TabAct when the name differs from the number and no
     * contact exists yet. subject1 and subject2 go to the contact save unchanged; a missing
     * service, stack or phone ends it with a log line.
     */
    public final void acceptPresenceRequest(String number, String name, String subject1, String subject2) {
        try {
            if (PhoneService.instance == null) {
                AppCore.getInstance().log(2, "ERROR, AcceptPresenceRequest PhoneService.instance is NULL");
                return;
            }
            if (PhoneService.instance.sipStack == null) {
                AppCore.getInstance().log(2, "ERROR, AcceptPresenceRequest PhoneService.instance.sipStack is NULL");
                return;
            }
            if (PhoneService.instance.sipStack.phone == null) {
                AppCore.getInstance().log(2, "ERROR, AcceptPresenceRequest PhoneService.instance.sipStack.phone is NULL");
                return;
            }
            if (PhoneService.instance.sipStack.phone.engine != null)
                PhoneService.instance.sipStack.phone.acceptPresence(number);

            if (AppCore.getInstance().getInt("savetocontacts", 0, false) > 0) {
                //newuser logic
                if (!name.equals(number)) {
                    String su = Call.getContactName(number, false);
                    if (su == null || su.length() < 1) {
                        AppCore.getInstance().log(4, "EVENT, Create new contact on NEWUSER event: " + number + "; name: " + name);
                        if (TabAct.instance == null) {
                            AppCore.getInstance().log(2, "ERROR,PresenceRequest save contact TabAct instance is NULL");
                        } else
                            TabAct.instance.saveNewContactWithName(number, name, subject1, subject2);
                    }
                }
            }
        } catch (Throwable t) {
            AppCore.getInstance().logException(2, "phoneservice AcceptPresenceRequest", t);
        }
    }


    /**
     * Records a finished call in the dial pad recents and, for call log modes 0 and 1, in
     * cachedPhoneList, then triggers the missed-call notification, the recents recalculation and a
     * contact list refresh. It also runs work held back until a call ends: the postponed switch to
     * foreground mode and the stack reconnect after a temporary voice recording change. Nothing is
     * recorded unless callLogMode is one character other than 3 and number is non-empty.
     */
    public final void addToCallLog(String number, String type, String recFilename, long duration, int line) {

        try {

            if (defaultCallerName == null) defaultCallerName = "";
            String contactName = PhoneService.defaultCallerName;

            AppCore.getInstance().log(5, "EVENT, phoneservice AddToCallLog init " + number + " / " + type);

            if (callLogFlushPending) {
                restartInForegroundMode("from Call Finished");
                callLogFlushPending = false;
            }

            // With voiceRecTempDisabledFlag set and recording off, sipStack.connect(0, 0) runs and
            // the flag is cleared; without a stack the flag stays for the next call.
            if (voiceRecTempDisabledFlag && !AppInfo.voiceRecording) {
                if (sipStack == null)
                    AppCore.getInstance().log(2, "ERROR, phoneservice AddToCallLog disable temporary voicerec: sipstack is NULL");
                else {
                    sipStack.connect(0, 0);
                    voiceRecTempDisabledFlag = false;
                }
            }

            callLogInProgress = true;

            if (AppInfo.callLogMode != null && AppInfo.callLogMode.length() == 1 && !AppInfo.callLogMode.equals("3")) {

                if (AppConfig.buildVariant == 'I') {
                    AppCore.getInstance().saveLogsRequested = true;
                    return;
                }

                // The contact name stored for this line at ringing wins over defaultCallerName,
                // and the line's entry is removed in any case.
                if (callLines != null) {
                    if (line > 0 && callLines.get(line) != null)
                        if (callLines.get(line).get(9) != null && callLines.get(line).get(9).length() > 0)
                            contactName = callLines.get(line).get(9);
                    try {
                        callLines.remove(line);
                    } catch (Throwable tt) {
                        AppCore.getInstance().logException(3, "phoneservice AddToCallLog inner EP", tt);
                    }
                }

                AppCore.getInstance().getInt("successfulcalls", 0, false);

                AppCore.getInstance().logEvent("EVENT, phoneservice CDR added; AddToCallLog(); number: " + number + "; name: " + contactName + "; type: " + type + "; recording filename: " + recFilename + "; duration: " + duration, 5);

                String time;
                String realcaller = "";

                if (number != null && number.length() > 0)
                {
                    // callStartTime2 is used once and reset; without it the current time stands
                    // in.
                    long time_ = callStartTime2;
                    if (time_ <= 0)
                        time_ = AppCore.now();
                    callStartTime2 = 0;

                    // Calls over 10 seconds set longCallFlag, which makes AppCore's
                    // onLongCallFinished run at the end.
                    if (duration > 10) longCallFlag = true;

                    String durationStr = "";

                    // format the duration as mm:ss
                    try {
                        // Examples: 5 s gives "00:05", 75 s "01:15", 725 s "12:05" and 3725 s
                        // "62:05"; minutes are not split into hours.
                        long min = duration / 60;
                        long sec = duration % 60;

                        if (min >= 10) durationStr = "";
                        else durationStr = "0";

                        if (min == 0) durationStr = durationStr + "0:";
                        else durationStr = durationStr + Long.toString(min) + ":";

                        if (sec < 10) durationStr = durationStr + "0" + Long.toString(sec);
                        else durationStr = durationStr + Long.toString(sec);
                    } catch (Throwable tt) {
                        AppCore.getInstance().logException(3, "phoneservice AddToCallLog calc duration", tt);
                    }

                    if (recFilename == null) recFilename = "";

                    //realcaller calculation
                    List<String> dinfo = AppCore.getInstance().getDisplayInfo();

                    // realcaller is display info entry 6, or entry 0 when entry 6 is empty.
                    if (dinfo != null && dinfo.size() > 0 && dinfo.get(0) != null && dinfo.get(0).length() > 0) {
                        String dn = dinfo.get(6);
                        if (dn == null) dn = "";
                        String dname = dinfo.get(0);
                        if (dname == null) dname = "";

                        if (dn.length() > 0) realcaller = dn;
                        else if (dname.length() > 0) realcaller = dname;

                        // strip the domain only if the account user names are unique without it
                        if (realcaller.indexOf("@") > 0) {
                            ArrayList<String> alist = new ArrayList<String>();
                            if (AppCore.accountList != null) {
                                for (int i = 0; i < AppCore.accountList.size(); i++) {
                                    String userPart = AppCore.accountList.get(i).get(0);
                                    if (userPart != null && userPart.length() > 0) {
                                        if (userPart.indexOf("@") > 0) userPart = userPart.substring(0, userPart.indexOf("@"));
                                        alist.add(userPart);
                                    }
                                }
                            }
                            // Example: accounts 100@a and 101@b give user parts 100 and 101, which
                            // are unique, so 100@a becomes 100; with 100@a and 100@b the domain
                            // stays.
                            if (alist.size() > 0) {
                                if (new HashSet<String>(alist).size() == alist.size()) {
                                    realcaller = realcaller.substring(0, realcaller.indexOf("@"));
                                }
                            }

                        }
                    }

                    // Get correct contact name
                    String correctContactName = Call.getContactNameFromNumber(number);
                    // -1 marks a number without a contact, both in the recents entry and in the
                    // no-contact test below.
                    if (correctContactName==null || correctContactName.trim().length()<1)
                        correctContactName = "-1";

                    // the recent calls of the dial pad: this call goes to the front
                    if (pendingEvents != null) {
                        List<String> item = new ArrayList<String>();

                        String cn = contactName;
                        if (cn == null || cn.length() < 1)
                            cn = number;

                        time = Long.toString(time_);

                        long tmp = AppCore.now();

                        long ms;

                        // keep only the leading digits of the current time
                        if (tmp > 999999999999L) ms = (tmp / 1000000000L);
                        else if (tmp > 99999999999L) ms = (tmp / 100000000L);
                        else if (tmp > 9999999999L) ms = (tmp / 10000000L);
                        else if (tmp > 999999999L) ms = (tmp / 1000000L);
                        else if (tmp > 99999999L) ms = (tmp / 100000L);
                        else if (tmp > 9999999L) ms = (tmp / 10000L);
                        else if (tmp > 999999L) ms = (tmp / 1000L);
                        else if (tmp > 99999L) ms = (tmp / 100L);
                        else if (tmp > 9999L) ms = (tmp / 10L);
                        else ms = 1000L;

                        // Example: 1234567890123 (13 digits) becomes 1234 and 1234567890 also
                        // becomes 1234; values of 5 to 13 digits keep four digits, and values up
                        // to 9999 give 1000.
                        String regTime = Long.toString(ms);

                        // Only the first entry with the same number or the same name (case
                        // ignored) is removed before the new one goes to the front.
                        for (int i = 0; i < pendingEvents.size(); i++) {
                            if (pendingEvents.get(i) != null)
                                if (pendingEvents.get(i).get(1).equalsIgnoreCase(number) || (cn.length() > 0 && pendingEvents.get(i).get(0).equalsIgnoreCase(cn)))
                                {
                                    pendingEvents.remove(i);
                                    break;
                                }
                        }

                        item.add(0, cn);
                        item.add(1, number);
                        item.add(2, time);
                        item.add(3, type);
                        item.add(4, regTime);
                        item.add(5, correctContactName);

                        pendingEvents.add(0, item);

                        AppCore.getInstance().savePendingEvents();
                    }

                    if (AppInfo.callLogMode.equals("0") || AppInfo.callLogMode.equals("1")) {
                        ArrayList<String> item = new ArrayList<String>();
                        String cn = contactName;
                        if (cn==null || cn.length()<1) {
                            cn = Call.getContactName(number, false);
                        }
                        if (cn == null || cn.length() < 1)
                            cn = number;

                        time = Long.toString(time_);
                        {
                            // Call log entry layout: 0 name (the number when no name is found), 1
                            // number, 2 start time, 3 type, 4 mm:ss duration, 5 recording file, 6
                            // real caller; a VREC notification later fills index 5 of the newest
                            // entry.
                            item.add(0, cn);
                            item.add(1, number);
                            item.add(2, time);
                            item.add(3, type);
                            item.add(4, durationStr);
                            item.add(5, recFilename);
                            item.add(6, realcaller);

                            // The stored log is read before the first call of this run joins it,
                            // so the calls of earlier runs stay.
                            if (!phoneListLoaded) {
                                phoneListLoaded = true;
                                if (AppCore.fileExists(AppCore.getInstance().getPhoneListPath()))
                                    cachedPhoneList = AppCore.readPhoneList(AppCore.getInstance().getPhoneListPath());
                            }
                            cachedPhoneList.add(0, item);

                            // trim the list back to 500 entries once it exceeds 1500
                            if (cachedPhoneList.size() > 1500) {
                                // Example: at 1501 entries the 1001 oldest, at the end of the
                                // list, are removed.
                                while (cachedPhoneList.size() > 500)
                                    cachedPhoneList.remove(cachedPhoneList.size() - 1);
                            }

                            callLogDirty = true;
                            // the worker thread saves the log
                            FtpUploadThread.dataChanged = true;
                            AppCore.getInstance().putString("recalc_search_ct", "true");
                        }
                    }

                    // remember numbers that have no contact
                    if (correctContactName.trim().length() < 1 || correctContactName.equals("-1"))
                    {
                        String[] dispL = null;
                        boolean contains = false;

                        // displayName2 is a comma-separated list of numbers without a contact; a
                        // number already in it (case ignored) is not added again. Example:
                        // "111,222" plus 333 gives "111,222,333".
                        if (displayName2 != null && displayName2.length() > 0)
                            dispL = displayName2.split(",");
                        if (dispL != null)
                            for (int i = 0; i < dispL.length; i++) {
                                if (dispL[i].equalsIgnoreCase(number)) {
                                    contains = true;
                                    break;
                                }
                            }

                        if (!contains) {
                            if (displayName2.length() <= 0)
                                displayName2 = number;
                            else
                                displayName2 = displayName2 + "," + number;
                            // pendingNotifyText holds the newest such number, and
                            // pendingNotifyDone is cleared for it.
                            pendingNotifyDone = false;
                            pendingNotifyText = number;
                        }
                    }

                    // Type 2 refreshes the missed-call notification, which counts every type-2
                    // entry in cachedPhoneList.
                    if (type.equals("2"))
                        putCallNotifications(contactName, number);

                    // Recents are recalculated off the main thread; the contact list refresh is
                    // left to the main timer through contactRefreshPending.
                    new RecalculateRecentsTask().execute("");

                    contactRefreshPending = true;

                    if (longCallFlag)
                        AppCore.getInstance().onLongCallFinished(Call.getContactNameFromNumber(number));

                    AppCore.getInstance().log(5, "EVENT,phoneservice AddToCallLog finished");
                }
            }
        } catch (Throwable t) {
            AppCore.getInstance().logException(3, "phoneservice AddToCallLog", t);
        }
    }
	public static volatile boolean eventsEnabled;
	public static volatile boolean stackReady;
	public static volatile boolean addContactRunning;
	public static boolean callAnsweredFromNotification;
	public static boolean callRunning;
	public static boolean audioRouted;
	public static boolean creditReceived;
	public static volatile boolean hasSipStack;
	public static volatile boolean batteryOptimizedDefault;
	public static volatile boolean pendingRefresh;
	public static volatile int sipStackReadyCounter;
	public static long threadId;
	public static long lastActivityTimestamp;
	/**
	 * callRegisterEx runs only while this is at least 1 or two or more accounts exist, and resets
	 * it to 0.
	 */
	public static int registerRequestCount;
	/**
	 * Makes the next onStartCommand promote the service to foreground; onStartCommand clears it
	 * there.
	 */
	public static boolean startForegroundRequested;
	public static int contactRefreshTicks;
	public static boolean alarmFlag;
	/**
	 * Fields of the last NEWUSER notification, stored by processNotifications; onTimerCycle passes
	 * them on to showPresenceRequest and empties them.
	 */
	public static boolean newUserPending;
	public static String newUserId;
	public static String newUserFirstName;
	public static String newUserLastName;
	public static String newUserEmail;
	public static volatile boolean startCommandReceived;
	/**
	 * Time of onCreate; checkWakeupWindow counts it as a wake event.
	 */
	public static long createdTime;
	/**
	 * Codes recording which branch of checkWakeupWindow decided its result; they are only written.
	 */
	public static int wakeupReason;
	public static int interactiveReason;
	public int savedStartId = 0;
	public int initState = 0;
	public volatile FtpUploadThread uploadThread = null;
	/**
	 * Push state read from the stack, -1 until checkFcmIsWorking reads it; once set, only a forced
	 * check reads it again.
	 */
	public int pushState = -1;
	public int eventCount = 0;
	public int errorCount = 0;
	/**
	 * True when onStartCommand promoted the service because of runservice 2 or the screen-off
	 * rule, rather than an explicit request.
	 */
	public boolean foregroundBySetting = false;
	public int reconnectCount = 0;
	public long lastCheckTimestamp = 0L;
	public long lastRefreshTimestamp = 0L;
	public boolean runningInForeground = false;
	public boolean firstStart = true;


	// Returns 1 when the device was woken recently (doze, service creation or idle), -1 when the idle
	// window has passed, 0 when the interactive state contradicts that, otherwise the interactive state
	@SuppressLint("NewApi")
	public final int checkWakeupWindow(long windowMs)
    {
        // Example with windowMs 17000: a service created 5 s ago, with no screen-on stamp in the
        // window, gives 1 unless both the cached and a fresh isInteractive say 0; with only an
        // idle switch 20 s ago it gives -1, turned into 0 when both checks say 1; with no stamp at
        // all the cached isInteractive value is returned, so -1 can also mean unknown.
        int ret = 0;

        if (lastDozeTime!=0 && SystemClock.elapsedRealtime()-lastDozeTime>=0 && SystemClock.elapsedRealtime()-lastDozeTime<windowMs) { ret=1; wakeupReason=1; }
        else if (createdTime!=0 && SystemClock.elapsedRealtime()-createdTime>=0 && SystemClock.elapsedRealtime()-createdTime<windowMs) { ret=1; wakeupReason=2;}
        else if (lastIdleTime!=0 && SystemClock.elapsedRealtime()-lastIdleTime>=0) { ret=1; if (SystemClock.elapsedRealtime()-lastIdleTime>windowMs) {ret=-1; wakeupReason=6;} else wakeupReason=7;}

        if (ret>0)
        {
            interactiveReason=0;
            if (isInteractive(false)==0 && isInteractive(true)==0) { ret=0; interactiveReason=11;}
        }
        else if (ret<0)
        {
            interactiveReason=0;
            if (isInteractive(false)==1 && isInteractive(true)==1) {ret=0; interactiveReason=12;}
        }
        else //unknown
            if (ret==0)
            {
                wakeupReason=10;
                ret = isInteractive(false);
            }

        return ret;
    }


    /**
     * Sends all enabled accounts to the stack in one registerEx call as
     * "user,domain,auth,interval,proxy,transport,tag" entries joined by ";". Accounts whose entry
     * 7 is "false", or with an empty domain or auth name, are left out, and an empty interval
     * takes the registerinterval setting. Example: two accounts give
     * "u1,d1,a1,300,,udp,t1;u2,d2,a2,300,,,t2". It returns at once unless registration was
     * requested or two or more accounts exist.
     */
    public final void callRegisterEx()
    {
        if (registerRequestCount<1 && AppCore.getAccountCount()<2)
        {
            return;
        }

        try
        {
            String accountsStr="";

			if (AppCore.accounts != null)
			{
				for (int i = 0; i < AppCore.accounts.size(); i++)
				{
					List<String> accountlist = AppCore.accounts.get(i);
					if (accountlist!=null && accountlist.size()>=3 && !accountlist.get(7).equals("false") )
					{
						String username = accountlist.get(5); if (username==null) username="";
						String domain = accountlist.get(11);
						String authname = accountlist.get(4);
						String interval = accountlist.get(8);
						String proxy = accountlist.get(9);
						String transport = accountlist.get(10);
						String tag = accountlist.get(0);
						if (proxy==null) proxy="";
						if (transport==null) transport="";
						if (tag==null) tag="";

						if (interval==null || interval.length()<1) interval = AppCore.getInstance().getSetting("registerinterval",false);

						if (domain!=null && domain.length()>0 && authname!=null && authname.length()>0)
						{
							if (accountsStr.length()>0) accountsStr+=";";

							accountsStr+=username+","+domain+","+authname+","+interval+","+proxy+","+transport+","+tag;
						}
					}
				}
			}

            if (accountsStr!=null && accountsStr.length()>0 && sipStack!=null)
            {
                AppCore.getInstance().log(3, "EVENT, CallRegisterEx: API_RegisterEx exec GUI: "+accountsStr);

                CallSession2 stack = sipStack.stack;
                if (stack!=null)
                    stack.registerEx(accountsStr);
            }
            else
            {
                AppCore.getInstance().log(3, "EVENT, API_RegisterEx NO accounts found");
            }

            registerRequestCount = 0;
        }
        catch (Throwable t)
        {
            AppCore.getInstance().logException(4, "phoneservice CallRegisterEx", t);
        }
    }


	/**
	 * Queries the stack's push state when FCM is enabled and either no state is cached or
	 * fixupIfFailed is set, and stores the verdict in isfcmworking: state 23 counts as not working
	 * and is written only while VoIP is available, any other state as working.
	 */
	public final void checkFcmIsWorking(boolean fixupIfFailed)
	{
		try {
			if (AppCore.getInstance().isFcmEnabled(false) && (pushState<0 || fixupIfFailed))
			{
				SipStack stack = sipStack;
				if (stack==null)
				{
					AppCore.getInstance().log(2, "ERROR, CheckFcmIsWorking sipStack is NULL");
					return;
				}

				pushState = stack.getPushState();
				if (pushState==23)
				{
					AppCore.getInstance().log(2, "EVENT, API_GetPushNotificationsEx fcm returned 23, it is NOT working so enable background service (forced=" + Boolean.toString(fixupIfFailed)+")");
					if (sipStack.isVoipAvailable())
					{
						AppCore.getInstance().setSetting("isfcmworking", "false");

						if (fixupIfFailed)
							AppCore.getInstance().log(2, "WARNING, API_GetPushNotificationsEx fcm returned 23, NOT working");
					}
				}
				else
				{
					AppCore.getInstance().setSetting("isfcmworking", "true");
					AppCore.getInstance().log(2, "EVENT, API_GetPushNotificationsEx returned: " + Integer.toString(pushState) + ", and it is working well (forced=" + Boolean.toString(fixupIfFailed)+")");
				}
			}
		}
		catch (Throwable t)
		{
			AppCore.getInstance().logException(2, "phoneservice CheckFcmIsWorking", t);
		}
	}


    /**
     * Records the creation time, which opens checkWakeupWindow's window, marks the service started
     * and publishes instance so static helpers and activities can reach it; the timer and stack
     * start later from onStartCommand.
     */
    @Override
	public final void onCreate() {
		try
		{
			super.onCreate();
			createdTime = SystemClock.elapsedRealtime();

			AppCore.getInstance().logEvent("EVENT, phoneservice onCreate",5);

			serviceStarted=true;
			instance = this;

			threadId = Thread.currentThread().getId();
		}
		catch (Throwable ex)
		{
			AppCore.getInstance().logException(2, "phoneservice onCreate", ex);
		}
	}


	/**
	 * Tears down in order: tell the stack it may stop, leave foreground, then either schedule the
	 * process exit (appExiting) or send the restart broadcast when the background service,
	 * exitnotify and autorestart 1 are set. It then unregisters the screen receiver, stops the
	 * upload thread, resets status fields, stops the main timer and the stack, saves changed
	 * settings and a dirty call log, and removes notifications and the contact observer.
	 */
	@Override
	public final void onDestroy()
	{
		try
		{
			super.onDestroy();

			lastActivityTime=0L;
			autoReconnect = true;

			AppCore.getInstance().logEvent("EVENT, phoneservice onDestroy",5);

			SipStack stack = sipStack;
			if (stack!=null)
			{
				try
				{
					CallSession2 session = stack.stack;
					if (session!=null)
						session.mightStop();
				}
				catch(Throwable t)
				{
                    stack.log(2, "SIPStack API_MightStop");
				}
			}

			stopForeground(true);

			if (appExiting)
			{
				AppCore.getInstance().log(2,"EVENT, App exit, WILL KILL main process");
                // ExitTask runs 2500 ms later on this thread's looper.
                new Handler().postDelayed(new ExitTask(), 2500L);
			}
			else if (AppCore.getInstance().isBackgroundServiceEnabled(false))
			{
				AppCore.getInstance().log(2, "EVENT, PhoneService, BackgroundService runservice, is enabled on exit");

                if (AppCore.getInstance().getBooleanSetting("exitnotify",false,false) && AppCore.getInstance().getIntSetting("autorestart",0,false)==1)
                {
                    AppCore.getInstance().log(3, "EVENT, PhoneService onDestroy autorestart broadcast intent sent");
                    sendBroadcast(new Intent("com.background.alwaysrun.RestartPhoneService"));
                }
            }
			else
				AppCore.getInstance().log(2, "EVENT, PhoneService, BackgroundService runservice, is disabled on exit");

			BroadcastReceiver receiver = dozeReceiver;
			if (receiver!=null)
                MyApplication.appContext.unregisterReceiver(receiver);
            dozeReceiver=null;

            try
            {
				if (uploadThread != null) {
					FtpUploadThread.stopRequested = true;
					uploadThread=null;
				}
            }
            catch (Throwable t)
            {}
            lastEventText="";
            channelName="";
            currentLine = -5;
            displayedStatus="";
            displayedStatusType ="";
            displayedStatusCode = -5;

            lastNumber="";
            lastEventCode=-5;

            threadId = -100L;

            sipStackStarted = false;

            pushState = -1;

            handler.removeCallbacks(mainTimerTask);

            lastCallTime = 0L;

            AppCore.getInstance().logEvent("EVENT, phoneservice StopSipStack called ondestroy", 5);
			stopSipStack();

			FtpUploadThread.running=false;

			AppCore.getInstance().logEvent("EVENT, phoneservice ondestroy",5);

			if(AppCore.settingsChanged)
			{
				AppCore.saveSettings(AppCore.getInstance().getSettingsFile());
				AppCore.settingsChanged=false;

				AppCore.getInstance().logEvent("EVENT, PhoneService onDestroy Settings saved to file",5);
			}

			if(callLogDirty){
				// The old call log file is deleted before cachedPhoneList is written to it.
				if(AppCore.fileExists(AppCore.getInstance().getCallLogFile())) {AppCore.deleteFile(AppCore.getInstance().getCallLogFile());}
				AppCore.saveCallLog(cachedPhoneList,AppCore.getInstance().getCallLogFile());
				callLogDirty=false;
				AppCore.getInstance().logEvent("EVENT, PhoneService onDestroy Call Log saved to file",5);
			}

			hideCallNotifications();
			hidePhoneNotifications();

			// unregister the contact database change listener
			AppCore core = AppCore.getInstance();
			try{
				ContentResolver contentResolver = MyApplication.appContext.getContentResolver();
				if(contentResolver==null){
					core.logEvent("ERROR, UnregisterContactdbChangeListener, can't get content resolver",2);
				}else{
					contentResolver.unregisterContentObserver(core.contactObserver);
				}
			}
			catch (Throwable t)
			{
				AppCore.getInstance().logException(2, "CommonGUI UnregisterContactdbChangeListener", t);
			}

			if (AppCore.getInstance().backgroundWorker!=null) AppCore.getInstance().backgroundWorker.stop();

			AppCore.initialized=false;
		}
		catch (Throwable t)
		{
			t.getMessage();
		}

		// A newer service object may have replaced instance; it is left untouched.
		if (instance==this)
			instance = null;
		else
			Log.e("DEVDEBUG","PhoneService onDestroy multiple instances (WTF)");

		serviceStarted=false;
	}


	/**
	 * Handles each start of the service: chooses foreground or background mode, sets up the screen
	 * receiver where needed, handles alarm wake-ups and finally calls startSipStack. Returning 1
	 * (START_STICKY) asks Android to recreate the service after it is killed, and such a restart
	 * arrives here with a null intent.
	 */
	@Override
	public final int onStartCommand(Intent intent, int flags, int startId)
	{
		int step = 0;
		try
		{
			super.onStartCommand(intent, flags, startId);
			lastActivityTime = SystemClock.elapsedRealtime();
			autoReconnect = true;

			if (AppCore.getInstance().getSetting("firstlaunch_timestamp", false).length() < 2)
				AppCore.getInstance().setSetting("firstlaunch_timestamp", Long.toString(AppCore.getTimestamp()));

			String from = "";
			// -5 means no usable runservice extra; any value below -3 is replaced by the
			// runservice setting, default -1.
			int runService = -5;
			boolean tempWakeup;
			if (intent == null)
			{
				AppCore.getInstance().log(2, "EVENT, onStartCommand: Service killed and started by OS, starting SipStack");
				startCommandReceived = true;
				tempWakeup = false;
			}
			else
			{
				Bundle extras = intent.getExtras();
				if (extras != null)
				{
					from = extras.getString("start_sip");
					tempWakeup = from != null && from.equals("tempwakeup");
					String runServiceValue = extras.getString("runservice");
					if (runServiceValue != null && AppCore.isNumeric(runServiceValue))
						runService = AppCore.toInt(runServiceValue, -5);
				}
				else
					tempWakeup = false;
			}

			startCommandReceived = true;
			runningInForeground = false;

			if (runService < -3)
				runService = AppCore.getInstance().getIntSetting("runservice", -1, false);

			AppCore.getInstance().logEvent(new StringBuilder().append("EVENT, phoneservice onStartCommand flags: ")
					.append(Integer.toString(flags)).append("; startId: ").append(Integer.toString(startId)).append("; from: ")
					.append(from).append("; runservice: ").append(Integer.toString(runService)).append("; started: ")
					.append(AppConfig.boolToString(serviceStarted)).append("; hasoldinstance: ").append(AppConfig.boolToString(instance != null)).toString(), 3);

			if (powerManager == null)
				powerManager = (PowerManager) getSystemService("power");

			foregroundBySetting = false;

			boolean foreground;
			// Foreground mode comes from an explicit request or AppConfig.foregroundMode, or else
			// from runservice 2, or on API 26 and later when servicestart1 is off and the screen
			// is not interactive.
			if (!runningInForeground && (startForegroundRequested || AppConfig.foregroundMode))
			{
				AppCore.getInstance().log(2, "EVENT, phoneservive onStartCommand run as foreground service: exec from: ListenForDozeMode");
				promoteToForeground();
				runningInForeground = true;
				startForegroundRequested = false;
				foreground = true;
			}
			else
				foreground = false;

			if (!foreground && (runService == 2 || AppConfig.getSdkVersion() >= Build.VERSION_CODES.O && !AppCore.getInstance().isSettingEnabled("servicestart1", false) && !powerManager.isInteractive()))
			{
				AppCore.getInstance().log(2, "EVENT, phoneservive onStartCommand run as foreground service");
				promoteToForeground();
				runningInForeground = true;
				startForegroundRequested = false;
				foregroundBySetting = true;
				foreground = true;
			}

			if (!foreground)
				AppCore.getInstance().log(2, "EVENT, phoneservive onStartCommand run as background service");

			if (runService == 0)
				AppCore.getInstance().log(2, "EVENT, running as service when runservice is 0");

			// Screen receiver decision: runservice 2 and 0 need none, and neither do API levels
			// below 26 or from 29 on; otherwise it is registered when runservice is 0 or more or
			// servicestart2 is off. Example: runservice 1 on API 27 registers it, while runservice
			// -1 with servicestart2 on does not.
			if (runService == 2)
				AppCore.getInstance().log(5, "EVENT, no need for doze event actions because: always running in foreground by setting");
			else if (runService == 0)
				AppCore.getInstance().log(5, "EVENT, no need for doze event actions because: no service is needed");
			else if (AppConfig.getSdkVersion() < Build.VERSION_CODES.O)
				AppCore.getInstance().log(5, "EVENT, no need for doze event actions because: API level less then Oreo");
			else if (AppConfig.getSdkVersion() >= Build.VERSION_CODES.Q)
				AppCore.getInstance().log(5, "EVENT, no need for doze event actions because: API level higer then Q");
			else if (runService >= 0 || !AppCore.getInstance().isSettingEnabled("servicestart2", false))
			{
				AppCore.getInstance().log(5, "EVENT, init listen for doze/idle/screen on/off events");
				listenForDozeMode();
			}
			else
				AppCore.getInstance().log(5, "EVENT, no need for doze event actions because: runservice is auto and FCM is working");

			if (AppCore.getInstance().getIntSetting("scheduledwakeup", 1, false) > 0)
			{
				if (AppCore.getInstance().isBackgroundServiceEnabled(false) || !AppCore.getInstance().isFcmEnabled(false))
					AppCore.getInstance().isBackgroundServiceEnabled(false);

				// An alarm wake-up (start_sip = tempwakeup) returns early when the stack is
				// already running, and stops a not-yet-started service when both the background
				// service and FCM are off. Otherwise the service stays up for re-registration and,
				// if no call is up then, stops itself 60 seconds later.
				if (tempWakeup)
				{
					if (serviceStarted && getConfig().isRunning())
					{
						AppCore.getInstance().log(2, "EVENT, onStartCommand: ignore Service start by alarm, because already running");
						return 1;
					}

					if (!AppCore.getInstance().isBackgroundServiceEnabled(false) && !AppCore.getInstance().isFcmEnabled(false))
					{
						if (!serviceStarted)
						{
							AppCore.getInstance().log(2, "EVENT, onStartCommand: ignore Service start by alarm, both FCM and background Service are disabled");
							AppCore.getInstance().stopPhoneService(MyApplication.appContext, "Service started by alarm", null);
						}
						return 1;
					}

					if (!hasActiveSessions())
					{
						// stop the service again when the maintenance has finished
						new Handler().postDelayed(new Runnable() {
							@Override
							public final void run() {
								try {
									if (!PhoneService.this.hasActiveSessions()) {
										AppCore.getInstance().log(2, "EVENT, onStartCommand: stop service because maintenance finished");
										AppCore.getInstance().stopPhoneService(MyApplication.appContext, "Service started by alarm maintenance finished", null);
									}
								} catch (Throwable t) {
									AppCore.getInstance().logException(2, "onStartCommand: stop service handler", t);
								}
							}
						}, 60000L);
					}

					AppCore.getInstance().log(2, "EVENT, onStartCommand: start service for ReRegister maintenance");
				}
			}
			else
				AppCore.getInstance().log(3, "WARNING, PhoneService scheduledwakeup is disabled");

			step = 1;
			serviceStarted = true;
			instance = this;
			startCounter = baseInterval + 1;
			step = 8;
			BackgroundInit.init();
			serviceStarted = true;
			// startSipStack only flags the request and starts the main timer; the stack itself
			// starts on the timer's first run.
			startSipStack();
		}
		catch (Throwable t)
		{
			AppCore core = AppCore.getInstance();
			ErrorLogger.logException(step, new StringBuilder("phoneservice start - onStartCommand ("), ") ", core, 3, t);
		}
		return 1;
	}


	/**
	 * Initialises AppCore, applies the log level and the audio switch, then resets the per-start
	 * call and status fields. The resets follow the try block, so they run even when
	 * initialisation throws.
	 */
	public final void initService()
	{
		try	{
			AppCore.getInstance().initialize();

			threadId = Thread.currentThread().getId();

			AppCore.getInstance().log(2, "EVENT, PhoneService Init exec");

            AppCore.getInstance();
            AppCore.initContext(MyApplication.appContext);

			if (AppCore.getInstance().getSetting("log",false).equals("true"))
			{
				// With logging on the level stays at 5 or more: "3" becomes 5, "7" stays 7 and a
				// non-number gives 5. With logging off the level becomes 1 and the log file is
				// deleted.
				String ll = AppCore.getInstance().getSetting("loglevel",false);
				int iLogLevel = 5;
				int parsedLevel = AppCore.toInt(ll,5);
				if (parsedLevel>=5)
					iLogLevel=parsedLevel;
				AppCore.getInstance().setSetting("loglevel",Integer.toString(iLogLevel));

				AppCore.logLevel=iLogLevel;
				AppCore.getInstance().setSetting("loglastusage",Long.toString(SystemClock.elapsedRealtime()));
			}
			else
			{
				AppCore.getInstance().setSetting("loglevel","1");

				AppCore.logLevel=1;

				if (AppCore.fileExists("mizudroidlog.dat"))
					AppCore.deleteLogFile("mizudroidlog.dat", "PhoneService.Init");
			}

			AppCore.initialized=true;

			{
				String audio=AppCore.getInstance().getSetting("enableaudio",false);
				// Audio stays on unless enableaudio is exactly "false".
				if (audio.equals("false")) getConfig().audioEnabled=false; else getConfig().audioEnabled=true;
			}
		}
		catch (Throwable t)
		{
			AppCore.getInstance().logException(3, "phoneservice Init", t);
		}

		sipStackReadyCounter = 3;
		creditReceived = false;

		connected=true;
		enabled = true;
		audioEnabled = true;
		mobileConnected = true;
		callFinished = false;
		alive=false;
		callAnsweredFromNotification = false;
		callRunning = false;
		audioRouted = false;
		batteryOptimized = false;
		hasSipStack = false;
		batteryOptimizedDefault = true;
		pendingRefresh=false;
		initState = 1;

		lastEventText="";
		channelName="";
		currentLine = -5;
		displayedStatus="";
		displayedStatusType ="";
		displayedStatusCode = -5;
		lastNumber="";
		lastEventCode=-5;

		bound = false;
		callActive = false;
		sipStackStarted=false;
		longCallFlag = false;

		callPending = false;
		lastEvent = 0;
		eventCount = 0;
		errorCount = 0;

		lastActivity = 0L;
		lastRefreshTimestamp = 0L;
		lastCheckTimestamp = 0L;

        AppCore.getInstance().checkIdleState = true;
        AppCore.getInstance().checkDozeState = true;
        AppCore.getInstance().checkPowerState = true;

		cacheCount=0;
		cacheIndex=0;

		contactRefreshPending=false;
		contactRefreshTicks=0;

		alarmFlag = false;

	    newUserPending=false;
	    newUserId="";
 	    newUserFirstName="";
	    newUserLastName="";
	    newUserEmail="";
	}
    public static volatile boolean flagA = false;
    public static volatile boolean flag6 = false;
    public static volatile boolean flag8 = false;
    public static volatile boolean flag10 = false;
    public static volatile boolean flag12 = false;
    public static volatile boolean conferenceActive2 = false;
    public static volatile boolean flagS = false;
    public static volatile boolean echoCancelEnabled = false;
    public static volatile boolean flag19 = false;
    public static volatile boolean flag22 = false;
    /**
     * Start of the wait for a chat message; onChatReceived clears it, and onTimerCycle reports
     * err_waiting_msg if it is still set 7 to 17 seconds later.
     */
    public static long lastChatTime = 0;

    public static long lastCallTick = 0;


    /**
     * Dials destination on line. When the stack has no session or its session asks for a reset, a
     * new stack is started and ApiCallRunnable dials 500 ms later; otherwise the profile headers
     * are set and the call is placed at once. onTimerCycle uses it when a push arrived but no
     * INVITE followed.
     */
    public final void initiateApiCall(final String destination, final int line)
    {
        try
        {
            boolean restart;
            try
            {
                CallSession2 session = (sipStack == null) ? null : sipStack.session;
                restart = session == null || session.shouldResetBeforeCall();
            }
            catch (Throwable e)
            {
                sipStack.log(2, "SIPStack ShouldResetBeforeCall");
                restart = false;
            }
            if (restart)
            {
                AppCore.getLogger().logMessage("EVENT, InitiateApiCall restart SipStack", 5);

                if (sipStack != null)
                {
                    AppCore.getLogger().logMessage("EVENT, stopping sipstack f", 5);
                    sipStack.stop(false);
                }
                sipStack = null;
                PhoneService.sipStackRunning = false;
                AppCore.getLogger().logMessage("EVENT, starting sipstack e", 5);
                sipStartTime = 0;
                sipStackStarted = false;

                sipStack = new SipStack(getApplicationContext());
                sipStack.start();
                PhoneService.sipStackRunning = true;

                new Handler().postDelayed(new ApiCallRunnable(this, destination, line), 500);
            }
            else {
                setProfileHeaders(-1);
                sipStack.dial(-1, destination, line);
            }
        }
        catch (Throwable e) 
        {
            AppCore.getLogger().logException(4, "phoneservice InitiateApiCall", e);
        }
    }


    // returns 1 if interactive, 0 if not, -1 if unknown; the result is cached for 2 seconds
    public final int isInteractive(boolean bForceRefresh)
    {
        // A cached result younger than 2 seconds is returned unless bForceRefresh is set; a forced
        // call also refreshes the cache.
        if (bForceRefresh == false && interactiveCheckTime != 0)
        {
            if (SystemClock.elapsedRealtime() - interactiveCheckTime < 2000 && SystemClock.elapsedRealtime() - interactiveCheckTime >= 0)
                return interactiveResult;
        }

        int i = -1;
        check:
        {
            try 
            {
                interactiveOopCount=0;
                int k = -1;
                if (AppConfig.getApiLevel() >= Build.VERSION_CODES.KITKAT_WATCH) 
                {
                    try {
                        if( displayManager == null )
                            displayManager = (DisplayManager) getSystemService(DISPLAY_SERVICE);
                        if (displayManager != null) 
                        {
                            // The first display found off decides 0 at once; k stays 1 only when
                            // every display is on.
                            for (Display display : displayManager.getDisplays()) 
                            {
                                if (display.getState() != Display.STATE_OFF) 
                                {
                                    interactiveOopCount = 1;
                                    k = 1;
                                } 
                                else 
                                {
                                    interactiveOopCount = 2;
                                    i = 0;
                                    break check;
                                }
                            }
                        }
                    } catch (Throwable e) 
                    {
                        AppCore.getLogger().logException(3, "IsInteractiveInternCheckScreen", e);
                    }
                }
                int l = -1;
                String packageName = MyApplication.appContext.getPackageName();
                if (packageName != null && packageName.length() > 0) 
                {
                    try {
                        if( activityManager == null )
                        	activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
                        if (procInfos != null) {
                            for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                                // The app's own process decides: foreground importance sets l to
                                // 1, any other importance gives 0 at once.
                                if (processInfo.processName.equals(packageName)) {
                                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                                        interactiveOopCount = 3;
                                        l = 1;
                                        break;
                                    }
                                    interactiveOopCount = 4;
                                    i = 0;
                                    break check;
                                }
                            }
                        }
                    } catch (Throwable e) 
                    {
                        AppCore.getLogger().logException(3, "IsInteractiveInternisAppOnForegroundA", e);
                    }
                }
                // Unless both checks confirmed on, PowerManager decides: isInteractive on API 20
                // and later, isScreenOn before, and -1 when neither gives an answer. Example:
                // display on but the process not listed leaves l at -1, so PowerManager's answer
                // is returned.
                if ((k <= 0) || (l <= 0)) 
                {
                    int state = -1;
                    if (AppConfig.getApiLevel() >= Build.VERSION_CODES.KITKAT_WATCH) 
                    {
                        if( powerManager == null )
                        	powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                        if (powerManager != null) {
                            if (powerManager.isInteractive()) 
                            {
                                state = 1;
                                interactiveOopCount = 6;
                            } 
                            else 
                            {
                                state = 0;
                                interactiveOopCount = 7;
                            }
                        }
                    }
                    if (state < 0 && AppConfig.getApiLevel() >= Build.VERSION_CODES.ECLAIR_MR1) 
                    {
                        if( powerManager == null )
                        	powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                        if (powerManager != null) 
                        {
                            if (powerManager.isScreenOn()) 
                            {
                                state = 1;
                                interactiveOopCount = 8;
                            } 
                            else 
                            {
                                state = 0;
                                interactiveOopCount = 9;
                            }
                        }
                    }
                    if (state < 0) 
                    {
                        interactiveOopCount = 14;
                    }
                    i = state;
                } else 
                {
                    interactiveOopCount = 5;
                    i = 1;
                }
            } catch (Throwable e) 
            {
                interactiveOopCount = 10;
                i = -1;
                AppCore.getLogger().logException(3, "IsInteractive", e);
            }
        }

        interactiveResult = i;
        interactiveCheckTime = SystemClock.elapsedRealtime();
        return interactiveResult;
    }


    /**
     * Clears the screen and state flags read by isActive and isScreenOn, so no screen counts as
     * visible until an activity sets its flag again.
     */
    public static void resetFlags()
    {
        PhoneService.flagA = false;
        PhoneService.appVisible = false;
        PhoneService.callActive2 = false;
        PhoneService.chatActive = false;
        PhoneService.contactDetailsVisible = false;
        PhoneService.appInForeground = false;
        PhoneService.flag6 = false;
        PhoneService.callLogDetailsVisible = false;
        PhoneService.flag8 = false;
        PhoneService.fcmCheckDone = false;
        PhoneService.flag10 = false;
        PhoneService.sipStackRunning = false;
        PhoneService.flag12 = false;
        PhoneService.conferenceActive = false;
        PhoneService.chatInboxOpen = false;
        PhoneService.conferenceActive2 = false;
        PhoneService.active = false;
        PhoneService.backgroundCallActive = false;
        PhoneService.flagS = false;
        PhoneService.cameraOn = false;
        PhoneService.echoCancelEnabled = false;
        PhoneService.flag19 = false;
        PhoneService.autoAnswer = false;
        PhoneService.audioRouteChanged = false;
        PhoneService.flag22 = false;
        PhoneService.connectionLost = false;
    }


    /**
     * Config of the running stack, or the default AppConfig when there is no service or no stack.
     */
    public static AppConfig getConfig() 
    {
        if (instance != null && instance.sipStack != null) 
        {
            return instance.sipStack.getAgent();
        }
        return AppConfig.getDefault();
    }


    /**
     * Duration in seconds of the newest call log entry, read from its mm:ss text: "03:25" gives 3
     * × 60 + 25 = 205, "00:05" gives 5. An empty list, text under 3 characters or no colon after
     * the first character give 0, and an exception gives -1.
     */
    public static long getLastCallDuration() 
    {
        try 
        {
            if (cachedPhoneList == null || cachedPhoneList.size() < 1)
                return 0;
            String duration = cachedPhoneList.get(0).get(4);
            if (duration == null || duration.length() < 3 || duration.indexOf(":") < 1)
                return 0;
            String hours = duration.substring(0, duration.indexOf(":"));
            String minutes = duration.substring(duration.indexOf(":") + 1);
            long h = AppCore.toLong(hours, 0);
            if (h > 0)
                h *= 60;
            return h + AppCore.toLong(minutes, 0);
        } catch (Throwable e) 
        {
            AppCore.getLogger().logException(3, "phoneservice GetLastCallDuration", e);
        }
        return -1;
    }



    /**
     * True only with a stack whose VoIP engine reports itself available.
     */
    public final boolean isSipStackRunning()
    {
        if (sipStack == null)
        {
            return false;
        }
        return sipStack.isVoipAvailable();
    }


    /**
     * Routes an incoming chat message. Presence updates inside the text are applied and consume
     * the message; blocked senders and disabled messaging (textmessaging 0 or 1) drop it; image
     * transfers are parked on FtpUploadThread's pending fields, and other messages go to
     * handleChatReceived.
     */
    public final void onChatReceived(String DisplayName, String msg) 
    {
        try 
        {
            // Example: "[PRESENCE,bob,online,x]" updates bob to online.
            int i = msg.indexOf("[PRESENCE,");
            if (i >= 0) 
            {
                i+=10;
                msg=msg.substring(i);
                int j = msg.indexOf(",");
                if (j > 0) 
                {
                    String uri = msg.substring(0, j).trim();
                    msg=msg.substring(j+1).trim();
                    j = msg.indexOf(",");
                    if (j > 0)
                        msg=msg.substring(0, j);
                    String presence = msg.trim();
                    AppCore.getLogger().updatePresence(uri, presence);
                }
                return;
            }
            // Clearing lastChatTime ends onTimerCycle's wait for this message.
            lastChatTime = 0;
            String contactName = Call.getContactNameFromNumber(DisplayName);
            if (contactName != null && contactName.length() > 0 && AppCore.getLogger().isContactBlocked(contactName)) 
            {
                AppCore.getLogger().logEvent(4, "EVENT, chat message dropped because blocked contact: " + DisplayName);
                return;
            }
            int textMessaging = AppInfo.textMessaging;
            if (textMessaging == 0 || textMessaging == 1) 
            {
                AppCore.getLogger().logEvent(4, "ERROR, OnChatReceived message dropped because chat is disabled by user(textmessaging = " + Integer.toString(AppInfo.textMessaging) + ")");
                return;
            }
            if( Chat.isImageTransfer(msg) )
            {
                FtpUploadThread.pendingFrom = DisplayName;
                FtpUploadThread.pendingMessage = msg;
                FtpUploadThread.hasPendingMessage = true;
            }
            else
            {
                handleChatReceived( DisplayName,  msg);
            }
        } catch (Throwable e) 
        {
            AppCore.getLogger().logException(3, "phoneservice OnChatReceived", e);
        }
    }
    public static boolean reloadPending;
    public static volatile boolean serviceActive;
    public static volatile boolean settingsActive;
    public static volatile boolean historyActive;
    public static volatile boolean tabVisible;
    public static volatile boolean contactsRunning;
    public static volatile boolean dialerActive;
    public static volatile boolean accountsVisible;
    public static volatile boolean loginActive;
    public static volatile boolean extraSavePending;
    /**
     * Set when Bluetooth is toggled; for 10 seconds afterwards onTimerCycle colours the Bluetooth
     * button by the stack's Bluetooth state.
     */
    public static long bluetoothToggleTime;
    /**
     * Set on Call Finished; onTimerCycle closes the call screen after the closecall_timeout and
     * clears it.
     */
    public static boolean closeCallActivity;
    public static boolean notificationsBlocked;
    /**
     * Credit text with a leading space from the last CREDIT notification, appended to the
     * Registered status.
     */
    public static String callerName = "";
    public static boolean autoStartRequested;
    public static String lastStatusText;
    public static String lastStatusTitle;
    public static boolean creditRequestDisabled;
    public static int creditRequestTicks;
    public static int creditRequestInterval;
    /**
     * Set once the stored call log has been read into cachedPhoneList, by addToCallLog or by the
     * main timer, so it is read only once.
     */
    public static volatile boolean phoneListLoaded;
    public static volatile boolean flushRequested;
    public static int failureCount;
    public static String pendingMessage;
    public static long configCheckTicks;
    /**
     * Requests to remove the call or chat notification on the next onTimerCycle tick.
     */
    public static boolean hideCallNotificationsPending;
    public static boolean hideChatNotificationsPending;
    public static boolean restartRequested;
    public static boolean refreshNotificationsPending;
    public static boolean tabRefreshDisabled;
    public static boolean refreshRecentsPending;
    public static int refreshRecentsTicks;
    public static boolean presenceDialogShown;
    public static boolean presenceRequestPending;
    /**
     * Number waiting for a push-triggered call; the fallback in onTimerCycle dials it when no
     * INVITE comes.
     */
    public static String lastCallNumber;
    public static long pushReceivedTime;
    public static int firstStartState;
    /**
     * Ticks without a new event before the status falls back to lastNumber.
     */
    public int retryLimit = 25;
    public boolean stopRequested = false;
    public String lastCallee = "";
    public boolean callResumed = false;
    public boolean speakerEnabled = false;
    public boolean microphoneMuted = false;
    public boolean bluetoothEnabled = false;
    public boolean countProVersionCall = false;
    public int creditRetryCount = 0;

    /**
     * Minimum ticks between timer settings saves: 600 normally, 50 for 30 seconds after
     * fastSaveStartTime.
     */
    public int saveInterval = 600;
    public long fastSaveStartTime = 0L;
    public int saveCheckTicks = 0;
    public int saveTicks = 0;
    public int extraSaveTicks = 0;
    public int phoneListTicks = 0;
    public int flushTicks = 0;
    public int pushCheckTicks = 0;
    public boolean sipStackReady = false;
    public String pendingNumber = "";
    public String pendingName = "";
    public int incomingCount = 0;
    public int outgoingCount = 0;
    public int notificationRefreshTicks = 0;
    public long lastAuthenticatedTime = 0L;
    public boolean wasInactive = false;
    public long startTime = 0L;
    public boolean foregroundCheckPending = true;
    public int tabRefreshTicks = 0;
    public long fcmIdleSince = 0L;
    public long alarmTicks = 0L;
    /**
     * With it set, the one-time check of onTimerCycle may leave foreground mode; without it, the
     * UDP permission rule may restart in foreground.
     */
    public boolean foregroundMode = false;

    /**
     * -1 at first; any value other than 0 lets the idle exit check run, and 1 shortens its wait to
     * 200 seconds.
     */
    public int fcmState = -1;
    /**
     * Timer saves wait until at least 3 seconds after this.
     */
    public long lastUserActionTime = 0L;
    public long lastVibrateTime = 0L;
    public boolean callTimerIdle = true;
    public static long callStartTime;
    public int callTimerTicks = 0;
    /**
     * Stack restart pacing shared by both restart rules of onTimerCycle: last restart time,
     * backoff factor (1 to 30) and total count, which stops restarts at 2000.
     */
    public long lastSipRestartTime = 0L;

    public long sipRestartBackoff = 1L;
    public long sipRestartCount = 0L;
    public long lastForegroundCheckTime = 0L;
    public int tickCount0 = 0;
    public int listForegroundFlag = 0;
    public int missedCallCount = 0;
    public int unreadMessageCount = 0;


    // Called periodically by the main timer: background service checks, sipstack restarts,
    // settings saving and status display
    public final void onTimerCycle() {
        // Each job counts its own ticks, one per main timer run, so at the 100 ms step a limit of
        // 600 means about a minute, and six times longer while the stack is idle.
        long elapsedTime;
        long now;

        try {
            now = AppConfig.now();

            // Brand 73: while push polling is active, pollPush runs on tick 0 and then once every
            // 601 ticks; otherwise the list refresh runs once every 1201 ticks and a requested
            // reload runs once.
            if (AppConfig.brandId == 73) {
                if (AppCore.getInstance().pushPollingActive) {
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

            // Every 101 ticks, an idle app relying on push (fcmState 1, runservice 0, or
            // runservice below 1 with operation_mode 1, and never operation_mode 2) is exited
            // after 10 minutes idle, or 200 seconds with fcmState 1, counted from the first due
            // check.
            if (fcmState != 0) {
                alarmTicks++;
                if (alarmTicks > 100) {
                    alarmTicks = 0;

                    int runService = AppCore.getInstance().getIntSetting("runservice", -1);
                    int operationMode = AppCore.getInstance().getIntSetting("operation_mode", -1);

                    if (!isActive() && !isScreenOn() && getDefaultTimeout() == -1 && !hasActiveSessions() && !AppConfig.isBusy() && operationMode != 2 && (fcmState == 1 || runService == 0 || (runService < 1 && operationMode == 1))) {
                        if (AppCore.getInstance().isTimerDue("timer_checksrv")) {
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

            // TabAct handles a pending shortcut every 6 ticks while no call is up and AppConfig is
            // not busy.
            if (!tabRefreshDisabled) {
                tabRefreshTicks++;
                if (tabRefreshTicks > 5) {
                    tabRefreshTicks = 0;

                    if (TabAct.instance != null && !hasActiveSessions() && !AppConfig.isBusy()) {
                        TabAct.instance.handleShortcut();
                    }
                }
            }

            // When the app becomes active after an inactive spell, the stack checks its connection
            // once.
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

            // A pending presence request waits until no call screen is up, the tab is visible and
            // no presence dialog is showing; the four stored NEWUSER fields are passed in order
            // and then emptied.
            if (presenceRequestPending && !callActive2) {
                if (tabVisible && !presenceDialogShown) {
                    presenceRequestPending = false;
                    showPresenceRequest(newUserId, newUserFirstName, newUserLastName, newUserEmail);
                    newUserId = "";
                    newUserFirstName = "";
                    newUserLastName = "";
                    newUserEmail = "";
                }
            }

            // Recents views refresh 15 ticks after the first request; requests made meanwhile do
            // not restart the count, so they are served by the same refresh.
            if (refreshRecentsPending) {
                refreshRecentsTicks++;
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

            // String.split takes a regular expression, so "#[_]#" matches the three characters
            // #_#. Names and arguments pair by index, a missing argument becoming empty, and both
            // strings are emptied before the events are dispatched.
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
                            if (argsList != null && argsList.length > i && argsList[i] != null) {
                                arg = argsList[i];
                            }

                            AppCore.dispatchEvent(eventList[i], arg);
                        }
                    }
                }
            }

            // The phone notification is refreshed 21 ticks after a request, only on API 16 and
            // later and only during a call with no app screen visible.
            if (refreshNotificationsPending) {
                notificationRefreshTicks++;
                if (notificationRefreshTicks > 20) {
                    refreshNotificationsPending = false;
                    notificationRefreshTicks = 0;

                    if (AppCore.getSdkVersion() > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        if (callActive && !isActive()) {
                            putNotifications(accountName);
                        }
                    }
                }
            }

            // AppCore checks its configuration every 601 ticks.
            configCheckTicks++;
            if (configCheckTicks > 600) {
                configCheckTicks = 0;
                AppCore.getInstance().checkConfig();
            }

            // One-time check at least 30 seconds after start: with no call, a foreground-mode
            // service on API 26 and later leaves foreground when there is nothing to receive, as
            // when incoming calls are off, hasPermission(8) is false, the user name or password is
            // empty, register is below 1 or the account was never registered.
            if (foregroundCheckPending) {
                if ((now - startTime) > 30000) {
                    if (lastForegroundCheckTime == 0 || (AppConfig.now() - lastForegroundCheckTime) > 30000) {
                        lastForegroundCheckTime = AppConfig.now();

                        if (!hasActiveSessions()) {
                            foregroundCheckPending = false;

                            if (foregroundMode && AppCore.getSdkVersion() >=Build.VERSION_CODES.O) {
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
                if (lastCallNumber != null && lastCallNumber.length() > 0) {
                    // Example: push at T; at T+7 s, with no call and no INVITE, the number is
                    // dialled; at T+20 s the state is only cleared.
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

            // Incoming call watchdog: if callTimestamp is still set 7 to 17 seconds later with no
            // INVITE, err_waiting_call is logged and shown on the call screen or the tab; later
            // than that it is cleared silently.
            if (callTimestamp != 0L) {
                elapsedTime = now - callTimestamp;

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

            // The same watchdog for an awaited chat message shows err_waiting_msg; during a call
            // it is cleared silently instead.
            if (lastChatTime != 0L) {
                elapsedTime = now - lastChatTime;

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
                hideCallNotificationsPending = false;
                hideCallNotifications();
            }

            if (hideChatNotificationsPending) {
                hideChatNotificationsPending = false;
                hideChatNotifications();
            }

            // The SIP URI cache is loaded once while VoiceActivityDetector.sipUriCacheCalled stays
            // set, and only when the screen is off or the wake window has passed, with no call and
            // not busy.
            if (!VoiceActivityDetector.sipUriCacheCalled && (!isScreenOn() || checkWakeupWindow(5000) == -1) && !hasActiveSessions() && !AppConfig.isBusy()) {
                VoiceActivityDetector.sipUriCacheCalled = true;
                AppCore.getInstance().setSetting("sipuri_cache_called", "true");
                AppCore.getInstance().loadSipUriCache();
            }

            // The pending number (a link's) is dialled once the config is ready and the dial pad exists.
            if (AppCore.getInstance().pendingDialNumber != null && AppCore.getInstance().pendingDialNumber.length() > 0 && getConfig().isReady()) {
                if (DialpadFragment.current != null) {
                    AppCore.getInstance().log(4, "EVENT, ProtocolHandler handle 5");
                    DialpadFragment.current.phoneNumberField.setText(AppCore.getInstance().pendingDialNumber);
                    DialpadFragment.current.placeCall();
                    AppCore.getInstance().pendingDialNumber = "";
                }
            }

            // Restarts in foreground when UDP permission is needed, foregroundMode is off, the API
            // level is 26 or later, no call is up, runservice is not 0, timer_foreground is not
            // due and the account is set up and allowed to register.
            if (AppConfig.udpPermissionNeeded && !foregroundMode && AppCore.getSdkVersion() >=Build.VERSION_CODES.O && !hasActiveSessions() && AppCore.getInstance().getIntSetting("runservice", -1) != 0 && !AppCore.getInstance().isTimerDue("timer_foreground") && AppCore.getInstance().getIntSetting("callreceiver", 1) != 0 && (AppCore.getInstance().getSetting("sipusername").length() >= 1) && (AppCore.getInstance().getSetting("password").length() >= 1) && AppCore.getInstance().getIntSetting("register", 1) >= 1 && AppCore.getInstance().getIntSetting("ever_registered",1) >= 1) {
                restartInForegroundMode("udppermission");
            }

            // Restart after a network change or more than 5 register failures, when the stack had
            // started but no longer reports started: online, no call, at most once every 10
            // minutes, under 2000 restarts in total and at least 2 minutes after the last network
            // change. The old registration goes first unless it matches the current account, and
            // the old stack is awaited before a new one starts.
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

                                    try {
                                        if (sipStack.stack != null && !sipStack.stack.matchesAccount(VoiceActivityDetector.sipUsername, domain)) {
                                            sipStack.stack.unregister();
                                        }
                                    } catch (Throwable ex) {

                                    }
                                    AppCore.getInstance().logMessage("EVENT, stopping sipstack d", 5);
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

            // reloadPending skips the reset check for one tick.
            if (reloadPending) {
                reloadPending = false;
            } else if (sipStack != null) {
                if (sipStack.isStarted()) {
                    // Restart when the started stack asks for a reset (1 not registered for a
                    // while, 2 network changed) and the network is up. Restarts are spaced 60000 ×
                    // b² ms apart with b = sipRestartBackoff: 1 gives 1 minute, 2 gives 4, 5 gives
                    // 25 and the cap 30 gives 15 hours. b returns to 1 after 24 hours without a
                    // restart, or after 2 hours for a network change.
                    if (sipStack.shouldReset() > 0 && (isOnline() || getConfig().networkState > 1)) {
                        if (lastSipRestartTime == 0 || (AppConfig.now() - lastSipRestartTime) > 60000) {
                            if (sipRestartCount < 2000) {
                                int u = sipStack.shouldReset();

                                if (sipRestartBackoff > 1 && ((u == 2 && (lastSipRestartTime == 0 || (AppConfig.now() - lastSipRestartTime) > 7200000)) || (lastSipRestartTime == 0 || (AppConfig.now() - lastSipRestartTime) > 86400000)))
                                    sipRestartBackoff = 1;

                                // back off quadratically between restarts
                                if (lastSipRestartTime == 0 || (AppConfig.now() - lastSipRestartTime) > 60000 * sipRestartBackoff * sipRestartBackoff) {
                                    String uh = "because " + (u == 0 ? "no" : u == 1 ? "not registered for a while" : u == 2 ? "network changed" : AppConfig.intToString(u));
                                    AppCore.getInstance().logMessage("WARNING, restarting the sipstack " + uh + " (" + AppConfig.intToString(getConfig().getRegisterFailCount()) + " " + AppConfig.intToString(getConfig().reconnectCount) + " " + AppConfig.longToString((AppConfig.now() - getConfig().lastRegisterTime) / 1000) + ")", 3);

                                    sipRestartCount++;
                                    sipRestartBackoff++;
                                    // After each restart b grows by one up to 30; for a network
                                    // change it is set to 5 once it passes 3, holding the gap at
                                    // 25 minutes.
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

            // sipStackStarted follows the stack on each tick; the first restart rule above reads
            // it.
            if (sipStack != null) {
                sipStackStarted = sipStack.isStarted();
            }

            // Config XML left in AppConfig is loaded into the current stack's config once a stack
            // exists, and only once.
            if (AppConfig.pendingConfigXml.length() > 0 && sipStack != null) {
                String xml = AppConfig.pendingConfigXml;
                AppConfig.pendingConfigXml = "";
                getConfig().loadConfig(xml);
            }

            // Every 4 ticks the saved push is handed over once per registration, since hasSipStack
            // is cleared afterwards.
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

            // saveTicks counts ticks since the last timer save and resets only when the timer
            // saves; extraSaveTicks paces the extra-data save every 4 ticks.
            saveTicks++;
            extraSaveTicks++;
            if (saveTicks > 100) {
                // First-start save after 101 ticks while firstStartState is positive; it then
                // drops to 0, so the save runs once.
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

            // A positive failureCount rises each tick and, past 20, requests a settings save and
            // returns to 0.
            if (failureCount > 0) {
                failureCount++;

                if (failureCount > 20) {
                    failureCount = 0;
                    AppCore.getInstance().log(2, "EVENT, Save settings after call");
                    FtpUploadThread.saveSettingsRequested = true;
                    AppCore.settingsChanged = false;
                }
            }

            // For 30 seconds after fastSaveStartTime the timer may save every 50 ticks instead of
            // 600.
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

                // Timer save, checked every 11 ticks: settings changed, more than saveInterval
                // ticks since the last save, no call, not busy, not in a fresh wake window with
                // the screen on, and no user action in the last 3 seconds; the worker thread does
                // the save through saveSettingsRequested.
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

            // The stored call log is loaded after 601 ticks if addToCallLog has not loaded it
            // already, but only with no call, not busy and not just woken with the screen on.
            if (!phoneListLoaded) {
                phoneListTicks++;
                if (phoneListTicks > 600) {
                    phoneListTicks = 0;
                    if (!hasActiveSessions()) {
                        if (checkWakeupWindow(4000) != 1 || !isScreenOn()) {
                            if (!AppConfig.isBusy()) {
                                phoneListLoaded = true;

                                if (AppCore.fileExists(AppCore.getInstance().getPhoneListPath())) {
                                    cachedPhoneList = AppCore.readPhoneList(AppCore.getInstance().getPhoneListPath());
                                }
                            }
                        }
                    }
                }
            }

            // A requested flush runs after 601 ticks, with no call, the wake window not at 1 and
            // not busy.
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

            // The call timer starts on the first Speaking status and updates the call screen every
            // 3 ticks: 125 seconds show as 2 min 5 s, with the hold text added while callResumed
            // is false.
            if (callStatus.equals("Speaking")) {
                if (callTimerIdle) {
                    callStartTime = AppConfig.now();
                    callTimerIdle = false;
                    callTimerRunning = true;
                }
            }
            if (callTimerRunning) {
                callTimerTicks++;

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

            // A final "Call duration: h:mm:ss" text stops the timer and shows the total: "Call
            // duration: 1:02:03" gives 62 minutes 3 seconds, and "Call duration: 45 sec" gives 45
            // seconds.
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

                    // A counted call lasts at least a minute or over 30 seconds;
                    // proversioncallcount stops rising at 25, and countProVersionCall allows one
                    // count per call.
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

            // For 10 seconds after a Bluetooth toggle the button shows whether Bluetooth audio is
            // active.
            if (bluetoothToggleTime != 0) {
                if ((AppConfig.now() - bluetoothToggleTime < 10000) && Call.activeInstance != null) {
                    if (sipStack != null && sipStack.isBluetoothActive()) {
                        Call.activeInstance.bluetoothPressedLayout.setBackgroundColor(getResources().getColor(com.tvisiavoip.android.app.R.color.btn_pressed));
                    } else {
                        Call.activeInstance.bluetoothPressedLayout.setBackgroundColor(getResources().getColor(com.tvisiavoip.android.app.R.color.transparent));
                    }
                }
            }

            if (this.attempts < 10000) {
                this.attempts++;
            }

            // A new event replaces the displayed status and restarts the attempts count; an
            // authenticated event also makes "Registered." the fallback text with code -1.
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
                // With no new event for more than retryLimit ticks, the last STATUS text is shown
                // again with type STATUS.
                if (this.attempts > retryLimit) {
                    this.displayedStatus = this.lastNumber;
                    displayedStatusType = "STATUS";
                    this.displayedStatusCode = this.lastEventCode;
                }
            }

            // The credit request is sent only when the tick counter is 0. The counter resets only
            // after the interval passes and creditRetryCount is above 3, so otherwise only one
            // request is sent, and one more after each answer to a recharge (AppCore.httpRequest).
            if (VoiceActivityDetector.creditRequestUrl != null && VoiceActivityDetector.creditRequestUrl.length() > 0) {
                if (!creditRequestDisabled && creditRequestTicks == 0) {
                    AppCore.getInstance().apiRequest(VoiceActivityDetector.creditRequestUrl, "", "", "", "", "creditrequest");
                }
            }

            creditRequestTicks++;
            if (creditRequestTicks > creditRequestInterval && this.creditRetryCount > 3) {
                creditRequestTicks = 0;
            }

            boolean validDisplayedStatus = this.displayedStatus.trim().length() > 0 && displayedStatusType.trim().length() > 0;

            // Strips bracketed parts: "Registered [ep1]" becomes "Registered" and "[x] Calling"
            // becomes "Calling"; a bracket at position 0 is left for the second step.
            try {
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

            // First registration after a start: saves ever_started, requests a settings save,
            // starts the delayed FCM check and updates the wake-up capability. The credit text is
            // then appended to the status, for example "Registered. 5 min".
            if (this.displayedStatus.equals("Registered.") || this.displayedStatus.equals("Registered")) {
                if (enabled2) {
                    AppCore.getInstance().setSetting("ever_started", "true");
                    enabled2 = false;
                    FtpUploadThread.saveSettingsRequested = true;
                    AppCore.settingsChanged = false;

                    callPending = true;
                    checkFcmIsWorking(false);
                    saveCanWakeup();

                    AppCore.getInstance().log(5, "EVENT, on first register username: " + AppCore.getInstance().getSetting("sipusername"));
                }

                this.displayedStatus = this.displayedStatus + callerName;
            }

            // lastEvent counts ticks after first registration; at 551 with the stack registered
            // the forced FCM check runs once, otherwise the count drops to 300 and the check is
            // tried again 251 ticks later.
            if (callPending) {
                lastEvent++;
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

            // Credit, Outband and Subscribe texts are not shown as status; "Credit:" is matched
            // only at position 0 or 1.
            if (this.displayedStatus.indexOf("Credit:") != 0) {
                if (this.displayedStatus.indexOf("Credit:") != 1) {
                    if (this.displayedStatus.indexOf("Outband") < 0) {
                        if (this.displayedStatus.indexOf("Subscribe") < 0) {
                            boolean doHide = false;

                            // skip a repeated "authenticated" status shown again within 1.2 seconds
                            if (this.displayedStatus.toLowerCase().indexOf("authenticated successfully") >= 0 || this.displayedStatus.toLowerCase().indexOf("authenticated.") >= 0) {
                                doHide = lastAuthenticatedTime > 0 && (now - lastAuthenticatedTime < 1200);
                                lastAuthenticatedTime = now;
                            }

                            if (!doHide) {
                                // "Registered" gets its trailing dot, and text containing "hide"
                                // in any case is shown as a single space.
                                if (this.displayedStatus.indexOf("Registered") >= 0) {
                                    if (this.displayedStatus.indexOf("Registered.") < 0) {
                                        this.displayedStatus = this.displayedStatus.replace("Registered", "Registered.");
                                    }
                                }
                                if (this.displayedStatus.toLowerCase().indexOf("hide") >= 0) {
                                    this.displayedStatus = " ";
                                }

                                if (callActive2) {
                                    if (Call.activeInstance != null) {
                                        // The call screen shows statuses tied to a line from 1 to
                                        // 99 and those with a code below -3, such as -5 for no
                                        // line.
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

            // Closes the call screen closecall_timeout seconds (default 4) after callEndTime2, or
            // on the next tick when the setting is 0 or less; it acts only when callFinished is
            // false and no call is active.
            if (closeCallActivity) {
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

            // In notification mode 2 the phone notification is reposted while the stack runs, no
            // call screen is up, notifications are not blocked and neither the phone nor the
            // missed-call notification is showing.
            if (sipStackRunning && !reconnecting && !notificationsBlocked && !missedCallNotified && !callActive2) {
                if (VoiceActivityDetector.notificationMode.equals("2")) {
                    putNotifications(accountName != null && accountName.length() > 0 ? accountName : "");
                }
            }
        } catch (Throwable ex) {
            AppCore.getInstance().logError(2, "phoneservice OnTimerCycle", ex);
        }
    }
    public static volatile boolean clearDbFlag;
    public static List<List<String>> db_phonelist = new ArrayList<>();
    public static String lastStatusMessage;
    /**
     * Set when a recording file name is stored in the newest call log entry.
     */
    public static volatile boolean phoneListChanged;
    /**
     * Set when an incoming call is answered, or handled from its notification; the CDR handler
     * uses it to tell missed from answered calls and clears it.
     */
    public static boolean callAnswered;
    public static boolean callEstablished;
    public static boolean notificationsSuppressed;
    public static String creditText;
    public static String callInfoText;
    public static String callDirection;
    public static long callSetupTime;
    public static String lastRegisterStatus;
    public static int finishCode;
    public static volatile int loginState;
    public static int callEvent;
    /**
     * Number and time recorded when the call screen is started by intent instead of the
     * notification.
     */
    public static long intentWatchTime;
    /**
     * Time of the last incoming-call notification; it limits that notification to one per 10
     * seconds.
     */
    public static long lastCallNotificationTime;
    public static String intentWatchNumber;
    public static boolean callStarted;
    public static boolean rejectRequested;
    public static boolean ignoreRequested;
    public static boolean presenceNotify;
    public static boolean contactSync;
    public static int ringingLine;
    public static String pushCallId;
    public static long pushRegisteredTime;
    public boolean counterInitialized = false;
    public boolean callCounterRead = false;
    /**
     * Set while an incoming call is in progress; the next CDR logs the call as type 1 or 2 and
     * clears it.
     */
    public boolean incomingCall = false;
    public long callEnd = 0L;
    public String lastStatus = "";

    public int lastStatusLine = -5;
    public String lastEventStatus = "";
    public String lastEventType = "";
    public int lastEventLine = -5;
    public int tickCount = 0;
    public boolean speaking = false;
    public int registerState = 0;
    public int timerInterval = 600;
    public long lastPingTime = 0L;
    public int countX = 0;
    public int countW = 0;
    public int countV = 0;
    /**
     * Space-stripped text of the first Ringing message of the current call; an identical message
     * is not treated as a new incoming call, and Speaking, Call Finished and Finished clear it.
     */
    public String incomingAddr = "";
    public boolean callLogDisabled = false;
    public int reg = 0;
    public String lastCdrId = "";
    /**
     * Caller id of the last Ringing/CallSetup handled; a repeat with the same id only updates the
     * call screen.
     */
    public String lastRingingId = "";
    public int lineCount = 0;
    public int inCallCount = 0;
    public boolean timerStarted = false;
    public boolean autoStart = true;
    public long sip2startTime = 0L;
    public long sip2pingTime = 0L;
    /**
     * Set to 11 seconds after registration when presence is enabled and it is still 0.
     */
    public long presenceStartTime = 0L;
    public boolean stopping = false;
    /**
     * The leading fields of the notification being parsed: its type, such as STATUS or CDR, and
     * its status word with any text from "(" removed.
     */
    public String notificationType = "";
    public String notificationStatus = "";
    public long aliveTime = 0L;
    public long aliveCounter = 1L;
    public long timex = 0L;


    /**
     * Parses one notification line from the stack and acts on it. Special formats (server
     * contacts, BLF, answers, chat composing and delivery reports, new users, presence) are
     * handled first by substring match; then the line is split into type, status and remainder and
     * dispatched. CDRs go to the call log, STATUS lines drive call state and screens, CHAT goes to
     * onChatReceived, and status text is kept for onTimerCycle to show. Each section catches its
     * own errors, but an error or warning text inside a special format ends processing of the
     * line.
     */
    public final void processNotifications(String tmpmsg)
    {
        try
        {
            if (tmpmsg == null || tmpmsg.length() < 1) return;

            String message = tmpmsg;
            int processed = 0;
            int x = 0;

            try {
                message = tmpmsg.trim();
                // Example: "WPNOTIFICATION,STATUS,1,Speaking,NEOL" is cut to "STATUS,1,Speaking".
                if (message.indexOf("WPNOTIFICATION,") == 0) message = message.substring(15);
                if (message.endsWith(",NEOL \r\n")) message = message.substring(0, message.length() - 8);
                if (message.endsWith(",NEOL")) message = message.substring(0, message.length() - 5);
                if (message.charAt(message.length() - 1) == ',') message = message.substring(0, message.length() - 1);
                if (message.equals("CLOSEDATA98222") || message.equals("CLOSEDATA98222\r\n"))
                {
                    return;
                }

                callStatus = message.trim();
                if (callStatus.indexOf("Loading application") >= 0
                        && !AppCore.getInstance().getSetting("register").equals("0")
                        && !getConfig().isConnected())
                {
                    AppCore.getInstance().log(1, "STATUS,-1,Connecting...");
                }

                // server contact list
                if (callStatus.indexOf("SERVERCONTACTS") >= 0) {
                    if (callStatus.toLowerCase().indexOf("error") >= 0 || callStatus.toLowerCase().indexOf("warning") >= 0) {
                        AppCore.getInstance().log(2, "EVENT, phoneservice servercontacts: " + callStatus);
                        return;
                    }

                    AppCore.getInstance().processServerContacts(callStatus, "servercontacts");
                    processed = 1;
                }
            }
            catch (Throwable e) {
                AppCore.getInstance().logException(2, "phoneservice ProcessNotifications servercontacts", e);
            }

            //BLF notify
            try {
                if (callStatus.indexOf("BLF,") >= 0) {
                    if (callStatus.toLowerCase().indexOf("error") >= 0 || callStatus.toLowerCase().indexOf("warning") >= 0) {
                        AppCore.getInstance().log(2, "EVENT, phoneservice: " + callStatus);
                        return;
                    }

                    AppCore.getInstance().processBlf(callStatus);
                    processed = 1;
                }
            }
            catch (Throwable e) {
                AppCore.getInstance().logException(2, "phoneservice ProcessNotifications BLF", e);
            }

            // answer to a request: the result and the request are queued
            try {
                // ANSWER counts only within the first 30 characters. Example:
                // "ANSWER,RESULT:ok,REQUEST:getx,EOFANSWER" appends result "ok" and request "getx"
                // to AppCore's answer strings, separated from earlier entries by #[_]#.
                if (callStatus.indexOf("ANSWER") >= 0 && callStatus.indexOf("ANSWER") < 30) {
                    AppCore.getInstance().log(4, "EVENT, answer received: " + callStatus);
                    processed = 1;
                    x = 1;
                    notificationType = "ANSWER";
                    int pos = callStatus.indexOf("ANSWER,");
                    if (pos > 0) callStatus = callStatus.substring(pos + 7).trim();

                    x = 2;
                    pos = callStatus.indexOf("RESULT:");
                    if (pos > 0) callStatus = callStatus.substring(pos + 7).trim();
                    pos = callStatus.indexOf("REQUEST:");
                    if (pos > 0)
                    {
                        x = 3;
                        String udata = callStatus.substring(pos + 8).trim();
                        x = 4;
                        String rdata = callStatus.substring(0, pos).trim();
                        callStatus = rdata;
                        x = 5;
                        char last = rdata.charAt(rdata.length() - 1);
                        if (last == ',') {
                            x = 6;
                            callStatus = callStatus.substring(0, callStatus.length() - 1);
                        }
                        x = 7;
                        pos = udata.indexOf(",EOFANSWER");
                        if (pos > 0) {
                            x = 8;
                            udata = udata.substring(0, pos).trim();
                        }
                        x = 9;
                        synchronized (AppCore.answerResults)
                        {
                            if (AppCore.answerResults == null) AppCore.answerResults = "";
                            if (AppCore.answerRequests == null) AppCore.answerRequests = "";
                            if (AppCore.answerResults.length() > 0) AppCore.answerResults += "#[_]#";
                            if (AppCore.answerRequests.length() > 0) AppCore.answerRequests += "#[_]#";
                            AppCore.answerResults += callStatus;
                            AppCore.answerRequests += udata;
                            x = 40;
                        }
                    }
                    else
                    {
                        x = 3;
                    }
                }
                else
                {
                    x = 0;
                }
            }
            catch (Throwable e) {
                AppCore.getInstance().logException(2, "phoneservice ProcessNotifications req answer (" + Integer.toString(x) + ") ", e);
            }

            //CHAT composing: CHATCOMPOSING,clientID,sender,1/0
            if (callStatus.indexOf("CHATCOMPOSING") >= 0) {
                if (callStatus.toLowerCase().indexOf("error") >= 0 || callStatus.toLowerCase().indexOf("warning") >= 0) {
                    AppCore.getInstance().log(2, "EVENT, phoneservice CHATCOMPOSING: " + callStatus);
                    return;
                }

                String[] par = callStatus.split(",");
                if (par == null || par.length < 4) {
                    AppCore.getInstance().log(2, "ERROR, phoneservice CHATCOMPOSING_2: " + callStatus);
                    return;
                }

                String from = "";
                int clientID = par[1] != null && AppCore.isNumeric(par[1].trim()) ? AppCore.toInt(par[1].trim(), 0) : 0;
                if (par[2] != null) from = par[2].trim();
                int composing = par[3] != null && AppCore.isNumeric(par[3].trim()) ? AppCore.toInt(par[3].trim(), clientID) : 0;

                // Only the value 1 shows the composing text, and only in an open chat screen.
                if (composing == 1 && chatActive && Chat.instance != null) {
                    String str2 = from + " " + getResources().getString(R.string.composing) + "...";
                    AppCore.getInstance().log(3, "EVENT, " + str2);
                    Chat.instance.displayStatus(str2, "EVENT");
                }

                x = 56;
                processed = 1;
            }

            //Delivery Report
            if (callStatus.indexOf("CHATREPORT") >= 0) {
                // CHATREPORT fields: 2 sender, 3 new message id, 6 old id. The last message in the
                // list whose extracted id starts with the old id gets the new id at index 4, in
                // the open chat when it shows this sender, otherwise in the sender's saved file
                // chata___<account>___<sender>.txt.
                String[] par = callStatus.split(",");
                if (par != null && par.length > 6) {
                    String sender = par[2];
                    String uid = par[3];
                    String oldid = par[6];
                    String filename = "chata___" + accountName + "___" + sender.trim() + ".txt";

                    if (sender.length() > 0 && uid != null && uid.length() > 0 && oldid != null && oldid.length() > 0) {
                        oldid = oldid.toLowerCase();
                        boolean refresh = false;
                        if (chatActive && Chat.peerNumber != null && Chat.peerNumber.equalsIgnoreCase(sender)
                                && Chat.messages != null && Chat.messages.size() > 0) {
                            for (int k = Chat.messages.size() - 1; k >= 0; k--) //from down to top, we should find it pretty quickly
                            {
                                String dt = Chat.messages.get(k).get(2);
                                if (dt == null || dt.length() < 1) continue;
                                if (AppCore.getInstance().extractId(dt).toLowerCase().indexOf(oldid) == 0) {
                                    Chat.messages.get(k).set(4, uid);
                                    if (chatActive && Chat.instance != null && Chat.peerNumber != null && Chat.peerNumber.equalsIgnoreCase(sender)) refresh = true;
                                    break;
                                }
                            }
                        }
                        else if (AppCore.fileExists(filename)) {
                            List<List<String>> tmp = AppCore.loadList(filename);
                            if (tmp != null && tmp.size() > 0) {
                                for (int k = tmp.size() - 1; k >= 0; k--) //from down to top, we should find it pretty quickly
                                {
                                    String dt = tmp.get(k).get(2);
                                    if (dt == null || dt.length() < 1) continue;
                                    if (AppCore.getInstance().extractId(dt).toLowerCase().indexOf(oldid) == 0) {
                                        tmp.get(k).set(4, uid);
                                        AppCore.saveList(tmp, filename);

                                        if (chatActive && Chat.instance != null && Chat.peerNumber != null && Chat.peerNumber.equalsIgnoreCase(sender)) {
                                            Chat.messages = AppCore.loadList(filename);
                                            refresh = true;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        if (refresh) Chat.instance.refreshList();
                    }
                }

                processed = 1;
            }

            //NEWUSER,id,firstName,lastName,email
            try {
                // NEWUSER stores the request's fields and sets newUserPending; nothing is shown
                // here.
                if (callStatus.indexOf("NEWUSER") >= 0 && AppCore.getInstance().isPresenceEnabled()) {
                    processed = 1;
                    x = 60;
                    if (callStatus.toLowerCase().indexOf("error") >= 0 || callStatus.toLowerCase().indexOf("warning") >= 0) {
                        AppCore.getInstance().log(2, "EVENT, phoneservice NEWUSER: " + callStatus);
                        return;
                    }

                    x = 61;
                    String cl = "";
                    int pos = callStatus.indexOf(",");
                    if (pos > 0) {
                        x = 62;
                        cl = callStatus.substring(pos + 1, callStatus.length()).trim();
                    }

                    x = 63;
                    String[] par = cl.split(",");
                    if (par == null || par.length < 2) {
                        AppCore.getInstance().log(2, "ERROR, phoneservice NEWUSER_2: " + callStatus);
                        return;
                    }

                    x = 64;
                    String id = par[0];
                    String firstName = par[1];
                    String lastName = par.length > 2 ? par[2] : "";
                    String email = par.length > 3 ? par[3] : "";

                    newUserId = id;
                    newUserFirstName = firstName;
                    newUserLastName = lastName;
                    newUserEmail = email;
                    newUserPending = true;
                }
            }
            catch (Throwable e) {
                AppCore.getInstance().logException(2, "phoneservice ProcessNotifications presence NEWUSER (" + Integer.toString(x) + ") ", e);
            }

            //PRESENCE notify: PRESENCE,to,from,status
            try {
                // Example: "PRESENCE,me,online" sets status online for me, and
                // "PRESENCE,me,x,busy" takes the third field, busy. The status is lower-cased, and
                // a change asks the main timer to refresh the contact list.
                if (callStatus.indexOf("PRESENCE") >= 0 && AppCore.getInstance().isPresenceEnabled()) {
                    processed = 1;
                    x = 60;
                    if (callStatus.toLowerCase().indexOf("error") >= 0 || callStatus.toLowerCase().indexOf("warning") >= 0) {
                        AppCore.getInstance().log(2, "EVENT, phoneservice presence: " + callStatus);
                        return;
                    }

                    x = 61;
                    String cl = "";
                    int pos = callStatus.indexOf(",");
                    if (pos > 0) {
                        x = 62;
                        cl = callStatus.substring(pos + 1, callStatus.length()).trim();
                    }

                    x = 63;
                    String[] par = cl.split(",");
                    if (par == null || par.length < 2) {
                        AppCore.getInstance().log(2, "ERROR, phoneservice presence_2: " + callStatus);
                        return;
                    }

                    x = 64;
                    String my = par[0];
                    String from = "";
                    if (par.length > 2) from = par[2];
                    String status = ((from == null || from.length() < 1) && par[1] != null && par[1].length() > 0 ? par[1] : from).toLowerCase();

                    x = 67;
                    boolean changed = AppCore.getInstance().updatePresence(my, status);

                    x = 68;
                    if (changed) contactRefreshPending = true;

                    x = 71;
                }
            }
            catch (Throwable e) {
                AppCore.getInstance().logException(2, "phoneservice ProcessNotifications presence (" + Integer.toString(x) + ") ", e);
            }

            // split the notification into type, status and data
            try {
                x = 81;
                notificationType = "";
                notificationStatus = "";

                // A leading [..] block is dropped; the type is the text before the first comma, or
                // EVENT when there is none, and types outside the list end processing with a log
                // line.
                if (callStatus.charAt(0) == '[') //secure direct access
                {
                    int index = callStatus.indexOf("]");
                    if (index > 0) callStatus = callStatus.substring(index + 1, callStatus.length()).trim();
                }

                x = 82;
                int index = callStatus.indexOf(",");
                if (index > 0) {
                    x = 84;
                    notificationType = callStatus.substring(0, index).trim();
                    callStatus = callStatus.substring(index + 1, callStatus.length()).trim();
                } else {
                    notificationType = "EVENT";
                }

                x = 86;
                if (!notificationType.equals("STATUS") && !notificationType.equals("CDR") &&
                        !notificationType.equals("CHAT") && !notificationType.equals("SUBSCRIBE") &&
                        !notificationType.equals("NOTIFY") && !notificationType.equals("EVENT") &&
                        !notificationType.equals("ERROR") && !notificationType.equals("WARNING") && !notificationType.equals("POPUP")
                        && !notificationType.equals("CREDIT") && !notificationType.equals("REGISTER") && !notificationType.equals("RATING")
                        && !notificationType.equals("MWI") && !notificationType.equals("START") && !notificationType.equals("STOP")
                        && !notificationType.equals("ANSWER") && !notificationType.equals("PRESENCE") && !notificationType.equals("VREC")
                        && !notificationType.equals("SERVERCONTACTS") && !notificationType.equals("NEWUSER") && !notificationType.equals("INFO")
                        && !notificationType.equals("CHATREPORT") && !notificationType.equals("LINE") && !notificationType.equals("CHATCOMPOSING")
                        && !notificationType.equals("GROUP") && !notificationType.equals("SERVERCONTACTS"))
                {
                    AppCore.getInstance().log(5, "WARNING, unknown notification a: " + message);
                    return;
                }

                //grouped conference
                x = 87;
                // GROUP field 2 is the peer list, shown as the call screen's title and name while
                // the detail texts are hidden and the conference picture is set.
                if (notificationType.equals("GROUP") && callStatus.toLowerCase().indexOf("error") < 0) {
                    try {
                        String[] par = callStatus.split(",");
                        if (par != null && par.length > 2) {
                            String peerlist = par[2];
                            if (peerlist != null && peerlist.length() > 0 && callActive2 && Call.activeInstance != null) {
                                AppCore.getInstance().log(2, "EVENT, Group conference update peers to: " + peerlist);

                                TextView titleText = Call.activeInstance.titleText;
                                if (titleText != null) titleText.setText(peerlist);
                                TextView nameText = Call.activeInstance.nameText;
                                if (nameText != null) nameText.setText(peerlist);
                                TextView infoText = Call.activeInstance.infoText;
                                if (infoText != null) {
                                    infoText.setText("");
                                    Call.activeInstance.infoText.setVisibility(View.GONE);
                                }
                                TextView detailText = Call.activeInstance.detailText;
                                if (detailText != null) {
                                    detailText.setText("");
                                    Call.activeInstance.detailText.setVisibility(View.GONE);
                                }
                                if (Call.activeInstance.contactPhoto != null) {
                                    if (AppCore.getInstance().isDarkTheme(Call.activeInstance)) {
                                        Call.activeInstance.contactPhoto.setImageResource(R.drawable.default_contact_conf_black);
                                    } else {
                                        Call.activeInstance.contactPhoto.setImageResource(R.drawable.default_contact_conf_white);
                                    }
                                }
                            }
                        }
                    }
                    catch (Throwable e) {
                        AppCore.getInstance().logException(2, "phoneservice ProcessNotifications handle group conference", e);
                    }

                    processed = 1;
                }

                //voice recording filename: VREC,line,from,filename
                if (notificationType.equals("VREC")) {
                    // VREC field 3 is the recording file; it goes into the newest call log entry,
                    // the call addToCallLog added last.
                    String[] par = callStatus.split(",");
                    if (par != null && par.length >= 4) {
                        String filename = par[3];
                        filename = (filename == null ? "" : filename).trim();
                        AppCore.getInstance().log(2, "EVENT, ProcessNotifications received call recording filename: " + filename);
                        List<List<String>> phonelist = cachedPhoneList;
                        if (phonelist != null && phonelist.size() > 0 && filename.length() > 0)
                        {
                            cachedPhoneList.get(0).set(5, filename);
                            phoneListChanged = true;
                        }
                    } else {
                        AppCore.getInstance().log(2, "ERROR, ProcessNotifications invalid call recording notification: " + callStatus);
                    }
                    processed = 1;
                }

                if (notificationType.equals("CREDIT")) {
                    x = 88;
                    creditReceived = true;
                    String credit = callStatus;
                    // Brand 59 shortens "12 min Currency=EUR" to "12 EUR": the first word plus the
                    // currency after Currency=. The result is stored with a leading space.
                    if (AppConfig.brandId == 59) {
                        if (credit == null) credit = "";
                        credit = credit.trim();
                        int pos1 = credit.indexOf(" ");
                        if (pos1 > 0) {
                            String min = credit.substring(0, pos1).trim();
                            String currency = "";
                            int pos2 = credit.indexOf("Currency=");
                            if (pos2 > 0) {
                                currency = credit.substring(pos2 + 9);
                                if (currency == null) currency = "";
                                currency = currency.trim();
                                if (currency.length() > 0) currency = " " + currency;
                            }

                            if (min != null && min.length() > 0) credit = min + currency;
                        }
                    }
                    callerName = creditText = " " + credit;
                    processed = 1;
                }
                else if (notificationType.equals("RATING")) {
                    Call.ratingText = " (" + callStatus.trim() + ")";
                    processed = 1;
                }
                else if (notificationType.equals("REGISTER") || notificationType.equals("MWI")) {
                    processed = 1;
                }

                // After the type, one more field is dropped and the next one becomes the status.
                // Example: "1,Ringing,123,..." gives status Ringing and remainder "123,...";
                // "Registered (ok)" becomes Registered; a line with only a status keeps it as the
                // remainder too. An empty status or remainder ends processing.
                x = 89;
                int ind1 = callStatus.indexOf(",");
                if (ind1 > 0) callStatus = callStatus.substring(ind1 + 1, callStatus.length()).trim();

                x = 90;
                int index2 = callStatus.indexOf(",");
                if (index2 <= 0)
                {
                    notificationStatus = callStatus;
                }
                else
                {
                    x = 91;
                    notificationStatus = callStatus.substring(0, index2).trim();
                    callStatus = callStatus.substring(index2 + 1, callStatus.length()).trim();
                }

                x = 92;
                index2 = notificationStatus.indexOf("(");
                if (index2 > 0) {
                    x = 93;
                    notificationStatus = notificationStatus.substring(0, index2).trim();
                }

                x = 94;
                if (notificationStatus.length() < 1)
                {
                    if (processed == 0) AppCore.getInstance().log(5, "EVENT, ignore notification b: " + message + " / " + callStatus + " / " + notificationType + " / " + notificationStatus);
                    return;
                }
                if (callStatus.length() < 1)
                {
                    if (processed == 0) AppCore.getInstance().log(5, "EVENT, ignore notification c: " + message + " / " + callStatus + " / " + notificationType + " / " + notificationStatus);
                    return;
                }
                x = 95;
            }
            catch (Throwable e) {
                AppCore.getInstance().logException(2, "phoneservice ProcessNotifications more processing (" + Integer.toString(x) + ") ", e);
            }

            //cdr
            try {
                // CDR fields are read from the whole line: 1 line, 2 number, 7 duration, 9 a text
                // logged at level 1, 10 an id. The duration is divided by 1000 with rounding, so
                // 1499 gives 1 and 1500 gives 2. An incoming call becomes type 2 when unanswered
                // and under 1, type 1 otherwise, and any other call type 0.
                if (notificationType.equals("CDR")) {
                    x = 110;
                    AppCore.getInstance().logEvent("EVENT, phoneservice CDR received: " + message, 5);

                    if (message.indexOf(",") > 0) {
                        x = 112;
                        String[] fields = message.split(",");
                        x = 113;
                        String voicemail = "";
                        if (fields.length > 10) voicemail = fields[10];
                        if (voicemail == null) voicemail = "";

                        AppCore.getInstance().logEvent("EVENT, " + fields[9], 1);

                        String number = fields[2].trim();
                        if (number == null) number = "";

                        // The domain is cut from the number when fewer than two accounts exist.
                        if (shouldStripDomain() && number.indexOf("@") > 0) number = number.substring(0, number.indexOf("@"));

                        // skip the same CDR received again within 3 seconds
                        x = 114;
                        if (lastCdrTime != 0L && AppConfig.currentTimeMillis() - lastCdrTime < 3000L
                                && lastCdrId.length() > 0 && voicemail.length() > 0 && voicemail.equalsIgnoreCase(lastCdrId)) {
                            AppCore.getInstance().log(4, "EVENT, skip CDR, because it's same as the last one: " + voicemail);
                            return;
                        }

                        lastCdrTime = AppConfig.currentTimeMillis();
                        String durationText = fields[7];
                        lastCdrId = voicemail;

                        long duration = (AppCore.toInt(durationText, 0) + 500) / 1000;
                        if (callStarted && callActive2 && Call.activeInstance != null) {
                            SipStack stack = sipStack;
                            if (stack != null) {
                                String str = stack.getInfo();
                                if (str != null && str.length() > 0) Call.activeInstance.displayStatus(str, "EVENT", 2);
                            }
                        }

                        int activeline = AppCore.toInt(fields[1], -1);

                        if (incomingCall)
                        {
                            x = 115;
                            incomingCall = false;
                            if (!callAnswered && duration < 1L) {
                                x = 116;
                                addToCallLog(number, "2", getConfig().lastCallDetails, duration, activeline);
                            }
                            else {
                                x = 117;
                                addToCallLog(number, "1", getConfig().lastCallDetails, duration, activeline);
                            }
                            callAnswered = false;
                            x = 118;
                        }
                        else
                        {
                            x = 119;
                            addToCallLog(number, "0", getConfig().lastCallDetails, duration, activeline);
                        }
                        callerNumber = "";
                        getConfig().lastCallDetails = "";

                        x = 120;
                        // Calls over 45 seconds raise successfulcalls and set lastcallsucceded.
                        if (duration > 45L) {
                            x = 121;
                            int sc = AppCore.getInstance().getSettingInt("successfulcalls", 0) + 1;
                            AppCore.getInstance().setSetting("successfulcalls", Integer.toString(sc));
                            AppCore.getInstance().setSetting("lastcallsucceded", "true");
                        }
                        else {
                            AppCore.getInstance().setSetting("lastcallsucceded", "false");
                        }
                        x = 122;
                    }
                }
            }
            catch (Throwable e) {
                AppCore.getInstance().logException(2, "phoneservice CDR and save to call history (" + Integer.toString(x) + ") ", e);
            }

            //status
            try {
                Call videoCall = Call.activeInstance;
                if (message.indexOf("VIDEO_REMOTE") >= 0 && videoCall != null) {
                    x = 150;
                    videoCall.startVideoPlayback();
                }
                videoCall = Call.activeInstance;
                if ((message.indexOf("VIDEO_CLOSE") >= 0 || message.indexOf("VIDEO,STOP") >= 0) && videoCall != null) {
                    x = 151;
                    videoCall.stopVideo();
                }

                if (!notificationType.equals("STATUS"))
                {
                    if (notificationType.equals("CHAT")) {
                        x = 199;
                        onChatReceived(notificationStatus, callStatus);
                    }
                }
                else
                {
                    // For STATUS lines the line number is field 1 of the whole line, -1 when it is
                    // not numeric.
                    int currentLine;
                    try {
                        String[] par = message.split(",");
                        if (par != null && par.length > 1 && AppCore.isNumeric(par[1])) {
                            currentLine = AppCore.getInstance().toInt(par[1], -1);
                        } else {
                            currentLine = -1;
                        }
                    } catch (Throwable e) {
                        AppCore.getInstance().logException(2, "ERROR, ProcessNotifications, get current line CallConnect" + message, e);
                        currentLine = -1;
                    }

                    Call lineCall = Call.activeInstance;
                    if (lineCall != null && currentLine > 0) lineCall.displayStatus(notificationStatus, "EVENT", 12);

                    // CallConnect and CallDisconnect stamp the connect (index 3) or disconnect
                    // (index 4) time on the line's callLines entry and refresh that line on the
                    // call screen.
                    if (notificationStatus.equals("CallConnect"))
                    {
                        callStatus.split(",");
                        if (currentLine < 1) {
                            AppCore.getInstance().log(2, "ERROR, ProcessNotifications, CallConnect: invalid line");
                        } else {
                            HashMap<Integer, List<String>> map = callLines;
                            if (map != null && map.get(currentLine) != null && callLines.get(currentLine).size() > 5) {
                                callLines.get(currentLine).set(3, Long.toString(AppCore.getTimestamp()));
                            }
                            Call call1 = Call.activeInstance;
                            if (call1 != null) call1.updateLine(currentLine, false);
                        }
                    }

                    // A disconnect lowers activeCalls, brings back the normal call buttons, hides
                    // the hang-up button once no line is left and removes the incoming-call
                    // notification.
                    if (notificationStatus.equals("CallDisconnect"))
                    {
                        callStatus.split(",");
                        if (activeCalls > 0) activeCalls--;
                        if (callActive2) {
                            Call call1 = Call.activeInstance;
                            if (call1 != null && call1.callButtons != null) {
                                View incoming = call1.incomingButtons;
                                if (incoming != null && call1.hangupLayout != null && incoming.getVisibility() == View.VISIBLE) {
                                    Call.activeInstance.callButtons.setVisibility(View.VISIBLE);
                                    Call.activeInstance.incomingButtons.setVisibility(View.GONE);
                                    Call.activeInstance.hangupLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        if (currentLine < 1) {
                            AppCore.getInstance().log(2, "ERROR, ProcessNotifications, CallDisconnect: invalid line");
                        }
                        else {
                            HashMap<Integer, List<String>> map = callLines;
                            if (map != null && map.get(currentLine) != null && callLines.get(currentLine).size() > 5) {
                                callLines.get(currentLine).set(4, Long.toString(AppCore.getTimestamp()));
                            }
                            Call call1 = Call.activeInstance;
                            if (call1 != null) call1.updateLine(currentLine, false);
                        }
                        if (callActive2) {
                            Call call1 = Call.activeInstance;
                            if (call1 != null && call1.getLineCount() < 1) {
                                View hangup = Call.activeInstance.hangupLayout;
                                if (hangup != null && hangup.getVisibility() == View.VISIBLE) {
                                    Call.activeInstance.hangupLayout.setVisibility(View.INVISIBLE);
                                }
                            }
                        }

                        stopRingTone();
                    }

                    // Call Finished marks the call screen for closing by onTimerCycle, resets the
                    // page and its sensor listener, clears call state and posts the phone
                    // notification unless suppressed or a missed-call notification is showing.
                    if (notificationStatus.equals("Call Finished"))
                    {
                        x = 152;
                        closeCallActivity = true;
                        callEnd = AppConfig.currentTimeMillis();
                        AppCore.getInstance().log(2, "EVENT, Phoneservice on call finished, closeCallAtivity set to TRUE");

                        x = 153;
                        Call call = Call.activeInstance;
                        if (call != null) {
                            ImageView hangupButton = call.hangupButton;
                            if (hangupButton != null) {
                                hangupButton.setImageResource(R.drawable.btn_close_txt);
                                Call.activeInstance.resetCallPage();
                            }
                        }
                        if (Call.redialCount < 1) Call.redialCount = 1;

                        try {
                            Call sensorCall = Call.activeInstance;
                            if (sensorCall != null) {
                                SensorManager sensorManager = sensorCall.sensorManager;
                                if (sensorManager != null) sensorManager.unregisterListener(sensorCall);
                            }
                            Call.activeInstance.sensorManager = null;
                        } catch (Throwable e) {
                            // the call screen may already be closed
                        }

                        x = 154;
                        callActive = false;
                        audioRouted = false;
                        if (!notificationsSuppressed && !missedCallNotified) putNotifications(accountName);
                        callInfoText = "";
                        finishCode = 11950;
                        incomingAddr = "";
                        callCounterRead = false;
                        x = 155;
                    }

                    // Finished while still ringing and unanswered means the caller hung up.
                    if (notificationStatus.equals("Finished"))
                    {
                        if (ringing && !callAnswered) {
                            x = 160;
                            Call call = Call.activeInstance;
                            if (call != null) call.onCallerHangup();
                        }
                        callActive = false;
                        audioRouted = false;
                        ringing = false;
                        connected = true;
                        enabled = true;
                        audioEnabled = true;
                        mobileConnected = true;
                        callStartTime = 0L;
                        callInfoText = "";
                        incomingAddr = "";
                        callCounterRead = false;
                        callEvent = 1;
                        x = 161;
                    }

                    // Ringing/CallSetup fields of the remainder: 0 number, 2 call type, 3 name, 4
                    // caller id; fewer than 3 fields skip the event, and a second event with the
                    // same caller id only updates the call screen's Ringing text.
                    if (notificationStatus.equals("Ringing") || notificationStatus.equals("CallSetup"))
                    {
                        String compactMessage = message.replace(" ", "");
                        callStarted = true;
                        pushRegisteredTime = -1L;
                        pushCallId = "";

                        String[] par = callStatus.split(",");
                        if (par == null || par.length < 3) {
                            AppCore.getInstance().log(3, "EVENT, ProcessNotifications, skip ringing event, because not enough parameters: " + callStatus);
                            return;
                        }
                        ringingLine = currentLine;
                        String from = par.length > 4 ? par[4] : "";
                        String lastId = lastRingingId;
                        if (lastId != null && lastId.length() > 0 && lastRingingId.equals(from)) {
                            AppCore.getInstance().log(2, "EVENT, " + notificationStatus + " already handled for: " + from);
                            if (notificationStatus.equals("Ringing")) {
                                Call call = Call.activeInstance;
                                if (call != null) call.displayStatus("Ringing", "STATUS", 3);
                            }
                            return;
                        }

                        lastRingingId = from;
                        activeCalls++;
                        callSetupTime = AppCore.getTimestamp();
                        if (par[0] == null) par[0] = "";

                        x = 163;
                        callerNumber = par[0].trim();
                        AppCore.getInstance().onIncomingCaller(callerNumber);

                        if (currentLine > 0) {
                            String number = callerNumber;
                            if (number != null && number.length() > 0) {
                                String contactName = par.length > 3 ? par[3] : "";
                                contactName = (contactName == null ? "" : contactName).trim();
                                if (contactName.length() < 1 || contactName.equals(callerNumber)) {
                                    contactName = Call.getContactName(callerNumber, true);
                                }
                                // The line entry built here is what CallConnect, CallDisconnect
                                // and addToCallLog read; times not yet known are -1.
                                if (callLines == null) callLines = new HashMap<>();
                                ArrayList<String> tmp = new ArrayList<>();
                                tmp.add(0, callerNumber);
                                tmp.add(1, par[2]);
                                tmp.add(2, Long.toString(AppCore.getTimestamp()));
                                tmp.add(3, "-1");
                                tmp.add(4, "-1");
                                tmp.add(5, "");
                                tmp.add(6, from);
                                tmp.add(7, "true");
                                tmp.add(8, "true");
                                tmp.add(9, contactName);
                                callLines.put(currentLine, tmp);
                                Call call = Call.activeInstance;
                                if (call != null) call.updateLine(currentLine, false);
                            }
                        }

                        callActive = true;
                        audioRouted = false;
                        callEstablished = false;

                        if (AppConfig.brandId == 59) {
                            AppCore.getInstance().log(2, "EVENT, nativecall received is enabled: " + Boolean.toString(false));
                        }
                        String callType = par[2];

                        x = 164;
                        callDirection = "outgoing";
                        // call type 2 is an incoming call
                        if (callType != null && callType.equals("2") && !compactMessage.equals(incomingAddr))
                        {
                            callDirection = "incomming";
                            if (callActive) {
                                Call call = Call.activeInstance;
                                if (call != null) {
                                    View incoming = call.incomingButtons;
                                    if (incoming != null && incoming.getVisibility() == View.GONE) {
                                        Call call1 = Call.activeInstance;
                                        View buttons = call1.callButtons;
                                        if (buttons != null && call1.hangupLayout != null) {
                                            buttons.setVisibility(View.GONE);
                                            Call.activeInstance.incomingButtons.setVisibility(View.VISIBLE);
                                            Call.activeInstance.hangupLayout.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }

                            if (sipStack == null && (AppCore.getInstance().sipStartTime == 0L
                                    || AppConfig.currentTimeMillis() - AppCore.getInstance().sipStartTime >= 10800000L
                                    || AppConfig.currentTimeMillis() - AppCore.getInstance().sipStartTime < 0L))
                            {
                                AppCore.getInstance().log(2, "ERROR,phoneservice process incoming call, SipStack is NULL, probably not started");
                            }

                            // While a WebRTC webphone handles calls (backgroundCallActive) the
                            // call is ignored on the stack.
                            if (backgroundCallActive) {
                                AppCore.getInstance().log(4, "call ignored because WebRTC webphone is running and handling calls: " + callerNumber);
                                sipStack.ignore(-1);
                                return;
                            }

                            callTimestamp = 0L;

                            // An accept, reject or ignore chosen earlier from a notification is
                            // applied now, and all three requests are cleared so each applies to
                            // one call only.
                            if (acceptRequested) {
                                AppCore.getInstance().log(4, "call accepted because user clicked on notification: " + callerNumber);
                                callAnswered = true;
                                sipStack.accept(-1);
                                Call call = Call.activeInstance;
                                if (call != null) call.acceptCall();
                            }
                            else if (rejectRequested) {
                                AppCore.getInstance().log(4, "call rejected because user clicked on notification: " + callerNumber);
                                callAnswered = true;
                                sipStack.reject(-1);
                                Activity tabAct = TabAct.instance;
                                if (tabAct != null) tabAct.finish();

                                if (Call.activeInstance != null) {
                                    AppCore.getInstance().log(3, "EVENT, call finishing activity due to reject from notification");
                                    Call.activeInstance.finish();
                                }
                            }
                            else if (ignoreRequested) {
                                AppCore.getInstance().log(4, "call ignored because user clicked on notification: " + callerNumber);
                                callAnswered = true;
                                sipStack.ignore(-1);
                                Activity tabAct = TabAct.instance;
                                if (tabAct != null) tabAct.finish();

                                if (Call.activeInstance != null) {
                                    AppCore.getInstance().log(3, "EVENT, call finishing activity due to ignore from notification");
                                    Call.activeInstance.finish();
                                }
                            }

                            acceptRequested = false;
                            rejectRequested = false;
                            ignoreRequested = false;

                            stopRingTone();
                            x = 168;

                            // Blocked callers and disabled incoming calls (callreceiver 0) are
                            // hung up before any screen is shown.
                            String blockKey = Call.normalizeNumber(callerNumber);
                            if (blockKey != null && blockKey.length() > 0 && AppCore.getInstance().isBlocked(blockKey)) {
                                callStarted = false;
                                x = 169;
                                sipStack.hangup(-1, "Blocked caller");
                                AppCore.getInstance().log(4, "call dropped because blocked contact: " + callerNumber);
                                return;
                            }

                            x = 170;
                            if (AppCore.getInstance().getSettingInt("callreceiver", 1) == 0) {
                                callStarted = false;
                                x = 171;
                                sipStack.hangup(-1, "Incoming calls disabled");
                                AppCore.getInstance().log(4, "call dropped because incoming calls are disabled: " + callerNumber);
                                return;
                            }

                            x = 172;
                            AppCore.getInstance().log(4, "EVENT, phoneservice ProcessNotifications received incoming call, starting Call activity");
                            // With callbackonincomingvideo not 0 and video enabled, a call whose
                            // field 11 is 1 is hung up and called back as a video call through
                            // TabAct, and CloseCallTask runs 700 ms later.
                            int videoCallback = AppCore.getInstance().getSettingInt("callbackonincomingvideo", -1);

                            if (videoCallback != 0) {
                                x = 173;
                                if (AppCore.getInstance().isVideoEnabled()) {
                                    x = 174;
                                    SipStack stack = sipStack;
                                    if (stack == null) {
                                        if (!(AppCore.getInstance().sipStartTime != 0L
                                                && AppConfig.currentTimeMillis() - AppCore.getInstance().sipStartTime < 10800000L
                                                && AppConfig.currentTimeMillis() - AppCore.getInstance().sipStartTime >= 0L)) {
                                            AppCore.getInstance().log(2, "WARNING,sipstack is null on incoming video call");
                                        }
                                    } else {
                                        stack.prepareAudio();
                                        AppCore.getInstance().log(2, "EVENT, Incoming call, isvideocall: " + Boolean.toString(false));
                                        String[] par2 = callStatus.split(",");
                                        // the caller asked to be called back with video
                                        if (par2 != null && par2.length > 11 && par2[11] != null && par2[11].equals("1")) {
                                            AppCore.getInstance().log(2, "EVENT, Incoming call, recall with video");
                                            x = 175;
                                            sipStack.enableAutorecall();
                                            x = 176;
                                            sipStack.hangup(-1, "recall with video");
                                            x = 177;
                                            new Handler().postDelayed(new CloseCallTask(), 700L);
                                            TabAct tabAct = TabAct.instance;
                                            if (tabAct != null) {
                                                tabAct.startVideoCall(par2[0]);
                                            } else {
                                                AppCore.getInstance().log(2, "ERROR, Incoming call, recall with video TabAct instance is NULL");
                                            }
                                        }
                                    }
                                }
                            }

                            x = 178;
                            ringing = true;
                            incomingCall = true;
                            callActive = true;
                            audioRouted = false;
                            callEstablished = false;
                            x = 179;
                            setProfileHeaders(currentLine);

                            AppCore.getInstance().setSetting("redial", callerNumber);
                            AppCore.getInstance().setSetting("lastincalltime", Long.toString(AppConfig.currentTimeMillis()));

                            // No new call screen is started when one already shows more than one
                            // line.
                            boolean activityStarted = false;
                            if (callActive2 && callLines != null) {
                                Call call = Call.activeInstance;
                                if (call != null && call.getLineCount() > 1) {
                                    AppCore.getInstance().log(5, "EVENT, call activity already started " + callerNumber);
                                    activityStarted = true;
                                }
                            }

                            if (!activityStarted)
                            {
                                // decides whether the call screen is started directly or through a notification
                                int launchMode;
                                if (AppConfig.getSdkVersion() < Build.VERSION_CODES.Q) {
                                    launchMode = 1;
                                } else if (AppConfig.lastUserActionTime != 0L && AppConfig.currentTimeMillis() - AppConfig.lastUserActionTime < 10000L
                                        && AppConfig.currentTimeMillis() - AppConfig.lastUserActionTime >= 0L) {
                                    launchMode = 2;
                                } else if (isScreenOn() && getDefaultTimeout() == 1 && getCurrentState() == 1) {
                                    launchMode = 3;
                                } else if (!isScreenOn() && getDefaultTimeout() == -1 && getCurrentState() == 0) {
                                    launchMode = 0;
                                } else {
                                    launchMode = -1;
                                }

                                // Launch modes: 1 below API 29, where Android began restricting
                                // activity starts from the background; 2 after a user action in
                                // the last 10 seconds; 3 with the screen on, checkWakeupWindow at
                                // 1 and interactive; 0 with the screen off, the window past and
                                // not interactive; -1 otherwise. Only mode 0 posts the full-screen
                                // notification, at most once per 10 seconds; the other cases start
                                // Call directly.
                                if (launchMode == 0 && (lastCallNotificationTime == 0L || AppConfig.currentTimeMillis() - lastCallNotificationTime > 10000L
                                        || AppConfig.currentTimeMillis() - lastCallNotificationTime < 0L)) {
                                    AppCore.getInstance().log(5, "EVENT, launch call activity notification " + callerNumber + " " + AppConfig.boolToString(callActive2) + " " + AppConfig.intToString(launchMode) + " " + AppConfig.boolToString(isScreenOn()) + "/" + AppConfig.intToString(getDefaultTimeout()) + "/" + AppConfig.intToString(getCurrentState()));
                                    lastCallNotificationTime = AppConfig.currentTimeMillis();
                                    sendNotification(getAppName(), "Incoming call from " + callerNumber);
                                } else {
                                    AppCore.getInstance().log(5, "EVENT, launch call activity intent " + callerNumber + " " + AppConfig.boolToString(callActive2) + " " + AppConfig.intToString(launchMode) + " " + AppConfig.boolToString(isScreenOn()) + "/" + AppConfig.intToString(getDefaultTimeout()) + "/" + AppConfig.intToString(getCurrentState()));
                                    Intent showIntent = new Intent(getApplicationContext(), Call.class);
                                    showIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    showIntent.putExtra("number", callerNumber);
                                    showIntent.putExtra("type", "incomming");
                                    // For modes 0 and -1 with no notification in the last 20
                                    // seconds, the launch is watched through intentWatchNumber and
                                    // intentWatchTime.
                                    if (launchMode < 1 && (lastCallNotificationTime == 0L || AppConfig.currentTimeMillis() - lastCallNotificationTime > 20000L
                                            || AppConfig.currentTimeMillis() - lastCallNotificationTime < 0L)) {
                                        lastCallNotificationTime = 0L;
                                        intentWatchNumber = callerNumber;
                                        intentWatchTime = AppConfig.currentTimeMillis();
                                        AppCore.getInstance().log(5, "EVENT, will watch for activity intent");
                                    }
                                    x = 180;
                                    if (callActive2) {
                                        showIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                    }
                                    getApplication().startActivity(showIntent);
                                }
                            }

                            x = 181;
                            // Below API 16 the phone notification is also posted 100 ms later.
                            if (AppCore.getApiLevel() < Build.VERSION_CODES.JELLY_BEAN) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public final void run() {
                                        try {
                                            if (AppConfig.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN) {
                                                PhoneService.this.putNotifications(PhoneService.accountName);
                                            }
                                        } catch (Throwable e) {
                                            // best effort only
                                        }
                                    }
                                }, 100L);
                            }
                        }

                        x = 182;
                        String addr = incomingAddr;
                        // incomingAddr keeps the first message of this call.
                        if (addr == null || addr.length() < 1) incomingAddr = compactMessage;
                    }

                    x = 184;
                    if (notificationStatus.equals("Starting call"))
                    {
                        callActive = true;
                        audioRouted = false;
                        callEstablished = false;
                        x = 185;
                        if (AppCore.getApiLevel() < Build.VERSION_CODES.JELLY_BEAN) putNotifications(accountName);
                        callStarted = true;
                    }

                    x = 186;
                    // Speaking ends ringing and its notification, marks audio as established,
                    // reads the stack's call count once per call and shows the normal call buttons
                    // when fewer than two calls are active.
                    if (notificationStatus.equals("Speaking"))
                    {
                        callStarted = true;
                        speaking = true;
                        if (ringing)
                        {
                            ringing = false;
                            stopRingTone();
                        }
                        audioRouted = true;
                        callEstablished = true;
                        incomingAddr = "";
                        x = 188;

                        if (!callCounterRead) {
                            SipStack stack = sipStack;
                            if (stack != null) {
                                CallSession2 session = stack.stack;
                                if (session != null) {
                                    callCounterRead = true;
                                    callCounter = session.getCallCount();
                                }
                            }
                        }

                        if (activeCalls < 2)
                        {
                            Call call = Call.activeInstance;
                            if (call != null) {
                                View incoming = call.incomingButtons;
                                if (incoming != null && incoming.getVisibility() == View.VISIBLE) {
                                    Call call1 = Call.activeInstance;
                                    View buttons = call1.callButtons;
                                    if (buttons != null && call1.hangupLayout != null) {
                                        buttons.setVisibility(View.VISIBLE);
                                        Call.activeInstance.incomingButtons.setVisibility(View.GONE);
                                        Call.activeInstance.hangupLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }

                    // A registered status (not unregistered) logs the push state, stamps
                    // pushRegisteredTime when a push call id is waiting, schedules presence 11
                    // seconds later and records ever_registered.
                    if (notificationStatus.toLowerCase().indexOf("registered") >= 0 && notificationStatus.toLowerCase().indexOf("unregistered") < 0) {
                        if (AppCore.getInstance().pushState < 0) {
                            AppCore.getInstance().log(2, "WARNING, FCM MyFirebase push notifications were NOT set");
                        } else if (AppCore.getInstance().pushState == 0) {
                            AppCore.getInstance().log(2, "EVENT, FCM MyFirebase push notifications were DISABLED");
                        } else {
                            AppCore.getInstance().log(2, "EVENT, FCM MyFirebase push notifications were ENABLED");
                        }

                        String callId = pushCallId;
                        if (callId != null && callId.length() > 0) pushRegisteredTime = AppConfig.currentTimeMillis();

                        if (presenceStartTime == 0L && AppCore.getInstance().isPresenceEnabled()) presenceStartTime = AppConfig.currentTimeMillis() + 11000L;

                        if (AppCore.getInstance().getSettingInt("ever_registered", 0) < 1)
                        {
                            AppCore.getInstance().setSetting("ever_registered", "1");
                        }

                        // A registered stack takes the saved push token: the main timer hands it
                        // on (processPush) while hasSipStack is set.
                        AppCore.getInstance().onFirstRegistration();
                        hasSipStack = true;

                        // onRegistered runs only when AppConfig is not restricted and no call is
                        // up.
                        if (!AppConfig.isRestricted() && !hasActiveSessions())
                        {
                            AppCore.getInstance().onRegistered();
                        }

                        if (registerState < 4) registerState = 4;

                        if (!counterInitialized) {
                            SipStack stack = sipStack;
                            if (stack != null) {
                                CallSession2 session = stack.stack;
                                if (session != null) {
                                    x = 198;
                                    counterInitialized = true;
                                    callCounter = session.getCallCount();
                                }
                            }
                        }
                    }

                    if (notificationStatus.toLowerCase().indexOf("unregistered") >= 0 && AppCore.getInstance().isPresenceEnabled())
                    {
                        TabAct tabAct = TabAct.instance;
                        if (tabAct != null) tabAct.setSelectedPresence("Offline", "unregistered_event");
                    }
                }
            }
            catch (Throwable e) {
                AppCore.getInstance().logException(2, "phoneservice status processing inner (" + Integer.toString(x) + ") ", e);
            }

            //status text, popups and log upload feedback
            try {
                // Status text step: a remainder that still has commas is replaced by the status
                // word, and "[ep..." suffixes are cut.
                if (callStatus.indexOf(",") > 0) callStatus = notificationStatus;

                x = 200;
                int index = notificationStatus.indexOf("[ep");
                if (index > 0) {
                    x = 201;
                    notificationStatus = notificationStatus.substring(0, index).trim();
                    callStatus = notificationStatus;
                }

                if (notificationType.equals("EVENT") || notificationType.equals("ERROR") || notificationType.equals("WARNING") || notificationType.equals("STATUS"))
                {
                    x = 202;
                    String status;
                    int bx = callStatus.indexOf("(");
                    if (bx <= 0) {
                        status = callStatus;
                    } else {
                        x = 203;
                        status = callStatus.substring(0, bx).trim();
                    }
                    status.equals("Speaking");

                    x = 204;
                    // Text starting with a digit is ignored; otherwise its first letter is
                    // capitalised, so "registered" becomes "Registered".
                    if (!Character.isDigit(status.charAt(0)))
                    {
                        x = 205;
                        String str = status.substring(0, 1).toUpperCase() + status.substring(1);
                        if (notificationType.equals("STATUS"))
                        {
                            x = 206;
                            // "Deletable" and chat statuses never become lastNumber.
                            // lastEventCode keeps its old value when the line field is not
                            // numeric, while currentLine falls back to -5, which marks no line.
                            if (!str.equals("Deletable") && str.indexOf("Chat") < 0)
                            {
                                lastNumber = str;
                                String[] par = message.split(",");
                                if (par != null && par.length > 1 && AppCore.isNumeric(par[1])) {
                                    lastEventCode = AppCore.toInt(par[1], -5);
                                }
                            }
                        }
                        else
                        {
                            x = 207;
                            lastEventText = str;
                            channelName = notificationType;
                            String[] par = message.split(",");
                            if (par != null && par.length > 1 && AppCore.isNumeric(par[1])) {
                                currentLine = AppCore.toInt(par[1], -5);
                            } else {
                                currentLine = -5;
                            }
                        }
                    }
                    x = 208;
                }

                // A POPUP shows as a toast on each visible screen that exists; with none it goes
                // to the tab's status line.
                if (notificationType.equals("POPUP"))
                {
                    x = 210;
                    boolean displayed = false;

                    if (callActive2) {
                        Call call = Call.activeInstance;
                        if (call != null) {
                            call.showToast(callStatus);
                            displayed = true;
                        }
                    }
                    if (appResumed) {
                        TabAct tabAct = TabAct.instance;
                        if (tabAct != null) {
                            tabAct.showToast(callStatus);
                            displayed = true;
                        }
                    }
                    if (chatActive) {
                        Chat chat = Chat.instance;
                        if (chat != null) {
                            chat.showToast(callStatus);
                            displayed = true;
                        }
                    }
                    if (contactDetailsVisible) {
                        ContactDetails contactDetails = ContactDetails.instance;
                        if (contactDetails != null) {
                            contactDetails.showToast(callStatus);
                            displayed = true;
                        }
                    }
                    if (callLogDetailsVisible) {
                        CallLogDetails callLogDetails = CallLogDetails.instance;
                        if (callLogDetails != null) {
                            callLogDetails.showToast(callStatus);
                            displayed = true;
                        }
                    }

                    x = 211;
                    if (displayed)
                    {
                        AppCore.getInstance().log(5, "EVENT, popup displayed");
                    }
                    else
                    {
                        AppCore.getInstance().log(5, "EVENT, popup NOT displayed, try to diaplay as notification");

                        TabAct tabAct = TabAct.instance;
                        if (tabAct != null) tabAct.displayStatus(callStatus, "EVENT");
                    }
                }

                //feedback for log sending
                x = 213;
                // The results of sendLog's upload arrive as these status texts and are shown as
                // alerts on the tab.
                if (callStatus.equals("FTP Upload Successful")) {
                    TabAct tabAct = TabAct.instance;
                    if (tabAct != null) {
                        x = 214;
                        tabAct.showAlert(getResources().getString(R.string.menu_send_log), getResources().getString(R.string.send_logs_msg), false);
                    }
                }
                if (callStatus.equals("FTP login failed.") || callStatus.equals("FTP Log upload failed")) {
                    TabAct tabAct = TabAct.instance;
                    if (tabAct != null) {
                        x = 215;
                        tabAct.showAlert(getResources().getString(R.string.menu_send_log), getResources().getString(R.string.send_logs_msg_failed), true);
                    }
                }
            }
            catch (Throwable e) {
                AppCore.getInstance().logException(2, "phoneservice status processing (" + Integer.toString(x) + ") ", e);
            }
        }
        catch (Throwable e) {
            AppCore.getInstance().logException(2, "phoneservice ProcessNotifications", e);
        }
    }
 /**
  * More screen flags that isActive ORs together.
  */
 public static volatile boolean dialpadVisible;
 public static volatile boolean optionsVisible;
 public static volatile boolean isChatTab;
 public static volatile boolean messagesVisible;
 public static volatile boolean recentsVisible;
 public static volatile boolean webPageVisible;
 public static volatile boolean dialogVisible;
 /**
  * Reset to 1 by hideChatNotifications.
  */
 public static int chatMessageCounter;
 public boolean stateChanged;
 public int pendingCount;
 public int wakeupCount;


	/**
	 * Sets the starting values of the instance fields; registered is static, so each new object
	 * clears it.
	 */
	public PhoneService()

	{

		this.retryCount = 0;

		this.callerNumber = "";

		this.registered = false;

		this.lastNumber = "";

		this.channelName = "";

		this.currentLine = -5;

		this.attempts = 0;

		this.displayedStatusCode = -5;

		this.stateChanged = false;

		this.pendingCount = 0;

		this.firstRun = true;

		this.lastMessage = "";

		this.sipStack = null;

		this.currentState = -1;

		this.lastActivityTime = 0;

		this.autoReconnect = true;

		this.wakeupCount = 0;	

	}


	/**
	 * Passes each item to processNotifications, splitting items that hold several notifications.
	 * Example: "A,NEOL \r\nB,NEOL \r\n" trims to "A,NEOL \r\nB,NEOL" and splits into "A" and
	 * "B,NEOL", whose suffix processNotifications strips. An exception ends the rest of the list.
	 */
	public final void receiveNotifications(ArrayList<String> list)
	{
		int i = 0;
		try
		{
			for (; i < list.size(); i++)
			{
				String item = list.get(i);
				String notification = (item == null) ? "" : item.trim();
				// several notifications may arrive joined in one item
				if (notification.length() != 0 && notification.indexOf(",NEOL \r\n") >= 0)
				{
					String[] parts = notification.split(",NEOL \r\n");
					if (parts != null)
					{
						for (int j = 0; j < parts.length; j++)
						{
							if (parts[j] != null) processNotifications(parts[j]);
						}
					}
				}
				else
				{
					processNotifications(notification);
				}
			}
		}
		catch (Throwable t)
		{
			AppCore.getInstance().logError(2,"phoneservice on ReceiveNotifications",t);
		}
	}


	/**
	 * checkWakeupWindow with a 17-second window: 1 when just woken, -1 when the window has passed,
	 * 0 when the interactive state contradicts that, otherwise the interactive state.
	 */
	public final int getDefaultTimeout()
	{
		return checkWakeupWindow(17000L);
	}


	public final String getParameter(String key)
	{
		try
		{
			String flt = getFilters();

			// No filters, or no ";" in them, return the key unchanged.
			if (flt==null || flt.length()<1) return key;

			String result = key;
			// "origs;repls" as the Filters screen saves them, both halves comma-separated: the
			// first original that starts the key is replaced by the replacement at its index.
			int b = flt.indexOf(";");
			if (b<0) return key;
			String[] origs = flt.substring(0,b).split(",");
			String[] repls = flt.substring(b+1).split(",",-1);
			// Example: filters "0036;+36" turn key "0036123" into "+36123". String.replace changes
			// every occurrence of the original in the key, and only the first matching pair
			// applies.
			for (int i=0; i<origs.length && i<repls.length; i++)
			{
				String src = origs[i].trim();
				String dst = repls[i].trim();
				if (src.length()>0 && result.indexOf(src)==0)
				{
					result = result.replace(src,dst);
					break;
				}
			}
			if (result!=null)
			{
				return result;
			}
		}
		catch (Throwable t)
		{
			AppCore.getInstance().logError(3,"phoneservice GetParameter",t);
		}
		return key;
	}


	/**
	 * The app's label from PackageManager, or an empty string when it cannot be read.
	 */
	public final String getAppName()
	{
		String result="";
		try
		{
			PackageManager packageManager = getApplicationContext().getPackageManager();
			String packageName = getPackageName();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
			String n = (applicationInfo != null) ? (String) packageManager.getApplicationLabel(applicationInfo) : "";
			if (n!=null) result=n;
		}
		catch (Throwable t)
		{
			AppCore.getInstance().logError(5,"EVENT, phoneservice GetAppName",t);
		}
		return result;
	}


	/**
	 * Call log numbers drop their "@domain" part unless several accounts are in use, where the
	 * domain tells them apart.
	 */
	public final boolean shouldStripDomain()
	{
		return AppCore.getAccountCount() < 2;
	}


	/**
	 * Joins entries 3 and 4 of the filters setting with ";"; when the setting is missing or
	 * shorter the exception is logged and an empty string returned, which leaves numbers
	 * unfiltered.
	 */
	public final String getFilters()
	{
		String result="";
		try
		{
			List<Object> filters;

			// The settings map is read under its lock; the list taken from it is used outside the
			// lock.
			synchronized(AppCore.settings)
			{
				filters = (List<Object>) AppCore.getInstance().settings.get("filters");
			}
			if (filters.get(3)!=null && filters.get(4)!=null)
			{
				result = (String)filters.get(3)+";"+(String)filters.get(4);
			}
		}
		catch (Throwable t)
		{
			AppCore.getInstance().logError(3,"phoneservice GetParameter",t);
		}
		return result;
	}


	/**
	 * Plays a 150 ms beep, strips a group prefix, then shows the message in the open chat when it
	 * comes from the chat's peer or from the number typed in the recipient field; otherwise it
	 * posts a chat notification and saves the message as missed. Notifications are refreshed when
	 * no call is active.
	 */
	public final void handleChatReceived(String from,String msg2)
	{
		try {

			final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
			toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP,150);
			// The ToneGenerator is released 300 ms later on the main looper, after the 150 ms tone
			// has ended.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public final void run() {
					toneGenerator.release();
				}
			}, 300);
			String message = msg2;
			try {
				// Example: "GROUP:team:hello" leaves "hello"; the group name is not used further.
				int p = message.indexOf("GROUP:");
				if (p>=0) {
					message = message.substring(p+6).trim();
					int d=message.indexOf(":");
					if (d>0) {
						final String tmp = message.substring(0,d);
						message = message.substring(d+1).trim();

					}
				}
			} catch (Throwable t) {
				AppCore.getInstance().logError(3,"phoneservice HandleChatReceived inner",t);
			}			
			if (chatActive) {

				if (Chat.instance!=null) {

					String to="";
					try {
						if (Chat.instance.toNumberInput!=null) to=Chat.instance.toNumberInput.getText().toString().trim();
					} catch (Throwable t){
						AppCore.getInstance().logError(3,"phoneservice OnChatReceived inner",t);
					}
					if (to==null) to="";					
					if ((Chat.peerNumber != null && Chat.peerNumber.equals(from)) || to.equals(from)) {
						Chat.instance.showIncomingChat(message);						
					} else {
						putChatNotifications(from,message);
						Chat.saveMissedIncomingChat(from,Call.getContactName(from, true),message);
					}
				}
			} else {
				putChatNotifications(from,message);
				Chat.saveMissedIncomingChat(from,Call.getContactName(from, true),message);
			}
			if (!callActive) {
				AppCore.getInstance().refreshNotifications();
			}

		} catch (Throwable t) {
			AppCore.getInstance().logError(3,"phoneservice HandleChatReceived",t);
		}
	}


	/**
	 * Returning null means clients cannot bind; the service is only started, never bound.
	 */
	@Override 
	public final IBinder onBind(Intent arg0)
	{
		try
		{
			AppCore.getInstance().logEvent("EVENT, PhoneService bind", 5);
		}
		catch (Throwable t)
		{
			AppCore.getInstance().logError(2,"phoneservice IBinder",t);
		}
		return null;
	}


	/**
	 * Configuration changes need no action here.
	 */
	@Override
	public final void onConfigurationChanged(Configuration newConfig)
	{
	}


	/**
	 * Passes every trim level on; onTrimMemoryRestart acts only on the low, critical and complete
	 * levels.
	 */
	@Override
	public final void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		onTrimMemoryRestart(level,"phoneservice");
	}


	/**
	 * Removes the missed-call notification posted by putCallNotifications and clears its flag and
	 * the hasmissedcallnot setting.
	 */
	public final void hideCallNotifications(){
		try
		{
			missedCallNotified=false;
			AppCore.getInstance().SaveSetting("hasmissedcallnot","false");
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if(nm!=null)	{				
				nm.cancel(78230426);	
			}			
		}
		catch (Throwable t)
		{
			AppCore.getInstance().logError(3,"phoneservice HideCallNotifications",t);
		}	
	}


	/**
	 * Removes the chat notification and resets the message count, so the next chat posts the
	 * single-message form again.
	 */
	public final void hideChatNotifications(){
		try
		{
			AppCore.getInstance().log(4,"EVENT, HideChatNotifications exec");
			chatNotified=false;
			chatNotifCount=0;
			AppCore.getInstance().SaveSetting("hasmissedchatnot","false");
			PhoneService.chatMessageCounter=1;
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if(nm!=null)	{				
				nm.cancel(23784985);
			}
		}
		catch (Throwable t)
		{
			AppCore.getInstance().logError(3,"phoneservice HideChatNotifications",t);
		}	
	}


	/**
	 * Cancels the notification with id 590794.
	 */
	public final void clearNotification(){
		try
		{
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if(nm!=null)	{				
				nm.cancel(590794);	
			}					
		}
		catch (Throwable t)
		{
			AppCore.getInstance().logError(3,"phoneservice HideFCMNotifications",t);
		}	
	}


	/**
	 * Removes sendNotification's incoming-call notification; no audio is touched.
	 */
	public final void stopRingTone(){
		try
		{
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if(nm!=null)	{				
				nm.cancel(590795);	
			}					
		}
		catch (Throwable t)
		{
			AppCore.getInstance().logError(3,"phoneservice HideIncomingCallNotifications",t);
		}	
	}


	/**
	 * Removes the phone notification and clears reconnecting, which lets onTimerCycle post it
	 * again in mode 2.
	 */
	public final void hidePhoneNotifications(){
		try
		{
			reconnecting=false;
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if(nm!=null)		{	
				nm.cancel(6812697);	
			}					
		}
		catch (Throwable t)
		{
			AppCore.getInstance().logError(3,"phoneservice HidePhoneNotifications",t);
		}	
	}


	/**
	 * True while any app screen reports itself visible or a call-related flag is set; onTimerCycle
	 * and the auto-stop checks treat false as the app being in the background.
	 */
	public final boolean isActive()
	{
		return (appVisible || callScreenVisible || chatActive || contactDetailsVisible || appInForeground || dialpadVisible || callLogDetailsVisible || optionsVisible || contactsVisible || conferenceActive || conferenceActive2 || webPageVisible || isChatTab || backgroundCallActive || active || messagesVisible || recentsVisible
				|| uiVisible || autoAnswer || audioRouteChanged || dialogVisible || connectionLost);
	}


	/**
	 * True when the stack reports at least one call; no stack means no call.
	 */
	public final boolean hasActiveSessions()
	{
		return (sipStack==null) ? false : (sipStack.isInCall() > 0);

	}


	/**
	 * isInteractive's cached value: 1, 0 or -1.
	 */
	public final int getCurrentState() {
		return isInteractive(false);
	}


	/**
	 * AsyncTask that rebuilds the recents off the main thread after a call is logged;
	 * BackgroundInit.init runs first, and cancellation is checked before and after the work.
	 */
	public final class RecalculateRecentsTask extends AsyncTask<String, Void, String> {
		@Override
		public final String doInBackground(String... params) {
			try

			{

				Thread.currentThread().setName("AsyncTask RecalculateRecents");

				BackgroundInit.init();

				if(isCancelled()) return null;

				AppCore.getInstance().recalculateRecents(MyApplication.appContext,true,false);

				if(isCancelled()) return null;
			}

			catch (Throwable t)

			{

				AppCore.getInstance().logError(2,"phone RecalculateRecents doInBackground",t);

			}
			return "ok";
		}

		@Override 
		public final void onPostExecute(String result)
		{
		}

		@Override
		public final void onPreExecute()
		{

		}

	}
}
