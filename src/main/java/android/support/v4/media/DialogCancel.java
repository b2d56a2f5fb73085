package android.support.v4.media;

import android.content.DialogInterface;

import app.log.AppCore;

/** The app's own helper (not a library class): the cancel buttons of dialogs. */
public class DialogCancel {

    /** Logs the event at the given level and cancels the dialog. */
    public static void logAndCancel(DialogInterface dialog, int level, String event) {
        AppCore.getInstance().log(level, event);
        dialog.cancel();
    }
}
