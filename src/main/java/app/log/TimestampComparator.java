/*
 * Orders list rows by the long parsed from column 2, largest first.
 */
package app.log;

import java.util.Comparator;
import java.util.List;

public final class TimestampComparator implements Comparator<Object> {
    public int compare(final Object entry, final Object entry2) {
        List<String> entryL = (List)entry;
        List<String> entryL2 = (List)entry2;
        long left = AppCore.parseLongSafe(entryL.get(2),0);
        long right = AppCore.parseLongSafe(entryL2.get(2),0);
        // Comparing instead of subtracting avoids narrowing a long difference to int. For example,
        // comparing the 200 row with the 100 row gives -1, so the 200 row sorts first.
        return (right>left) ? 1 : (right==left) ? 0 : -1;
    }

}
