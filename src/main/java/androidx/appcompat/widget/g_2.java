package androidx.appcompat.widget;

import android.widget.EditText;

/** The app's own helper (not a library class). */
public class g_2 {

    /** Size of a packet of count equal frames of frameSize bytes with the given header bytes. */
    public static int a(short frameSize, int count, int header, int extra) {
        return frameSize * count + header + extra;
    }

    public static String c(EditText input) {
        return input.getText().toString();
    }
}
