/*
 * Handles the cancel button of the inbox's clear-history dialog by passing the dialog, trace level
 * 5 and an event text to DialogCancel.logAndCancel.
 */
package com.lanmelio.mizudroid.app;

import android.content.DialogInterface;

final public class ChatInboxListCancelListener implements android.content.DialogInterface.OnClickListener {
   public void onClick(final DialogInterface dialog, int id){
      android.support.v4.media.DialogCancel.logAndCancel(dialog, 5, "EVENT, smsinboxlist ClearAllHistory cancel onclick");
   }
}
