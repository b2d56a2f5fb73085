package com.lanmelio.mizudroid.app;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.IBinder;

import app.tunnel.BackgroundInit;
import app.tunnel.AppConfig;

import com.lanmelio.mizudroid.sipstack.SipStack;

import java.util.ArrayList;
import java.util.List;
import app.log.AppCore;

public class PhoneService extends Service

{		
 public static volatile boolean appVisible;
 public static volatile boolean callScreenVisible;
 public static volatile boolean chatActive;
 public static volatile boolean contactDetailsVisible;
 public static volatile boolean appInForeground;
 public static volatile boolean dialpadVisible;
 public static volatile boolean callLogDetailsVisible;
 public static volatile boolean optionsVisible;
 public static volatile boolean isChatTab;
 public static volatile boolean sipStackRunning;
 public static volatile boolean cameraOn;
 public static volatile boolean contactsVisible;
 public static volatile boolean conferenceActive;
 public static volatile boolean conferenceActive2;
 public static volatile boolean backgroundCallActive;
 public static volatile boolean messagesVisible;
 public static volatile boolean active;
 public static volatile boolean recentsVisible;
 public static volatile boolean webPageVisible;
 public static volatile boolean autoAnswer;
 public static volatile boolean audioRouteChanged;
 public static volatile boolean dialogVisible;
 public static volatile boolean connectionLost;
 public static boolean callActive;
 public static boolean reconnecting;
 public static boolean missedCallNotified;
 public static boolean chatNotified;
 public static String lastCallNumber2;
 public static long callTimestamp;
 public static int chatMessageCounter;
 public int retryCount;
 public String callerNumber;
 public boolean registered;
 public String lastNumber;
 public String channelName;
 public int currentLine;
 public int attempts;
 public int displayedStatusCode;
 public boolean stateChanged;
 public int pendingCount;
 public boolean firstRun;
 public String lastMessage;
 public SipStack sipStack;
 public int currentState;
 public long lastActivityTime;
 public boolean autoReconnect;
 public int wakeupCount;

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
	 * Each item is trimmed and a null item becomes "". Any throw ends the whole loop, so later
	 * items in the list are skipped.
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
				if (notification.length() != 0 && notification.indexOf(",NEOL \r\n") != notification.lastIndexOf(",NEOL \r\n"))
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

	public final int getDefaultTimeout()
	{
		return checkWakeupWindow(17000L);
	}

	/**
	 * Rewrites key with the prefix rules from getFilters(). With no filters the key comes back
	 * unchanged, and any error also returns the key.
	 */
	public final String getParameter(String key)
	{
		try
		{
			String flt = getFilters();

			if (flt==null || flt.length()<1) return key;

			String result = key;
			while (flt.length()>0)
			{
				int b = flt.indexOf(";");
				// Only b>0 advances the scan. A leading ';' (b==0) clears flt and ends the loop.
				if (b>0)
				{
					String a = flt.substring(0,b);
					flt = flt.substring(b+1);
				}
				else
				{
					flt="";
				}
				// only entries of the form "prefix,replacement" are applied
				if (flt==null || flt.length()<1) continue;
				if (flt.indexOf(",")<0) continue;
				if (flt.indexOf(",") != flt.lastIndexOf(",")) continue;

				b=flt.indexOf(",");
				String src = flt.substring(0,b).trim();
				String dst = flt.substring(b+1).trim();
				// The rule applies only when result starts with src. replace() then substitutes
				// every occurrence of src, not just the leading one.
				if (src!=null && dst!=null && result.indexOf(src)==0)
				{
					result = result.replace(src,dst);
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
	 * Joins entries 3 and 4 of the "filters" setting with ';'. A missing setting, or a list
	 * shorter than five, throws and yields "".
	 */
	public final String getFilters()
	{
		String result="";
		try
		{
			List<Object> filters;

			// The lock covers only the lookup. The list itself is read after it is released.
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
	 * Beeps on the notification stream, then shows the message in the open chat or stores it as
	 * missed.
	 */
	public final void handleChatReceived(String from,String msg2)
	{
		try {

			final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
			toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP,150);
			toneGenerator.release();
			String message = msg2;
			try {
				// Strips everything through "GROUP:" (6 characters) and then one "name:" segment.
				// For example, "GROUP:team: hi" becomes "hi". With no colon after the prefix, the
				// rest is kept as is.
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
			// A matching sender is shown in the open chat. If chatActive is set but Chat.instance
			// is null, the message is neither shown nor saved.
			if (chatActive) {

				if (Chat.instance!=null) {

					String to="";
					try {
						if (Chat.instance.toNumberInput!=null) to=Chat.instance.toNumberInput.getText().toString().trim();
					} catch (Throwable t){
						AppCore.getInstance().logError(3,"phoneservice OnChatReceived inner",t);
					}
					if (to==null) to="";					
					if (Chat.peerNumber.equals(from) || to.equals(from)) {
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
			// Notifications are not refreshed while a call is active.
			if (!callActive) {
				AppCore.getInstance().refreshNotifications();
			}

		} catch (Throwable t) {
			AppCore.getInstance().logError(3,"phoneservice HandleChatReceived",t);
		}
	}

	/**
	 * Returning null means the service cannot be bound. It has to be used through startService.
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

	@Override
	public final void onConfigurationChanged(Configuration newConfig)
	{
	}

	@Override
	public final void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		onTrimMemoryRestart(level,"phoneservice");
	}

	/**
	 * Each hide method cancels a fixed ID. That ID must equal the one the notification was posted
	 * with, or nothing is removed.
	 */
	public final void hideCallNotifications(){
		try
		{
			missedCallNotified=false;
			// The flag is also persisted, so it stays cleared after a restart.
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

	public final void hideChatNotifications(){
		try
		{
			AppCore.getInstance().log(4,"EVENT, HideChatNotifications exec");
			chatNotified=false;
			AppCore.getInstance().SaveSetting("hasmissedchatnot","false");
			// The counter restarts at 1, not 0.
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

	public final void hideFCMNotifications(){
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

	public final void hideIncomingCallNotifications(){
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
	 * True while any of these screen or state flags is set.
	 */
	public final boolean isActive()
	{
		return (appVisible || callScreenVisible || chatActive || contactDetailsVisible || appInForeground || dialpadVisible || callLogDetailsVisible || optionsVisible || contactsVisible || conferenceActive || conferenceActive2 || webPageVisible || isChatTab || backgroundCallActive || active || messagesVisible || recentsVisible
				|| AppConfig.uiVisible || autoAnswer || audioRouteChanged || dialogVisible || connectionLost || sipStackRunning);
	}

	public final boolean hasActiveSessions()
	{
		// With no stack there are no sessions.
		return (sipStack==null) ? false : (sipStack.isInCall() > 0);

	}

	public final int getCurrentState() {
		return isInteractive(false);
	}

	/**
	 * Runs BackgroundInit.init() before recalculating recents and checks for cancellation between
	 * the steps.
	 */
	public final class RecalculateRecentsTask extends AsyncTask<String, Void, String> {
		@Override
		public final String doInBackground(String... params) {
			try

			{

				// Names the worker thread so it can be identified in logs and thread dumps.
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
			// "ok" is returned even when the recalculation threw. Only cancellation returns null.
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
