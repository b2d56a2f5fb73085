package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TabHost;

import com.lanmelio.mizudroid.sipstack.SipPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.log.AppCore;
import app.log.CallLogFragment;

/** The call log keeps the calls of an earlier run and of this one, in the list and in its file; a delete under a filter removes the chosen row. */
@RunWith(RobolectricTestRunner.class)
public class CallLogTest {
    private static String numbers(List<List<String>> rows) {
        List<String> n = new ArrayList<>();
        for (List<String> row : rows) n.add(row.get(1));
        return n.toString();
    }

    private static String storedWhen(String expected) throws Exception {
        String stored = "";
        for (int i = 0; i < 50 && !(stored = numbers(AppCore.loadCallLog(AppCore.getInstance().getCallLogFileName()))).equals(expected); i++)
            MainScreenTest.idle(1);
        return stored;
    }

    @Test
    public void callsStayAcrossRunsAndTabOpeningsAndAFilteredDeleteRemovesTheChosenRow() throws Exception {
        try (SipPeer peer = new SipPeer("alice", "secret")) {
            RegistrationTest.start(peer, "secret", "transport=udp");
            // the log an earlier run left: one incoming call
            List<List<String>> earlier = new ArrayList<>();
            earlier.add(new ArrayList<>(Arrays.asList("Ann", "1001", "1700000000000", "1", "00:05", "", "")));
            AppCore.saveCallLog(earlier, AppCore.getInstance().getCallLogFileName());

            // a call before the tab is first opened, then one after it
            MainScreenTest.engine("CDR,1,1002,Bob,x,x,x,65000,x,reason,cdr-1");
            TabHost host = TabAct.instance.findViewById(android.R.id.tabhost);
            host.setCurrentTab(2);
            MainScreenTest.idle(5);
            ListView list = CallLogFragment.instance.getListView();
            assertEquals(2, list.getCount());
            MainScreenTest.engine("CDR,1,1003,Cid,x,x,x,65000,x,reason,cdr-2");
            host.setCurrentTab(0);
            MainScreenTest.idle(10);
            host.setCurrentTab(2);
            MainScreenTest.idle(5);
            assertEquals("[1003, 1002, 1001]", numbers(PhoneService.cachedPhoneList));
            list = CallLogFragment.instance.getListView();
            assertEquals(3, list.getCount());
            assertEquals("the file holds them", "[1003, 1002, 1001]", storedWhen("[1003, 1002, 1001]"));

            // the Incoming filter shows the earlier call alone; its Delete removes that call
            shadowOf(TabAct.instance).clickMenuItem(36);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
            assertEquals(1, list.getCount());
            list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            assertEquals("[1003, 1002]", numbers(PhoneService.cachedPhoneList));
            assertEquals("[1003, 1002]", storedWhen("[1003, 1002]"));

            // a contact's history (its numbers as the filter) over all calls: Delete removes that contact's call
            shadowOf(TabAct.instance).clickMenuItem(36);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            PhoneService.lastErrorText = "1002";
            CallLogFragment.instance.refreshList();
            assertEquals(1, list.getCount());
            list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            assertEquals("[1003]", numbers(PhoneService.cachedPhoneList));

            // a call kept with six fields (no account field) is deleted as well
            PhoneService.cachedPhoneList.add(new ArrayList<>(Arrays.asList("Dan", "1005", "1700000000001", "1", "00:07", "")));
            PhoneService.lastErrorText = "1005";
            CallLogFragment.instance.refreshList();
            list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            assertEquals("[1003]", numbers(PhoneService.cachedPhoneList));
        }
    }
}
