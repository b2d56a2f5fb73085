/*
 * Click handler that starts a reconnect on the current dialpad fragment, if there is one, and then
 * cancels the dialog. Errors are reported instead of thrown.
 */
package app.log;

import android.app.AlertDialog;
import android.view.View;

public final class TabRefreshCancelClick implements View.OnClickListener {
    public final AlertDialog theAlertDialog;

    public TabRefreshCancelClick(AlertDialog dialog) {
        theAlertDialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            if (DialpadFragment.current != null) {
                DialpadFragment.current.startReconnect();
            }
            // The dialog is cancelled even when no dialpad fragment is current.
            theAlertDialog.cancel();
        } catch (Throwable ex) {
            AppCore.getInstance().reportError(3, "set onclick for view sscccccc", ex);
        }
    }
}
