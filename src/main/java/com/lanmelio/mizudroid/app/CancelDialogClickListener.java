/*
 * Dialog button listener that cancels the dialog, whichever button id is passed.
 */
package com.lanmelio.mizudroid.app;

import android.content.DialogInterface;

public final class CancelDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int id) {
        dialog.cancel();
    }
}
