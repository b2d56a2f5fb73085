package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.log.AppCore;
import com.tvisiavoip.android.app.R;

/** The number filters screen keeps its prefix rewrites in the "filters" setting, which the engine applies when it dials, and opens the advanced rewrite rules, kept in "numrewriterulesadv". */
@RunWith(RobolectricTestRunner.class)
public class FiltersTest {
    static void fill(int field, String text) {
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(field)).setText(text);
    }

    @Test
    public void filtersAndRewriteRulesAreSavedAndFiltersApplyWhenDialling() throws Exception {
        ActivityController<Filters> controller = Robolectric.buildActivity(Filters.class).setup();
        Filters filters = controller.get();
        filters.findViewById(R.id.add_filter).performClick();
        fill(R.id.origval, "0036");
        fill(R.id.replaceval, "+36");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, filters.getListView().getCount());

        // the link to the advanced rules leaves the screen, which saves the filters
        filters.findViewById(R.id.link_to_rewrite_rules).performClick();
        Intent rules = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller.pause().stop().destroy();
        assertEquals("0036;+36", AppCore.getInstance().getParameter("filters", false));

        RewriteRules screen = Robolectric.buildActivity(RewriteRules.class, rules).setup().get();
        screen.addRule(null);
        fill(R.id.rwr_input_name, "intl");
        fill(R.id.action_rewrite_from_input, "00");
        fill(R.id.action_rewrite_to_input, "+");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("intl,00,+", AppCore.getInstance().getParameter("numrewriterulesadv", false));

        // the engine dials with the filters: 0036 becomes +36
        try (com.lanmelio.mizudroid.sipstack.SipPeer peer = new com.lanmelio.mizudroid.sipstack.SipPeer("alice", "secret")) {
            RegistrationTest.start(peer, "secret", "transport=udp\nfilters=" + AppCore.getInstance().getParameter("filters", false));
            RegistrationTest.statusWhen("Registered", 30000);
            PhoneService.instance.sipStack.dial(-1, "0036123", 0);
            org.junit.Assert.assertNotNull(peer.await("INVITE", "INVITE sip:+36123@", 5000));
        }
    }
}
