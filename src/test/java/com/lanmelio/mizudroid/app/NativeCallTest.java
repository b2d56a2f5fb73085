package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.lanmelio.mizudroid.sipstack.SipPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.log.AppCore;
import app.log.DialpadFragment;

/**
 * The dialer-integration screen: setting 2 routes the number through the app's Call screen, 3 through the
 * phone's dialer; the menu's access number goes to the phone's dialer; the voicemail number (a long press on 1),
 * asked for once, is called through the app.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeCallTest {
    private static Intent routed(Application app, String number) {
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(NativeCall.class, new Intent(app, NativeCall.class).putExtra("callednumber", number)).setup();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void routesByDialerIntegration() throws Exception {
        try (SipPeer peer = new SipPeer("alice", "secret")) {
            RegistrationTest.start(peer, "secret", "dialerintegration=2");
            RegistrationTest.statusWhen("Registered", 30000);
            Application app = RuntimeEnvironment.getApplication();

            Intent call = routed(app, "1005");
            assertEquals(call.toString(), Call.class.getName(), call.getComponent() == null ? null : call.getComponent().getClassName());
            assertEquals("1005", call.getStringExtra("number"));

            AppCore.getInstance().saveSetting("dialerintegration", "3");
            Intent dial = routed(app, "1006");
            assertEquals(Intent.ACTION_CALL, dial.getAction());
            assertEquals("tel:1006", dial.getDataString());

            // the menu's access numbers (an array resource): the picked one is saved and dialled
            shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE);
            shadowOf(TabAct.instance).clickMenuItem(34);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            Spinner spinner = (Spinner) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
            ShadowLooper.idleMainLooper();
            spinner.setSelection(1);
            ShadowLooper.idleMainLooper();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            Intent access = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_CALL, access.getAction());
            assertEquals("tel:1001", access.getDataString());
            assertEquals("1001", AppCore.getInstance().getSetting("call_access", false));

            // voicemail (a long press on 1; the free build's menu has no voicemail item): without a number the dialog asks for one, then it is called
            DialpadFragment.current.key1Button.performLongClick();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((android.widget.EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText("8500");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            DialpadFragment.current.key1Button.performLongClick();
            Intent voicemail = shadowOf(app).getNextStartedActivity();
            assertEquals(Call.class.getName(), voicemail.getComponent().getClassName());
            assertEquals("8500", voicemail.getStringExtra("number"));
        }
    }
}
