package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lanmelio.mizudroid.sipstack.SipPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Chat over SIP MESSAGE: the chat screen sends one, one from the network is answered and notified. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    @Test
    public void sendAndReceiveMessages() throws Exception {
        try (SipPeer peer = new SipPeer("alice", "secret")) {
            RegistrationTest.start(peer, "secret", "transport=udp");
            RegistrationTest.statusWhen("Registered", 30000);

            Intent open = new Intent(RuntimeEnvironment.getApplication(), Chat.class).putExtra("action", "chat")
                    .putExtra("tofrom", "1005").putExtra("tofromname", "Carol").putExtra("message", "");
            Chat chat = Robolectric.buildActivity(Chat.class, open).setup().get();
            chat.toNumberInput.setText("1005");
            chat.messageInput.setText("hi Carol");
            assertNotNull("typing is told (isComposing)", peer.await("MESSAGE", "application/im-iscomposing+xml", 5000));
            // a server that asks MESSAGE for the account's digest gets the message again with it
            peer.challengeMessages = true;
            chat.sendChatMessage(0);
            String sent = peer.await("MESSAGE", "Authorization: Digest", 5000);
            assertNotNull(sent);
            assertTrue(sent, sent.startsWith("MESSAGE sip:1005@") && sent.contains("hi Carol") && sent.contains("CSeq: 2 MESSAGE"));
            peer.challengeMessages = false;
            // the server's 200 is the delivery report: the message gets the delivered (green) mark
            for (int i = 0; i < 10; i++) ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            assertEquals(String.valueOf(chat.rows), com.tvisiavoip.android.app.R.drawable.icon_chat_status_green, chat.rows.get(chat.rows.size() - 1).get("sent_status"));

            // the peer's reply shows in the open chat
            peer.request("MESSAGE sip:alice@127.0.0.1 SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:" + peer.port() + ";branch=z9hG4bKm0\r\n"
                    + "From: <sip:1005@127.0.0.1>;tag=d0\r\nTo: <sip:alice@127.0.0.1>\r\nCall-ID: msg-0\r\nCSeq: 1 MESSAGE\r\n"
                    + "Content-Type: text/plain\r\nContent-Length: 10\r\n\r\nhello back");
            assertNotNull(peer.awaitResponse("Call-ID: msg-0", 5000));
            for (int i = 0; i < 10; i++) ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            assertTrue(String.valueOf(chat.rows), String.valueOf(chat.rows).contains("hello back"));

            // the menu's group chat adds 1007: the next message goes to both
            shadowOf(chat).clickMenuItem(6);
            android.app.AlertDialog group = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            ((android.widget.EditText) group.findViewById(com.tvisiavoip.android.app.R.id.number_grchat)).setText("1007");
            group.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            chat.messageInput.setText("hi both");
            chat.sendChatMessage(0);
            assertNotNull(peer.await("MESSAGE", "MESSAGE sip:1007@", 5000));
            String both = peer.await("MESSAGE", "hi both", 5000);
            assertNotNull(both);
            assertTrue(peer.requests("MESSAGE").stream().anyMatch(r -> r.startsWith("MESSAGE sip:1005@") && r.contains("hi both")));

            NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            for (int i = 0; i < 10; i++) ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            nm.cancelAll();
            peer.request("MESSAGE sip:alice@127.0.0.1 SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:" + peer.port() + ";branch=z9hG4bKm1\r\n"
                    + "From: <sip:1006@127.0.0.1>;tag=d1\r\nTo: <sip:alice@127.0.0.1>\r\nCall-ID: msg-1\r\nCSeq: 1 MESSAGE\r\n"
                    + "Content-Type: text/plain\r\nContent-Length: 5\r\n\r\nhello");
            assertNotNull(peer.awaitResponse("Call-ID: msg-1", 5000));
            for (int i = 0; i < 10; i++) ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            assertTrue("a chat notification", shadowOf(nm).getAllNotifications().size() > 0);

            // the notification opens the inbox, which counts the unread message of 1006
            android.app.Notification n = shadowOf(nm).getAllNotifications().get(shadowOf(nm).getAllNotifications().size() - 1);
            Intent inbox = shadowOf(n.contentIntent).getSavedIntent();
            java.nio.file.Files.write(new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "chata___1007___alice.txt").toPath(), "hi".getBytes());
            ChatInboxList list = Robolectric.buildActivity(ChatInboxList.class, inbox).setup().get();
            for (int i = 0; i < 5; i++) ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            assertTrue(String.valueOf(list.rows), String.valueOf(list.rows).contains("peer_number=1006") && String.valueOf(list.rows).contains("(1 "));
            // a conversation whose file name has the peer before the account opens with that peer
            int row = 0;
            while (!String.valueOf(list.getListView().getItemAtPosition(row)).contains("peer_number=1007")) row++;
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            shadowOf(list.getListView()).performItemClick(row);
            assertEquals("1007", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("tofrom"));

            // with no peer, the menu's Call dials the number typed in the To field
            Chat typed = Robolectric.buildActivity(Chat.class, new Intent(RuntimeEnvironment.getApplication(), Chat.class).putExtra("action", "chat")
                    .putExtra("tofrom", "").putExtra("tofromname", "").putExtra("message", "")).setup().get();
            typed.toNumberInput.setText("1008");
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            shadowOf(typed).clickMenuItem(3);
            Intent dialled = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("the Call screen opens", dialled);
            assertEquals(Call.class.getName(), dialled.getComponent().getClassName());
            assertEquals("1008", dialled.getStringExtra("number"));
        }
    }
}
