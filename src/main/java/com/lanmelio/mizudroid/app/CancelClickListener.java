/*
 * Handles a dialog button click by passing the dialog, the value 5 and an event message to
 * DialogCancel.logAndCancel.
 */
package com.lanmelio.mizudroid.app;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        android.support.v4.media.DialogCancel.logAndCancel(dialog, 5, "EVENT, filters AddEditFilter cancel onclick");
    }
}
