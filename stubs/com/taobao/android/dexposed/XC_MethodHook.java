// Stand-in for the method-hooking library's class com.taobao.android.dexposed.XC_MethodHook (the
// maker's library, not fetched; it rewrites methods in the phone's runtime with native code): a
// hook's code, run before and after the hooked method.
package com.taobao.android.dexposed;

import java.lang.reflect.Member;

public abstract class XC_MethodHook {

    /** The call being hooked: the method, its receiver, its arguments and its result. */
    public static class MethodHookParam {

        public Member method;
        public Object thisObject;
        public Object[] args;
        private Object result;
        private boolean returnEarly;

        public Object getResult() {
            return result;
        }

        /** Sets the call's result; set before the method runs, the method is skipped. */
        public void setResult(Object result) {
            this.result = result;
            this.returnEarly = true;
        }

        boolean returnsEarly() {
            return returnEarly;
        }
    }

    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
    }

    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
    }
}
