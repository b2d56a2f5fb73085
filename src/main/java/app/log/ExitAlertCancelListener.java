/*
 * Cancel button of the exit alert. It logs the click and cancels the dialog, reporting any error.
 */
package app.log;

import android.app.AlertDialog;
import android.view.View;

public final class ExitAlertCancelListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public ExitAlertCancelListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            // The event is logged before cancelling, so it is recorded even if cancel fails.
            AppCore.getInstance().putToLog(5, "EVENT, commongui OnExitAlert cancel onclick");
            dialog.cancel();
        } catch (Throwable ex) {
            AppCore.getInstance().reportError(3, "set onclick for view mmmmnmfa", ex);
        }
    }
}
