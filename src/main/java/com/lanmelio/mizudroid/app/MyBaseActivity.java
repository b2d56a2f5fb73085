/*
 * Base activity that installs ActivityExceptionHandler as the process-wide default handler on
 * every create, replacing whichever handler was set before. Exceptions from onCreate and
 * onSaveInstanceState are logged, not propagated.
 */
package com.lanmelio.mizudroid.app;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class MyBaseActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            Thread.setDefaultUncaughtExceptionHandler(new ActivityExceptionHandler());
        } catch (Throwable e) {
            Log.e("EXCEPTION", "ACTIVITY onCreate", e);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
        } catch (Throwable e) {
            Log.e("EXCEPTION", "ACTIVITY onSaveInstanceState", e);
        }
    }
}
