/*
 * Reports WebView load failures: each error is logged with its description, code and failing URL,
 * then the description is shown as a short toast, centered vertically, in the activity given to
 * the constructor.
 */
package com.lanmelio.mizudroid.app;

import android.app.Activity;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.log.AppCore;

public final class AboutTabWebViewClient extends WebViewClient {
    public final Activity activity;

    public AboutTabWebViewClient(final Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl)
    {
        AppCore.getInstance().log (3, "ERROR, " + description + "; errorCode = " + errorCode + "; \n\r failingUrl = " + failingUrl);

        final Toast t = Toast.makeText(activity, description, Toast.LENGTH_SHORT);
        t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        t.show();
    }
}
