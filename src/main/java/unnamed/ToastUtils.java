/*
 * Shows short or long toasts from text or string resources, plus centered, near-top and image-save
 * variants. The text and resource overloads do nothing for a null context, empty text or resource
 * id 0. The positioned and save-result variants pass their arguments straight to Toast.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Shows a long toast.
     *
     * @param context If the parameter is {@code null}, the method will do nothing.
     * @param text if the parameter is empty or {@code null}, the method will do nothing.
     */
    public static void showLongToast(Context context,CharSequence text) {
        if(context != null && !TextUtils.isEmpty(text)){
           Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }
    public static void showLongToast(Context context, int resourceId) {
        if(context != null && resourceId != 0){
            // The resource is resolved to text and passed on, so an empty string resource also
            // shows nothing.
            showLongToast(context,context.getResources().getText(resourceId));
        }
    }
    public static void showToast(Context context,CharSequence text) {
        if(context != null && !TextUtils.isEmpty(text)){
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
    public static void showToast(Context context, int resourceId) {
        if(context != null && resourceId != 0){
            showToast(context,context.getResources().getText(resourceId));
        }
    }

    /**
     * Identical to the resource-id form of showToast.
     */
    public static void showShortToast(Context context, int resourceId) {
        showToast(context, resourceId);
    }
    /**
     * Unlike the overloads above, context and msg are passed on without any check.
     */
    public static void showToastCentered(Context context,String msg){
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }
    public static void showToastNearTop(Context context,String msg){
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // The toast sits at the top, centered horizontally, 50 dip down, with that offset
        // converted to pixels.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DisplayUtils.dipToPx(context, 50f));
        toast.show();
    }

    public static void showSaveResultToast(Context context, String retUrl) {
        // A non-null path means the save succeeded, and the path is appended to the success
        // message. Null shows the failure message.
        if (retUrl != null) {
            Toast.makeText(context, "图片保存成功，保存在："+retUrl, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show();
        }
    }
}
