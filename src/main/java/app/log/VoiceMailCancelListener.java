package app.log;

import android.content.DialogInterface;

public final class VoiceMailCancelListener implements DialogInterface.OnClickListener {
    public final void onClick(DialogInterface dialog, int which) {
        // Passes the dialog, level 5 and the event text to a shared helper.
        android.support.v4.media.DialogCancel.logAndCancel(dialog, 5, "EVENT, phone SetVoceMailNumber cancel onclick");
    }
}
