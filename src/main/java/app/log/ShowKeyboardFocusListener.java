/*
 * Focus listener that sets the dialog window to always show the soft keyboard when a view gains
 * focus. Losing focus changes nothing.
 */
package app.log;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

public final class ShowKeyboardFocusListener implements View.OnFocusChangeListener {

    public final AlertDialog dialog;

    public ShowKeyboardFocusListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus) dialog.getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

}
