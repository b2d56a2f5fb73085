/*
 * Dialog button handler that sends a problem report. It saves the email if it looks valid, then
 * passes the trimmed problem text, prefixed with "Problem report: ", to the phone service's
 * sendLog. The send is skipped when the service is absent.
 */
package app.log;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.lanmelio.mizudroid.app.PhoneService;

public final class ProblemReportListener implements DialogInterface.OnClickListener {
    public final EditText emailEdit;
    public final EditText problemEdit;
    public final Activity activity;

    public ProblemReportListener(EditText emailEdit, EditText problemEdit, Activity activity) {
        this.emailEdit = emailEdit;
        this.problemEdit = problemEdit;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String email_str = emailEdit.getText().toString();
        if (emailEdit.getVisibility() == View.VISIBLE && email_str != null && email_str.length() > 5 && email_str.contains("@") && email_str.contains(".")) {
            AppCore.getInstance().saveSetting("email", email_str);
        }
        String logstr = "Problem report: " + problemEdit.getText().toString().trim();
        if (logstr != null) {
            PhoneService ps = PhoneService.instance;
            if (ps != null) {
                ps.sendLog(logstr);
            }
        } else {
            PhoneService ps = PhoneService.instance;
            if (ps != null) {
                ps.sendLog("");
            }
        }
    }
}
