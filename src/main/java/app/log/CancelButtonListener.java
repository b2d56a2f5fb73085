/*
 * Dialog button handler that cancels the dialog, which also fires the dialog's cancel listener.
 */
package app.log;

import android.content.DialogInterface;

public final class CancelButtonListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
