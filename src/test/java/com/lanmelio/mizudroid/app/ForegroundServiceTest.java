package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** With runservice=2 the service runs in the foreground with the types that the manifest declares for it (API 34 and later refuse others); Help shows the version. */
@RunWith(RobolectricTestRunner.class)
public class ForegroundServiceTest {
    @Test
    public void foregroundTypesAreDeclaredAndHelpShowsVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = app.openFileOutput("softphonesettings", 0)) {
            out.write("serveraddress_user=127.0.0.1:9\nsipusername=alice\nusername=alice\npassword=secret\nrunservice=2\n".getBytes(StandardCharsets.UTF_8));
        }
        Robolectric.buildActivity(TabAct.class, new Intent(Intent.ACTION_MAIN)).setup();
        PhoneService service = Robolectric.buildService(PhoneService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        int asked = service.getForegroundServiceType();
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK | ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA | ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE, asked);
        int declared = app.getPackageManager().getServiceInfo(new ComponentName(app, PhoneService.class), 0).getForegroundServiceType();
        assertEquals("each type asked for is declared", asked, declared & asked);

        shadowOf(TabAct.instance).clickMenuItem(16);
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        String text = ((TextView) help.findViewById(android.R.id.message)).getText().toString();
        assertTrue(text, text.endsWith(" 1.0 (1)"));
    }
}
