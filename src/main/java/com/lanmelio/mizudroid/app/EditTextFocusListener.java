/*
 * Watches focus on an EditText shown in an AlertDialog and, when the field gains focus while empty
 * or holding only whitespace, sets the dialog window's soft input mode so the keyboard is always
 * visible. Any exception is caught and logged at level 2 instead of escaping the focus callback.
 */
package com.lanmelio.mizudroid.app;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import app.log.AppCore;

public final class EditTextFocusListener implements View.OnFocusChangeListener
{
	public final EditText text;
	public final AlertDialog dialog;

    public EditTextFocusListener(EditText text, AlertDialog dialog) {
		this.text = text;
		this.dialog = dialog;
	}

	@Override
	public void onFocusChange(View v, boolean f) {
	   		 
	   		 try {
	    		// if entering focus with an empty field, show full keyboard
	   			if(f && (text.getText() == null || text.getText().toString().trim().length() <= 0))
	   				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	   		 }
	         catch (Throwable e) {
	             AppCore.getInstance().logException(2, "tabs onFocusChange", e);
	         }
	   	 }
}
