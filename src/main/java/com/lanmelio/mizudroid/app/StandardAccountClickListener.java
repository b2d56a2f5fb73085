/*
 * Handles the standard button of the account-type dialog from NewUserReg.showAccountTypeDialog: it
 * closes that dialog and issues a "newuserdid" request through AppCore.startRequest, putting 1 for
 * COUNT.
 */
package com.lanmelio.mizudroid.app;

import android.app.AlertDialog;
import android.view.View;


import app.log.AppCore;

public final class StandardAccountClickListener implements View.OnClickListener
{
    private AlertDialog dialog;

    /**
     * Keeps the account-type dialog so the click can close it.
     */
    public StandardAccountClickListener(AlertDialog dialog1)
    {
        dialog=dialog1;
    }

    @Override
    public final void onClick(View arg0)
    {
        try
        {
            // The dialog is cancelled first, so it is gone even if the request call throws.
            dialog.cancel();
            AppCore.getInstance().log(5,"EVENT, newusereg ChooseAccountType standard onclick");


            String uri="";

            uri=uri.replace("COUNT","1");

            AppCore.getInstance().startRequest(uri,"","","","","newuserdid");
        
        }
        catch(Throwable e)
        {
            AppCore.getInstance().logError(3, "set onclick for view 31", e);
        }
    }
}
