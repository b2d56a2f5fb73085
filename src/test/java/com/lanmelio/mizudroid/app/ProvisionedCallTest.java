package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.lanmelio.mizudroid.sipstack.SipPeer;
import com.sun.net.httpserver.HttpServer;
import com.tvisiavoip.android.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.log.CallLogFragment;

/**
 * Provisioned values in calls and messages: a call of a user with a user id (from the sign-up)
 * sends the rating request to callreporturl; with contact-specific chat (chatmode -1) and an SMS
 * configuration, a call record's Message asks whether to chat or send an SMS.
 */
@RunWith(RobolectricTestRunner.class)
public class ProvisionedCallTest {
    @Test
    public void callSendsRatingRequestAndRecordsMessageOffersChatOrSms() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> got = new CopyOnWriteArrayList<>();
        HttpServer http = LogsTest.server(got, "OK");
        try (SipPeer peer = new SipPeer("alice", "secret")) {
            RegistrationTest.start(peer, "secret", "userid=42\nratecalls=1\ncallreporturl=http://127.0.0.1:" + http.getAddress().getPort()
                    + "/rate?user=[MESSAGE]&number=[ANUM]\nchatmode=-1\nsmsconfig=sms1");
            String status = RegistrationTest.statusWhen("Registered", 30000);
            assertTrue(status, status.contains("Registered"));

            TabAct tabs = TabAct.instance;
            ((TextView) tabs.findViewById(R.id.phonenumber)).setText("5551002");
            tabs.findViewById(R.id.btncall).performClick();
            Robolectric.buildActivity(Call.class, shadowOf(app).getNextStartedActivity()).setup();
            assertTrue(got.toString(), LogsTest.idleUntil(() -> got.stream().anyMatch(s -> s.startsWith("/rate?user=42&number=5551002")), 10000));

            // a record of a missed call from 5551003 on the call-log tab
            MainScreenTest.engine("STATUS,1,Ringing,5551003,5551003,2,Bob,call-9");
            MainScreenTest.engine("CDR,1,5551003,Bob,x,x,x,0,x,reason,cdr-9");
            TabHost host = tabs.findViewById(android.R.id.tabhost);
            host.setCurrentTab(2);
            MainScreenTest.idle(5);
            shadowOf(app).clearNextStartedActivities();
            shadowOf(CallLogFragment.instance.getListView()).performItemClick(0);
            CallLogDetails details = Robolectric.buildActivity(CallLogDetails.class, shadowOf(app).getNextStartedActivity()).setup().get();
            assertEquals(View.VISIBLE, details.findViewById(R.id.layout_message).getVisibility());
            details.findViewById(R.id.layout_message).performClick();
            assertEquals(app.getString(R.string.msg_type_chat), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        } finally {
            http.stop(0);
        }
    }
}
