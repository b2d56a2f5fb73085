package com.lanmelio.mizudroid.app;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import app.tunnel.AppConfig;
import app.tunnel.BackgroundInit;
import app.tunnel.CallSession2;

import com.lanmelio.mizudroid.sipstack.SipStack;

import errors.ErrorLogger;

import java.util.ArrayList;
import java.util.List;
import app.log.AppCore;
import app.log.FtpUploadThread;

public class PhoneService extends Service
{
	public static volatile boolean appExiting;
	public static volatile boolean serviceStarted;
	public static volatile boolean eventsEnabled;
	public static volatile boolean fcmCheckDone;
	public static volatile boolean appVisible;
	public static volatile boolean connectionLost;
	public static volatile boolean appInForeground;
	public static volatile boolean stackReady;
	public static volatile boolean registerRequested;
	public static volatile boolean addContactRunning;
	public static List<List<String>> cachedPhoneList = new ArrayList<>();
	public static volatile boolean callLogDirty;
	public static boolean callAnsweredFromNotification;
	public static boolean callRunning;
	public static boolean audioRouted;
	public static boolean batteryOptimized;
	public static boolean debugLogging;
	public static String lastAppVersion;
	public static String displayName;
	public static boolean creditReceived;
	public static volatile boolean hasSipStack;
	public static volatile boolean batteryOptimizedDefault;
	public static volatile boolean pendingRefresh;
	public static volatile int sipStackReadyCounter;
	public static boolean longCallFlag;
	public static long threadId;
	public static PhoneService instance;
	public static long lastActivityTimestamp;
	public static int registerRequestCount;
	public static long lastCheckTime;
	public static boolean startForegroundRequested;
	public static boolean contactRefreshPending;
	public static int contactRefreshTicks;
	public static boolean alarmFlag;
	public static boolean newUserPending;
	public static String newUserId;
	public static String newUserFirstName;
	public static String newUserLastName;
	public static String newUserEmail;
	public static volatile boolean startCommandReceived;
	public static long lastIdleTime;
	public static long lastDozeTime;
	public static long createdTime;
	public static int wakeupReason;
	public static int interactiveReason;

	public int baseInterval = 25;
	public int savedStartId = 0;
	public boolean bound = false;
	public boolean callActive = false;
	public boolean connected = false;
	public boolean enabled = false;
	public boolean audioEnabled = false;
	public boolean mobileConnected = false;
	public boolean callFinished = false;
	public boolean alive = false;
	public String lastNumber = "";
	public int lastEventCode = -5;
	public String lastEventText = "";
	public String channelName = "";
	public int currentLine = -5;
	public int startCounter = 0;
	public String displayedStatus = "";
	public String displayedStatusType = "";
	public int displayedStatusCode = -5;
	public int initState = 0;
	public boolean autoRestart = true;
	public int sessionCount = 0;
	public int dozeCount = 0;
	public int failCount = 0;
	public boolean sipStackStarted = false;
	public SipStack sipStack = null;
	public volatile FtpUploadThread uploadThread = null;
	public int pushState = -1;
	public boolean callPending = false;
	public int lastEvent = 0;
	public int eventCount = 0;
	public int errorCount = 0;
	public DozeReceiver dozeReceiver = null;
	public boolean inCall = false;
	public long lastActivity = 0L;
	public boolean foregroundBySetting = false;
	public long lastActivityTime = 0L;
	public boolean autoReconnect = true;
	public int reconnectCount = 0;
	public long lastCheckTimestamp = 0L;
	public long lastRefreshTimestamp = 0L;
	public boolean runningInForeground = false;
	public Handler handler = null;
	public long lastCallTime = 0L;
	public boolean firstStart = true;
	public PowerManager powerManager = null;
	public boolean wakeLockHeld = false;
	public String lastError = "";
	public int alarmMode = 0;
	public int cacheCount = 0;
	public int cacheIndex = 0;

