package unnamed;

import android.content.Intent;
import android.support.v4.app.Fragment;

public class ActivityResultDispatcher {
    /**
     * Dispatch activity result.
     *
     * @param fragment    current fragment.
     * @param requestCode request code.
     * @param resultCode  result code.
     * @param data        intent.
     */
    public static void dispatchActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        // Fragments that do not implement ActivityResultListener are skipped without any notice.
        if (fragment instanceof ActivityResultListener) {
            ActivityResultListener listener = (ActivityResultListener) fragment;
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
