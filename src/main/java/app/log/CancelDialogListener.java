package app.log;

import android.content.DialogInterface;

/**
 * Dialog button handler that only cancels the dialog.
 * cancel() also fires the dialog's cancel listener.
 */
public final class CancelDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
