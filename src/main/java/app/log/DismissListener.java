/*
 * Closes whichever dialog it is attached to; the filter dialog uses it for cancel.
 */
package app.log;

import android.content.DialogInterface;

/**
 * Dismisses the dialog
 */

public final class DismissListener implements DialogInterface.OnClickListener
{
    public final void onClick(final DialogInterface dialog, final int which) 
    {
    	dialog.dismiss();
    }
}
