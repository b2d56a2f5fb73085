/*
 * When the watched view gains focus, sets the dialog window's soft input mode to 5,
 * SOFT_INPUT_STATE_ALWAYS_VISIBLE, so the keyboard shows; losing focus changes nothing.
 */
package app.log;

import android.app.AlertDialog;
import android.view.View;

public final class SoftInputFocusListener implements View.OnFocusChangeListener {
    public final AlertDialog dialog;

    public SoftInputFocusListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            this.dialog.getWindow().setSoftInputMode(5);
        }
    }
}
