/*
 * Formats epoch milliseconds as month, day and year in the default time zone.
 */
package unnamed;

import android.content.Context;

import java.text.SimpleDateFormat;

public class TimeUtils {

	public static CharSequence formatDate(Context context, long time) {
		SimpleDateFormat DAY_FORMAT = new SimpleDateFormat(
				"MM月dd日.yyyy");
		return DAY_FORMAT.format(time);
	}
}
