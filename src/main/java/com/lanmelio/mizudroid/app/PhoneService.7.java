package com.lanmelio.mizudroid.app;

import android.app.ActivityManager;
import android.app.Service;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.Display;

import com.lanmelio.mizudroid.sipstack.SipStack;
import opus.AppInfo;
import app.tunnel.AppConfig;
import app.tunnel.CallSession2;
import app.log.ApiCallRunnable;
import app.log.AppCore;
import app.log.FtpUploadThread;

import java.util.ArrayList;
import java.util.List;

public class PhoneService extends Service
{
    public static volatile boolean flagA = false;
    public static volatile boolean appVisible = false;
    public static volatile boolean callActive2 = false;
    public static volatile boolean chatActive = false;
    public static volatile boolean contactDetailsVisible = false;
    public static volatile boolean appInForeground = false;
    public static volatile boolean flag6 = false;
    public static volatile boolean callLogDetailsVisible = false;
    public static volatile boolean flag8 = false;
    public static volatile boolean fcmCheckDone = false;
    public static volatile boolean flag10 = false;
    public static volatile boolean sipStackRunning = false;
    public static volatile boolean flag12 = false;
    public static volatile boolean conferenceActive = false;
    public static volatile boolean chatInboxOpen = false;
    public static volatile boolean conferenceActive2 = false;
    public static volatile boolean active = false;
    public static volatile boolean backgroundCallActive = false;
    public static volatile boolean flagS = false;
    public static volatile boolean cameraOn = false;
    public static volatile boolean echoCancelEnabled = false;
    public static volatile boolean flag19 = false;
    public static volatile boolean autoAnswer = false;
    public static volatile boolean audioRouteChanged = false;
    public static volatile boolean flag22 = false;
    public static volatile boolean connectionLost = false;

    public static List<List<String> >cachedPhoneList = new ArrayList<List<String> >();
    public static String lastCallNumber2;
    public static volatile int defaultLogLevel = 0;
    public static String displayName2;
    public static PhoneService       instance = null;
    public static long callTimestamp;
    public static long lastChatTime = 0;

    public static long lastCallTick = 0;

    // records which check decided the last isInteractive() result
    public static int interactiveOopCount = 0;

    public boolean connected = false;
    public boolean mobileConnected = false;
    public String	lastNumber = "";
    public int		currentLine = -5;
    public boolean enabled2 = true;
    public long fastTimerStart = 0;
    public int		longTickCounter = 0;
    public String lastMessage = "";
    public boolean sipStackStarted = false;
    public SipStack sipStack = null;
    public int 	lastEvent = 0;
    public DozeReceiver dozeReceiver = null;
    public long sipStartTime = 0;
    public int interactiveResult = -1;
    public long interactiveCheckTime = 0;
	
	public DisplayManager displayManager = null;
	public ActivityManager activityManager = null;
	public PowerManager powerManager = null;
    public boolean callLogEnabled = false;

