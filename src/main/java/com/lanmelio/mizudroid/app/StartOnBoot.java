/*
 * Boot receiver that starts PhoneService after BOOT_COMPLETED. It does so when startup is allowed,
 * the service or SIP is enabled, startwithos is not "false", and both a SIP username and password
 * are stored. On API levels 26 to 28 the service is started in the foreground and
 * StopForegroundTask runs 15 s later; other levels start it as a plain service. When SIP is
 * enabled but the service is not, StopServiceTask stops it after 30 s.
 */
package com.lanmelio.mizudroid.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import java.util.HashMap;
import java.util.List;

import app.log.AppCore;

public class StartOnBoot extends BroadcastReceiver
{
	public static final int STATE_INITIAL = 0;

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		// Records how far the checks got and goes into the exception log, so a failure names its
		// step.
		int phase = STATE_INITIAL;
		try
		{
			// A null action throws here and is logged with phase 0.
			if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED"))
			{
				AppCore.getInstance().logEvent("EVENT, startonboot runservice signal received, starting phone service", 3);
				phase = 1;

				if (!AppCore.isStartupAllowed(AppCore.getInstance().getStartupConfig())) return;

				phase = 2;
				// Settings must be loaded before settingsMap is read below.
				Settings.initializeSettings(context, false);

				AppCore.getInstance().logEvent("EVENT, startonboot runservice read settings", 3);
				phase = 3;

				HashMap<String, List<String>> settingsMap = AppCore.settingsMap;
				if (settingsMap != null)
				{
					synchronized (settingsMap)
					{
						if (AppCore.getInstance().isServiceEnabled(false) || AppCore.getInstance().isSipEnabled(false))
						{
							if (AppCore.settingsMap != null && AppCore.settingsMap.get("startwithos") != null)
							{
								final String startwithos = AppCore.settingsMap.get("startwithos").get(0);
								// Only the word "false", in any letter case, blocks the start; a
								// missing key or any other value goes ahead.
								if (startwithos != null && startwithos.equalsIgnoreCase("false"))
								{
									AppCore.getInstance().logEvent("EVENT, startonboot skip because disabled by startwithos", 3);
									return;
								}
							}

							AppCore.getInstance().logEvent("EVENT, startonboot runservice enabled, so try to start it", 3);
							phase = 4;

							// A missing key makes get return null so this call throws, which is
							// logged with phase 4.
							String username = AppCore.settingsMap.get("sipusername").get(0);
							String password = AppCore.settingsMap.get("password").get(0);

							AppCore.getInstance().logEvent("EVENT, startonboot runservice username: " + username, 3);
							if (username != null)
							{
								phase = 5;
								if (username.length() > 0 && password != null && password.length() > 0)
								{
									AppCore.getInstance().logEvent("EVENT, startonboot runservice SIP account found, starting service", 3);
									phase = 6;
									if (!PhoneService.sipStackRunning)
									{
										// Registration is requested only when the SIP stack is not
										// already running.
										PhoneService.registerRequested = true;
									}
									Intent startServiceIntent = new Intent(context, PhoneService.class);
									phase = 10;

									int sdk = Build.VERSION.SDK_INT; 
									// API levels 26 (O) up to but not including 29 (Q).
									if (sdk >= Build.VERSION_CODES.O && sdk < Build.VERSION_CODES.Q)
									{
										AppCore.getInstance().logEvent("EVENT, startonboot startService in foreground", 3);
										phase = 11;
										PhoneService.debugLogging = true;
										context.startForegroundService(startServiceIntent);

										// after 15 sec move phone service to background
										Runnable timerTask = new StopForegroundTask();
										// onReceive runs on the main thread, so this Handler posts
										// there and the task runs after onReceive has returned.
										new Handler().postDelayed(timerTask, 15000);
									}
									else
									{
										AppCore.getInstance().logEvent("EVENT, startonboot startService in background", 3);
										phase = 12;

										PhoneService.debugLogging = false;
										context.startService(startServiceIntent);
									}

									if (!AppCore.getInstance().isServiceEnabled(false) && AppCore.getInstance().isSipEnabled(false))
									{
										// stop the service after 30 sec when FCM is used instead of the background service
										Runnable timerTask = new StopServiceTask(context, startServiceIntent);
										new Handler().postDelayed(timerTask, 30000);
									}
									phase = 13;
								}
							}
						}
					}
				}
			}
		}
		catch (Throwable ignored)
		{
			AppCore.getInstance().logException(2, "startonboot runservice onreceive ("+phase+")", ignored);
		}
	}
}
