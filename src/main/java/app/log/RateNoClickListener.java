/*
 * "No" button of the rate-app dialog. It saves wasrated as 999999, cancels the dialog and logs the
 * click, reporting any error.
 */
package app.log;

import android.app.AlertDialog;
import android.view.View;

public final class RateNoClickListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public RateNoClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            AppCore.getInstance().saveSetting("wasrated", "999999");
            dialog.cancel();
            AppCore.getInstance().putToLog(5, "EVENT, CommonGUI RateApp no onclick");
        } catch (Throwable ex) {
            AppCore.getInstance().reportError(3, "set onclick for view essxe", ex);
        }
    }
}
