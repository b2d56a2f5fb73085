/*
 * View click handler that cancels the alert dialog given at construction. Any error is reported
 * instead of reaching the caller.
 */
package app.log;

import android.app.AlertDialog;
import android.view.View;

public final class DialogCancelClick implements View.OnClickListener {
    public final AlertDialog mainDialog;

    public DialogCancelClick(AlertDialog mainDialog) {
        this.mainDialog = mainDialog;
    }

    @Override
    public void onClick(View v) {
        try {
            mainDialog.cancel();
        } catch (Throwable ex) {
            AppCore.getInstance().reportError(3, "set onclick for view aaaaaaa3f", ex);
        }
    }
}
