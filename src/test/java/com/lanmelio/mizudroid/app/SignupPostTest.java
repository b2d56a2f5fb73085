package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.log.AppCore;

/** A sign-up address with POSTDATA posts the form to the provider (a local server); an answer that names no account keeps the typed one. */
@RunWith(RobolectricTestRunner.class)
public class SignupPostTest {
    @Test
    public void postSignupKeepsTheTypedAccount() throws Exception {
        final String[] posted = {null, null};
        HttpServer http = SignupTest.signupServer("OK\n", posted);
        try {
            android.app.Application app = RuntimeEnvironment.getApplication();
            SignupTest.saveSignupUri(app, "http://127.0.0.1:" + http.getAddress().getPort() + "/signup?POSTDATA=u:USERNAME,p:PASSWORD");
            Robolectric.buildActivity(TabAct.class, new Intent(Intent.ACTION_MAIN)).setup();
            SignupTest.createCarol(Robolectric.buildActivity(NewUserSignup.class).setup().get());
            assertEquals("POST u:carol,p:pass1234", posted[1]);
            assertEquals("carol", AppCore.getInstance().getSetting("sipusername", false));
            assertEquals("pass1234", AppCore.getInstance().getSetting("password", false));
        } finally {
            http.stop(0);
        }
    }
}
