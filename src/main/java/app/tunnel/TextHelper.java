package app.tunnel;

public final class TextHelper {

    public static String append(String text, String suffix) {
        return text + suffix;
    }
}
