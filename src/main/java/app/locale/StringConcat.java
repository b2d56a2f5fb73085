/*
 * Concatenates prefix, the decimal form of number and suffix, so ("a", 5, "b") gives "a5b".
 */
package app.locale;

public final class StringConcat {

	public static String joinAround(String prefix, int number, String suffix) {
		return prefix + number + suffix;
	}
}
