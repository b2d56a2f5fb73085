/*
 * Keeps an in-call screen usable on a locked device and hides its content while something is close
 * to the proximity sensor. onCreate registers this activity as a proximity listener and adds
 * window settings that show it over the lock screen, turn the display on and keep it on. Each
 * reading passed to onSensorChanged switches the content view and the fullscreen flag, and
 * onDestroy unregisters the listener. Each of these callbacks logs its exceptions instead of
 * throwing them.
 */
package com.lanmelio.mizudroid.sipstack;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import app.tunnel.AppConfig;

import com.lanmelio.mizudroid.app.MyBaseActivity;

import app.log.AppCore;

public class InCallActivity extends MyBaseActivity implements SensorEventListener {

    public SensorManager mSensorManager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // Get an instance of the SensorManager
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            Sensor mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);

            // From O_MR1 on, the Activity methods and a keyguard dismiss request are used, and the
            // older window flags are also added inside a try whose failures are ignored; below
            // that level only the flags are set.
            if (AppConfig.getApiLevel() >= Build.VERSION_CODES.O_MR1) {
                setShowWhenLocked(true);
                KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                if (keyguardManager != null) {
                    // A null callback means the outcome of the dismiss request is not reported
                    // back.
                    keyguardManager.requestDismissKeyguard(this, null);
                }
                setTurnScreenOn(true);
                try {
                    getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                    getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                    getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                } catch (Exception cc) {
                }
            } else {
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            }

            // Added on every API level so the display does not time out during the call.
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        } catch (Exception e) {
            AppCore.getInstance().logError(2, "InCallActivity onCreate", e);
        }

    }

	  
	  @Override
	  public final void onDestroy() {
		  try {
		    super.onDestroy();
		    // If onCreate threw before mSensorManager was assigned, this call throws and the catch
		    // below logs it.
		    mSensorManager.unregisterListener(this);
		  } catch (Exception e) { AppCore.getInstance().logError(2, "InCallActivity onDestroy", e); }
	  }
	
	  @Override
	  public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	  }
	
	  @Override
	  public final void onSensorChanged(SensorEvent event) {
         try {
             Window Wind = getWindow();
             WindowManager.LayoutParams x = getWindow().getAttributes();
             ViewGroup contentView = (ViewGroup) Wind.getDecorView()
                     .findViewById(android.R.id.content);
             // Child 0 of the content frame is the root view the activity placed there; if there
             // is none, v is null and the catch below logs the failure.
             View v = contentView.getChildAt(0);

             // values[0] is the proximity distance; a reading above 4 shows the content and clears
             // fullscreen, while 4 or less, such as 0, hides it and sets fullscreen.
             if (event.values[0] > 4) {
                 AppCore.getInstance().log(5, "EVENT,proximity on");
                 x.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                 v.setVisibility(View.VISIBLE);
             } else {
                 AppCore.getInstance().log(5, "EVENT,proximity off");
                 x.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                 v.setVisibility(View.INVISIBLE);
             }
             // Changes to the copied attributes only take effect once they are written back here.
             Wind.setAttributes(x);
         } catch (Exception e) { AppCore.getInstance().logError(2, "InCallActivity onSensorChanged", e); }
   }
	
}
