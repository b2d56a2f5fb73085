package app.tunnel;

public final class StringUtil {

    /** The n-th character from the end: 1 is the last one. */
    public static char charFromEnd(String s, int n) {
        return s.charAt(s.length() - n);
    }

    public static String concat(String a, String b) {
        return a + b;
    }
}
