package com.lanmelio.mizudroid.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tvisiavoip.android.app.R;

import opus.AppInfo;
import app.tunnel.AppConfig;

import com.lanmelio.mizudroid.sipstack.SipStack;

import java.util.ArrayList;

import p.f_2;

import app.webphone.WebphoneHelper;
import app.log.AppCore;
import app.log.FtpUploadThread;

public class PhoneService extends Service
{
    /**
     * Cleared before a notification channel is created or a foreground notification is built.
     */
    public static volatile boolean channelPending;
    public static volatile boolean appVisible;
    public static volatile boolean callActive2;
    public static volatile boolean chatActive;
    public static volatile boolean contactDetailsVisible;
    public static volatile boolean appInForeground;
    public static volatile boolean callLogDetailsVisible;
    public static volatile boolean subscribeVisible;
    public static volatile boolean conferenceActive;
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

    public static boolean debugLogging;

    public static String statusMessage;

    public static PhoneService instance;

    public static long callTimestamp;

    public static boolean debugLogging2;

    /**
     * When non-empty, appended to both channel ids. Android keeps the first settings of a channel
     * id, so new sound or vibration values only apply under a different id.
     */
    public static String channelSuffix;

    /**
     * Elapsed-realtime stamp of the moment isScreenOn last saw the screen go from off to on.
     */
    public static long lastDozeTime;

    public static Bitmap largeIcon;

    public int baseInterval=25;
    public int retryCount=0;

    public boolean bound=false;

    public boolean callActive3=false;

    public boolean connected  = false;
    public boolean audioEnabled  = false;
    public boolean callFinished = false;

    public boolean alive=false;

    public long callEndTime2=0;

    public String statusText="";

    public int currentLine=-5;

	public int attempts =0;

    public boolean flagX=false;
    public boolean enabled2=true;

    public long fastTimerStart=0;

    public int sessionCount=0;

    public int dozeCount=0;

    public int failCount=0;

    public int checkTicks =0;

    public boolean sipStackStarted=false;

    public SipStack sipStack=null;

    public volatile FtpUploadThread audioEngine=null;

    public boolean callPending=false;

    public String incomingNumber ="";

    public int pendingLines=0;

    public BroadcastReceiver dozeReceiver = null;

    /**
     * Set when the screen turns off during an active session, so the switch to foreground happens
     * later. promoteToForeground clears it.
     */
    public boolean callLogFlushPending=false;

    public boolean inCall=false;

    public long fcmCheckTicks=0;

    public boolean foregroundStarted=false;

    public PowerManager powerManager=null;

    public boolean callLogEnabled=false;

    public boolean callTimerRunning=false;

    public int alarmMode=0;

    public long lastBackoffDelay=0;

    public ArrayList pendingPresenceRequests=null;

    /**
     * Never returns from a missing service: without a running service or stack, the shared
     * SipStack.instance is created on first use.
     */
    public static WebphoneHelper getQueue()
    {
        if(instance!=null && instance.sipStack!=null) return instance.sipStack.getQueue();
        if(SipStack.instance==null) SipStack.instance=new SipStack();
        return SipStack.instance.getQueue();
    }

