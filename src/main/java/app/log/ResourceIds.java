/*
 * Integer constants holding two array resource ids.
 */
package app.log;

public final class ResourceIds {
    public static final int call_access_number_list_nexogy = 0x7f030000;
    public static final int countrycode_array = 0x7f030001;
}
