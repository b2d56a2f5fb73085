/*
 * Reports WebView load errors for the splash page: each error is logged with its code and failing
 * URL, and its description is shown over the given activity as a short toast centred vertically.
 */
package com.lanmelio.mizudroid.app;

import android.app.Activity;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.log.AppCore;

public final class SplashScreenWebClient extends WebViewClient
{
    public final Activity activity;

    public SplashScreenWebClient(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
		AppCore.getInstance().logMessage(3, "ERROR, "+description
			    +"; errorCode = " + errorCode+ "; \n\r"
			    +" failingUrl = " + failingUrl );

		Toast toast = Toast.makeText(activity, description, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();
    }
}
