// Stand-in for a class of the user-tracking SDK, com.taobao.statistic.a.a.a_2 (the maker's SDK,
// not fetched; the name is the SDK's own short name): hands out the device identifier reader.
package com.taobao.statistic.a.a;

import android.content.Context;

public class a_2 {

    /** The identifier reader for the context, or null without a context. */
    public static b g(Context context) {
        return context == null ? null : new b(context);
    }
}
