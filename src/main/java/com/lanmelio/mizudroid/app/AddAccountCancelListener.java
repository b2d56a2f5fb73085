/*
 * Negative button handler for the add or edit account dialog; it only writes a debug log line.
 */
package com.lanmelio.mizudroid.app;

import android.content.DialogInterface;

import app.log.AppCore;

public final class AddAccountCancelListener implements DialogInterface.OnClickListener
{
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        AppCore.getInstance().debug(5,"EVENT, accounts AddAccount cancel onclick");
    }
}
