package app.log;

import java.util.Comparator;

/**
 * Case-insensitive ascending order for String items.
 */
public final class IgnoreCaseComparator implements Comparator<String> {
    public int compare(String a, String b) {
        return a.compareToIgnoreCase(b);
    }
}
