package com.lanmelio.mizudroid.sipstack;

import android.util.Log;

import app.log.AppCore;

/** Static log entry of the SIP stack package: the line goes to the app log at level 2. */
public final class Logger
{
	public static void log(String msg)
	{
		try {
			AppCore.getInstance().log(2, msg);
		} catch (Throwable t) {
			Log.v("AJVoIP", msg);
		}
	}
}
