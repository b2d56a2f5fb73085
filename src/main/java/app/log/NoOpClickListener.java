/*
 * Dialog click handler with an empty body, for choices that need no action.
 */
package app.log;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
