package app.log;

import android.content.DialogInterface;

/**
 * Dialog button handler that only cancels the dialog.
 * cancel() also fires the dialog's cancel listener, unlike dismiss().
 */
public final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
