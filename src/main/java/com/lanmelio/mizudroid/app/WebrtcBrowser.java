/*
 * Hosts a WebRTC web phone page in a WebView activity and links it with the native PhoneService.
 * onCreate configures the WebView, installs a chrome client that logs page console output and
 * answers permission requests by host, loads the intent's URL and exposes WebrtcJsInterface to the
 * page. Page events come back through that bridge: they set the shared inCall flag, schedule
 * delayed closes through handler, or go on to PhoneService's config. callWebphoneFunction runs
 * JavaScript in the page in the other direction. Teardown goes through destroyWebView, after which
 * onDestroy starts the SIP stack again.
 */
package com.lanmelio.mizudroid.app;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import app.tunnel.AppConfig;
import app.log.AppCore;

import com.tvisiavoip.android.app.R;

public class WebrtcBrowser extends MyBaseActivity {

    public String url="";
    /**
     * Set to null by destroyWebView, so later users check it before touching the WebView.
     */
    public WebView webView = null;
    public LinearLayout container=null;
    /**
     * Built in the constructor, so its delayed close tasks run on that thread's looper; the JS
     * bridge both posts to it and clears its pending tasks.
     */
    public Handler handler;

    /**
     * Set by "Ringing" or "Speaking" page events and cleared by "[HANGUP]_"; written from the
     * bridge and read by closeWebView, which will not close while it is true.
     */
    public boolean inCall=false;

    public WebrtcBrowser() {
        new Handler();
        handler = new Handler();
    }

