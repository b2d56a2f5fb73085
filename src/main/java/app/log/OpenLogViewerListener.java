/*
 * Click handler that dismisses the dialog, logs the event, and starts the log viewer activity from
 * the stored activity. Errors are reported, not thrown.
 */
package app.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.lanmelio.mizudroid.app.LogViewer;

public final class OpenLogViewerListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final Activity activity;

    public OpenLogViewerListener(AlertDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            dialog.dismiss();
            AppCore.getInstance().putToLog(4, "EVENT, CommonGUI start LogWindow 2");
            // An explicit intent targets the LogViewer class by name.
            Intent log = new Intent(activity, LogViewer.class);
            activity.startActivity(log);
        } catch (Throwable ex) {
            AppCore.getInstance().reportError(3, "set onclick for view jv5vfffff", ex);
        }
    }
}
