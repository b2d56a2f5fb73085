package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmelio.mizudroid.sipstack.SipPeer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import app.log.AppCore;

/** Help menu: logging on writes the log file, View log shows it and mails it, a problem report is uploaded to the log URL. */
@RunWith(RobolectricTestRunner.class)
public class LogsTest {
    /** A local HTTP server that keeps each request's path and body. */
    static HttpServer server(List<String> got, String answer) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            got.add(ex.getRequestURI() + "\n" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] b = answer.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        http.start();
        return http;
    }

    static boolean idleUntil(java.util.function.BooleanSupplier done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    private static ViewGroup openHelp() {
        shadowOf(TabAct.instance).clickMenuItem(16);
        return (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    @Test
    public void enableViewAndReport() throws Exception {
        List<String> got = new CopyOnWriteArrayList<>();
        HttpServer http = server(got, "OK");
        try (SipPeer peer = new SipPeer("alice", "secret")) {
            RegistrationTest.start(peer, "secret", "ftp_addr=http://127.0.0.1:" + http.getAddress().getPort() + "/logs/FILENAME");
            RegistrationTest.statusWhen("Registered", 30000);

            openHelp().getChildAt(0).performClick();
            AppCore.getInstance().log(3, "EVENT, marker line");
            File log = RuntimeEnvironment.getApplication().getFileStreamPath("mizudroidlog.dat");
            assertTrue("the log file is written", idleUntil(() -> {
                try { return log.exists() && new String(Files.readAllBytes(log.toPath())).contains("marker line"); } catch (Exception e) { return false; }
            }, 10000));

            openHelp().getChildAt(2).performClick();
            Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            LogViewer viewer = Robolectric.buildActivity(LogViewer.class, view).setup().get();
            TextView text = viewer.findViewById(com.tvisiavoip.android.app.R.id.textarealog);
            assertTrue("LogViewer shows the log", idleUntil(() -> {
                AppCore.getInstance().log(3, "EVENT, tick");
                return text.getText().toString().contains("marker line");
            }, 15000));

            viewer.findViewById(com.tvisiavoip.android.app.R.id.sendlog).performClick();
            AlertDialog send = ShadowAlertDialog.getLatestAlertDialog();
            ViewGroup sendFields = (ViewGroup) shadowOf(send).getView();
            ((EditText) sendFields.getChildAt(sendFields.getChildCount() - 1)).setText("calls drop");
            send.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Intent[] mail = new Intent[1];
            assertTrue("the log goes to an e-mail app", idleUntil(() -> {
                AppCore.getInstance().log(3, "EVENT, tick");
                mail[0] = mail[0] != null ? mail[0] : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return mail[0] != null;
            }, 15000));
            Intent email = mail[0].getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(email.getStringExtra(Intent.EXTRA_TEXT), email.getStringExtra(Intent.EXTRA_TEXT).contains("Problem description: calls drop"));

            openHelp().getChildAt(3).performClick();
            AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
            ViewGroup fields = (ViewGroup) shadowOf(report).getView();
            ((EditText) fields.getChildAt(1)).setText("no audio");
            report.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue("the report reaches the log URL", idleUntil(() -> got.stream().anyMatch(s -> s.startsWith("/logs/alice_") && s.contains("Problem report: no audio")), 10000));
            // the log file follows the report, then the user is told it was sent
            assertTrue("the log file reaches the log URL", idleUntil(() -> {
                AppCore.getInstance().log(3, "EVENT, tick");
                return got.stream().anyMatch(s -> s.startsWith("/logs/alice_") && s.contains("_log.txt") && s.contains("marker line"));
            }, 10000));
            String sent = RuntimeEnvironment.getApplication().getString(com.tvisiavoip.android.app.R.string.send_logs_msg);
            assertTrue("the answer is shown", idleUntil(() -> sent.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 10000));
        } finally {
            http.stop(0);
        }
    }
}
