package android.support.v4.media;

/** The app's own helper (not a library class): starts a log message from two parts. */
public class c_2 {

    public static StringBuilder a(String first, String second) {
        return new StringBuilder(first).append(second);
    }
}
