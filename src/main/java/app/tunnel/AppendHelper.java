/*
 * StringBuilder helpers: the two int helpers append the number's decimal text, optionally followed
 * by a string, and return the builder's full contents, while appendStrings appends four strings in
 * order and returns nothing.
 */
package app.tunnel;

public final class AppendHelper {
    public static String appendInt(final int i, final StringBuilder sb) {
        sb.append(Integer.toString(i));
        return sb.toString();
    }

    public static String appendIntAndString(final int i, final StringBuilder sb, final String s) {
        sb.append(Integer.toString(i));
        sb.append(s);
        return sb.toString();
    }

    public static void appendStrings(final StringBuilder sb, final String s0, final String s1,
                                     final String s2, final String s3) {
        sb.append(s0);
        sb.append(s1);
        sb.append(s2);
        sb.append(s3);
    }
}
