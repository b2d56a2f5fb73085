/*
 * Behaves like CallDialogFocusKeyboardListener for another dialog field. Gaining focus with null,
 * empty or blank text (for example "   ", which trims to length 0) makes the dialog keep the soft
 * keyboard visible; nonblank text or losing focus changes nothing.
 */
package com.lanmelio.mizudroid.app;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

public final class CallDialogFocusKeyboardListenerB implements View.OnFocusChangeListener {
    public final EditText text;
    public final AlertDialog dialog;

    public CallDialogFocusKeyboardListenerB(final EditText number, final AlertDialog dialog) {
        this.text = number;
        this.dialog = dialog;
    }

    @Override
    public final void onFocusChange(final View v, final boolean hasFocus) {
        if (hasFocus && (text.getText() == null || text.getText().toString().trim().length() <= 0)) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
