package com.lanmelio.mizudroid.app;

import android.content.DialogInterface;

/**
 * Negative button of Chat's group-chat dialog.
 */
public final class CancelGroupChatListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        android.support.v4.media.DialogCancel.logAndCancel(dialog, 5, "EVENT, ContactGroupChatPopup cancel onclick");
    }
}