	// Returns 1 when the device was woken recently (doze, service creation or idle), -1 when the idle
	// window has passed, 0 when the interactive state contradicts that, otherwise the interactive state
	@SuppressLint("NewApi")
	public final int checkWakeupWindow(long windowMs)
    {
        int ret = 0;

        // Checks run in order doze, service creation, idle, and the first match wins. The ">=0"
        // test drops timestamps that lie ahead of the current elapsed time.
        if (lastDozeTime!=0 && SystemClock.elapsedRealtime()-lastDozeTime>=0 && SystemClock.elapsedRealtime()-lastDozeTime<windowMs) { ret=1; wakeupReason=1; }
        else if (createdTime!=0 && SystemClock.elapsedRealtime()-createdTime>=0 && SystemClock.elapsedRealtime()-createdTime<windowMs) { ret=1; wakeupReason=2;}
        else if (lastIdleTime!=0 && SystemClock.elapsedRealtime()-lastIdleTime>=0) { ret=1; if (SystemClock.elapsedRealtime()-lastIdleTime>windowMs) {ret=-1; wakeupReason=6;} else wakeupReason=7;}

        if (ret>0)
        {
            interactiveReason=0;
            // A recent wakeup is cancelled only when both isInteractive calls return 0, so one
            // disagreeing call keeps ret at 1.
            if (isInteractive(false)==0 && isInteractive(true)==0) { ret=0; interactiveReason=11;}
        }
        else if (ret<0)
        {
            interactiveReason=0;
            // A passed idle window is cancelled only when both isInteractive calls return 1.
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

    public final void callRegisterEx()
    {
        // Nothing is sent unless a register request is pending or at least two accounts exist.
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
					// Accounts whose field 7 is "false" are left out of the registration.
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

						// An empty per-account interval falls back to the global registerinterval
						// setting.
						if (interval==null || interval.length()<1) interval = AppCore.getInstance().getSetting("registerinterval",false);

						// Accounts without a domain or an auth name are skipped silently.
						if (domain!=null && domain.length()>0 && authname!=null && authname.length()>0)
						{
							if (accountsStr.length()>0) accountsStr+=";";

							// Each account becomes
							// username,domain,authname,interval,proxy,transport,tag, and accounts
							// are joined by ';'. For example
							// "u1,d1,a1,300,,,t1;u2,d2,a2,300,,,t2".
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

            // The pending count is cleared even when no account was found or the stack was null.
            // An exception skips this, so the next call tries again.
            registerRequestCount = 0;
        }
        catch (Throwable t)
        {
            AppCore.getInstance().logException(4, "phoneservice CallRegisterEx", t);
        }
    }

	public final void checkFcmIsWorking(boolean fixupIfFailed)
	{
		try {
			// The stack is queried only while pushState is still -1, unless forced. After one
			// query, unforced calls do nothing until onDestroy resets pushState.
			if (AppCore.getInstance().isFcmEnabled(false) && (pushState<0 || fixupIfFailed))
			{
				SipStack stack = sipStack;
				if (stack==null)
				{
					AppCore.getInstance().log(2, "ERROR, CheckFcmIsWorking sipStack is NULL");
					return;
				}

				pushState = stack.getPushState();
				// 23 is treated as "push not working". Every other value, including negative ones,
				// marks FCM as working.
				if (pushState==23)
				{
					AppCore.getInstance().log(2, "EVENT, API_GetPushNotificationsEx fcm returned 23, it is NOT working so enable background service (forced=" + Boolean.toString(fixupIfFailed)+")");
					// isfcmworking is cleared only when VoIP is available. Otherwise the stored
					// value stays as it was.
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

    @Override
	public final void onCreate() {
		try
		{
			super.onCreate();
			// This is the creation window start used by checkWakeupWindow.
			createdTime = SystemClock.elapsedRealtime();

			AppCore.getInstance().logEvent("EVENT, phoneservice onCreate",5);

			serviceStarted=true;
			instance = this;

			// onDestroy sets this to -100 so a stale thread id is not kept after the service ends.
			threadId = Thread.currentThread().getId();
		}
		catch (Throwable ex)
		{
			AppCore.getInstance().logException(2, "phoneservice onCreate", ex);
		}
	}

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
                // ExitTask runs 2.5 s later on the current thread's looper, so the rest of
                // onDestroy, including the settings and call log saves, finishes first.
                new Handler().postDelayed(new ExitTask(), 2500L);
			}
			else if (AppCore.getInstance().isBackgroundServiceEnabled(false))
			{
				AppCore.getInstance().log(2, "EVENT, PhoneService, BackgroundService runservice, is enabled on exit");

                // The restart broadcast needs both exitnotify and autorestart==1.
                if (AppCore.getInstance().getBooleanSetting("exitnotify",false,false) && AppCore.getInstance().getIntSetting("autorestart",0,false)==1)
                {
                    AppCore.getInstance().log(3, "EVENT, PhoneService onDestroy autorestart broadcast intent sent");
                    sendBroadcast(new Intent("com.background.alwaysrun.RestartPhoneService"));
                }
            }
			else
				AppCore.getInstance().log(2, "EVENT, PhoneService, BackgroundService runservice, is disabled on exit");

			// The field is copied and then cleared, so a second onDestroy does not unregister the
			// same receiver twice.
			BroadcastReceiver receiver = dozeReceiver;
			if (receiver!=null)
                MyApplication.appContext.unregisterReceiver(receiver);
            dozeReceiver=null;

            try
            {
				if (uploadThread != null) {
					// The stop is only requested through the static flag. The thread is not waited
					// for.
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

            handler.removeCallbacks(stopTask);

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
				// The old file is removed first, so the saved log holds exactly the cached list.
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

			// AppCore counts as uninitialized until initService runs again.
			AppCore.initialized=false;
		}
		catch (Throwable t)
		{
			// An exception here skips the remaining cleanup steps, but the instance and
			// started-flag reset below still runs.
			t.getMessage();
		}

		// This sits outside the try, so it runs even when cleanup threw. A newer instance is never
		// cleared by an older one being destroyed.
		if (instance==this)
			instance = null;
		else
			Log.e("DEVDEBUG","PhoneService onDestroy multiple instances (WTF)");

		serviceStarted=false;
	}

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId)
	{
		int step = 0;
		try
		{
			super.onStartCommand(intent, flags, startId);
			lastActivityTime = SystemClock.elapsedRealtime();
			autoReconnect = true;

			// The first-launch timestamp is written once. A value shorter than two characters
			// counts as unset.
			if (AppCore.getInstance().getSetting("firstlaunch_timestamp", false).length() < 2)
				AppCore.getInstance().setSetting("firstlaunch_timestamp", Long.toString(AppCore.getTimestamp()));

			String from = "";
			int runService = -5;
			boolean tempWakeup;
			// A null intent comes from the OS restarting a sticky service after a kill. See the
			// return value below.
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

			// -5 means the intent carried no usable runservice, so the stored setting is used,
			// with -1 as its default.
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
			// runningInForeground was just cleared, so this depends only on a pending request or
			// the global foreground mode.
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

			// The service goes foreground when runservice is 2, or on API 26+ when the screen is
			// not interactive and servicestart1 is off.
			if (!foreground && (runService == 2 || AppConfig.getSdkVersion() >= 26 && !AppCore.getInstance().isSettingEnabled("servicestart1", false) && !powerManager.isInteractive()))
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

			// Doze, idle and screen listeners are only installed on API 26–28 when runservice is
			// neither 0 nor 2. With runservice negative (auto), they also need servicestart2 to be
			// off.
			if (runService == 2)
				AppCore.getInstance().log(5, "EVENT, no need for doze event actions because: always running in foreground by setting");
			else if (runService == 0)
				AppCore.getInstance().log(5, "EVENT, no need for doze event actions because: no service is needed");
			else if (AppConfig.getSdkVersion() < 26)
				AppCore.getInstance().log(5, "EVENT, no need for doze event actions because: API level less then Oreo");
			else if (AppConfig.getSdkVersion() >= 29)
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

				// An alarm start either returns early or starts the stack for re-register
				// maintenance with a self-stop scheduled.
				if (tempWakeup)
				{
					if (serviceStarted && getConfig().isRunning())
					{
						AppCore.getInstance().log(2, "EVENT, onStartCommand: ignore Service start by alarm, because already running");
						// Returning here skips BackgroundInit and startSipStack, because the stack
						// is already running.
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

					// The stop is scheduled only when the service is idle now. Busyness is checked
					// again after 60 s, so a call started meanwhile keeps the service alive.
					if (!isBusy())
					{
						// stop the service again when the maintenance has finished
						new Handler().postDelayed(new Runnable() {
							@Override
							public final void run() {
								try {
									if (!PhoneService.this.isBusy()) {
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

			// step records how far the start got, so the error log shows whether the failure was
			// before or after BackgroundInit.
			step = 1;
			serviceStarted = true;
			instance = this;
			// With the default baseInterval of 25 this sets 26.
			startCounter = baseInterval + 1;
			step = 8;
			BackgroundInit.init();
			serviceStarted = true;
			startSipStack();
		}
		catch (Throwable t)
		{
			AppCore core = AppCore.getInstance();
			ErrorLogger.logError(step, android.support.v4.media.b_2.a("phoneservice start - onStartCommand ("), ") ", core, 3, t);
		}
		// 1 is START_STICKY. It is returned on every path, so the OS restarts the service with a
		// null intent after a kill.
		return 1;
	}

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
				String ll = AppCore.getInstance().getSetting("loglevel",false);
				int iLogLevel = 5;
				int parsedLevel = AppCore.toInt(ll,5);
				// Enabled logging never runs below level 5. "3" becomes 5, "7" stays 7, and an
				// unparsable value gives 5.
				if (parsedLevel>=5)
					iLogLevel=parsedLevel;
				AppCore.getInstance().setSetting("loglevel",Integer.toString(iLogLevel));

				AppCore.logLevel=iLogLevel;
				AppCore.getInstance().setSetting("loglastusage",Long.toString(SystemClock.elapsedRealtime()));
			}
			else
			{
				// With logging off the level drops to 1 and any existing log file is deleted.
				AppCore.getInstance().setSetting("loglevel","1");

				AppCore.logLevel=1;

				if (AppCore.fileExists("mizudroidlog.dat"))
					AppCore.deleteLogFile("mizudroidlog.dat", "PhoneService.Init");
			}

			AppCore.initialized=true;

			{
				String audio=AppCore.getInstance().getSetting("enableaudio",false);
				// Audio is on unless the setting is exactly "false", so an empty or missing value
				// enables it.
				if (audio.equals("false")) getConfig().audioEnabled=false; else getConfig().audioEnabled=true;
			}
		}
		catch (Throwable t)
		{
			AppCore.getInstance().logException(3, "phoneservice Init", t);
		}

		// These resets are outside the try, so they run even when initialization threw.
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
}
