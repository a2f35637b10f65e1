/*
 * Unboxes wrapper values, reading null as 0, 0L or false, so callers avoid the exception that
 * unboxing null would throw.
 */
package unnamed;

public class NullSafeUnboxer {
	public static int toInt(Integer i) {
		return i == null ? 0 : i.intValue();
	}
	
	public static boolean toBoolean(Boolean b) {
		return b == null ? false : b.booleanValue();
	}
	
	public static long toLong(Long l){
		return l == null ? 0L : l.longValue();
	}
}
