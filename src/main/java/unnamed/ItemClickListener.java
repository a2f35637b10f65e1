package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * Row click callbacks. sender is the clicked item, and keyword is the term for keyword taps.
 */
public interface ItemClickListener {

	/**
	 * Listen item click event
	 * 
	 * @param sender
	 *            Click sender (item)
	 */
	public void onClick(Activity context, View target, Object sender);

	/**
	 * Listen keyword click event
	 * 
	 * @param keyword
	 *            Keyword clicked
	 */
	public void onKeywordClick(Activity context, View target, Object sender,
	                           String keyword);

}
