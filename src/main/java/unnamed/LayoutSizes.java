package unnamed;

import android.content.Context;

public class LayoutSizes {
	public static int getScreenWidth(Context context) {
		return SdkVersion.getScreenWidth(context);
	}
	
	/**
	 * Subtracts 54dp and 52dp from the screen height. If the result is not positive, the full
	 * height is returned.
	 */
	public static int getContentHeight(Context context){
		int screenHeight = SdkVersion.getScreenHeight(context);
		int height = screenHeight - SdkVersion.dipToPx(context,54) - SdkVersion.dipToPx(context,52);
		return height > 0 ? height : screenHeight;
	}


}
