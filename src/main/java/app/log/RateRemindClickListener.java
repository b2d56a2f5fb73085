/*
 * "Remind" button of the rate-app dialog. It stores the current time as lastratedate, cancels the
 * dialog and logs the click, reporting any error.
 */
package app.log;

import android.app.AlertDialog;
import android.view.View;

public final class RateRemindClickListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public RateRemindClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            // The time is saved as the decimal string of the long returned by getCurrentTime.
            AppCore.getInstance().saveSetting("lastratedate", Long.toString(AppCore.getCurrentTime()));
            dialog.cancel();
            AppCore.getInstance().putToLog(5, "EVENT, CommonGUI RateApp remind onclick");
        } catch (Throwable ex) {
            AppCore.getInstance().reportError(3, "set onclick for view lkjhd5c", ex);
        }
    }
}
