package com.lanmelio.mizudroid.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.AppCore;

/**
 * The phone's outgoing calls (NEW_OUTGOING_CALL): with dialerintegration on, the number goes to
 * NativeCall, which routes it as the setting says, and the phone's call is cancelled. NativeCall
 * turns this receiver off while it hands a number back to the phone's dialer.
 */
public class OutgoingCallReceiver extends BroadcastReceiver {
	public static boolean enabled = true;

	@Override
	public final void onReceive(Context context, Intent intent) {
		try {
			String number = getResultData();
			if (number == null) number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			AppCore.getInstance().reloadSettings();
			AppCore.getInstance().log(4, "EVENT, outgoing call receiver number: " + number + "; enabled: " + Boolean.toString(enabled));
			if (!enabled || number == null || number.length() < 1 || AppCore.getInstance().getIntSetting("dialerintegration", 0) < 1) return;

			setResultData(null);
			Intent nativeCall = new Intent(context, NativeCall.class);
			nativeCall.putExtra("callednumber", number);
			nativeCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(nativeCall);
		} catch (Throwable e) {
			AppCore.getInstance().logError(2, "OutgoingCallReceiver onReceive", e);
		}
	}
}
