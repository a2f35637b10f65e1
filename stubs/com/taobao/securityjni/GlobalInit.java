// Stand-in for the security library's class com.taobao.securityjni.GlobalInit (the maker's security
// library, not fetched; it loads its native code). There is no native code to load here; the
// settings are kept.
package com.taobao.securityjni;

import android.content.ContextWrapper;

public class GlobalInit {

    private static volatile ContextWrapper context;
    private static volatile boolean outputExceptionInfo;

    public static void GlobalSecurityInitAsync(ContextWrapper wrapper) {
        context = wrapper;
    }

    public static void setEnableOutPutExpInfo(boolean enabled) {
        outputExceptionInfo = enabled;
    }
}
