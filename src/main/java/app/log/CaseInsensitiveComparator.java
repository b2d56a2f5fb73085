/*
 * Orders objects as strings, ignoring case. An element that is not a String throws
 * ClassCastException.
 */
package app.log;

import java.util.Comparator;

public final class CaseInsensitiveComparator implements Comparator<Object> {
    public int compare(Object p_a, Object p_b) {
        return ((String)p_a).compareToIgnoreCase((String)p_b);
    }
}
