package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lanmelio.mizudroid.sipstack.SipPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

import app.log.AppCore;

/** Without a settings file TabAct opens Settings; saving the login writes the file and the account registers. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunLoginTest {
    @Test
    public void loginFromTheFirstRunScreenRegistersAndOffersTheChosenCodecs() throws Exception {
        try (SipPeer peer = new SipPeer("alice", "secret")) {
            Application app = RuntimeEnvironment.getApplication();
            Robolectric.buildActivity(TabAct.class, new Intent(Intent.ACTION_MAIN)).setup();
            Intent open = shadowOf(app).getNextStartedActivity();
            assertEquals(Settings.class.getName(), open.getComponent().getClassName());

            Settings settings = Robolectric.buildActivity(Settings.class, open).setup().get();
            settings.serverField.setText("127.0.0.1:" + peer.port());
            settings.usernameField.setText("alice");
            settings.passwordField.setText("secret");
            // codecs chosen on the screen, in the order clicked: GSM, then PCMA
            settings.findViewById(com.tvisiavoip.android.app.R.id.gsm).performClick();
            settings.findViewById(com.tvisiavoip.android.app.R.id.pcma).performClick();
            settings.findViewById(com.tvisiavoip.android.app.R.id.login_save_settings).performClick();
            String file = new String(Files.readAllBytes(app.getFileStreamPath(AppCore.getInstance().getSettingsFileName()).toPath()), "UTF-8");
            assertTrue(file, file.contains("sipusername=alice"));

            Intent tabs = shadowOf(app).getNextStartedActivity();
            assertEquals(TabAct.class.getName(), tabs.getComponent().getClassName());
            shadowOf(app).clearStartedServices();
            Robolectric.buildActivity(TabAct.class, tabs).setup();
            // the header names the account just saved
            assertEquals("alice", TabAct.instance.userView.getText().toString());
            Intent service = shadowOf(app).getNextStartedService();
            assertNotNull("TabAct starts the service", service);
            Robolectric.buildService(PhoneService.class, service).create().startCommand(0, 1);
            String status = RegistrationTest.statusWhen("Registered", 30000);
            assertTrue(status, status.contains("Registered"));

            // the next call offers the chosen codecs that the free edition has: PCMA (no GSM)
            ((android.widget.TextView) TabAct.instance.findViewById(com.tvisiavoip.android.app.R.id.phonenumber)).setText("1002");
            TabAct.instance.findViewById(com.tvisiavoip.android.app.R.id.btncall).performClick();
            Robolectric.buildActivity(Call.class, shadowOf(app).getNextStartedActivity()).setup();
            String invite = peer.await("INVITE", "m=audio", 5000);
            assertTrue(invite, invite.contains(" RTP/AVP 8 101\r\n"));
        }
    }
}
