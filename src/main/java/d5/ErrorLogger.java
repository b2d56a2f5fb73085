package d5;

import android.widget.TextView;

import androidx.appcompat.widget.g_2;

import com.lanmelio.mizudroid.app.ContactDetails;

/** Video-call click of a contact row: calls the number shown in the row's text view. */
public class ErrorLogger {

    public static void callVideo(TextView numberView, ContactDetails activity) {
        g_2.d(numberView, activity, "", true);
    }
}
