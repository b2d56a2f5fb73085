/*
 * Handles the message that arrives once the log file has been closed. The calledfrom string in its
 * data bundle picks the action: load the log into the open LogViewer, or email it. Both actions go
 * through the static LogViewer.instance, so with no viewer alive only an error is logged.
 */
package com.lanmelio.mizudroid.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.log.AppCore;

public class CloseLogHandler extends Handler {

	CloseLogHandler() {
	}

	public void handleMessage(Message msg) {
		try {

			Bundle data = msg.getData();
			if (data == null) {
				Log.e("MizuDroid", "LogViewer CloseLogfileHandlerView Bundle is NULL");
				return;
			}

			Log.v("MizuDroid", "LogViewer CloseLogfileHandlerView calledFrom: " + data.getString("calledfrom") + "; close log file message: " + data.getString("logfileclosed_msg"));
			// Any calledfrom value other than the two matched here does nothing.
			if (data.getString("calledfrom").equals("ACTION_ViewLog")) {

				if (LogViewer.instance != null) {
					LogViewer.instance.populateData(); // file was closed and finished writing it, now load it into the viewer
				} else {
					Log.e("MizuDroid", "ERROR, LogViewer CloseLogfileHandlerView PopulateData LogViewer.instance is NULL");
                    AppCore.getInstance().log(2, "ERROR, LogViewer CloseLogfileHandlerView PopulateData LogViewer.instance is NULL");
                }

			} else if (data.getString("calledfrom").equals("ACTION_SendEmail")) {

				if (LogViewer.instance != null) {
					// A null description is turned into an empty string so the email text does not
					// read "null".
					if (LogViewer.pendingDescription==null) LogViewer.pendingDescription = "";
					LogViewer.instance.sendLogByEmail(LogViewer.pendingDescription); // file was closed and finished writing it, now send it by email					
				} else {
					Log.e("MizuDroid", "ERROR, LogViewer CloseLogfileHandlerView SendLogOpenEmailClient LogViewer.instance is NULL");
                    AppCore.getInstance().log(2, "ERROR, LogViewer CloseLogfileHandlerView SendLogOpenEmailClient LogViewer.instance is NULL");
                }				
			}
		} catch (Throwable e) {
			// Every exception is logged here and not rethrown, so a bad message cannot end the
			// looper thread.
			Log.e("MizuDroid", "CloseLogfileHandler", e);
		}
	}
}
