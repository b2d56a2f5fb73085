/*
 * Opens the my-profile settings from a contact details dialog: the dialog is dismissed first, then
 * TabAct.instance opens "settings_my_profile". With no TabAct instance, it only traces an error.
 */
package com.lanmelio.mizudroid.app;

import android.content.DialogInterface;

import app.log.AppCore;

final public class ContactDetailsProfileClickListener implements android.content.DialogInterface.OnClickListener {
   public void onClick(final DialogInterface dialog, int id){
      AppCore.getInstance().trace(5,
              "EVENT, contactdetails PresencePerUser open My profile");

      dialog.dismiss();

      final TabAct instance = TabAct.instance;

      if (instance == null) {
         AppCore.getInstance().trace(5,
                 "ERROR, contactdetails PresencePerUser open My profile TabAct instance is NULL");
         return;
      }

      instance.openSettings("settings_my_profile");
   }
}
