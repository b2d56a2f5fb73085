package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;

import com.lanmelio.mizudroid.sipstack.SipPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.log.AppCore;
import app.tunnel.AppConfig;

import com.tvisiavoip.android.app.R;

@RunWith(RobolectricTestRunner.class)
public class TunnelTest {
    /**
     * With tunneling on, the account registers and calls through the tunnel server stand-in (stubs/tunnel_server), which relays to
     * the SIP server; the call counts toward the free edition's tunneled-call limit.
     */
    @Test
    public void registersThroughTheTunnelServer() throws Exception {
        try (SipPeer peer = new SipPeer("alice", "secret")) {
            Process tunnel = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/tunnel_server/TunnelServer.java", "0",
                    "127.0.0.1:" + peer.port()).redirectErrorStream(true).start();
            try {
                BufferedReader out = new BufferedReader(new InputStreamReader(tunnel.getInputStream()));
                String port = out.readLine().substring("listening ".length());
                List<String> relayed = new CopyOnWriteArrayList<>();
                new Thread(() -> out.lines().forEach(relayed::add)).start();

                ServiceController<PhoneService> service = RegistrationTest.start(peer, "secret", "transport=udp\nusetunneling=2\ncurrtunneledcall=98\ntunnelserveraddress=127.0.0.1:" + port);
                String status = RegistrationTest.statusWhen("Registered", 30000);
                assertTrue(status, status.contains("Registered"));
                assertNotNull(peer.await("REGISTER", "Authorization: Digest", 1000));
                assertTrue(relayed.toString(), relayed.contains("to server: REGISTER sip:127.0.0.1 SIP/2.0"));
                assertTrue(relayed.toString(), relayed.contains("to app: SIP/2.0 200 OK"));
                assertTrue(PhoneService.getConfig().tunnelEnabled && AppConfig.tunnelingEnabled);

                android.app.Activity tabs = TabAct.instance;
                for (int id : new int[] {R.id.btn1, R.id.btn0}) {
                    tabs.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
                    tabs.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
                }
                tabs.findViewById(R.id.btncall).performClick();
                Robolectric.buildActivity(Call.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
                assertNotNull(peer.await("ACK", "ACK sip:10@", 5000));
                assertTrue(relayed.toString(), relayed.contains("to server: INVITE sip:10@127.0.0.1 SIP/2.0"));
                assertEquals("99", AppCore.getInstance().getSetting("currtunneledcall"));
                service.destroy();
            } finally {
                tunnel.destroy();
            }
        }
    }
}
