package android.support.v4.media;

import android.content.DialogInterface;

import app.log.AppCore;

/** The app's own helper (not a library class): dialog cancel buttons. */
public class a_2 {

    /** Logs the event at the given level and cancels the dialog. */
    public static void c(DialogInterface dialog, int level, String event) {
        AppCore.getInstance().log(level, event);
        dialog.cancel();
    }
}
