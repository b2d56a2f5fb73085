/*
 * Default uncaught-exception handler installed by MyBaseActivity; it only logs the exception's
 * message and its stack trace string under the Alert tag.
 */
package com.lanmelio.mizudroid.app;

import android.util.Log;

import tunnel.AudioSettings;

public final class ActivityExceptionHandler implements Thread.UncaughtExceptionHandler {

    public ActivityExceptionHandler() {
    }

    public void uncaughtException(Thread t, Throwable e) {
        String msg = e.getMessage();
        String err = AudioSettings.stackTraceToString(e);
        Log.e("Alert", "Global Exception Found " + msg + " " + err);
    }
}
