/*
 * Builds a single list of nine filter entries, each with an icon resource, a name read from string
 * resources and an integer, and gives the same list to every caller. getInstance is synchronized
 * and builds the list only on its first call, so the names come from the first caller's Context.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FilterRepository {

	private static FilterRepository instance = null;

	private List<FilterItem> filters;

	public synchronized static FilterRepository getInstance(Context context) {
		if (instance == null) {
			instance = new FilterRepository();
			instance.initFilters(context);
		}
		return instance;
	}

	/**
	 * The integer arguments run 0, 6, 1, 7, 2, 3, 4, 5, 8. From position 1 on, an entry's list
	 * position differs from its integer; position 1, for example, carries 6.
	 */
	private void initFilters(Context context) {
		filters = new ArrayList<FilterItem>(9);
		filters.add(new FilterItem(ResourceIds3.DrawableIds.filter_normal, context
				.getString(ResourceIds3.ImageFilterIds.image_filter_ori), 0));
		filters.add(new FilterItem(ResourceIds3.DrawableIds.filter_5, context
				.getString(ResourceIds3.ImageFilterIds.image_filter_colorful), 6));
		filters.add(new FilterItem(ResourceIds3.DrawableIds.filter_0, context
				.getString(ResourceIds3.ImageFilterIds.image_filter_beauty), 1));
		filters.add(new FilterItem(ResourceIds3.DrawableIds.filter_6, context
				.getString(ResourceIds3.ImageFilterIds.image_filter_lomo), 7));
		filters.add(new FilterItem(ResourceIds3.DrawableIds.filter_1,
				context.getString(ResourceIds3.ImageFilterIds.image_filter_oldtime), 2));
		filters.add(new FilterItem(ResourceIds3.DrawableIds.filter_8,
				context.getString(ResourceIds3.ImageFilterIds.image_filter_film), 3));
		filters.add(new FilterItem(ResourceIds3.DrawableIds.filter_3, context
				.getString(ResourceIds3.ImageFilterIds.image_filter_sunrise), 4));
		filters.add(new FilterItem(ResourceIds3.DrawableIds.filter_4, context
				.getString(ResourceIds3.ImageFilterIds.image_filter_excellent), 5));
		filters.add(new FilterItem(ResourceIds3.DrawableIds.filter_black, context
				.getString(ResourceIds3.ImageFilterIds.image_filter_bw), 8));
	}

	/**
	 * Returns the stored list itself, so a change made by one caller is seen by every caller.
	 */
	public List<FilterItem> getFilters() {
		return filters;
	}
}