    public final void initiateApiCall(final String destination, final int line)
    {
        try
        {
            boolean restart;
            try
            {
                CallSession2 session = sipStack.session;
                // A missing session always forces a restart. If the check itself throws, the call
                // goes to the existing stack instead.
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
                    // The old stack is stopped before the replacement is created, so two stacks
                    // never run at once here.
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

                // The dial is handed to ApiCallRunnable 500 ms later instead of being placed on
                // the just-started stack. new Handler() binds to the calling thread's Looper. On a
                // thread without one it throws, and the catch below logs it.
                new Handler().postDelayed(new ApiCallRunnable(this, destination, line), 500);
            }
            else {
                // Profile headers are set before every dial on a running stack.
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
        if (bForceRefresh == false && interactiveCheckTime != 0)
        {
            // The cached value is reused for under 2 seconds. A negative difference, meaning the
            // stored time is ahead of the clock, forces a fresh check.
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
                if (AppConfig.getApiLevel() >= 20) 
                {
                    try {
                        if( displayManager == null )
                            displayManager = (DisplayManager) getSystemService(DISPLAY_SERVICE);
                        if (displayManager != null) 
                        {
                            for (Display display : displayManager.getDisplays()) 
                            {
                                // A display that is off ends the whole check with 0 at once, even
                                // if an earlier display in the list was on.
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
                                // Only the first process whose name equals the package name is
                                // looked at. Any importance below foreground ends the check with
                                // 0.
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
                // Returns 1 only when both the display check and the process check confirmed.
                // Otherwise, including when either check was skipped or threw, PowerManager
                // decides.
                if ((k <= 0) || (l <= 0)) 
                {
                    int state = -1;
                    if (AppConfig.getApiLevel() >= 20) 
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
                    // Used only when PowerManager.isInteractive() was not reached, either below
                    // API 20 or without a power manager.
                    if (state < 0 && AppConfig.getApiLevel() >= 7) 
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
                    // Stays -1 when neither PowerManager check ran, and is then reported as
                    // unknown.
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

        // Every outcome is cached, -1 included, so an unknown result is also returned for the next
        // 2 seconds.
        interactiveResult = i;
        interactiveCheckTime = SystemClock.elapsedRealtime();
        return interactiveResult;
    }

    /**
     * Clears every static flag, sipStackRunning included, without stopping any stack.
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
     * Falls back to the default config whenever there is no service instance or no stack.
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
     * Reads field 4 of the first cached entry as "a:b" and returns a*60+b. For example, "2:05"
     * gives 2*60+5 = 125, and "0:45" gives 45.
     */
    public static long getLastCallDuration() 
    {
        try 
        {
            if (cachedPhoneList == null || cachedPhoneList.size() < 1)
                return 0;
            String duration = (String) cachedPhoneList.get(0).get(4);
            // Returns 0 for an empty list, a null value, fewer than 3 characters, or no colon
            // after the first character. For example, ":5" and "1:" both give 0.
            if (duration == null || duration.length() < 3 || duration.indexOf(":") < 1)
                return 0;
            String hours = duration.substring(0, duration.indexOf(":"));
            String minutes = duration.substring(duration.indexOf(":") + 1);
            // Both parts are parsed with a fallback of 0.
            long h = AppCore.toLong(hours, 0);
            if (h > 0)
                h *= 60;
            return h + AppCore.toLong(minutes, 0);
        } catch (Throwable e) 
        {
            AppCore.getLogger().logException(3, "phoneservice GetLastCallDuration", e);
        }
        // -1 is returned only after an exception, which keeps it apart from the 0 for missing
        // data.
        return -1;
    }


    public final boolean isSipStackRunning()
    {
        if (sipStack == null)
        {
            return false;
        }
        return sipStack.isVoipAvailable();
    }

    public final void onChatReceived(String DisplayName, String msg) 
    {
        try 
        {
            // Presence updates use the chat channel. They are consumed here and never reach the
            // chat handling, whether or not the uri could be parsed.
            int i = msg.indexOf("[PRESENCE,");
            if (i >= 0) 
            {
                i+=10;
                msg=msg.substring(i);
                int j = msg.indexOf(",");
                if (j > 0) 
                {
                    String uri = msg.substring(0, j).trim();
                    msg=msg.substring(j).trim();
                    j = msg.indexOf(",");
                    if (j > 0)
                        msg=msg.substring(0, j);
                    String presence = msg.trim();
                    AppCore.getLogger().updatePresence(uri, presence);
                }
                return;
            }
            // Reset for every non-presence message, including ones dropped below for a blocked
            // contact or disabled chat.
            lastChatTime = 0;
            String contactName = Call.getContactNameFromNumber(DisplayName);
            // The blocked-contact check runs before the text-messaging setting, so blocked senders
            // are logged as blocked even when chat is off.
            if (contactName != null && contactName.length() > 0 && AppCore.getLogger().isContactBlocked(contactName)) 
            {
                AppCore.getLogger().logEvent(4, "EVENT, chat message dropped because blocked contact: " + DisplayName);
                return;
            }
            int textMessaging = AppInfo.textMessaging;
            // Values 0 and 1 both count as chat disabled. Any other value lets the message
            // through.
            if (textMessaging == 0 || textMessaging == 1) 
            {
                AppCore.getLogger().logEvent(4, "ERROR, OnChatReceived message dropped because chat is disabled by user(textmessaging = " + Integer.toString(AppInfo.textMessaging) + ")");
                return;
            }
            // Image transfers are not handled here but parked in FtpUploadThread's static fields.
            // Only one can be pending, so a second one arriving first overwrites it.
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

}
