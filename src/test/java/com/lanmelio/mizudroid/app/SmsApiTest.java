package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.ContactsContract;

import com.lanmelio.mizudroid.sipstack.SipPeer;
import com.sun.net.httpserver.HttpServer;
import com.tvisiavoip.android.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;


/** With the SMS API mode, a message written to a contact goes to the provider's SMS address (a local server) with the number and the text; so does a reply in the conversation opened again from the chat inbox. */
@RunWith(RobolectricTestRunner.class)
public class SmsApiTest {
    @Test
    public void messageToAContactGoesThroughTheSmsApi() throws Exception {
        final String[] asked = {null};
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/sms", exchange -> {
            asked[0] = exchange.getRequestURI().getQuery();
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        http.start();
        Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        TestContactsProvider.add("Ann Brown", "1004", "1006");
        try (SipPeer peer = new SipPeer("alice", "secret")) {
            RegistrationTest.start(peer, "secret", "transport=udp\nsmsmode=3\napismsurl=*http://127.0.0.1:" + http.getAddress().getPort() + "/sms?to=[BNUM]&text=[MESSAGE]");
            RegistrationTest.statusWhen("Registered", 30000);
            ContactDetails details = MainScreenTest.openFirstContact();
            details.findViewById(R.id.message_1).performClick();
            Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertTrue(open.toString(), "apisms".equals(open.getStringExtra("action")));
            ActivityController<Chat> screen = Robolectric.buildActivity(Chat.class, open).setup();
            Chat chat = screen.get();
            chat.messageInput.setText("see you");
            chat.sendChatMessage(0);
            for (int i = 0; i < 50 && asked[0] == null; i++) MainScreenTest.idle(1);
            assertNotNull(asked[0]);
            assertTrue(asked[0], asked[0].contains("to=1004") && asked[0].contains("text=see+you"));

            // the conversation opened again from the chat inbox: the reply goes the same way
            screen.pause().stop().destroy();
            asked[0] = null;
            ChatInboxList inbox = Robolectric.buildActivity(ChatInboxList.class).setup().get();
            MainScreenTest.idle(5);
            shadowOf(inbox.getListView()).performItemClick(0);
            Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("1004", again.getStringExtra("tofrom"));
            Chat reply = Robolectric.buildActivity(Chat.class, again).setup().get();
            reply.messageInput.setText("on my way");
            reply.sendChatMessage(0);
            for (int i = 0; i < 50 && asked[0] == null; i++) MainScreenTest.idle(1);
            assertNotNull(asked[0]);
            assertTrue(asked[0], asked[0].contains("to=1004") && asked[0].contains("text=on+my+way"));
        } finally {
            http.stop(0);
        }
    }
}
