// Stand-in for the method-hooking library's class com.taobao.android.dexposed.XC_MethodReplacement
// (the maker's library, not fetched): a hook whose code takes the hooked method's place.
package com.taobao.android.dexposed;

public abstract class XC_MethodReplacement extends XC_MethodHook {

    @Override
    protected final void beforeHookedMethod(MethodHookParam param) throws Throwable {
        param.setResult(replaceHookedMethod(param));
    }

    protected abstract Object replaceHookedMethod(MethodHookParam param) throws Throwable;
}
