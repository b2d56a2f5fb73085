/*
 * Default handler installed by fragment activities: logs the uncaught exception's message and
 * stack trace under the Alert tag, with the fragment activity's class name in front.
 */
package com.lanmelio.mizudroid.app;

import android.util.Log;

import tunnel.AudioSettings;

public final class FragmentExceptionHandler implements Thread.UncaughtExceptionHandler {

    public FragmentExceptionHandler() {
    }

    public void uncaughtException(Thread t, Throwable e) {
        String msg = e.getMessage();
        String err = AudioSettings.stackTraceToString(e);
        Log.e("Alert", "MyBaseFragmentActivity Global Exception Found " + msg + " " + err);
    }
}
