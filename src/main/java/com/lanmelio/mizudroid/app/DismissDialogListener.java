/*
 * Dismisses the dialog this listener is attached to on click, whichever button triggered it.
 */
package com.lanmelio.mizudroid.app;

import android.content.DialogInterface;

/**
 * 
 * Dismisses the dialog
 * 
 * */
public final class DismissDialogListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int type) {
		dialog.dismiss();
	}
}
