package android.support.v4.media;

import android.content.DialogInterface;
import android.widget.TextView;

import app.log.AppCore;

import com.lanmelio.mizudroid.app.ContactDetails;

/** The app's own helper (not a library class): dialog cancel buttons and the message click of a contact row. */
public class a_2 {

    /** Logs the event at the given level and cancels the dialog. */
    public static void c(DialogInterface dialog, int level, String event) {
        AppCore.getInstance().log(level, event);
        dialog.cancel();
    }

    /** Starts a chat with the number shown in the row's text view. */
    public static void d(TextView numberView, ContactDetails activity) {
        activity.startChat(numberView.getText().toString());
    }
}
