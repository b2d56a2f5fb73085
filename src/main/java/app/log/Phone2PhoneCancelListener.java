/*
 * Button handler for the phone-to-phone dialog: passes the dialog to DialogCancel.logAndCancel
 * with level 5 and a cancel event message.
 */
package app.log;

import android.content.DialogInterface;

public final class Phone2PhoneCancelListener implements DialogInterface.OnClickListener {
    public final void onClick(DialogInterface dialog, int which) {
        android.support.v4.media.DialogCancel.logAndCancel(dialog, 5, "EVENT, phone Phone2Phone cancel onclick");
    }
}
