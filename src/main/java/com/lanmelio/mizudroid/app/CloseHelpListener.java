/*
 * Handles the help dialog's close button by passing the dialog, level 5 and a close-event message
 * to DialogCancel.logAndCancel.
 */
package com.lanmelio.mizudroid.app;

import android.content.DialogInterface;

/**
 * 
 * Close button of help dialog
 * 
 * */
public final class CloseHelpListener implements DialogInterface.OnClickListener {
	
	@Override
	public void onClick(DialogInterface dialog, int type) {
		android.support.v4.media.DialogCancel.logAndCancel(dialog, 5, "EVENT, tabs StartARTCLHelp close onClick");
	}
}
