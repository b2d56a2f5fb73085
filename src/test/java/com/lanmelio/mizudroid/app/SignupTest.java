package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tvisiavoip.android.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/** The sign-up form from the login screen asks the provider's sign-up address (a local server) and takes the account it answers. */
@RunWith(RobolectricTestRunner.class)
public class SignupTest {
    /** Starts a local sign-up server that answers {@code answer}; seen[0] gets a request's query, seen[1] its method and body. */
    static HttpServer signupServer(String answer, String[] seen) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/signup", exchange -> {
            seen[0] = exchange.getRequestURI().getQuery();
            seen[1] = exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        http.start();
        return http;
    }

    /** Writes a settings file that holds only the sign-up address {@code uri}. */
    static void saveSignupUri(android.app.Application app, String uri) throws IOException {
        try (FileOutputStream out = app.openFileOutput("softphonesettings", 0)) {
            out.write(("new_user_reg_uri=" + URLEncoder.encode(uri, "UTF-8") + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Types carol / pass1234 into the sign-up form, sends it and waits until the form closes. */
    static void createCarol(NewUserSignup signup) throws InterruptedException {
        signup.usernameInput.setText("carol");
        signup.passwordInput.setText("pass1234");
        signup.findViewById(R.id.create).performClick();
        for (int i = 0; i < 100 && !signup.isFinishing(); i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    @Test
    public void signupPostsTheFormAndTakesTheAnsweredAccount() throws Exception {
        final String[] asked = {null, null};
        HttpServer http = signupServer("OK sip_username:carol\nsip_password:s3cret\n", asked);
        try {
            android.app.Application app = RuntimeEnvironment.getApplication();
            saveSignupUri(app, "http://127.0.0.1:" + http.getAddress().getPort() + "/signup?u=USERNAME&p=PASSWORD");
            // first run: the login screen, whose help line opens the sign-up form
            Robolectric.buildActivity(TabAct.class, new Intent(Intent.ACTION_MAIN)).setup();
            org.robolectric.android.controller.ActivityController<Settings> login = Robolectric.buildActivity(Settings.class, shadowOf(app).getNextStartedActivity()).setup();
            Settings settings = login.get();
            TextView help = settings.findViewById(R.id.tv_srvaddr_help);
            assertEquals(settings.getString(R.string.btn_new_user_registration), help.getText().toString());
            help.performClick();
            Intent form = shadowOf(app).getNextStartedActivity();
            assertEquals(NewUserSignup.class.getName(), form.getComponent().getClassName());
            login.pause();
            NewUserSignup signup = Robolectric.buildActivity(NewUserSignup.class, form).setup().get();
            createCarol(signup);
            assertNotNull(asked[0]);
            assertTrue(asked[0], asked[0].contains("u=carol") && asked[0].contains("p=pass1234"));
            assertTrue("the form closes on success", signup.isFinishing());
            // back on the login screen, it shows the account that the server answered
            login.resume();
            assertEquals("carol", settings.usernameField.getText().toString());
            assertEquals("s3cret", settings.passwordField.getText().toString());
        } finally {
            http.stop(0);
        }
    }
}
