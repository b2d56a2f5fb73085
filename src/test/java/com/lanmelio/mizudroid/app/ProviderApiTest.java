package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.lanmelio.mizudroid.sipstack.SipPeer;
import com.sun.net.httpserver.HttpServer;
import com.tvisiavoip.android.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The provider's HTTP API: the credit answer shows on the dial pad's status, a callback and a phone-to-phone request carry both numbers. */
@RunWith(RobolectricTestRunner.class)
public class ProviderApiTest {
    @Test
    public void creditShowsAndCallbackRequestCarriesBothNumbers() throws Exception {
        List<String> got = new CopyOnWriteArrayList<>();
        HttpServer http = LogsTest.server(got, "Credit: 12.50");
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        try (SipPeer peer = new SipPeer("alice", "secret")) {
            RegistrationTest.start(peer, "secret", "creditrequesturl=" + base + "/credit?u=[USERNAME]\ncallbackurl=*" + base
                    + "/callback?a=[ANUM]&b=[BNUM]\ncallback_accessnumber=5550100\nphone2phoneurl=*" + base + "/p2p?a=[ANUM]&b=[BNUM]");
            String status = RegistrationTest.statusWhen("Credit: 12.50", 30000);
            assertTrue(status, status.contains("Registered. Credit: 12.50"));
            assertTrue(got.toString(), got.get(0).startsWith("/credit?u=alice"));

            shadowOf(TabAct.instance).clickMenuItem(3);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.callback)).setText("5551234");
            ((EditText) dialog.findViewById(R.id.destination)).setText("5559876");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(got.toString(), LogsTest.idleUntil(() -> got.stream().anyMatch(s -> s.startsWith("/callback?a=5551234&b=5559876")), 10000));

            shadowOf(TabAct.instance).clickMenuItem(2);
            dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.phoneA)).setText("5551111");
            ((EditText) dialog.findViewById(R.id.phoneB)).setText("5552222");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(got.toString(), LogsTest.idleUntil(() -> got.stream().anyMatch(s -> s.startsWith("/p2p?a=5551111&b=5552222")), 10000));
        } finally {
            http.stop(0);
        }
    }
}
