package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import com.lanmelio.mizudroid.sipstack.SipPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import app.log.AppCore;
import app.log.ContactListFragment;

/** Each item of TabAct's menu, on each tab, opens what it names. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    /** Each menu item's title and what a click on it opened: a screen, an intent's action, or a dialog's first text. */
    static Map<String, String> clickEach(android.app.Activity tabs) throws Exception {
        RoboMenu menu = new RoboMenu(tabs);
        tabs.onPrepareOptionsMenu(menu);
        Map<String, String> opened = new LinkedHashMap<>();
        for (int i = 0; i < menu.size(); i++) {
            int id = menu.getItem(i).getItemId();
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            Dialog before = ShadowDialog.getLatestDialog();
            shadowOf(tabs).clickMenuItem(id);
            MainScreenTest.idle(3);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Dialog dialog = ShadowDialog.getLatestDialog();
            String what = "";
            if (started != null) what = started.getComponent() != null ? started.getComponent().getShortClassName() : started.getAction();
            else if (dialog != before && dialog.isShowing()) {
                what = MainScreenTest.texts(dialog.getWindow().getDecorView());
                what = "dialog " + what.substring(0, what.indexOf('|'));
                dialog.dismiss();
            }
            opened.put(menu.getItem(i).getTitle().toString(), what);
        }
        return opened;
    }

    @Test
    public void eachMenuItemOpensWhatItNames() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        try (SipPeer peer = new SipPeer("alice", "secret")) {
            RegistrationTest.start(peer, "secret", "transport=udp");
            AppCore.addAccount("alice", "softphonesettings", "calllog", "secret", "127.0.0.1", "Alice", "", "", "", "");
            AppCore.addAccount("bob", "settings_bob", "calllog_bob", "pw", "127.0.0.1", "Bob's account", "", "", "", "");
            MainScreenTest.engine("CDR,1,1002,Bob,x,x,x,65000,x,reason,cdr-1");
            TabAct tabs = TabAct.instance;
            TabHost host = tabs.findViewById(android.R.id.tabhost);
            String always = ", Settings=com.lanmelio.mizudroid.app.Settings, Exit=dialog Exit, Help=dialog Help}";
            assertEquals("{Accounts=dialog Switch account, Send file=com.lanmelio.mizudroid.app.FileTransfer, Share =android.intent.action.CHOOSER" + always,
                    clickEach(tabs).toString());
            // the phone tab (with two accounts, after a call of over a minute), then the contacts and the call-log tab
            host.setCurrentTab(1);
            MainScreenTest.idle(10);
            assertEquals("{Add contact=com.lanmelio.mizudroid.app.AddEditContact, Sort contacts=dialog Sort contacts, Filter contacts=, Sync contacts=,"
                    + " Invite=android.intent.action.CHOOSER, Send file=com.lanmelio.mizudroid.app.FileTransfer" + always, clickEach(tabs).toString());
            assertEquals("Filter contacts shows the search field", View.VISIBLE, ContactListFragment.instance.searchLayout.getVisibility());
            host.setCurrentTab(2);
            MainScreenTest.idle(10);
            assertEquals("{Filter call log=dialog Show calls, Clear call log=dialog Clear call log" + always, clickEach(tabs).toString());
        }
    }
}
