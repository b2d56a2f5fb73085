package tunnel;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/** App-wide values the Application sets up and the exception handlers read. */
public class AudioSettings {
    public static Context appContext;
    /** Turns on StrictMode when the Application is constructed (a debug switch, off). */
    public static boolean strictModeEnabled = false;

    public static String stackTraceToString(Throwable e) {
        StringWriter text = new StringWriter();
        e.printStackTrace(new PrintWriter(text));
        return text.toString();
    }
}
