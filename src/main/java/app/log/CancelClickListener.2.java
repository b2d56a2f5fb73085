package app.log;

import android.content.DialogInterface;

/**
 * cancel() also fires the dialog's cancel listener, unlike dismiss().
 */
public final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }
}
