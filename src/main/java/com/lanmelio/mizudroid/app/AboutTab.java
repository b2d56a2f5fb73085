/*
 * Shows the about screen in a WebView that has JavaScript and zoom enabled and reports load errors
 * through AboutTabWebViewClient. The lifecycle callbacks keep shared PhoneService fields in step
 * with the screen. flagS is raised on create (once the service has started), on resume and on
 * restart, and dropped on pause, stop and destroy. createdTime and lastIdleTime take
 * SystemClock.elapsedRealtime stamps. Menus go to the parent activity when there is one, back
 * presses are reported through AppCore, and most callbacks catch and log any Throwable.
 */
package com.lanmelio.mizudroid.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;


import com.tvisiavoip.android.app.R;

import app.log.AppCore;

public class AboutTab extends MyBaseActivity {
    @Override
    public final void onTrimMemory(final int level) {
        super.onTrimMemory(level);
        // Passes the trim level to the running service under the tag "abouttab". Without a service
        // instance, only the superclass sees the trim.
        final PhoneService phoneservice = PhoneService.instance;
        if (phoneservice != null) {
            phoneservice.onTrimMemoryRestart (level, "abouttab");
        }
    }

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at the object being
     * destroyed, so destroying an older screen cannot clear a newer one.
     */
    public static AboutTab instance = null;

    public String url = "";

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            instance = this;


            // The elapsedRealtime milliseconds keep counting through deep sleep and ignore
            // wall-clock changes. onResume refreshes this stamp.
            PhoneService.createdTime = android.os.SystemClock.elapsedRealtime();
            AppCore.getInstance().trackActivity(this, "");

            setContentView(R.layout.about_tab);
            AppCore.registerActivity(this);

            // flagS is raised here only when the service is already started, while onResume raises it
            // unconditionally.
            if(PhoneService.serviceStarted)
                PhoneService.flagS = true;


            WebView wv = (WebView) findViewById(R.id.abouttab_webview);
            wv.getSettings().setJavaScriptEnabled(true);
            wv.getSettings().setSupportZoom(true);
            wv.getSettings().setBuiltInZoomControls(true);

            url = "";
            // Load errors go to this client, which logs them and shows a toast.
            wv.setWebViewClient(new AboutTabWebViewClient(this));

        } catch (Throwable e) {
            // A failure part way through, such as a missing view, skips the remaining setup and is
            // only logged.
            AppCore.getInstance().logError (2, "abouttab oncreate", e);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // When hosted in a parent activity, the parent builds the menu. Otherwise returning true
        // lets the empty menu show.
        if(null != getParent())
        {
            return getParent().onCreateOptionsMenu(menu);
        }
        return true;
    }

    @Override
    public final boolean onMenuItemSelected(final int featureId, final MenuItem item) {
        try {
            if(null != getParent())
            {
                return getParent().onMenuItemSelected(featureId, item);
            }

            return super.onMenuItemSelected(featureId, item);
        } catch (Throwable e) {
            AppCore.getInstance().logError (2, "abouttab onMenuItemSelected", e);
        }
        return false;
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        try {
            // Only the first back event counts, because held-key repeats have a nonzero repeat
            // count. The event still reaches super afterwards, so default back handling runs after
            // AppCore is told.
            if (keyCode == KeyEvent.KEYCODE_BACK  && event.getRepeatCount() == 0) {
                AppCore.getInstance().log(5, "EVENT, abouttab onKeyDown KEYCODE_BACK");
                if (TabAct.instance != null)
                    AppCore.getInstance().notifyBack(TabAct.instance);
            }

            return super.onKeyDown(keyCode, event);
        } catch (Throwable e) {
            AppCore.getInstance().logError (2, "abouttab onKeyDown", e);
        }
        return false;
    }

    @Override
    public final void onPause() {
        try {
            super.onPause();
            // flagS drops here, in onStop and in onDestroy, and rises again in onResume or
            // onRestart.
            PhoneService.flagS = false;

            AppCore.getInstance().logEvent("EVENT, abouttab paused", 5);
        } catch (Throwable e) {
            AppCore.getInstance().logError (2, "abouttab pause", e);
        }
    }

    @Override
    public final void onResume() {
        try {
            super.onResume();

            PhoneService.createdTime = android.os.SystemClock.elapsedRealtime();
            PhoneService.flagS = true;
            AppCore.getInstance().logEvent("EVENT, abouttab resumed", 5);
        }
        catch (Throwable e) {
            AppCore.getInstance().logError (2, "abouttab resume", e);
        }
    }

    @Override
    public final void onDestroy() {
        try {
            super.onDestroy();
            if (instance == this)
                instance = null;

            AppCore.getInstance().logEvent("EVENT, abouttab destroyed", 5);
            PhoneService.flagS = false;
        } catch (Throwable e) {
            AppCore.getInstance().logError (2, "abouttab destroy", e);
        }
    }

    @Override
    public final void onStop() {
        try {
            super.onStop();
            PhoneService.flagS = false;

            AppCore.getInstance().logEvent("EVENT, abouttab stopped", 5);
        } catch (Throwable e) {
            AppCore.getInstance().logError (2, "abouttab stop", e);
        }
    }

    @Override
    public final void onRestart() {
        try {
            super.onRestart();
            PhoneService.flagS = true;

            AppCore.getInstance().logEvent("EVENT, abouttab restarted", 5);
        } catch (Throwable e) {
            AppCore.getInstance().logError (2, "abouttab restart", e);
        }
    }

    @Override
    public final void onConfigurationChanged(final Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
        } catch (Throwable e) {
            AppCore.getInstance().logError (2, "abouttab onConfigurationChanged", e);
        }
    }

    @Override
    public final void onUserInteraction() {
        try {

            // Any touch or key on this screen resets the shared idle stamp, on the same clock as
            // createdTime.
            PhoneService.lastIdleTime = android.os.SystemClock.elapsedRealtime();
        } catch (Throwable e) {
            AppCore.getInstance().logError (3, "abouttab onUserInteraction", e);
        }
    }

}
