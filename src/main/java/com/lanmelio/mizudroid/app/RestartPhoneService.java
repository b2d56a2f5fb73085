/*
 * Broadcast receiver that, for whatever broadcast reaches it, logs a warning and starts
 * PhoneService again; failures are logged rather than thrown.
 */
package com.lanmelio.mizudroid.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.AppCore;

public class RestartPhoneService extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
        try {
	    	AppCore.getInstance().log(2,"WARNING, RestartPhoneService onReceive: RestartPhoneService: Service Stops!");
			
            // An explicit component intent, so only PhoneService is targeted whatever the received
            // intent's action was.
            Intent  startIntent = new Intent(context,PhoneService.class);
            context.startService(startIntent); 	    	
	    		 
        } catch (Throwable e) {
        	AppCore.getInstance().logError(2,"RestartPhoneService onReceive",e);
        }
	}
}
