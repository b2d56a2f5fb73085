package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.lanmelio.mizudroid.sipstack.SipPeer;
import com.tvisiavoip.android.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

/** A picture taken in a chat is uploaded to the file transfer FTP server and its link is sent to the peer. */
@RunWith(RobolectricTestRunner.class)
public class ChatPictureTest {
    @Test
    public void pictureUploadedAndLinkSent() throws Exception {
        try (SipPeer peer = new SipPeer("alice", "secret"); FileTransferTest.FtpServer ftp = new FileTransferTest.FtpServer()) {
            RegistrationTest.start(peer, "secret", "filetransfer_ftp=alice:pw@127.0.0.1:" + ftp.control.getLocalPort() + "\nfiletransfer_web=http://127.0.0.1/filetransfer");
            RegistrationTest.statusWhen("Registered", 30000);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Intent open = new Intent(RuntimeEnvironment.getApplication(), Chat.class).putExtra("action", "chat")
                    .putExtra("tofrom", "1005").putExtra("tofromname", "Carol").putExtra("message", "");
            Chat chat = Robolectric.buildActivity(Chat.class, open).setup().get();
            chat.toNumberInput.setText("1005");

            // camera button, then the popup's take-picture button: the camera app writes the picture to the given file
            chat.cameraButton.performClick();
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_take_pic_chat).performClick();
            Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
            Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (FileOutputStream file = new FileOutputStream(out.getPath())) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, file);
            }
            shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent());
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

            assertTrue("stored on the FTP server", LogsTest.idleUntil(() -> ftp.files.keySet().stream().anyMatch(k -> k.endsWith(".jpg")), 10000));
            String path = ftp.files.keySet().iterator().next();
            assertTrue("the peer gets the link", LogsTest.idleUntil(() -> peer.requests("MESSAGE").stream().anyMatch(m -> m.contains("sent a file")), 15000));
            String sent = peer.await("MESSAGE", "alice sent a file: http://127.0.0.1/filetransfer/" + path, 1000);
            assertNotNull(sent);
            assertTrue(sent, sent.startsWith("MESSAGE sip:1005@"));
        }
    }
}
