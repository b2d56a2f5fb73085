/*
 * Dialog button listener that dismisses its dialog without going through the cancel path.
 */
package com.lanmelio.mizudroid.app;

import android.content.DialogInterface;

final public class ContactDetailsDismissClickListener implements android.content.DialogInterface.OnClickListener {
   public void onClick(final DialogInterface dialog, int id){
      dialog.dismiss();
   }
}