    @Override
    @JavascriptInterface
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);


            // Start time on the elapsed-since-boot clock; onResume resets it when visibility is
            // tracked.
            PhoneService.createdTime = SystemClock.elapsedRealtime();
            AppCore.getInstance().logEvent("EVENT, webrtcbrowser started",5);

            // Static handle closeWebView uses to reach the UI thread.
            instance=this;

            Bundle extras = getIntent().getExtras();
            if(extras != null)
            {
                url = extras.getString("url");
                extras.getString("title");
            }

            // The icon becomes the spacer drawable when the resource flag reads "true" on SDKs
            // above GINGERBREAD_MR1, or whenever AppConfig.hideActionBarIcon is set; the inner SDK
            // check keeps getActionBar from running on older releases in that second case.
            if(AppConfig.getSdkVersion()>Build.VERSION_CODES.GINGERBREAD_MR1 && getResources().getString(R.string.actionbar_hide_icon)!=null && getResources().getString(R.string.actionbar_hide_icon).equals("true") || AppConfig.hideActionBarIcon ){
                if(AppConfig.getSdkVersion()>Build.VERSION_CODES.GINGERBREAD_MR1) getActionBar().setIcon(R.drawable.spacer);
            }

            getWindow().setFeatureInt(Window.FEATURE_PROGRESS, -1);

            AppCore.getInstance().applyTheme(this, "");

            setContentView(R.layout.webrtc_browser);

            setTitleColor(Color.parseColor(AppCore.getInstance().getThemeColor(this)));


            if(AppConfig.getSdkVersion()>0 && AppConfig.getSdkVersion()<Build.VERSION_CODES.HONEYCOMB) {
                View parent = (View)getWindow().findViewById(android.R.id.title).getParent();
            }

            // With visibility tracking on, the flag is true after create, resume or restart and
            // false after pause, stop or destroy.
            if (PhoneService.trackVisibility) {
                PhoneService.backgroundCallActive = true;
            }

            webView = (WebView) findViewById(R.id.webrtc_browser_webview);
            container=(LinearLayout)findViewById(R.id.webrtc_browser_container);

            webView.getSettings().setJavaScriptEnabled(true);

            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);

            webView.getSettings().setAllowContentAccess(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setDomStorageEnabled(true);

            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // Lets the page start audio and video without a user tap.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            webView.getSettings().setSupportMultipleWindows(true);

            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setLoadsImagesAutomatically(true);

            // setSafeBrowsingEnabled exists only from API level 26, hence the guard.
            if(AppConfig.getSdkVersion()>=Build.VERSION_CODES.O) {
                webView.getSettings().setSafeBrowsingEnabled(false);
            }

            webView.setWebChromeClient(new WebrtcChromeClient(){

                @Override
                public final boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
                    // Returning false leaves a null message to default handling; returning true
                    // below marks a message as consumed.
                    if (consoleMessage == null) {
                        return false;
                    }
                    try {
                        String message = consoleMessage.message() != null ? consoleMessage.message() : "";
                       String sourceId = consoleMessage.sourceId() !=null ? consoleMessage.sourceId() : "";
                        int lineNumber = consoleMessage.lineNumber();
                        ConsoleMessage.MessageLevel level = consoleMessage.messageLevel();
                        int ps = sourceId != null ? sourceId.lastIndexOf("/") : -1;
                        if(ps>0) sourceId = sourceId.substring(ps+1);
                        // Only ERROR-level messages get the "ERROR," prefix; every other level is
                        // logged as "EVENT,".
                        if(level.equals(ConsoleMessage.MessageLevel.ERROR)) {
                            AppCore.getInstance().log(5, "ERROR, " + message + "; line: " + Integer.toString(lineNumber) + "; sourceId: " + sourceId + "; [RTCONSOLE]");
                        }
                        else {
                            AppCore.getInstance().log(5, "EVENT, " + message + "; line: " + Integer.toString(lineNumber) + "; sourceId: " + sourceId + "; [RTCONSOLE]");
                        }
                    } catch (Throwable e) {
                        AppCore.getInstance().logException(2, "webrtcbrowser onConsoleMessage",e);
                        return false;
                    }
                    return true;
                }

                @Override
                public final void onPermissionRequest(final PermissionRequest request) {
                    try {
                        if (request == null) return;
                        // A request from the loaded page's host has all its resources granted on
                        // the UI thread; any other origin is logged and denied.
                        if (isPageOrigin(request.getOrigin())) {
                            WebrtcBrowser.this.runOnUiThread(new PermissionGrantRunnable(request));
                        } else {
                            AppCore.getInstance().log(2, "WARNING, webrtcbrowser permission request denied for origin: " + request.getOrigin());
                            request.deny();
                        }
                    } catch (Throwable e) {
                        AppCore.getInstance().logException(2, "webrtcbrowser onPermissionRequest",e);
                    }
                }
            });

            // A null or empty url loads nothing, though the bridge below is still added.
            if(url!=null && url.length()>0) {
                if(url.indexOf("http:")!=0 && url.indexOf("https:")!=0) url = "http://"+url;
                AppCore.getInstance().log(4,"EVENT, webrtcbrowser load url (GET): "+url);
                webView.loadUrl(url);
            }

            AppCore.getInstance().log(4,"EVENT, webrtcbrowser Javascript interface added");
            // Page scripts reach WebrtcJsInterface as the global AndroidWebphoneJsInterface, and
            // only its @JavascriptInterface methods are callable.
            webView.addJavascriptInterface(new WebrtcJsInterface(), "AndroidWebphoneJsInterface");

            AppCore.getInstance().log(4,"EVENT, webrtcbrowser load initiated");
        } catch (Throwable e) {
            // Any setup failure is only logged, leaving the activity open with whatever was
            // configured so far.
            AppCore.getInstance().logException(2, "webrtcbrowser oncreate",e);
        }
    }


    private boolean isPageOrigin(Uri origin) {
        if (origin == null || url == null || url.length() < 1) return false;
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(origin.getHost());
    }

    /**
     * WebView calls these methods on its own background thread, not the UI thread, which is why
     * closing goes through handler and runOnUiThread.
     */
    public final class WebrtcJsInterface {

        @JavascriptInterface
        public void jstoandroidEvents(String s) {
            try {
                // Null or empty notifications are logged and dropped before any matching.
                if(s == null || s.length() < 1) {
                    AppCore.getInstance().log(3, "[JsToAdroid] WARNING, invalid notification: "+s);

                    return;
                }
                AppCore.getInstance().log(3, "[JsToAdroid] "+s);

                // CDR lines are copied to the level-1 log and still fall through to the checks
                // below.
                if(s.indexOf("CDR,")>=0) AppCore.getInstance().log(1, s);

                // This runs before the hangup test, so a message holding both "Speaking" and
                // "[HANGUP]_" ends with inCall false; Ringing and Speaking events are still
                // forwarded by the final else.
                if(s.indexOf("Ringing")>=0 || s.indexOf("Speaking")>=0){
                    //call established
                    inCall=true;
                }
                // After a hangup the page closes 25 seconds later, unless a new call has set
                // inCall by then, in which case closeWebView only logs.
                if(s.indexOf("[HANGUP]_")>=0){
                    //call disconnected
                    inCall=false;
                    handler.postDelayed(new Runnable(){
                        public void run() {
                            try {
                                closeWebView();
                            } catch (Throwable e) {
                                AppCore.getInstance().logException(2, "CloseWebViewRun",e);
                            }
                        }}, 25000);
                }
                else if(s.indexOf("[USERINTERACTION]_")>=0 && !inCall){
                    //user interaction after last call
                    handler.removeCallbacksAndMessages(null);
                    // With no call active, interaction first cancels every pending handler task,
                    // including a hangup's 25-second close, and then schedules a close 5 seconds
                    // out. A hangup at 0 s followed by interaction at 3 s closes at 8 s, and each
                    // further interaction moves the close to 5 s after it.
                    handler.postDelayed(new Runnable(){
                        public void run() {
                            closeWebView();
                        }}, 5000);
                }
                else {
                    // Everything else, including interaction during a call, goes to PhoneService's
                    // config.
                    PhoneService.getConfig().onWebrtcEvent(s);
                }
            } catch (Throwable e) {
                AppCore.getInstance().logException(2, "webrtcbrowser MyJavaScriptInterface jstoandroidEvents",e);
            }
        }

        @JavascriptInterface
        public void jstoandroidPutToDebugLog(String debuglevel, String s) {
            try {
                // debuglevel must be exactly one character, and a non-digit makes Integer.valueOf
                // throw into the catch, so only levels 0 to 9 log. For example ("4", "ready") logs
                // "ready; [PTDBG]" at level 4.
                if(s == null || s.length() < 1 || debuglevel==null || debuglevel.length()!=1) return;
                int dl = Integer.valueOf(debuglevel);
                if(dl<0) dl = 3;
                AppConfig.getLogger().log(dl, s+"; [PTDBG]", false);
            } catch (Throwable e) {
                AppConfig.getLogger().logException(2, "gvideo MyJavaScriptInterface jstoandroidEvents",e);
            }
        }

        /**
         * While inCall is true this only logs; otherwise it switches to the UI thread of the
         * current instance, destroys the WebView and finishes.
         */
        public final void closeWebView(){
            try {
                if(!inCall){
                    if(instance!=null){
                        instance.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    // Keeps a second close from running destroy and finish again
                                    // once the activity is already finishing.
                                    if(!isFinishing()) {
                                        destroyWebView("Hangup");
                                        finish();
                                    }
                                } catch (Throwable e) {
                                    AppCore.getInstance().logException(2, "webrtcbrowser handler close webview inner MainThread",e);
                                }
                            }
                        });
                    }
                }
                else{
                    //im webrtcbrowser maradt meg aktiv hivas, ne zarjuk be a webphone-t
                    AppCore.getInstance().log(2,"WARNING, webrtcbrowser do NOT close webphone webview because we are still in call");
                }
            } catch (Throwable e) {
                AppCore.getInstance().logException(2, "webrtcbrowser handler close webview",e);
            }
        }
    }

    /**
     * Returns true once the script is queued on the WebView, not once it has run. It returns false
     * for a missing WebView, an empty function or any exception, a null function included. For
     * example "webphone_api.hangup()" is queued as "javascript:webphone_api.hangup()".
     */
    public final boolean callWebphoneFunction(final String function){
        try {
            if(webView == null) {
                // A stop call on a missing WebView fails without logging.
                if(function.equals("webphone_api.stop()")) return false;
                AppCore.getInstance().log(2,"ERROR, call webphone function: "+function+"; webview is NULL");
                return false;
            }
            if(function.length()<1) {
                AppCore.getInstance().log(2,"ERROR, call webphone function, invalid function: "+function);
                return false;
            }
            final String script="javascript:"+function;
            AppCore.getInstance().log(2,"EVENT, call webphone function: "+script);

            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The WebView can be destroyed between posting and running, so the null
                        // check is repeated.
                        if (webView == null) {
                            if(script.equals("javascript:webphone_api.stop()")) return;
                            AppCore.getInstance().log(2, "WARNING, webrtcbrowser call webphone function failed, because webview is not running: " + script);
                            return;
                        }
                        webView.loadUrl(script);
                    } catch (Throwable e) {
                        AppCore.getInstance().logException(2, "webrtcbrowser call webphone function failed", e);
                    }
                }
            });
            return true;

        } catch (Throwable e) {
            AppCore.getInstance().logException(2, "webrtcbrowser CallWebphoneAPI",e);
            return false;
        }
    }

    @Override
    public final void onUserInteraction(){
        try {
            // Runs on each key, touch or trackball event in this activity.
            PhoneService.lastIdleTime = SystemClock.elapsedRealtime();
        } catch (Throwable e) {
            AppCore.getInstance().logException(3, "webrtcbrowser onUserInteraction",e);
        }
    }

    @Override
    public final void onResume() {
        try {
            super.onResume();
            // Resuming refreshes createdTime as well as marking the activity visible.
            if (PhoneService.trackVisibility) {
                PhoneService.backgroundCallActive = true;
                PhoneService.createdTime = SystemClock.elapsedRealtime();
            }
            AppCore.getInstance().logEvent("EVENT, webrtcbrowser resumed",5);
        } catch (Throwable e) {
            AppCore.getInstance().logException(2, "webrtcbrowser resume", e);
        }
    }

    @Override
    public final void onStop() {
        try {
            super.onStop();
            if (PhoneService.trackVisibility) {
                PhoneService.backgroundCallActive = false; //not visible
            }
            AppCore.getInstance().logEvent("EVENT, webrtcbrowser stopped",5);
        } catch (Throwable e) {
            AppCore.getInstance().logException(2, "webrtcbrowser stop", e);
        }
    }

    @Override
    public final void onPause() {
        try {
            super.onPause();
            // Pause and stop both mark the activity not visible.
            if (PhoneService.trackVisibility) {
                PhoneService.backgroundCallActive = false; //not visible
            }
            AppCore.getInstance().logEvent("EVENT, webrtcbrowser paused",5);
        } catch (Throwable e) {
            AppCore.getInstance().logException(2, "webrtcbrowser pause", e);
        }
    }

    @Override
    public final void onRestart() {
        try {
            super.onRestart();
            if (PhoneService.trackVisibility) {
                PhoneService.backgroundCallActive = true; //visible because restarted
            }
            AppCore.getInstance().logEvent("EVENT, webrtcbrowser restarted",5);
        } catch (Throwable e) {
            AppCore.getInstance().logException(2, "webrtcbrowser restart", e);
        }
    }

    @Override
    public final void onDestroy() {
        try {
            super.onDestroy();
            // A newer WebrtcBrowser may already have replaced instance, so only a matching one is
            // cleared.
            if(instance==this) instance=null;
            AppCore.getInstance().logEvent("EVENT, webrtcbrowser destroyed",5);

            destroyWebView("onDestroy");

            if (PhoneService.trackVisibility) {
                PhoneService.backgroundCallActive = false;//background
            }

            AppCore.getInstance().logEvent("EVENT, webrtcbrowser destroyed Start SipStack",5);

            AppCore.getInstance().webrtcStartTime=0L;
            // With the page gone, PhoneService is asked to start the SIP stack and register,
            // tagged "webrtcdone".
            PhoneService.instance.startSipStackAndRegister(false, "webrtcdone");
        } catch (Throwable e) {
            AppCore.getInstance().logException(2, "webrtcbrowser destroy", e);
        }
    }

    /**
     * Called from closeWebView, the close menu item and onDestroy. After one of the first two,
     * onDestroy's call finds webView null and only empties the container and logs.
     */
    public final void destroyWebView(String caller){
        try {
            AppCore.getInstance().log(2, "EVENT, DestroyWebView called from: "+caller);
            // The stop script is requested before the page is replaced with about:blank and
            // destroyed.
            if(webView != null) webView.loadUrl("javascript:webphone_api.stop()");
            if(container!=null) container.removeAllViews();

            if(webView == null) {
                AppCore.getInstance().log(2, "EVENT, DestroyWebView already destroyed: "+caller);
                return;
            }

            webView.loadUrl("about:blank");
            webView.destroy();
            AppConfig.getSdkVersion();
            webView = null;
            AppCore.getInstance().log(2, "EVENT, DestroyWebView called from: "+caller+"; finished sucessfully");
        } catch (Throwable e) {
            AppCore.getInstance().logException(2, "webrtcbrowser DestroyWebView", e);
        }
        // Repeated after the try so the field is cleared even when blanking or destroying throws.
        webView = null;
    }


    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
        } catch (Throwable e) {
            AppCore.getInstance().logException(2, "webrtcbrowser onConfigurationChanged", e);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        try {
            // The single item uses id 0, which onMenuItemSelected maps to destroy and finish.
            MenuItem item=menu.add(0, 0, 0, R.string.menu_close_browser);
            item.setIcon(null);
            return true;
        } catch (Throwable e) {
            AppCore.getInstance().logException(2, "webrtcbrowser onCreateOptionsMenu", e);
            return false;
        }
    }

    @Override
    public final boolean onMenuItemSelected(int featureId, MenuItem menuItem) {
        try {
            int id = menuItem.getItemId();
            switch (id) {
                case 0: {
                    destroyWebView("Menu");
                    finish();
                    return true;
                }
            }
            // Any other id gets the default handling.
            return super.onMenuItemSelected(featureId, menuItem);
        } catch (Throwable e) {
            AppCore.getInstance().logException(2, "webrtcbrowser onMenuItemSelected", e);
            return false;
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Only the first Back press, not its auto-repeats, asks the page to hang up; the event
            // still goes to super, so default back handling continues.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
                callWebphoneFunction("webphone_api.hangup()");
            }
            return super.onKeyDown(keyCode, event);
        } catch (Throwable e) {
            AppCore.getInstance().logException(2, "webrtcbrowser onKeyDown", e);
            return false;
        }
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Forwarded only while a PhoneService instance exists, tagged with this activity's name.
        if(PhoneService.instance!=null)
            PhoneService.instance.onTrimMemoryRestart(level, "webrtcbrowser");
    }

    /**
     * Base chrome client for the page; the anonymous subclass in onCreate adds console logging and
     * permission handling, while this class only replaces the default video poster with a new
     * transparent 10 by 10 ARGB_8888 bitmap.
     */
    public class WebrtcChromeClient extends WebChromeClient {

        @Override
        public final Bitmap getDefaultVideoPoster() {
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }

    }

    /**
     * Set in onCreate, cleared in onDestroy only when it still points at that activity, and read
     * by closeWebView.
     */
    public static WebrtcBrowser instance = null;

}
