/*
 * Button handler for the credit recharge dialog: passes the dialog to DialogCancel.logAndCancel
 * with level 5 and a cancel event message.
 */
package app.log;

import android.content.DialogInterface;

public final class CreditRechargeCancelListener implements DialogInterface.OnClickListener {
    public final void onClick(DialogInterface dialog, int which) {
        android.support.v4.media.DialogCancel.logAndCancel(dialog, 5, "EVENT, phone CreditRecharge calcel onclick");
    }
}
