/*
 * Wakes the device and starts PhoneService when its broadcast arrives, turning the screen on with
 * a short wake lock of its own and leaving the service start to WakefulBroadcastReceiver.
 */
package com.lanmelio.mizudroid.app;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.tvisiavoip.android.app.R;

public class KeepBackgroundServiceReceiver extends WakefulBroadcastReceiver 
{
	
	/**
	 * Lives only for one onReceive: created if absent, released, then cleared at the end.
	 */
	public PowerManager.WakeLock wl = null;
	 
    @Override
    public final void onReceive(Context context, Intent intent) 
    {
    	try
    	{
      	 Log.v("Softphone","KeepBackgroundServiceReceiver onReceive exec");
    	
        // Acquire the wake lock
      	if(wl==null)
    	{
    		PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    		String wl_id = MyApplication.context.getResources().getString(R.string.app_name)+"KeepBackground";

    		// ACQUIRE_CAUSES_WAKEUP makes acquiring turn the screen on.
    		wl = mgr.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, wl_id);
    		wl.acquire();
    	}
        
        // Start the service
      	WakefulBroadcastReceiver.startWakefulService(context, new Intent(context, PhoneService.class));
        
        // Release our own wake lock
      	if(wl!=null) wl.release(); 
      	
    	}catch(Throwable e){ Log.e("Softphone","KeepBackgroundServiceReceiver onReceive",e); }
        
      	// Runs after the try as well, so the lock is released if an exception skipped the release
      	// above; clearing wl makes the next broadcast build a new lock.
      	if(wl!=null && wl.isHeld()) wl.release();
      	wl=null;
    }
}
