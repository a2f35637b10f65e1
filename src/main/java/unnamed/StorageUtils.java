/*
 * True only when the external storage state is exactly mounted, so read-only counts as false.
 */
package unnamed;

import android.os.Environment;

public class StorageUtils {

	public static boolean isExternalStorageMounted() {
		String status = Environment.getExternalStorageState();
		return status != null && status.equals(Environment.MEDIA_MOUNTED);
	}

}
