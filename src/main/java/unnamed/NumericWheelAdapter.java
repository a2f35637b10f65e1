package unnamed;

/**
 * Numeric wheel adapter
 * 
 */
public class NumericWheelAdapter implements WheelAdapter {

	// Values
	private int minValue;
	private int maxValue;

	// format
	private String format;

	/**
	 * Default constructor
	 */
	public NumericWheelAdapter() {
		this(0, 9);
	}

	/**
	 * Constructor
	 * 
	 * @param minValue
	 *            the wheel min value
	 * @param maxValue
	 *            the wheel max value
	 */
	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	/**
	 * Constructor
	 * 
	 * @param minValue
	 *            the wheel min value
	 * @param maxValue
	 *            the wheel max value
	 * @param format
	 *            the format string
	 */
	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public String getItem(int index) {
		String item=null;
		// An index outside 0..count-1 returns null.
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + index;
			item = format != null ? String.format(format, value) : Integer.toString(value);
		}
		return item;
	}

	@Override
	public int getItemsCount() {
		// Both bounds are inclusive, so 0..9 gives 10 items. A minValue above maxValue gives zero
		// or fewer.
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		// Counts characters of the widest bound. For -12..5 this is "12" (2), plus 1 for the minus
		// sign, giving 3.
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int maxLen = Integer.toString(max).length();
		if (minValue < 0) {
			maxLen++;
		}
		return maxLen;
	}
}