    /**
     * Returns 0 when the service or its stack is absent. Returns 1 when the stack config is
     * missing or either lookup throws. Otherwise returns the config's value.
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

    @TargetApi(Build.VERSION_CODES.O)
	public static void createNotificationChannel2(int notificationImportance0, boolean isForeground)
    {
        // Values outside the platform constants are mapped to HIGH, so a bad setting still gives
        // an audible channel.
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

        // MAX is folded into HIGH, so it also gets the lights and vibration set below.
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
                    // No initial delay, vibrate 1000 ms, pause 500 ms, vibrate 1000 ms.
                    channel.setVibrationPattern(new long[]{ 0, 1000, 500, 1000 });
                    channel.enableVibration(true);
                }
                if(importance==NotificationManager.IMPORTANCE_LOW)
                {
                    // LOW channels are explicitly silent. The foreground service notification uses
                    // this level.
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
     * Id is the package name plus ".frg" or ".gen", then "." and channelSuffix if one is set. For
     * package "com.x.app", foreground and suffix "2", this gives "com.x.app.frg.2". If an
     * exception occurs, the fixed ids are returned without a suffix.
     */
    public static String getChannelId(boolean isForeground)
    {
        String channelId="softphone.frg";
        try
        {
            String pname = MyApplication.appContext.getPackageName();
            // A package name shorter than 2 characters is replaced so the id still has a usable
            // prefix.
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
     * Name is the app title, a space, then the localized resource, trimmed. For title "Phone" and
     * resource "Service" this gives "Phone Service". A result shorter than 2 characters becomes
     * "Softphone". If an exception occurs, the initial value is kept.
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
     * Returns true unless the screen is known to be off. Unknown states and exceptions count as
     * on. callLogEnabled tracks the last answer, so lastDozeTime is stamped only on an off-to-on
     * change.
     */
    @SuppressLint("NewApi")
    public final boolean isScreenOn()
    {
        try
        {
            // Before API 20 there is no interactive check. When none of the app's UI or activity
            // flags is set, the screen is treated as off without asking PowerManager.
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
                // 0 means off and a positive value means on. Any other value falls through to the
                // final return true.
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
     * Runs only on API 23 to 28. On other versions it returns before registering anything.
     */
    public final void listenForDozeMode()
    {
        try
        {
            if(AppConfig.getSdkInt()<Build.VERSION_CODES.M) return;
            if(AppConfig.getSdkInt()>=Build.VERSION_CODES.Q) return;

            AppCore.getInstance().log(2, "EVENT, ListenForDozeMode exec");

            // The keep-alive broadcast is sent only when the app is configured, exit notification
            // is on and autorestart is 1.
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

            // A previous receiver is unregistered first. Calling this twice then keeps a single
            // receiver, not two that each react to screen events.
            if(dozeReceiver!=null) MyApplication.appContext.unregisterReceiver(dozeReceiver);
            dozeReceiver = null;
            // switches the service to foreground on screen off and back on screen on
            dozeReceiver = new BroadcastReceiver() {
                @Override
                public final void onReceive(Context context, Intent intent) {
                    if (intent == null) return;

                    try {
                        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
                        {
                            if (!foregroundStarted)
                            {
                                if (instance != null)
                                {
                                    // Promotion on screen off needs either a running stack or more
                                    // than one account. With active sessions it is deferred
                                    // through callLogFlushPending, not done mid-call.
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
                            // While inCall is set, the service stays in foreground even after the
                            // screen turns on.
                            if (inCall)
                            {
                                AppCore.getInstance().log(2, "EVENT, ListenForDozeMode ignore SCREEN_ON beacuse keepInForeground is true");
                                return;
                            }
                            // runservice 2 keeps the service in foreground permanently, so screen
                            // on only demotes it for other values.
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

            // Screen on and off are delivered only to receivers registered at runtime, so this
            // cannot move to a manifest receiver.
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // From API 33 the exported flag is passed explicitly. Not exported means other apps
            // cannot deliver intents to this receiver.
            if(AppConfig.getSdkInt()>=Build.VERSION_CODES.TIRAMISU) MyApplication.appContext.registerReceiver(dozeReceiver, new IntentFilter(filter), Context.RECEIVER_NOT_EXPORTED);
            else MyApplication.appContext.registerReceiver(dozeReceiver, new IntentFilter(filter));
        }
        catch(Throwable e){ AppCore.getInstance().logException(4, "phoneservice ListenForDozeMode idle",e); }
    }

    /**
     * Clears the deferred request first, so a repeated screen-off event or timer does not promote
     * again. The LOW channel keeps the ongoing notification silent.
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
            // The request code differs from the click intent's 0. Both target TabAct, and extras
            // do not distinguish PendingIntents, so sharing a code would make one replace the
            // other.
            PendingIntent exitIntent = PendingIntent.getActivity(this, 65379, notificationIntentX, AppConfig.getPendingIntentFlags());

            channelPending=false;
            f_2.d_2 status = new f_2.d_2(this, getChannelId(true));
            f_2.c_2 bigw = new f_2.c_2();
            bigw.b = f_2.d_2.c(ticker);
            bigw.b(message);
            status.k(bigw);
            status.r = getChannelId(true);
            status.j(null);
            status.t.when = System.currentTimeMillis();
            status.t.icon = R.drawable.icon;
            if(AppConfig.getSdkInt()>=Build.VERSION_CODES.JELLY_BEAN) status.j = Notification.PRIORITY_LOW;
            // The turn-off action is added only on API 23 and later.
            if(AppConfig.getSdkInt()>=Build.VERSION_CODES.M)
            {
                status.a(-1000, this.getResources().getString(R.string.btn_turn_off), exitIntent);
            }

            status.f=onClickPintent;

			Notification notification = status.b();

            // From API 34 startForeground must name its service types, and each type here must
            // also be declared for this service in the manifest or the call throws.
            if (AppConfig.getSdkInt() >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
            {
                startForeground(992679, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK | ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA | ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
            }
            else startForeground(992679, notification);

            // Stored only after startForeground returns. An exception above skips it.
            AppCore.getInstance().putBoolean("lastsrvstart_wasforeground", true);
        }
		catch(Throwable e){ AppCore.getInstance().logException(2, "phoneservice MyStartForegroundService",e); }
    }

    /**
     * Null names become empty and both are trimmed. If the peer is empty, the display name is used
     * in its place. A request with neither is dropped.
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
            // A peer already in pendingPresenceRequests is skipped. Nothing here adds to that
            // list.
            if(pendingPresenceRequests.indexOf(peer2) >-1)
            {
                AppCore.getInstance().log(2,"EVENT, PresenceRequest skip because already requested from: "+peer2+"; name: "+oDisplayname);
                return;
            }

            // the dialog is shown on the first visible activity
            Activity resource=null;
            // The first match in this order hosts the dialog. If no activity matches, the request
            // is only logged, and even auto-accept does not run.
            if(appUsedMoreFlag && TabAct.instance!=null) resource = TabAct.instance;
            else if(chatActive && Chat.instance!=null) resource = Chat.instance;
            else if(chatInboxOpen && ChatInboxList.instance!=null) resource = ChatInboxList.instance;
            else if(callActive2 && Call.activeInstance!=null) resource = Call.activeInstance;

            if(resource!=null)
            {
                AppCore.getInstance().log(5, "EVENT, PresenceRequest peer: " + peer2+" displayname: "+oDisplayname);

                String title = resource.getResources().getString(R.string.pres_req_title);
                // Final copies are needed because the button listeners below capture them.
                final String caller = peer2;
                final String displayname2 = oDisplayname;
                final String publicKey2 = publicKey;
                final String keyTimeStamp2 = keyTimeStamp;
                String msg = resource.getResources().getString(R.string.pres_req_msg);
                // The text is "peer - name msg". If the name is empty or equals the peer ignoring
                // case, it becomes "peer msg".
                if (oDisplayname.length() > 0 && !displayname2.equalsIgnoreCase(peer2)) oDisplayname = peer2 + " - " + displayname2 + " " + msg;
                else oDisplayname = peer2 + " " + msg;

                // With auto-accept on, the request is accepted without showing the dialog.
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

                // Block only closes the dialog and takes no other action.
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
                        // Checking "don't ask" turns on auto-accept for all later requests. The
                        // checkbox state is kept separately as its default for the next dialog.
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
}
