/*
 * Compares names ignoring case using the part after the first space. For example, "Bo Chan" versus
 * "Al Dean" compares "Chan" with "Dean". A first space at the start or end keeps the whole name.
 */
package app.log;

import java.util.Comparator;

public final class SurnameComparator implements Comparator<String> {
    public int compare(final String p_entry, final String p_another) {
        String left = p_entry;
        String right = p_another;
        if(left.indexOf(" ") > 0 && left.indexOf(" ") < left.length()-1)  left = left.substring(left.indexOf(" ")+1).trim();
        if(right.indexOf(" ") > 0 && right.indexOf(" ") < right.length()-1)  right = right.substring(right.indexOf(" ")+1).trim();
        return left.compareToIgnoreCase(right);
    }
}
