package com.lanmelio.mizudroid.app;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import com.lanmelio.mizudroid.sipstack.SipStack;
import com.tvisiavoip.android.app.R;

import app.log.AppCore;
import app.log.FtpUploadThread;
import app.tunnel.AppConfig;
import p.f_2;
import opus.AppInfo;

/**
 * Service that owns the SIP stack and the log upload thread, and posts both the ongoing phone
 * notification and the incoming-call notification. Most methods catch every Throwable and only log
 * it, so callers never see a failure.
 */
public class PhoneService extends Service {

    public static PhoneService instance=null;

    public static volatile int defaultLogLevel;

    public static String displayName2;

    public int retryCount=0;

    public boolean callActive3=false;
    public String callerNumber="";
    public boolean connected=false;
    public boolean alive=false;
    public long callEndTime2=0;
    public String channelName="";
    public int currentLine=-5;
    public int attempts=0;
    public boolean enabled2=true;
    public long fastTimerStart=0;
    public boolean sipStackStarted=false;
    public SipStack sipStack = null;
    public volatile FtpUploadThread audioEngine=null;
    public boolean callPending=false;
    public String incomingNumber="";
    public String displayName="";

    public static volatile boolean channelPending=false;
    public static volatile boolean appInForeground=false;
    public static volatile boolean fcmCheckDone=false;

    public int stateCode=0;

    public volatile static boolean sipStackRunning=false;

    public int activeCalls=0;
    public int callType=0;

    public long fcmCheckTicks=0;

    public boolean foregroundStarted=false;
    public static boolean debugLogging=false;

    public long sipStartTime = 0;

    public static long lastCheckTime = 0;
    public static long callTimestamp = 0;
    public static volatile boolean conferenceActive = false;

    public boolean autoRestart=true;
    public boolean callLogEnabled=false;

    public static volatile boolean active=false;

    public static volatile boolean audioRouteChanged=false;
    public static int callCounter;

    public static int canWakeup=0;

    public static boolean callActive=false;
    public static boolean reconnecting=false;

    public static String lastErrorText;

    public static boolean debugLogging2=false;

    public int notifyAttempts=0;

    public static Bitmap largeIcon;

    @SuppressLint("NewApi")
    public final void putNotifications(String bodyText)
    {
        String notifymessage = "";
        // progress marker reported in the error log
        int step = 0;
        try
        {
            // Each failure in this method is counted in the catch below, and nothing here resets
            // the count. After more than 20 failures this method silently posts nothing.
            if(notifyAttempts>20) return;

            // If no call is active and the mode is "0", "1" or "2", the ongoing notification is
            // removed instead of posted.
            if(!callActive && (AppInfo.notificationMode.equals("0") || AppInfo.notificationMode.equals("1") || AppInfo.notificationMode.equals("2")))
            {
                step=1;
                HidePhoneNotifications();
                return;
            }

            createNotificationChannel2(Log.WARN,false);

            AppCore.getInstance().logEvent( Log.DEBUG, "EVENT, phoneservice PutPhoneNotifications called");

            step=2;

            if(TabAct.instance!=null) TabAct.instance.updateEncryptionIcon();

            step=4;

            if (largeIcon == null) largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);

            step=5;

            int icon = R.drawable.icon;
            NotificationManager noMan = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);

            // The same id is cancelled here and posted below, so there is never more than one
            // phone notification.
            if (noMan != null)
                noMan.cancel(6812697);

            step=6;

            String tickerText = AppInfo.appName;
            long when = AppCore.getNotificationTime();

            step=7;

            notifymessage = AppInfo.appName + " " + getResources().getString(R.string.notification_phone1) + " " + bodyText;
            // For brand 52 the body text is not shown in the title.
            if (AppConfig.brandId == 52)
            {
                notifymessage = AppInfo.appName + " - No#";
            }

            step=8;

            Intent notificationIntent;
            // Tapping opens the call screen during a call and the main tabs otherwise. Both
            // intents carry tab=phone.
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

            // Request code 2 differs from 0, 99 and 999 in sendNotification. PendingIntent
            // matching ignores extras, so a shared code would make these intents overwrite each
            // other.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 2, notificationIntent, AppConfig.getPendingIntentFlags());

