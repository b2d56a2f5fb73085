package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.lanmelio.mizudroid.sipstack.SipPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/** A sip: link from a browser starts the app, which dials its number once registered; a link with an account registers that account. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolLinkTest {
    private static Intent resolved(Application app, String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(link, TabAct.class.getName(), target.activityInfo.name);
        return view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
    }

    private static Intent awaitCallScreen(Application app) throws Exception {
        for (int i = 0; i < 150; i++) {
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent() != null && Call.class.getName().equals(started.getComponent().getClassName())) return started;
            if (started == null) {
                ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
        }
        return null;
    }

    private static String awaitRequest(SipPeer peer, String method, String text) throws Exception {
        for (int i = 0; i < 150 && peer.await(method, text, 1) == null; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return peer.await(method, text, 1);
    }

    @Test
    public void linkDialsItsNumberAndRegistersTheAccountItCarries() throws Exception {
        try (SipPeer peer = new SipPeer("alice", "secret")) {
            Application app = RuntimeEnvironment.getApplication();
            try (FileOutputStream out = app.openFileOutput("softphonesettings", 0)) {
                out.write(("serveraddress_user=127.0.0.1:" + peer.port() + "\nsipusername=alice\nusername=alice\npassword=secret\ntransport=udp\n").getBytes(StandardCharsets.UTF_8));
            }
            ActivityController<TabAct> main = Robolectric.buildActivity(TabAct.class, resolved(app, "sip:1005@127.0.0.1")).setup();
            Robolectric.buildService(PhoneService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            Intent call = awaitCallScreen(app);
            assertNotNull("the link's number is dialled once registered", call);
            assertEquals("1005", call.getStringExtra("number"));

            // a callto link reaching the registered main screen asks before it calls
            main.newIntent(resolved(app, "callto:1007"));
            AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("1007", shadowOf(ask).getMessage().toString());
            assertNull("no call before the user agrees", shadowOf(app).getNextStartedActivity());

            Robolectric.buildActivity(TabAct.class, resolved(app, "sip:1006@127.0.0.1?username=bob&password=bobpass&serveraddress=127.0.0.1:" + peer.port())).setup();
            assertNotNull("the link's account registers", awaitRequest(peer, "REGISTER", "sip:bob@"));
        }
    }
}
