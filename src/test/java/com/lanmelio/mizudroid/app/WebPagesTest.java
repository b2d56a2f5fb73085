package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.lanmelio.mizudroid.sipstack.SipPeer;
import com.tvisiavoip.android.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.log.AppCore;

/**
 * Web pages: the start page opens at the start until accepted; a menu link opens the internal browser on its page; a video
 * call opens the WebRTC page with the call's parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    @Test
    public void menuLinkAndVideoCallPages() throws Exception {
        try (SipPeer peer = new SipPeer("alice", "secret")) {
            RegistrationTest.start(peer, "secret", "extramenutxt=Rates\nextramenuurl=http://127.0.0.1:8/rates\nwebphoneforvideo_url=http://127.0.0.1:8/webrtc\nstartpage_url=http://127.0.0.1:8/terms");
            Application app = RuntimeEnvironment.getApplication();
            StartPage terms = Robolectric.buildActivity(StartPage.class, shadowOf(app).getNextStartedActivity()).setup().get();
            assertEquals("http://127.0.0.1:8/terms", shadowOf(terms.webView).getLastLoadedUrl());
            terms.findViewById(R.id.btn_sp_accept).performClick();
            assertTrue(terms.isFinishing());
            assertEquals(1, AppCore.getInstance().getIntSetting("startpage_disp_count", 0));
            RegistrationTest.statusWhen("Registered", 30000);

            shadowOf(TabAct.instance).clickMenuItem(24);
            InternalBrowser browser = Robolectric.buildActivity(InternalBrowser.class, shadowOf(app).getNextStartedActivity()).setup().get();
            assertEquals("http://127.0.0.1:8/rates", shadowOf(browser.wv).getLastLoadedUrl());

            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
            shadowOf(TabAct.instance).clickMenuItem(20);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.number_videocall)).setText("1005");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            WebrtcBrowser page = Robolectric.buildActivity(WebrtcBrowser.class, shadowOf(app).getNextStartedActivity()).setup().get();
            String url = shadowOf((WebView) page.findViewById(R.id.webrtc_browser_webview)).getLastLoadedUrl();
            assertTrue(url, url.startsWith("http://127.0.0.1:8/webrtc?serveraddress=") && url.contains("&username=alice&") && url.contains("&destination=1005&autocall=true"));

            // the WebRTC test screen: its video call button puts the page in a fragment
            AjvoipVideotest videotest = Robolectric.buildActivity(AjvoipVideotest.class).setup().get();
            videotest.findViewById(R.id.btn_video_call).performClick();
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            url = shadowOf(videotest.videoFragment.webView).getLastLoadedUrl();
            assertTrue(url, url.startsWith("http://127.0.0.1:8/webrtc?") && url.contains("&destination=4444&autocall=true"));
        }
    }
}