            step=21;

            Notification notification;

    		String notifymessage2 = getResources().getString(R.string.notification_phone2);
    		if(getConfig().isRegistered())
    			notifymessage2 += " (Registered.)";

    		// From API 26 a notification must name a channel. This builder constructor only exists
    		// there.
    		if(AppConfig.getApiLevel()>=26) //apilevel gte 26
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
                // A value of 1 is PRIORITY_HIGH. From API 26 the channel importance decides
                // instead.
                builder.setPriority(1);
                builder.setSound(null);
                // A value of 1 is FOREGROUND_SERVICE_IMMEDIATE. The guard is needed because the
                // method only exists from API 31.
                if (AppConfig.getApiLevel() >= 31)
                    builder.setForegroundServiceBehavior(1);

                notification =builder.build();

                step=23;

            }else if (AppConfig.getApiLevel() >= 16) //apilevel gte 16 && lt 26
            {
                AppCore.getInstance().logEvent( Log.DEBUG, "EVENT, phoneservice PutPhoneNotifications build for apilevel gte 16");

                f_2.d_2  builder=new f_2.d_2(this, getChannelId((false)));

                builder.f(notifymessage);
                builder.e(notifymessage2);
                builder.d(true);

                builder.r=getChannelId((false));
                builder.t.when=System.currentTimeMillis();
                builder.t.icon=R.drawable.icon;
                builder.i(largeIcon);
                builder.f=contentIntent;
                builder.j=Notification.PRIORITY_HIGH;
                builder.j(null);

                notification =builder.b();

                step=23;

            }else if (AppConfig.getApiLevel() >= 11) //apilevel gte 11 && lt 16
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

                // Builder.build() only exists from API 16, so getNotification() is used here.
                notification =builder.getNotification();

                step=25;

            }else
            {
                AppCore.getInstance().logEvent( Log.DEBUG, "EVENT, phoneservice PutPhoneNotifications build for apilevel old");

                step=26;

                // Below API 11 there is no Builder, so the legacy constructor and a custom
                // RemoteViews layout are used.
                notification =  new Notification(icon, tickerText, when);

                RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.phone_notification);

                if(getConfig().isRegistered())
                {
                    step=27;
                    contentView.setImageViewBitmap(R.id.image, AppCore.getRegisteredIcon());
                }else{
                    // The grey icon is decoded once and cached at 32x32. If decoding fails, the
                    // error is logged and the cached value is passed on as it is, possibly null.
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

            // This keeps the notification through "clear all", whatever auto-cancel was set above.
            notification.flags |= Notification.FLAG_NO_CLEAR;

            step=32;

            noMan.notify(6812697, notification);

            step=39;
            // This is reached only when the notification was posted without throwing.
            reconnecting=true;

        } catch (Throwable t) {
            notifyAttempts++;
            AppCore.getInstance().logError(3, "phoneservice PutPhoneNotifications ("+Integer.toString(step)+")", t);
        }

    }

    public final void sendLog(String logLines)
    {
        int methodStep = 0;

        try
        {
            // A null log is sent as empty text.
            if(logLines==null) logLines="";

            AppCore.getInstance().logEvent(Log.VERBOSE,"EVENT, PhoneService SendLog exec");

            // If the upload thread is not running, any old reference is told to stop and dropped,
            // and a fresh thread is started.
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
            // The text is stored before the request flag is raised, because the flag is what asks
            // the thread to send.
            FtpUploadThread.logText=logLines;
            methodStep = 5;
            FtpUploadThread.sendLogRequested =true;

        }catch(Throwable e)
        {
            AppCore.getInstance().logError(3, "phoneservice SendLog ("+Integer.toString(methodStep)+")" ,e);
        }
    }

    public final void restartSipStack(){
        try {
            // Any restart re-enables the service and restarts the fast timer window from now.
            enabled2=true;

            fastTimerStart = SystemClock.elapsedRealtime();

            AppCore.getInstance().logStatus("EVENT, phoneservice SipStack ReStart", Log.WARN);

            if (sipStack != null)
            {
                // The config is marked inactive before stopping, so it does not report a stack
                // that is going away.
                getConfig().stackActive = false;

                String proxy=AppInfo.proxyAddress;
                // An empty proxy falls back to the server address.
                if(proxy.length()<1) proxy=AppInfo.serverAddress;
                try{
                    // The old stack unregisters only if it is not connected to the configured
                    // domain and proxy. Errors are ignored so the stop below still runs.
                    if(sipStack.stack!=null)
                        if(!sipStack.stack.isConnectedTo(AppInfo.sipDomain, proxy))
                            sipStack.stack.unregister();
                }catch(Throwable t) {}

                AppCore.getInstance().logStatus("EVENT, stopping sipstack b", Log.WARN);
                try{
                    sipStack.stop(true);
                }catch(Throwable t) {}

                // This blocks until the old stack ends. A false result is only logged, and the old
                // stack is dropped anyway.
                boolean result=sipStack.waitFor();

                if(!result)
        		    AppCore.getInstance().logStatus("EVENT, phoneservice waitforsipstack ret false", Log.WARN);
                sipStack =null;

                sipStackRunning = false;

            }

            AppCore.getInstance().logStatus("EVENT, starting sipstack b", Log.WARN);
            // Start markers are reset before the new stack is created, so they describe only the
            // new one.
            sipStartTime = 0;
            sipStackStarted=false;
            sipStack = new SipStack(getApplicationContext());
            sipStack.start();

            sipStackRunning=true;

            AppCore.getInstance();
            AppCore.getInstance().logStatus("EVENT, phoneservice SipStack ReStarted", Log.WARN);

            // The call counter is read from the new stack only when its inner stack already
            // exists.
            if (sipStack !=null && sipStack.stack!=null)
            {
                callCounter=sipStack.stack.getCallCounter();
            }

        } catch (Throwable t) {
            AppCore.getInstance().logError(3, "phoneservice RestartSipStack", t);
        }
    }

    public final void sendNotification(String title,String text)
    {
        // This never changes, so error logs from this method always show (0).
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

            // The three intents target the same Call class and differ only in extras. The distinct
            // request codes 0, 99 and 999 keep them as separate PendingIntents.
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
            // API 26 itself takes the else branch.
            if(AppConfig.getApiLevel() > 26)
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

                if (AppConfig.getApiLevel() >= 23)
                {
                    builder.addAction(-1000, getResources().getString(R.string.btn_accept), accincomingIntent);
                    builder.addAction(-1000, getResources().getString(R.string.menu_reject), rejincomingIntent);
                }

                if (AppConfig.getApiLevel() >= 31) //Android 12 and later
                {
                        builder.setForegroundServiceBehavior(1);
                }

                notification = builder.build();

            }else
            {
                f_2.d_2 builder=new f_2.d_2(MyApplication.appContext, CHANNEL_ID);
                builder.t.icon=R.drawable.icon;
                builder.g(Notification.DEFAULT_ALL);
                builder.f(title);
                builder.j=Notification.PRIORITY_MAX;
                builder.n=Notification.CATEGORY_CALL;
                builder.h(Notification.FLAG_ONGOING_EVENT, true);
                builder.t.when=System.currentTimeMillis();
                builder.e(text);
                builder.r=CHANNEL_ID;

                builder.h(Notification.FLAG_AUTO_CANCEL, true);

                builder.j(null);

                builder.g=fullScreenPendingIntent;

                builder.h(Notification.FLAG_HIGH_PRIORITY, true);

                builder.f=fullScreenPendingIntent;

                if (AppConfig.getApiLevel() >= 23)
                {
                    builder.a(-1000, getResources().getString(R.string.btn_accept), accincomingIntent);
                    builder.a(-1000, getResources().getString(R.string.menu_reject), rejincomingIntent);
                }

                notification =builder.b();
            }

            notification.flags |= 0x00000010; //Notification.FLAG_AUTO_CANCEL

            NotificationManager noMan = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);

                // With Do Not Disturb access granted, the policy is replaced by one with no
                // priority categories or senders. Without access, it is left alone.
                if (AppConfig.getApiLevel() >= 23) {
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
            if(AppConfig.getApiLevel() >= 26)
            {
                notificationId = 590795;
            }
            else
            {
                notificationId = 590795;
            }
            // Posting under a fixed id replaces any earlier incoming-call notification instead of
            // stacking a new one.
            noMan.notify(notificationId, notification);

            AppCore.getInstance().logStatus("EVENT, PhoneService SendNotification: notification posted", Log.WARN);

        } catch (Throwable t) {
                AppCore.getInstance().logError(Log.WARN, "catch on ERROR, PhoneService SendNotification (" + Integer.toString(methodStep) + ")", t);
        }

    }

    public final void removeFromForeground(String callingClass)
    {
        int methodStep = 0;

        try
        {
            // Both flags are cleared first. The fallback below sets them again if it starts in
            // foreground.
            debugLogging = false;

            foregroundStarted=false;

            AppCore.getInstance().logEvent(Log.DEBUG,"EVENT, Service RemoveFromForeground from "+callingClass);

            if(AppConfig.getApiLevel() >= 24) //apilevel 24
            {
                methodStep = 2;
                // From API 24 this drops foreground state and removes its notification while the
                // service keeps running.
                stopForeground(true);

            }else
            {

                try
                {
                    // Below API 24 the service is stopped and started again as a plain service.
                    stopSelf();
                }catch(Throwable t){}

                methodStep = 12;
                Intent svc = new Intent(MyApplication.appContext, PhoneService.class);
                try{
                    startService(svc);
                    // This records how the service was last started, so later code knows which
                    // mode is in use.
                    AppCore.getInstance().setBooleanSetting("lastsrvstart_wasforeground",false);
                }catch( Throwable t2){

                    methodStep = 17;
                    if(AppConfig.getApiLevel() >= 26) // API level 26, "Android 8.0 (Oreo)"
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

    public final void saveCanWakeup()
    {
        try {

            // The value is 1 when Wi-Fi or mobile data is available and 0 otherwise.
            int maybeCanWakeup=(AppCore.getInstance().isWifiAvailable(false) || AppCore.getInstance().isMobileAvailable(false)) ? 1 : 0;

            String status=AppCore.getInstance().getStringSetting("presencestatus", false);
            // The status is lowercased so "DND" in any case matches. A null setting throws here,
            // and the error is only logged.
            status=status.toLowerCase();

            if(status.indexOf("dnd")>=0)
            {
                // A "dnd" anywhere in the presence status overrides network state with 2.
                maybeCanWakeup=2;
            }

            // The value is persisted only when it changes. The cache starts at 0, so a first
            // result of 0 is never written.
            if(canWakeup==maybeCanWakeup)
                return;

            // The setting is stored before the cache is updated. If storing throws, the cache
            // keeps the old value and the next call tries again.
            AppCore.getInstance().setCanWakeup(maybeCanWakeup);
            canWakeup=maybeCanWakeup;

        } catch (Throwable e) {
            AppCore.getInstance().logError(Log.INFO, "phoneservice SaveCanWakeup", e);
        }
    }

    public final void restartInForegroundMode(String calledFromClassName)
    {
        try{

            try{
                // The running instance is stopped and started again so that the new start can be
                // made in foreground mode.
                stopSelf();
            }catch(Throwable t) {
            }


            // This is set true on a foreground restart and cleared in removeFromForeground.
            debugLogging=true;

            Intent svc = new Intent(MyApplication.appContext, PhoneService.class);

            if(AppConfig.getApiLevel() >= 26) //API level 26, "Android 8.0 (Oreo)"
            {
                AppCore.getInstance().logEvent(Log.VERBOSE, "EVENT, RestartInForegroundMode: startForegroundService exec from: " + calledFromClassName);

                // A service started this way must call startForeground within the platform time
                // limit, or the system stops it.
                startForegroundService(svc);

                AppCore.getInstance().setBooleanSetting("lastsrvstart_wasforeground",true);
            }
            else
            {
                AppCore.getInstance().logEvent(Log.VERBOSE, "EVENT, RestartInForegroundMode: startService exec from: " + calledFromClassName);
                // Below API 26 a plain start is enough, and the stored mode says so.
                startService(svc);
                AppCore.getInstance().setBooleanSetting("lastsrvstart_wasforeground",false);
            }

        }catch( Throwable t){
            AppCore.getInstance().logError(Log.INFO, "phoneservice RestartInForegroundMode", t);
        }
    }
}
