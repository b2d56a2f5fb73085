/*
 * Base for fragment activities. On create it stores the creation time in
 * PhoneService.lastCreatedTime and installs FragmentExceptionHandler as the process-wide default
 * handler. Whichever base activity was created last therefore decides which handler logs uncaught
 * exceptions. Exceptions from both overrides are logged and swallowed.
 */
package com.lanmelio.mizudroid.app;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

public class MyBaseFragmentActivity extends FragmentActivity  {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            PhoneService.lastCreatedTime = SystemClock.elapsedRealtime();
            Thread.setDefaultUncaughtExceptionHandler(new FragmentExceptionHandler());
        } catch (Throwable e) {
            Log.e("EXCEPTION", "FRAGMENTACTIVITY onCreate", e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
        } catch (Throwable e) {
            Log.e("EXCEPTION", "FRAGMENTACTIVITY onSaveInstanceState", e);
        }
    }
}
