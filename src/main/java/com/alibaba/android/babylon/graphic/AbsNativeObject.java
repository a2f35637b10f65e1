package com.alibaba.android.babylon.graphic;

import android.util.Log;

/**
 * a helper class for native object used in Java/C++ sharing way
 *
 */
public abstract class AbsNativeObject {
    protected long mToken;

    @Override
    protected void finalize() throws Throwable {
        // A nonzero token at finalization means the native side was never released; this only logs
        // it.
        if (mToken != 0) {
            Log.e("ANativeObject", "leaking native object " + this);
        }

        super.finalize();
    }
}
