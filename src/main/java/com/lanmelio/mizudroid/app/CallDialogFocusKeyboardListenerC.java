/*
 * When the watched EditText gets focus and its text is null or trims to nothing, the owning
 * AlertDialog's window is switched to SOFT_INPUT_STATE_ALWAYS_VISIBLE. Text such as "12" leaves
 * the input mode untouched, and so does losing focus.
 */
package com.lanmelio.mizudroid.app;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

public final class CallDialogFocusKeyboardListenerC implements View.OnFocusChangeListener {
    public final EditText text;
    public final AlertDialog dialog;

    public CallDialogFocusKeyboardListenerC(final EditText number, final AlertDialog dialog) {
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
