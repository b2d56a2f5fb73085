/*
 * Dialog button handler whose only step is passing the dialog, level 5 and an event text to
 * DialogCancel.logAndCancel.
 */
package app.log;

import android.content.DialogInterface;

public final class DeleteContactCancelListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        android.support.v4.media.DialogCancel.logAndCancel(dialogInterface, 5, "EVENT, contactlist DeleteContactAlert cancel onclick");
    }
}
