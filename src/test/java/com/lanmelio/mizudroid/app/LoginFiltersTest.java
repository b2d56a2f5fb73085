package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.tvisiavoip.android.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** The login screen's advanced part opens the number filters and the rewrite rules, each showing what is saved. */
@RunWith(RobolectricTestRunner.class)
public class LoginFiltersTest {
    @Test
    public void advancedPartOpensFiltersAndRewriteRules() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = app.openFileOutput("softphonesettings", 0)) {
            out.write("serveraddress_user=127.0.0.1:9\nsipusername=alice\nusername=alice\npassword=secret\nfilters=0036;+36\nnumrewriterulesadv=intl,00,+\n".getBytes(StandardCharsets.UTF_8));
        }
        Robolectric.buildActivity(TabAct.class, new Intent(Intent.ACTION_MAIN)).setup();
        shadowOf(app).clearNextStartedActivities();
        shadowOf(TabAct.instance).clickMenuItem(35);
        Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(app).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.login_advancedloginsett).performClick();

        settings.findViewById(R.id.settings_filters).performClick();
        Filters filters = Robolectric.buildActivity(Filters.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(1, filters.getListView().getCount());

        settings.findViewById(R.id.settings_rewrite_rules).performClick();
        RewriteRules rules = Robolectric.buildActivity(RewriteRules.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(1, rules.getListView().getCount());
    }
}
