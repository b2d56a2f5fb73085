/*
 * Send handler for the log-report dialog. It first saves the email if it looks plausible. A
 * non-empty message, plus any stored crash log, is left in static state for sending and the dialog
 * is closed. An empty message instead shows an error toast and leaves the dialog open.
 */
package app.log;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;


import com.lanmelio.mizudroid.app.LogViewer;
import com.tvisiavoip.android.app.R;

public final class LogReportSubmitListener implements View.OnClickListener {
    public final EditText messageField;
    public final EditText emailField;
    public final LogViewer viewer;
    public final AlertDialog dialog;

    public LogReportSubmitListener(LogViewer logViewer, EditText emailField, EditText messageField, AlertDialog dialog) {
        this.viewer = logViewer;
        this.emailField = emailField;
        this.messageField = messageField;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View sendButton) {
        try {
            String emailValue = emailField.getText().toString().trim();
            boolean emailVisible = emailField.getVisibility() == View.VISIBLE;
            if (emailVisible && emailValue != null && emailValue.length() > 0
                    && emailValue.length() > 5 && emailValue.contains("@") && emailValue.contains(".")) {
                AppCore.getInstance().saveSetting("email", emailValue);
            }

            // The same variable is reused for the trimmed message text.
            emailValue = messageField.getText().toString().trim();
            if (emailValue != null && emailValue.length() >= 1) {
                // The crash log is appended only when its file exists and the text read from it is
                // longer than two characters.
                String crashLog = AppCore.fileExists("wpcrashlog.dat") ? AppCore.readCrashLog() : "";
                if (crashLog != null && crashLog.length() > 2) {
                    emailValue = emailValue + "\r\n\r\nwpcrashlog:\r\n" + crashLog + "\r\n\r\n";
                }

                // Nothing is sent from this handler; the description goes into a static field and
                // a static flag is raised, so the report is handed off through shared state.
                LogViewer.pendingDescription = emailValue != null ? emailValue : "";
                LogQueueThread.emailRequested = true;
                this.dialog.dismiss();
                return;
            }

            // An empty message leaves the dialog open and shows a long, vertically centered error
            // toast.
            Toast message = Toast.makeText(LogViewer.instance, this.viewer.getResources().getString(R.string.err_msg_26), Toast.LENGTH_LONG);
            message.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            message.show();
        } catch (Throwable e) {
            AppCore.getInstance().logWarning(3, "set onclick for view eeehkkkkkkkkk", e);
        }

    }
}
