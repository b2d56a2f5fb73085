/*
 * Button click handler that simply cancels the dialog it belongs to, so any dialog can reuse it.
 */
package com.lanmelio.mizudroid.app;

import android.content.DialogInterface;

     public final class CancelDialogListener implements DialogInterface.OnClickListener {
	    
	    public CancelDialogListener() {}
	    
	    @Override
	    public void onClick(DialogInterface dialog, int id) {
	        dialog.cancel();
	   }
	 }
