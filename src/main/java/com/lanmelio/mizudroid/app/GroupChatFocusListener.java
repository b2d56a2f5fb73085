package com.lanmelio.mizudroid.app;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

/**
 * Number field of Chat's group-chat dialog: the keyboard rule of EditTextFocusListener, which it
 * runs (the keyboard opens when the field gains focus while empty).
 */
public final class GroupChatFocusListener implements View.OnFocusChangeListener {
    public final EditTextFocusListener target;

    public GroupChatFocusListener(EditText text, AlertDialog dialog) {
        this.target = new EditTextFocusListener(text, dialog);
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        target.onFocusChange(v, hasFocus);
    }
}
