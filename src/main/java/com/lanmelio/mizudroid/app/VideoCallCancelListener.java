/*
 * Handles the video call dialog's cancel button by passing the dialog, level 5 and a cancel-event
 * message to DialogCancel.logAndCancel.
 */
package com.lanmelio.mizudroid.app;

import android.content.DialogInterface;

/**
 * 
 * Cancel button of video call dialog
 * 
 * */
public final class VideoCallCancelListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int type) {
		android.support.v4.media.DialogCancel.logAndCancel(dialog, 5, "EVENT, tabs videocall cancel onclick");
	}
}
