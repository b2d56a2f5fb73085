package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanmelio.mizudroid.sipstack.SipPeer;
import com.tvisiavoip.android.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.log.AppCore;

/** A problem report to an FTP log server that refuses the login: nothing is stored and the user is told it failed. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadFailureTest {
    @Test
    public void refusedLoginIsAnswered() throws Exception {
        try (SipPeer peer = new SipPeer("alice", "secret"); FileTransferTest.FtpServer ftp = new FileTransferTest.FtpServer()) {
            RegistrationTest.start(peer, "secret", "log=true\nftp_addr=ftp://alice:wrong@127.0.0.1:" + ftp.control.getLocalPort() + "/logs/FILENAME");
            RegistrationTest.statusWhen("Registered", 30000);

            shadowOf(TabAct.instance).clickMenuItem(16);
            ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(3).performClick();
            AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) ((ViewGroup) shadowOf(report).getView()).getChildAt(1)).setText("no audio");
            report.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

            String failed = RuntimeEnvironment.getApplication().getString(R.string.send_logs_msg_failed);
            assertTrue("the failure is shown", LogsTest.idleUntil(() -> {
                AppCore.getInstance().log(3, "EVENT, tick");
                return failed.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
            }, 15000));
            assertEquals(0, ftp.files.size());
        }
    }
}
