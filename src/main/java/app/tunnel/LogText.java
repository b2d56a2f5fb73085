package app.tunnel;

public final class LogText {

    /** Appends the value and the suffix to the message and returns its text. */
    public static String appendValue(Object value, StringBuilder message, String suffix) {
        return message.append(value).append(suffix).toString();
    }
}
