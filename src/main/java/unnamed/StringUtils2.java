/*
 * Null and zero-length strings are empty, but whitespace is not.
 */
package unnamed;

public class StringUtils2 {

	public static boolean isNullOrEmpty(final String str) {
		return str == null || "".equals(str);
	}

}
