/*
 * Orders strings in reverse, case-sensitive natural order by comparing the second argument to the
 * first, so "b" sorts before "a".
 */
package app.log;

import java.util.Comparator;

public final class ReverseStringComparator implements Comparator<Object> {
    public int compare(final Object entry, final Object entry2) {
        String str_entry = (String)entry;
        String str_entry2 = (String)entry2;
        return str_entry2.compareTo(str_entry);
    }
}
