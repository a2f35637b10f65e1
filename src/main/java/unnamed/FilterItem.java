package unnamed;

/**
 * One entry of the filter strip: its icon, its shown name, and the filter index the renderers
 * draw with (0 the original, 8 black and white, 1 to 7 the vignette filters).
 */
public class FilterItem {

	private final int iconResId;
	private final String name;
	private final int filter;

	public FilterItem(int iconResId, String name, int filter) {
		this.iconResId = iconResId;
		this.name = name;
		this.filter = filter;
	}

	public int getIconResId() {
		return iconResId;
	}

	public String getName() {
		return name;
	}

	public int getFilter() {
		return filter;
	}
}
