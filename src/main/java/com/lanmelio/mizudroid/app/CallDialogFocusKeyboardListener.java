/*
 * Focus listener for a text field inside an AlertDialog. When the field gains focus while its text
 * is null, empty or whitespace only, the dialog window's soft input mode is set to always visible
 * so the on-screen keyboard appears.
 */
package com.lanmelio.mizudroid.app;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

public final class CallDialogFocusKeyboardListener implements View.OnFocusChangeListener {
    public final EditText text;
    public final AlertDialog dialog;

    public CallDialogFocusKeyboardListener(final EditText number, final AlertDialog dialog) {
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
