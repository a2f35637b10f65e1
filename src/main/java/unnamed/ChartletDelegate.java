/*
 * AppCompatDelegateImplV7 subclass that passes its constructor arguments straight to the
 * superclass and overrides a so that it returns null for every call.
 */
package unnamed;

import android.content.Context;
import android.support.v7.app.AppCompatDelegateImplV7;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;

class ChartletDelegate extends AppCompatDelegateImplV7 {
    ChartletDelegate(Context context, Window window, SessionCallback callback) {
        super(context, window, callback);
    }

    @Override
    View a(View parent, String name, Context context, AttributeSet attrs) {
        return null;
    }
}
