package com.lanmelio.mizudroid.app;

import android.content.DialogInterface;

public final class ForwardCallCancelDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int id) {
        // Cancel button of the forward call dialog. It hands the dialog and its event text to
        // DialogCancel.logAndCancel.
        android.support.v4.media.DialogCancel.logAndCancel(dialog, 5, "EVENT, call ForwardCall cancel onclick");
    }
}
