package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import app.log.AppCore;

/** A call from the phone's dialer goes to NativeCall (dialerintegration on); the number NativeCall hands back to the phone's dialer passes. */
@RunWith(RobolectricTestRunner.class)
public class OutgoingCallTest {
    /** The phone's outgoing-call broadcast; answers the number the phone goes on to call (null: cancelled). */
    private static String dial(Application app, String number) {
        final String[] result = {"unset"};
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number),
                Manifest.permission.PROCESS_OUTGOING_CALLS, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        result[0] = getResultData();
                    }
                }, null, Activity.RESULT_OK, number, null);
        ShadowLooper.idleMainLooper();
        return result[0];
    }

    @Test
    public void dialerCallGoesToNativeCallAndItsHandBackPasses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.CALL_PHONE);
        try (FileOutputStream out = app.openFileOutput("softphonesettings", 0)) {
            out.write("dialerintegration=3\nusevoip=0\n".getBytes(StandardCharsets.UTF_8));
        }
        assertNull("the phone's call is taken over", dial(app, "1005"));
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(NativeCall.class.getName(), asked.getComponent().getClassName());
        assertEquals("1005", asked.getStringExtra("callednumber"));

        Robolectric.buildActivity(NativeCall.class, asked).setup();
        Intent handed = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, handed.getAction());
        assertEquals("tel:1005", handed.getDataString());
        assertEquals("the handed number goes to the phone", "1005", dial(app, "1005"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // once the screen has closed, the next call from the phone's dialer comes here again
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(dial(app, "1006"));
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals("1006", again.getStringExtra("callednumber"));

        // through the app's route (dialerintegration 2) with calls set to the phone (usevoip 0): handed back, it passes too
        AppCore.getInstance().saveSetting("dialerintegration", "2");
        Robolectric.buildActivity(NativeCall.class, again).setup();
        assertEquals("tel:1006", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals("1006", dial(app, "1006"));
    }
}
