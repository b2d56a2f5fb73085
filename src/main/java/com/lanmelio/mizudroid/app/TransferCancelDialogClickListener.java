package com.lanmelio.mizudroid.app;

import android.content.DialogInterface;

public final class TransferCancelDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int id) {
        // Cancel button of the transfer dialog. It hands the dialog and this level 5 event text to
        // DialogCancel.logAndCancel.
        android.support.v4.media.DialogCancel.logAndCancel(dialog, 5, "EVENT, call Transfer cancel onclick");
    }
}
