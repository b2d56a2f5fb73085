/*
 * Cancels the transfer dialog through DialogCancel.logAndCancel, passing the dialog, the value 5
 * and the transfer-cancel event text.
 */
package com.lanmelio.mizudroid.app;

import android.content.DialogInterface;

public final class TransferCancelDialogClickListenerB implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int id) {
        android.support.v4.media.DialogCancel.logAndCancel(dialog, 5, "EVENT, call Transfer cancel onclick");
    }
}
