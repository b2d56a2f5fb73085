package com.lanmelio.mizudroid.app;

import android.app.AlertDialog;
import android.view.View;

import app.log.AppCore;

public final class StandardAccountClickListener implements View.OnClickListener
{
  public final AlertDialog dialog;

  /**
   * Keeps the account-type dialog so the click can close it.
   */
  public StandardAccountClickListener(AlertDialog alertdialog)
  {
    dialog = alertdialog;
  }

  @Override
  public final void onClick(View view)
  {
    // Closes the dialog, then requests DIDs with the action "newuserdid", as the premium button
    // does.
    dialog.cancel();
    AppCore.getInstance().log(5, "EVENT, newusersignup ChooseAccountType standard onclick");
    String qs = "".replace("COUNT", "1");
    AppCore.getInstance().httpRequest(qs,"","","","","newuserdid");
  }
}
