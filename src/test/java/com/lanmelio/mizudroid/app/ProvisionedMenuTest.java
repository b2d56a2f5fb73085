package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.lanmelio.mizudroid.sipstack.SipPeer;
import com.tvisiavoip.android.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Provisioned values reach the main screen: a server set gives no "No server" warning after the
 * permissions notice; the access numbers, account, provider and follow links give their menu items;
 * without VoIP at hand a number is dialled through the access number.
 */
@RunWith(RobolectricTestRunner.class)
public class ProvisionedMenuTest {
    @Test
    public void serverGivesNoWarningAndAccessNumbersAndLinksGiveMenuItems() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        try (SipPeer peer = new SipPeer("alice", "secret")) {
            // usevoip 2 calls over VoIP on wifi only; the test device is on mobile data
            RegistrationTest.start(peer, "secret", "usevoip=2\naccessnumber=5550100\ncall_access=5550199\naccounturl=http://127.0.0.1:9/account\n"
                    + "providerurl=http://127.0.0.1:9/provider\nfollowurl=http://127.0.0.1:9/follow");
            // while the permissions notice is open the dial pad's account check leaves the check to TabAct, which runs it when the notice closes
            MainScreenTest.idle(30);
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            MainScreenTest.idle(25);
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                String text = MainScreenTest.texts(d.getWindow().getDecorView());
                assertFalse(text, text.contains(app.getString(R.string.warning_msg_1)));
            }

            TabAct tabs = TabAct.instance;
            RoboMenu menu = new RoboMenu(tabs);
            tabs.onPrepareOptionsMenu(menu);
            for (int id : new int[] {0, 4, 5, 34, 40}) assertTrue("menu item " + id, menu.findItem(id) != null);

            shadowOf(app).clearNextStartedActivities();
            shadowOf(tabs).clickMenuItem(0);
            assertTrue(shadowOf(app).getNextStartedActivity().getData().toString().startsWith("tel:5550100"));
            shadowOf(tabs).clickMenuItem(34);
            assertEquals("tel:5550199", shadowOf(app).getNextStartedActivity().getData().toString());
            shadowOf(tabs).clickMenuItem(5);
            assertEquals("http://127.0.0.1:9/account", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
            shadowOf(tabs).clickMenuItem(4);
            assertEquals("http://127.0.0.1:9/provider", shadowOf(app).getNextStartedActivity().getStringExtra("url"));

            // the dial pad's access-number route: the access number, then the number
            ((TextView) tabs.findViewById(R.id.phonenumber)).setText("1234");
            tabs.findViewById(R.id.btncall).performClick();
            MainScreenTest.idle(3);
            assertEquals("tel:5550100,1234", shadowOf(app).getNextStartedActivity().getData().toString());
        }
    }
}
