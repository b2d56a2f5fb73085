package app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppCoreTest {
    @Test
    public void settingsRoundTripThroughTheSettingsFile() throws Exception {
        AppCore.initContext(RuntimeEnvironment.getApplication());
        AppCore core = AppCore.getInstance();
        core.setSetting("sipusername", "alice");
        core.setSetting("password", "se=cret\nx");
        AppCore.saveSettings(core.getSettingsFileName());
        File file = RuntimeEnvironment.getApplication().getFileStreamPath(core.getSettingsFileName());
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("sipusername=alice"));

        core.setSetting("sipusername", "bob");
        AppCore.loadSettings(core.getSettingsFileName());
        assertEquals("alice", core.getSetting("sipusername"));
        assertEquals("se=cret\nx", core.getStringSetting("password", false));
    }

    @Test
    public void loggingReachesTheLogFileOnlyWhenTurnedOn() throws Exception {
        AppCore.initContext(RuntimeEnvironment.getApplication());
        AppCore core = AppCore.getInstance();
        AppCore.logLevel = 1;
        core.log(3, "EVENT, before logging is on");

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        new LogEnableClickListener(dialog, new LinearLayout(activity), new LinearLayout(activity),
                new LinearLayout(activity), new LinearLayout(activity), activity).onClick(null);
        assertEquals("true", core.getSetting("log"));
        core.log(3, "EVENT, after logging is on");

        String text = "";
        for (int i = 0; i < 100 && !text.contains("after logging is on"); i++) {
            Thread.sleep(50);
            text = String.valueOf(core.readLogFile());
        }
        assertTrue(text, text.contains("after logging is on"));
        assertFalse(text.contains("before logging is on"));
    }
}
