/*
 * Focus listener for a view in an AlertDialog that sets the dialog window's soft-input mode to 5
 * whenever the view gains focus, and does nothing on focus loss.
 */
package app.log;

import android.app.AlertDialog;
import android.view.View;

public final class SoftInputAdjustFocusListener implements View.OnFocusChangeListener {
    public final AlertDialog dialog;

    public SoftInputAdjustFocusListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            dialog.getWindow().setSoftInputMode(5);
        }
    }
}
