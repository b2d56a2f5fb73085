/*
 * Submits an AlertDialog from its text field: a Done action or an Enter key press clicks the
 * dialog's positive button.
 */
package com.lanmelio.mizudroid.app;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;

public final class DialogEnterKeyListener implements TextView.OnEditorActionListener {
    public final AlertDialog dialog;

    public DialogEnterKeyListener(AlertDialog alertDialog) {
        this.dialog = alertDialog;
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Action 6 is IME_ACTION_DONE. Otherwise only Enter (key code 66) on ACTION_DOWN counts,
        // so the key release does not click a second time.
        if (i == 6 || (keyEvent != null && keyEvent.getKeyCode() == 66 && keyEvent.getAction() == 0)) {
            this.dialog.getButton(-1).performClick();
        }
        // Returns true even when nothing matched, so every editor action is consumed.
        return true;
    }
}
