/*
 * Negative button handler for the delete confirmation; it only logs a debug line and leaves the
 * account list untouched.
 */
package com.lanmelio.mizudroid.app;

import android.content.DialogInterface;

import app.log.AppCore;

public final class DeleteAccountCancelListener implements DialogInterface.OnClickListener
{
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        AppCore.getInstance().debug(5,"EVENT, accounts DeleteAccountClickHandle cancel onclick");
    }
}
