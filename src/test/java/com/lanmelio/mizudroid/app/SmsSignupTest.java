package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.tvisiavoip.android.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.log.AppCore;

/**
 * The registration form from the login screen's advanced part: a signup address with an SMSVERIFYURL says that an SMS
 * code follows, so the provider's answer opens the code screen, whose confirmed code saves the account.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsSignupTest {
    private static Intent awaitStarted(Application app, Class<?> screen) throws Exception {
        for (int i = 0; i < 100; i++) {
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent() != null && screen.getName().equals(started.getComponent().getClassName())) return started;
            if (started == null) {
                ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
        }
        throw new AssertionError(screen.getName() + " not started");
    }

    @Test
    public void registrationAnswerOpensSmsCodeScreen() throws Exception {
        final List<String> asked = new ArrayList<>();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            synchronized (asked) {
                asked.add(exchange.getRequestURI().toString());
            }
            byte[] answer = "OK\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        http.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            String base = "http://127.0.0.1:" + http.getAddress().getPort();
            String uri = base + "/reg?u=USERNAME&p=PASSWORD&SMSVERIFYURL=" + base + "/verify?code=[SMSCODE]";
            try (FileOutputStream out = app.openFileOutput("softphonesettings", 0)) {
                out.write(("new_user_reg_uri=" + URLEncoder.encode(uri, "UTF-8") + "\n").getBytes(StandardCharsets.UTF_8));
            }
            Robolectric.buildActivity(TabAct.class, new Intent(Intent.ACTION_MAIN)).setup();
            Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(app).getNextStartedActivity()).setup().get();
            settings.findViewById(R.id.login_advancedloginsett).performClick();
            settings.findViewById(R.id.settings_new_user_reg).performClick();
            NewUserReg form = Robolectric.buildActivity(NewUserReg.class, awaitStarted(app, NewUserReg.class)).setup().get();
            form.usernameField.setText("carol");
            form.passwordField.setText("pass1234");
            form.findViewById(R.id.create).performClick();

            SmsCodeVerify code = Robolectric.buildActivity(SmsCodeVerify.class, awaitStarted(app, SmsCodeVerify.class)).setup().get();
            synchronized (asked) {
                assertTrue(asked.toString(), asked.get(0).startsWith("/reg?u=carol&p=pass1234&"));
            }
            code.codeField.setText("4711");
            code.findViewById(R.id.btn_scvlogin).performClick();
            for (int i = 0; i < 100 && !code.isFinishing(); i++) {
                ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
            assertTrue("the confirmed code closes the screen", code.isFinishing());
            synchronized (asked) {
                assertEquals("/verify?code=4711", asked.get(asked.size() - 1));
            }
            assertEquals("carol", AppCore.getInstance().getSetting("sipusername", false));
            assertEquals("pass1234", AppCore.getInstance().getSetting("password", false));
        } finally {
            http.stop(0);
        }
    }
}
