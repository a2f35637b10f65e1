package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class UiUtils {
	/** 
     * <p>get DisplayMetrics reference</p> 
     */  
     public static DisplayMetrics getDisplayMetrics2(Context context) {  
             return context.getResources().getDisplayMetrics();  
     }  
		
	/** 
	 * <p>get current screen width</p> 
	 */
     public static int getScreenWidth(Context context){  
             return context.getResources().getDisplayMetrics().widthPixels;  
     }
     
    /**
     * <p>check current device Api level</p>
     */
 	public static boolean isApiLevelAtLeast(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }
 	
 	/**
 	 * <p>show centered Toast at the center of current window</p>
 	 */
 	public static void showCenteredToast(Context context, int resId) {
          // Gravity.CENTER replaces the toast's default position with the window centre.
          Toast toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.CENTER, 0, 0);
          toast.show();
    }
 	
 	/**
 	 * <p>get current view in a bitmap </p>
 	 */
 	public static Bitmap captureView(View view) {

		if (view == null)
			return null;
		
		// Leaves the drawing cache enabled afterwards. The returned bitmap belongs to the view's
		// cache rather than being a copy, so later redraws can change it.
		if (!view.isDrawingCacheEnabled()) { 
			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache();
		}
		
		return view.getDrawingCache();
    }
}
