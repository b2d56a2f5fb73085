/*
 * Receives Firebase Cloud Messaging pushes and either wakes the app or shows a notification for
 * them. onMessageReceived wraps handleMessage, which reads the ntype, nfrom and nmsg data fields
 * and the canwakeup preference. It then re-registers or restarts the SIP stack of a running
 * PhoneService, rejects a pending call, or hands off to WakeUp and SendNotification. WakeUp opens
 * the Settings activity on older systems and otherwise falls back to SendNotification, which posts
 * under id 590794, the same id handleMessage cancels for type "2". Static state in PhoneService,
 * AppConfig and AppCore is read and written along the way.
 */
package com.lanmelio.mizudroid.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;


import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanmelio.mizudroid.sipstack.SipStack;
import com.tvisiavoip.android.app.R;

import app.log.AppCore;

import java.util.Map;


import notifications.NotificationHelper;

import app.tunnel.AppConfig;
import voip.SipEngine;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	/**
	 * Decoded from the app icon on the first SendNotification call and kept for later calls.
	 */
	public Bitmap largeIcon = null;
	
	/**
	 * Builds and posts the push notification for a call ("0"), message ("1"), display-only ("3")
	 * or any other type, choosing between the platform builder and NotificationHelper by SDK
	 * level. Every failure is caught and logged, so callers never see an exception and simply get
	 * no notification.
	 */
	public final void SendNotification(String name, String body, String type)
	{
		try {
			Log.v("Test", "EVENT, FCM MyFirebaseMessagingService SendNotification: " + body);

			PhoneService.createNotificationChannel2(5, false);

			String channelId = PhoneService.getChannelId(false);
			
			if(largeIcon == null)
				largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
			
			AppCore.ensureInitialized();
			
			String startedFrom = "";
			// Type "0" marks a call: startedFrom is passed to TabAct as app_started_by and also
			// gates the Accept and Reject actions below. Other types leave it empty, so the
			// content intent carries no app_started_by extra.
			if(type.equals("0"))
			{
				startedFrom = "fcm_call";
				AppConfig.lastWakeTime = SystemClock.elapsedRealtime();
			}
			else if(type.equals("1"))
			{
				startedFrom = "fcm_message";
			}
			
			android.content.Intent intent2 = new android.content.Intent(this, TabAct.class);
			
    		intent2.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);

    		if(startedFrom.length()>0)
    			intent2.putExtra("app_started_by", startedFrom);

    		android.app.PendingIntent pending = android.app.PendingIntent.getActivity(this, 0, intent2, AppConfig.pendingFlags());

    		PhoneService.channelPending=false;
    		
			android.content.Intent intentAccept = new android.content.Intent(this, TabAct.class);
			intentAccept.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentAccept.putExtra("notification_action", "accept_call");
			intentAccept.putExtra("tab", "phone");
			intentAccept.putExtra("app_started_by", startedFrom);
			
			// Request codes 0, 99 and 999 keep the content, accept and reject intents apart,
			// because extras are ignored when the system matches PendingIntents and the three
			// would otherwise resolve to one.
			PendingIntent acceptPendingIntent = android.app.PendingIntent.getActivity(this, 99, intentAccept, AppConfig.pendingFlags());
			
			android.content.Intent intentReject = new android.content.Intent(this, TabAct.class);
			intentReject.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentReject.putExtra("notification_action", "reject_call");
			intentReject.putExtra("tab", "phone");
			intentReject.putExtra("app_started_by", startedFrom);
			
			PendingIntent rejectPendingIntent = android.app.PendingIntent.getActivity(this, 999, intentReject, AppConfig.pendingFlags());
			
			Notification notification2 = null;
	
			// Strictly greater than O, so API 26 itself takes the NotificationHelper branch below.
			if (AppConfig.sdkVersion() > Build.VERSION_CODES.O) {
	
				Notification.Builder builder = new Notification.Builder(this, channelId);
				
		    	builder.setSmallIcon(R.drawable.icon);
		    	
	    		builder.setDefaults(Notification.DEFAULT_ALL);

		    	builder.setContentTitle(name);
		    	
		    	builder.setPriority(Notification.PRIORITY_MAX);
		    					
		    	builder.setOngoing(true);
		    	
		    	builder.setWhen(System.currentTimeMillis());
		    			    	
		    	builder.setContentText(body);

		    	builder.setChannelId(channelId);

		    	builder.setAutoCancel(true);
		    	
		    	builder.setFullScreenIntent(pending, true);

		    	builder.setContentIntent(pending);

		    	// Types "3" and "1" get the message category, the notification sound and an
		    	// expanded text style; a failure there is swallowed so the notification still
		    	// posts with what was already set. Type "0" rings with the default ringtone, and
		    	// any other type, including the empty type from a push without data, is silent.
		    	if(type.equals("3") || type.equals("1")) {
		    		try{
				    	builder.setCategory(Notification.CATEGORY_MESSAGE); 
				    	
				    	Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				    	
				    	builder.setSound(sound);
				    					    
			    		Notification.BigTextStyle bigText = new Notification.BigTextStyle();
			    		
			    		bigText.bigText(body);
			    		  	
			    		bigText.setBigContentTitle(name);
			    		
			    		bigText.setSummaryText(body);
			    		
			    		builder.setStyle(bigText);	

		    		} catch (Throwable e) {}
			    	
		    	}
		    	else if(type.equals("0")) {
		    		
		    		builder.setCategory(Notification.CATEGORY_CALL);
	
			    	Uri secondSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
					
			    	builder.setSound(secondSound);
	    		
		    	} 
		    	else {
		    		builder.setSound(null);
		    	}		    		

		    	// Only call pushes get Accept and Reject actions, each opening TabAct on the phone
		    	// tab with its notification_action extra.
		    	if(startedFrom.equals("fcm_call"))
				{
					AppConfig.lastWakeTime = SystemClock.elapsedRealtime();
		    	
		    		if (AppConfig.sdkVersion() >= Build.VERSION_CODES.M) {
						builder.addAction(-1000, getResources().getString(R.string.btn_accept), acceptPendingIntent);
						builder.addAction(-1000, getResources().getString(R.string.menu_reject), rejectPendingIntent);
					}
		    	}
		    	
		    	// From Android 12 the foreground-service notification is shown at once instead of
		    	// being deferred.
		    	if (AppConfig.sdkVersion() >= Build.VERSION_CODES.S) {
	            	builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
	        	}		    		
	
				notification2 = builder.build();

			}
			else {
			
				// Path for SDK O and lower: it sets the same fields directly on
				// NotificationHelper.Builder, but always with the call category and no message
				// styling, and only type "1" gets the notification sound, so type "3" is silent
				// here.
				NotificationHelper.Builder builder = new NotificationHelper.Builder(this, channelId);
		
		    	builder.notification.icon = R.drawable.icon;
		    	
		    	builder.setDefaults(Notification.DEFAULT_ALL);
		    	
		    	builder.setContentTitle(name);
		    	
		    	builder.priority = Notification.PRIORITY_MAX;
		
		    	builder.category = Notification.CATEGORY_CALL;
		    	
		    	builder.setFlags(Notification.FLAG_ONGOING_EVENT, true);
		    	
		    	builder.notification.when = System.currentTimeMillis();
		    			    	
		    	builder.setContentText(body);
		    	
		    	builder.channelId = channelId;
		
		    	builder.setFlags(Notification.FLAG_AUTO_CANCEL, true);
		    	
		    	// full screen intent, shown with high priority
		    	builder.fullScreenIntent = pending;
		    	builder.setFlags(Notification.FLAG_HIGH_PRIORITY, true);
		    	
		    	builder.contentIntent = pending;
		
	    		if(type.equals("0")) {
	    			
			    	Uri secondSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
					
			    	builder.setSound(secondSound);
	    			
	    		} 
	    		else if(type.equals("1")) {	
	        		
			    	Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			    	
			    	builder.setSound(sound);
			    	
	    		}
		    	else {
		    		builder.setSound(null);		    		
		    	}		    		
		    	
		    	if(startedFrom.equals("fcm_call"))
				{
					AppConfig.lastWakeTime = SystemClock.elapsedRealtime();
		    	
		    		if (AppConfig.sdkVersion() >= Build.VERSION_CODES.M) {
						builder.addAction(-1000, getResources().getString(R.string.btn_accept), acceptPendingIntent);
						builder.addAction(-1000, getResources().getString(R.string.menu_reject), rejectPendingIntent);
					}
		    	}
	
				notification2 = builder.build();

			}

		    // Auto-cancel is forced on the built notification whichever branch produced it.
		    notification2.flags |= Notification.FLAG_AUTO_CANCEL;
		
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			// When Do Not Disturb policy access has been granted, the policy is replaced with one
			// built from zero arguments; a failure there is logged and the notification is still
			// posted.
			if(AppConfig.sdkVersion()>=Build.VERSION_CODES.M) {
				try{
					if(manager.isNotificationPolicyAccessGranted()) {
				        manager.setNotificationPolicy(new android.app.NotificationManager.Policy(0, 0, 0));
				    }
				} catch (Throwable e) {
			    	Log.e("Test", "catch on ERROR, FCM MyFirebaseMessagingService SendNotification set notification Policy (" + Integer.toString(0) + ")",e);
			    }
			}

			// Below Android 10 the service is also promoted to the foreground with this
			// notification; from 10 on it is only posted. lastsrvstart_wasforeground is set in
			// both cases.
			if (AppConfig.sdkVersion() < Build.VERSION_CODES.Q) 
				startForeground(590794, notification2);
			
			AppCore.getSettings().setBoolean("lastsrvstart_wasforeground", true);
	
			// Reusing id 590794 means a later push replaces this notification instead of adding a
			// second one.
			manager.notify(590794, notification2);    
			
			Log.v("Test", "EVENT, FCM MyFirebaseMessagingService SendNotification: notification posted");
			
		} catch (Throwable e) {
	    	Log.e("Test", "catch on ERROR, FCM MyFirebaseMessagingService SendNotification (" + Integer.toString(0) + ")",e);
	    }
		
	}

	/**
	 * Brings the app up for a push. wake only tags the log lines ("2" from a data push, "4" from
	 * an empty one), and pos records the last step reached for the catch log.
	 */
	public final void WakeUp(String wake, String type, String caller, String body)
	{
		int pos=1;
		try {
			
			Log.v("Test", "EVENT, FCM MyFirebaseMessagingService onMessageReceived WakeUp (" + wake + ")");
			pos=3;
			
			// versionCode stays 0 if the package lookup fails, which counts as below 4500 and so
			// still enables the screen check.
			int versionCode = 0;
			try {
			    android.content.pm.PackageManager manager = MyApplication.appContext.getPackageManager();
			    if(manager!=null){
				    android.content.pm.PackageInfo info = manager.getPackageInfo(MyApplication.appContext.getPackageName(), 0);
				    if(info!=null){
					    versionCode = info.versionCode;
				    }
			    }
			} catch (Throwable e) {
				AppCore.getSettings().logException(2, " FCM MyFirebaseMessagingService onMessageReceived WakeUp inner version",e);
			}
				
			// With special_fcm_notification_handling above 0 and a version code below 4500, a push
			// that arrives while the screen is on only shows a notification. A null PowerManager
			// counts as screen off; an exception in the check leaves isoff false and so also leads
			// to the notification.
			if(versionCode<4500 && AppCore.getSettings().getInt("special_fcm_notification_handling", 0, false)>0)
			{
				boolean isoff = false;
				try{
					PowerManager pm = (PowerManager)MyApplication.appContext.getSystemService(Context.POWER_SERVICE);

					if(pm==null || !pm.isScreenOn()){
						isoff = true;
					}

				} catch (Throwable e) {
			    	Log.e("Test", "catch on ERROR, FCM MyFirebaseMessagingService IsDeviceLocked",e);
			    }
				
				if(isoff!=true){
					Log.v("Test", "EVENT, FCM MyFirebaseMessagingService onMessageReceived WakeUp : just send notification, because screenn is on");
	 
					SendNotification(getAppName(), body, type);
					return;
				}
			}	
			// From Android 10 on, every wake-up ends here as a notification and the activity start
			// below is never reached.
			if(AppConfig.sdkVersion()>=Build.VERSION_CODES.Q){
				Log.v("Test", "EVENT, FCM MyFirebaseMessagingService onMessageReceived WakeUp : send notification, because android 10 and cannot start activity");
				SendNotification(getAppName(), body, type);
				return;
			}
			
			// Older systems launch Settings directly, asking it through fcmaction to start and
			// register, with the caller as fcmpeer. FLAG_ACTIVITY_NEW_TASK is required to start an
			// activity from a service context.
			android.content.Intent intent = new android.content.Intent(this, Settings.class);
			pos=4;
			
			intent.putExtra("tab", "phone");
			pos=5;
			
			intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
			
			intent.putExtra("fcmaction", "startandregister");
			intent.putExtra("fcmpeer", caller);
    		intent.putExtra("startedfrom", "");
    		intent.putExtra("app_started_by", "fcm");
    		
    		PhoneService.channelPending=false;
    		
    		AppConfig.lastWakeTime = SystemClock.elapsedRealtime();
    		pos=6;
		
			startActivity(intent);
			
			Log.v("Test", "EVENT, FCM MyFirebaseMessagingService onMessageReceived WakeUp (" + wake + ") AFTER startActivity");
			
		} catch (Throwable e) {
	    	Log.e("Test", "catch on ERROR, FCM MyFirebaseMessagingService WakeUp (" + Integer.toString(pos) + ")",e);
	    }
		
	}
	
	/**
	 * Dispatches one push. The global disable flag, then the canwakeup preference, then whether
	 * PhoneService is running decide the branch, and each branch returns once it has handled the
	 * push.
	 */
	public final void handleMessage(RemoteMessage message)
	{
		boolean disabled = false;
		try{
			disabled = AppCore.getSettings().getBoolean("fcm_isdisabled_flag", false);		
		} catch (Throwable e) {
			Log.e("Test", "catch on ERROR, FCM MyFirebaseMessagingService onMessageReceived dismiss",e);
		}
		if(disabled){
			Log.v("Test", "EVENT, FCM MyFirebaseMessagingService onMessageReceived dismiss because FCM is disabled");
			return;
		}

		String threadName = "-1";
        try {
            threadName = Long.toString(Thread.currentThread().getId());
        } catch (Throwable t) {
        }
        String threadName2 = "";
        try {
        	threadName2 = Thread.currentThread().getName();
        } catch (Throwable t) {
        }
		
		int pos=1;
		try{
			Log.v("Test", "EVENT, FCM MyFirebaseMessagingService onMessageReceived, Thread ID: " + threadName + "; Thread Name: " + threadName2);
			pos=3;

    		AppCore.lastEventTime = SystemClock.elapsedRealtime();
    		
			Log.v("Test", "EVENT, FCM MyFirebaseMessagingService onMessageReceived b");
    		
			Map data = null;
			String type = "";
			String caller = "";
			String body = "";
			String name = "";
			
			// A push with no data map leaves type, caller, body and name empty, which later routes
			// it to WakeUp("4"). With data, a missing ntype defaults to "0", so the push is
			// treated as an incoming call.
			if(message.getData()!=null && message.getData().size() >0)
			{
				pos=31;
			
				data = message.getData();
				if(data!=null)
				{
					pos=33;
					
					Log.v("Test", "EVENT, FCM MyFirebaseMessagingService onMessageReceived message: " + data.toString());

					type = (String)data.get("ntype");
					caller = (String)data.get("nfrom");
					body = (String)data.get("nmsg");
					
					if(type==null) type="0";
					if(caller==null) caller="";
					if(body==null) body="";
					
					pos=44;
					name = message.getNotification() != null ? message.getNotification().getTitle() : "";
					if(name == null || name.length() <1){
						name = "";
					}
					
					pos=444;
				}
				else {
					pos=32;
				}
			}
				
			try{
			    
				SharedPreferences preferences = MyApplication.appContext.getSharedPreferences("com.lanmelio.mizudroid.app.MY_DEF_PREFS", Context.MODE_PRIVATE);
				if(preferences==null){
					Log.e("Test", "ERROR, FCM MyFirebaseMessagingService onMessageReceived preferences is NULL");
				}
				
				// canwakeup is -1 when unset and falls into the last branch like any value other
				// than 0 or 2. Value 2 only logs a call-log entry for a call push while the
				// service runs, 0 drops the push, and a type "3" push is shown as a notification
				// titled, for app name "Phone" and title "Hi", "Phone -Hi".
				int canwakeup = preferences.getInt("canwakeup", -1);
				if(canwakeup == 2){ 
					
					if(PhoneService.serviceStarted && PhoneService.instance!=null){
						
						if(type.equals("0")){
								
							PhoneService.instance.addToCallLog(caller, "1", "", 0L, -1);						
						}
						
					}
					
					Log.v("Test", "EVENT, FCM MyFirebaseMessagingService onMessageReceived skip app wakeup, because presence status is DND: " + Integer.toString(canwakeup));
					
					return;
				}
				else if(canwakeup == 0){
					
					Log.v("Test", "EVENT, FCM MyFirebaseMessagingService onMessageReceived skip app wakeup, because FCM and background service is disabled: " + Integer.toString(canwakeup));

					return;
				}
				else{
					if( type.equals("3") ){
						Log.v("Test", "EVENT, FCM MyFirebaseMessagingService onMessageReceived just display notification message");
						
						String appName = getAppName();
						SendNotification(name.length() > 0 ? appName + " -" + name : appName, body, type);
						
						return;
					}
				}
			} catch (Throwable e) {
		    	// A failure in this block is logged and handling continues as if canwakeup allowed
		    	// the wake-up.
		    	Log.e("Test", "catch on ERROR, MyFirebaseMessagingService onMessageReceived canwakeup inner (" + Integer.toString(pos) + ")",e);
		    }					
			
			if(PhoneService.serviceStarted && PhoneService.instance!=null) {

				pos=4;
			
				Log.v("Test", "EVENT, FCM MyFirebaseMessagingService onMessageReceived nothing to do, because app(service) is already running");
				
				// While a call is active on a running stack, pushes are ignored so the stack is
				// not restarted mid-call.
				if(PhoneService.instance!=null && PhoneService.callActive && PhoneService.instance.sipStack!=null){
																			
					Log.v("Test", "EVENT, FCM MyFirebaseMessagingService onMessageReceived skip SipStack restart, because we already received the call");						
					return;
				}
				
				PhoneService service = PhoneService.instance;
				if(service==null){
					pos=7;
					Log.e("Test", "ERROR, FCM MyFirebaseMessagingService onMessageReceived PhoneService.instance is NULL");
					return;
				}
				
				SipStack sipStack = service.sipStack;
				if(sipStack!=null){
					
					boolean resetNeeded;
					// A missing engine counts as needing a reset; an exception from the check
					// counts as not needing one.
					try{
						SipEngine engine = sipStack.engine;
						resetNeeded = engine == null ? true : engine.shouldResetBeforeCall();
					} catch (Throwable e) {
						sipStack.logMessage(2, "SIPStack ShouldResetBeforeCall");
						resetNeeded = false;
					}
					
					// an incoming call on an engine that needs a reset restarts the SIP stack below
					if(!(resetNeeded && type.equals("0"))){
						
						// With no reset pending, type "2" rejects the ringing call, "3" is
						// dropped, and anything else only re-registers the existing engine.
						if(type.equals("2") || type.equals("3")){
							if(type.equals("2")){
								Log.v("Test", "EVENT, FCM MyFirebaseMessagingService onMessageReceived cancel call action A");
								if(Call.instance!=null) Call.instance.rejectCall();
							}
							return;
						}
						
						pos=18;
						
						Log.v("Test", "EVENT, FCM MyFirebaseMessagingService onMessageReceived API_Register exec GUI");
						
						SipEngine engine = PhoneService.instance.sipStack.engine;
						if(engine!=null){
							engine.apiRegister();
						}
						return;
					}
				}
				  
				// Reached for a call push on an engine that needs a reset, or when the running
				// service has no SIP stack.
				pos=16;
				
				PhoneService.instance.restartSipStack();
	    		
			}
    		else {
    			
    			// With no running service, a type "2" push only rejects any open call screen and
    			// removes the notification SendNotification posted under the same id.
    			if(type.equals("2"))
    			{
    				pos=501;
	    			// Call has ended before it was accepted
    	            Log.v("Test", "EVENT, FCM MyFirebaseMessagingService onMessageReceived cancel call action");
					
	            	if(Call.instance!=null) { pos=502; Call.instance.rejectCall(); }
				
	            	pos=503;
    	          
    	            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    	            pos=504;
				
    	            notificationManager.cancel(590794);
    	       
    	            return;
    			}
    				
	    		pos=30;
	    		
		    	if(data!=null && data.size()>0)
		    	{

		    		// Type "1" messages become a notification; every other data push, calls
		    		// included, goes through WakeUp.
		    		if(type.equals("1")) {
			    		
		    			pos=45;
		    			
		    			SendNotification(getAppName(), body, type);
	
			    	} 
			    	else {
	    				
			    		pos=47;
			    			
				    	WakeUp("2", type, caller, body);
		    
			    	}

		    	} else {
		    			
		    		pos=51;
		    			
		        	WakeUp("4","","","");

		    	}
    		}	

		} catch (Throwable e) {
	    	Log.e("Test", "catch on ERROR, FCM MyFirebaseMessagingService onMessageReceived (" + Integer.toString(pos) + ")",e);
	    }
	
	}
	
	@Override
	public final void onMessageReceived(RemoteMessage message)
	{
		// Outer guard so nothing thrown while handling a push reaches the Firebase service.
		try{
			handleMessage(message);
		} catch (Throwable e) {
	    	Log.e("Test", "catch on ERROR, FCM MyFirebaseMessagingService onMessageReceivedEx",e);
	    }
	}
	
	@Override
	public final void onNewToken(String token)
	{
		try{
		
			// A null or empty token is ignored, keeping the previous one in AppConfig and
			// settings; the log line is written in both cases.
			if(token!=null && token.length()>0){
				AppConfig.fcmToken = token;
				
				AppCore.getSettings().saveToken(token);
			}
			
			Log.v("Test", "EVENT, FCM MyFirebaseMessagingService onNewToken new token received");

		} catch (Throwable e) {
	    	Log.e("Test", "FCM MyFirebaseMessagingService onNewToken",e);
	    }
		
	}

	/**
	 * Returns the application label, or an empty string if it cannot be read; a label that is not
	 * a String makes the cast throw, which also yields an empty string.
	 */
	public final String getAppName()
	{
		String name = "";
		try{
		
			PackageManager pm = getApplicationContext().getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(getPackageName(), 0);
	
			String temp = (ai != null ? (String)pm.getApplicationLabel(ai) : ""); 
			if(temp != null)
				name = temp;
			
		} catch (Throwable e) {
	    	Log.e("Test", "catch on ERROR, FCM MyFirebaseMessagingService GetAppName",e);
	    }
		
		return name;
	}
	
}
