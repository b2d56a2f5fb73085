package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanmelio.mizudroid.sipstack.SipPeer;
import com.sun.net.httpserver.HttpServer;
import com.tvisiavoip.android.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A recharge from the dial pad: the provider's answer is shown and the credit is fetched again. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
    @Test
    public void rechargeAnswerShownAndCreditRefreshed() throws Exception {
        List<String> got = new CopyOnWriteArrayList<>();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            String path = ex.getRequestURI().toString();
            got.add(path);
            boolean recharged = got.stream().anyMatch(p -> p.startsWith("/recharge"));
            byte[] b = (path.startsWith("/recharge") ? "Recharged 10.00" : recharged ? "Credit: 12.50" : "Credit: 2.50").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        http.start();
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        try (SipPeer peer = new SipPeer("alice", "secret")) {
            // brand 50 puts the recharge button where the chat button is
            RegistrationTest.start(peer, "secret", "brandid=50\ncreditrequesturl=" + base + "/credit\nrechargeurl=*" + base + "/recharge?pin=[PIN]");
            String status = RegistrationTest.statusWhen("Credit: 2.50", 30000);
            assertTrue(status, status.contains("Credit: 2.50"));

            TabAct.instance.findViewById(R.id.btnchat).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText("123456");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

            status = RegistrationTest.statusWhen("Credit: 12.50", 15000);
            assertTrue(got.toString(), got.contains("/recharge?pin=123456"));
            assertEquals("Recharged 10.00", ShadowToast.getTextOfLatestToast());
            assertTrue(got + " " + status, status.contains("Credit: 12.50"));
        } finally {
            http.stop(0);
        }
    }
}
