package com.lanmelio.mizudroid.app;

import android.content.DialogInterface;

/**
 * 
 * Clears the dialog flag when a dialog is canceled
 * 
 * */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {

	@Override
	public void onCancel(DialogInterface dialog) {
		// Runs on any cancel, including the back key, and clears alarmFlag.
		PhoneService.alarmFlag = false;
	}
}
