/*
 * Sorts list rows by the integer parsed from column 4, largest first.
 */
package app.log;

import java.util.Comparator;
import java.util.List;

public final class CallLogCountComparator implements Comparator<Object> {
    public int compare(final Object entry, final Object entry2) {
        List<String> entryL = (List)entry;
        List<String> entryL2 = (List)entry2;
        int left = AppCore.parseIntSafe(entryL.get(4),0);
        int right = AppCore.parseIntSafe(entryL2.get(4),0);
        // For example, counts 3 and 7 give 7-3=4, so the row holding 7 sorts first.
        return (right - left);
    }
}
