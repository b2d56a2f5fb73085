package app.log;

import android.content.DialogInterface;

/**
 * "Skip" button of the callback dialog: the same job as CallbackCancelListener, which it runs.
 */
public final class CallbackSkipListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        new CallbackCancelListener().onClick(dialog, which);
    }
}
