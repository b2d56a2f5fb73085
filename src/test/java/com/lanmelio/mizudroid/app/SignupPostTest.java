package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertEquals;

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
import java.util.concurrent.TimeUnit;

import app.log.AppCore;

/** A sign-up address with POSTDATA posts the form to the provider (a local server); an answer that names no account keeps the typed one. */
@RunWith(RobolectricTestRunner.class)
public class SignupPostTest {
    @Test
    public void postSignupKeepsTheTypedAccount() throws Exception {
        final String[] posted = {null};
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/signup", exchange -> {
            posted[0] = exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer = "OK\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        http.start();
        try {
            android.app.Application app = RuntimeEnvironment.getApplication();
            String uri = "http://127.0.0.1:" + http.getAddress().getPort() + "/signup?POSTDATA=u:USERNAME,p:PASSWORD";
            try (FileOutputStream out = app.openFileOutput("softphonesettings", 0)) {
                out.write(("new_user_reg_uri=" + URLEncoder.encode(uri, "UTF-8") + "\n").getBytes(StandardCharsets.UTF_8));
            }
            Robolectric.buildActivity(TabAct.class, new Intent(Intent.ACTION_MAIN)).setup();
            NewUserSignup signup = Robolectric.buildActivity(NewUserSignup.class).setup().get();
            signup.usernameInput.setText("carol");
            signup.passwordInput.setText("pass1234");
            signup.findViewById(R.id.create).performClick();

            for (int i = 0; i < 100 && !signup.isFinishing(); i++) {
                ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
            assertEquals("POST u:carol,p:pass1234", posted[0]);
            assertEquals("carol", AppCore.getInstance().getSetting("sipusername", false));
            assertEquals("pass1234", AppCore.getInstance().getSetting("password", false));
        } finally {
            http.stop(0);
        }
    }
}
