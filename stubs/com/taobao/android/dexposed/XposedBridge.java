// Stand-in for the method-hooking library's class com.taobao.android.dexposed.XposedBridge (the
// maker's library, not fetched; it rewrites methods in the phone's runtime with native code, which
// cannot run here). Hooks are recorded, by method, but no method's code is changed: a hot patch
// does not take effect here.
package com.taobao.android.dexposed;

import java.lang.reflect.Member;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class XposedBridge {

    private static final Map<Member, List<XC_MethodHook>> HOOKS = new LinkedHashMap<Member, List<XC_MethodHook>>();

    private XposedBridge() {
    }

    public static void hookMethod(Member method, XC_MethodHook callback) {
        if (method == null || callback == null) {
            throw new IllegalArgumentException("method and callback are needed");
        }
        synchronized (HOOKS) {
            List<XC_MethodHook> hooks = HOOKS.get(method);
            if (hooks == null) {
                hooks = new ArrayList<XC_MethodHook>();
                HOOKS.put(method, hooks);
            }
            hooks.add(callback);
        }
    }

    public static void unhookAllMethods() {
        synchronized (HOOKS) {
            HOOKS.clear();
        }
    }

    /** The hooks recorded for a method. */
    public static List<XC_MethodHook> hooksOf(Member method) {
        synchronized (HOOKS) {
            List<XC_MethodHook> hooks = HOOKS.get(method);
            return hooks == null ? new ArrayList<XC_MethodHook>() : new ArrayList<XC_MethodHook>(hooks);
        }
    }
}
