/*
 * Dialog button listener that cancels its dialog, which also runs any cancel listener set on it.
 */
package com.lanmelio.mizudroid.app;

import android.content.DialogInterface;

final public class ContactDetailsCancelClickListener implements android.content.DialogInterface.OnClickListener {
   public void onClick(final DialogInterface dialog, int id){
      dialog.cancel();
   }
}
