/*
 * Dialog button handler whose click does nothing at all.
 */
package app.log;

import android.content.DialogInterface;

public final class EmptyClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No operation
    }
}
