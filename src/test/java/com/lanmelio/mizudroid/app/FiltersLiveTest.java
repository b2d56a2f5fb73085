package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.lanmelio.mizudroid.sipstack.SipPeer;
import com.tvisiavoip.android.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Filters and advanced rewrite rules saved while the phone runs apply to the next call, with no restart. */
@RunWith(RobolectricTestRunner.class)
public class FiltersLiveTest {
    @Test
    public void filtersAndRewriteRulesSavedWhileRunningApplyToTheNextCall() throws Exception {
        try (SipPeer peer = new SipPeer("alice", "secret")) {
            RegistrationTest.start(peer, "secret", "transport=udp");
            RegistrationTest.statusWhen("Registered", 30000);

            ActivityController<Filters> filters = Robolectric.buildActivity(Filters.class).setup();
            filters.get().findViewById(R.id.add_filter).performClick();
            FiltersTest.fill(R.id.origval, "0036");
            FiltersTest.fill(R.id.replaceval, "+36");
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            filters.pause().stop().destroy();

            RewriteRules rules = Robolectric.buildActivity(RewriteRules.class).setup().get();
            rules.addRule(null);
            FiltersTest.fill(R.id.rwr_input_name, "intl");
            FiltersTest.fill(R.id.action_rewrite_from_input, "00");
            FiltersTest.fill(R.id.action_rewrite_to_input, "+");
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            PhoneService.instance.sipStack.dial(-1, "0036123", 0);
            assertNotNull(peer.await("INVITE", "INVITE sip:+36123@", 5000));
            PhoneService.instance.sipStack.hangup(-1, "");
            PhoneService.instance.sipStack.dial(-1, "0044123", 0);
            assertNotNull(peer.await("INVITE", "INVITE sip:+44123@", 5000));
        }
    }
}
