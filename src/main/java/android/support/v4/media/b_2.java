package android.support.v4.media;

/** The app's own helper (not a library class): starts a log message. */
public class b_2 {

    public static StringBuilder a(String text) {
        return new StringBuilder(text);
    }
}
