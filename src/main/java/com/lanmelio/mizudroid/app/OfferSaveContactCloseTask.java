package com.lanmelio.mizudroid.app;

import android.app.AlertDialog;
import android.widget.CheckBox;

import app.log.AppCore;

/**
 * 
 * Close task of SaveContact offer
 * 
 * */
public final class OfferSaveContactCloseTask implements Runnable {

	public final CheckBox box;
	public final AlertDialog dialog;

	public OfferSaveContactCloseTask(CheckBox box, AlertDialog dialog) {
		this.box = box;
		this.dialog = dialog;
	}

	@Override
	public void run() {
		// Saves the same savetocontacts choice as the cancel button. It also sets pendingNotifyDone,
		// empties pendingNotifyText and clears alarmFlag.
		try {
			if (box.isChecked())
				AppCore.getInstance().saveSetting("savetocontacts", "0");
			
			dialog.cancel();
			PhoneService.pendingNotifyDone = true;
			PhoneService.pendingNotifyText = "";
			PhoneService.alarmFlag = false;
		} catch (Throwable t) {
			AppCore.getInstance().logException(2, "tabs OfferSaveContact close inner run" , t);
		}
	}
}
