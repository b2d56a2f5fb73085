/*
 * Handles the cancel button of the save-to-contacts offer: if the checkbox is ticked it stores
 * savetocontacts as "0", then cancels the dialog, logs the event and clears
 * PhoneService.alarmFlag. A failure at any step skips the steps after it and is reported at level
 * 3.
 */
package com.lanmelio.mizudroid.app;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import app.log.AppCore;

/**
 * 
 * Cancel button of SaveContact offer
 * 
 * */
public final class OfferSaveContactClickListener implements View.OnClickListener {

	public final CheckBox box;
	public final AlertDialog dialog;

	public OfferSaveContactClickListener(CheckBox box, AlertDialog dialog) {
	    this.box = box;	
	    this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		try {
	    	if (box.isChecked())
	    		AppCore.getInstance().saveSetting("savetocontacts", "0");
	    	
	    	dialog.cancel();
			AppCore.getInstance().log(5, "EVENT, tabs OfferSaveContact cancel onclick");
			PhoneService.alarmFlag = false;
		} catch (Throwable t) {
			AppCore.getInstance().reportException(3, "set onclick for view dfghjwert56"
					, t);
		}
	}

}
