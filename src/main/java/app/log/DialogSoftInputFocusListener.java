/*
 * Focus listener for a view in an AlertDialog: each time the view gains focus, the dialog window's
 * soft-input mode is set to 5, and losing focus changes nothing.
 */
package app.log;

import android.app.AlertDialog;
import android.view.View;

public final class DialogSoftInputFocusListener implements View.OnFocusChangeListener {
    public final AlertDialog dialog;

    public DialogSoftInputFocusListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            this.dialog.getWindow().setSoftInputMode(5);
        }
    }
}
