/*
 * Removes a global layout listener with the method each platform level offers:
 * removeGlobalOnLayoutListener before Jelly Bean, and removeOnGlobalLayoutListener from Jelly Bean
 * on. TargetApi keeps lint from flagging the newer call.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ViewTreeObserver;

/**
 * because of different sdk
 */
public class LayoutListenerUtils {
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void removeGlobalLayoutListenerCompat(ViewTreeObserver vto, ViewTreeObserver.OnGlobalLayoutListener listener){
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN){
            vto.removeGlobalOnLayoutListener(listener);
        }else{
            vto.removeOnGlobalLayoutListener(listener);
        }
    }
}
