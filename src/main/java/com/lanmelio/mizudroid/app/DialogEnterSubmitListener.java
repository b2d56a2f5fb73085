/*
 * Lets the keyboard submit an AlertDialog: Done or Enter in the field clicks the positive button
 * (-1), running its handler.
 */
package com.lanmelio.mizudroid.app;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;

public final class DialogEnterSubmitListener implements TextView.OnEditorActionListener {
    public final AlertDialog dialog;

    public DialogEnterSubmitListener(AlertDialog alertDialog) {
        this.dialog = alertDialog;
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Action 6 is IME_ACTION_DONE. A hardware Enter (66) counts only on ACTION_DOWN (0), so
        // one key press clicks once.
        if (i == 6 || (keyEvent != null && keyEvent.getKeyCode() == 66 && keyEvent.getAction() == 0)) {
            this.dialog.getButton(-1).performClick();
        }
        // Always consumed, whether or not the button was clicked.
        return true;
    }
}
