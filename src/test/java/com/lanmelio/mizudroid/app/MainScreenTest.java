package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lanmelio.mizudroid.sipstack.SipPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.log.AppCore;
import app.log.CallLogFragment;
import app.log.ContactListFragment;
import app.log.DialpadFragment;
import com.tvisiavoip.android.app.R;

/** The main screen from the app's start: its three tabs, the dial pad, and the call log with its details screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /** The contacts tab, and a tap on its first contact: the details screen it opens. */
    static ContactDetails openFirstContact() throws Exception {
        TabHost host = TabAct.instance.findViewById(android.R.id.tabhost);
        host.setCurrentTab(1);
        idle(20);
        ListView list = ContactListFragment.instance.mainView.findViewById(android.R.id.list);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(list).performItemClick(0);
        ContactDetails details = Robolectric.buildActivity(ContactDetails.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        idle(10);
        return details;
    }

    static void idle(int times) throws Exception {
        for (int i = 0; i < times; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** The texts a screen shows, joined by '|'. */
    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    static void engine(String line) throws Exception {
        synchronized (AppCore.pendingEvents) {
            AppCore.pendingEvents.add("WPNOTIFICATION," + line + ",NEOL \r\n");
        }
        idle(10);
    }

    static void tap(View key) {
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void threeTabsDialPadAndCallLog() throws Exception {
        try (SipPeer peer = new SipPeer("alice", "secret")) {
            RegistrationTest.start(peer, "secret", "transport=udp");
            TabAct tabs = TabAct.instance;
            TabHost host = tabs.findViewById(android.R.id.tabhost);
            for (String tag : new String[] {"phone", "contacts", "callog"}) assertNotNull(tag, shadowOf(host).getSpecByTag(tag));
            idle(5);
            assertTrue(DialpadFragment.current.isResumed());

            // digits, backspace drops the last one, a long press clears the number
            for (int id : new int[] {R.id.btn5, R.id.btn7, R.id.btn9}) tap(tabs.findViewById(id));
            TextView number = tabs.findViewById(R.id.phonenumber);
            assertEquals("579", number.getText().toString());
            tabs.findViewById(R.id.btnbackspace).performClick();
            assertEquals("57", number.getText().toString());
            tabs.findViewById(R.id.btnbackspace).performLongClick();
            assertEquals("", number.getText().toString());

            host.setCurrentTab(1);
            idle(5);
            assertTrue(ContactListFragment.instance.isResumed());

            // a call that rang and ended unanswered: a missed-call notification, a row on the call-log tab that opens its details
            NotificationManager nm = (NotificationManager) tabs.getSystemService(Context.NOTIFICATION_SERVICE);
            int shown = shadowOf(nm).getAllNotifications().size();
            engine("STATUS,1,Ringing,1002,1002,2,Bob,call-1");
            engine("CDR,1,1002,Bob,x,x,x,0,x,reason,cdr-1");
            assertEquals("the missed-call notification", shown + 1, shadowOf(nm).getAllNotifications().size());
            host.setCurrentTab(2);
            idle(5);
            assertEquals("callog", host.getCurrentTabTag());
            ListView list = CallLogFragment.instance.getListView();
            assertEquals(1, list.getCount());
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            shadowOf(list).performItemClick(0);
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(CallLogDetails.class.getName(), opened.getComponent().getClassName());
            CallLogDetails screen = Robolectric.buildActivity(CallLogDetails.class, opened).setup().get();
            String details = texts(screen.getWindow().getDecorView());
            assertTrue(details, details.startsWith("Bob|1002|Missed call|"));
            // calling back from the details
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            screen.findViewById(R.id.layout_call).performClick();
            idle(3);
            Intent callBack = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Call.class.getName(), callBack.getComponent().getClassName());
            assertEquals("1002", callBack.getStringExtra("number"));

        }
    }
}
