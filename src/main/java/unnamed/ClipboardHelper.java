package unnamed;

import android.content.Context;
import android.text.ClipboardManager;

public class ClipboardHelper {

	/**
	 * Returns false only for a null context. Otherwise it reports true without checking the copy.
	 */
	public static boolean copyToClipboard(Context context, CharSequence text) {
		if (context == null)
			return false;

		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);

		return true;
	}
}
