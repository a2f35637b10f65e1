/*
 * Contract for row holders: init once on an inflated view, then bind for each position.
 */
package unnamed;

import android.content.Context;
import android.view.View;

public interface ItemHolder {
	void init(View view);
	void bind(Context context, View view, SearchItem data, int pos, int count);
}
