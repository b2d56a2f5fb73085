/*
 * Key listener for an alert dialog that dismisses the dialog when the Back key is pressed.
 */
package app.log;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

public final class BackKeyDismisser implements DialogInterface.OnKeyListener {

    public final AlertDialog dialog;

    public BackKeyDismisser(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
        }
        // Returns true for every key, so the dialog consumes all key events, not only Back.
        return true;
    }

}
