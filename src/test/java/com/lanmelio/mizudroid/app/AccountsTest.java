package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.lanmelio.mizudroid.sipstack.SipPeer;
import com.tvisiavoip.android.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.log.AppCore;

/** A second account is added from Settings (Accounts), registers when saved, and the main screen's account switcher goes back to the first. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    private static int aliceRegisters(SipPeer peer) {
        int n = 0;
        for (String r : peer.requests("REGISTER")) if (r.contains("From: <sip:alice@")) n++;
        return n;
    }

    @Test
    public void addSecondAccountThenSwitchBack() throws Exception {
        try (SipPeer peer = new SipPeer("alice", "secret")) {
            RegistrationTest.start(peer, "secret", "transport=udp");
            RegistrationTest.statusWhen("Registered", 30000);
            android.app.Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).clearNextStartedActivities();

            shadowOf(TabAct.instance).clickMenuItem(35);
            org.robolectric.android.controller.ActivityController<Settings> settingsScreen = Robolectric.buildActivity(Settings.class, shadowOf(app).getNextStartedActivity()).setup();
            Settings settings = settingsScreen.get();
            settings.findViewById(R.id.settings_accounts).performClick();
            Intent list = shadowOf(app).getNextStartedActivity();
            assertEquals(Accounts.class.getName(), list.getComponent().getClassName());
            org.robolectric.android.controller.ActivityController<Accounts> screen = Robolectric.buildActivity(Accounts.class, list).setup();
            Accounts accounts = screen.get();
            // with no account list yet, the first entry is the account in use, its fields filled in
            accounts.findViewById(R.id.add_account).performClick();
            ShadowLooper.idleMainLooper();
            AlertDialog first = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("alice", ((EditText) first.findViewById(R.id.ac_username_filed)).getText().toString());
            first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(1, AppCore.accountCount());
            accounts.findViewById(R.id.add_account).performClick();
            ShadowLooper.idleMainLooper();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.ac_server_filed)).setText("127.0.0.1:" + peer.port());
            ((EditText) dialog.findViewById(R.id.ac_username_filed)).setText("bob");
            ((EditText) dialog.findViewById(R.id.ac_password_filed)).setText("bobpass");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(2, AppCore.accountCount());
            assertTrue("the list closes", accounts.isFinishing());
            screen.pause().stop().destroy();
            assertEquals("bob", settings.usernameField.getText().toString());

            // saving the settings registers the new account
            settings.findViewById(R.id.login_save_settings).performClick();
            assertTrue(settings.isFinishing());
            settingsScreen.pause().stop().destroy();
            for (int i = 0; i < 100 && peer.await("REGISTER", "sip:bob@", 1) == null; i++) {
                ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
            assertNotNull("the new account registers", peer.await("REGISTER", "sip:bob@", 1000));

            // the switcher on the main screen registers the first account again
            TabAct.instance.invalidateOptionsMenu();
            int registers = aliceRegisters(peer);
            shadowOf(TabAct.instance).clickMenuItem(45);
            AlertDialog switcher = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(switcher).clickOnItem(0);
            for (int i = 0; i < 100 && aliceRegisters(peer) <= registers; i++) {
                ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
            assertTrue("the first account registers again", aliceRegisters(peer) > registers);
        }
    }
}
