package unnamed;

import android.content.Context;

public class LayoutSizes {
	public static int getScreenWidth(Context context) {
		return DisplayUtils.getScreenWidth(context);
	}
	
	/**
	 * Subtracts 54dp and 52dp from the screen height. If the result is not positive, the full
	 * height is returned.
	 */
	public static int getContentHeight(Context context){
		int screenHeight = DisplayUtils.getScreenHeight(context);
		int height = screenHeight - DisplayUtils.dipToPx(context,54) - DisplayUtils.dipToPx(context,52);
		return height > 0 ? height : screenHeight;
	}


}
