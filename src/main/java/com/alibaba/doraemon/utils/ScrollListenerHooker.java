package com.alibaba.doraemon.utils;

import android.widget.AbsListView;

import java.lang.reflect.Field;

/**
 * Puts a listener in front of a list's own OnScrollListener: the hook hears every scroll and
 * hands it on to the listener the list had.
 */
public class ScrollListenerHooker {

    /** A scroll listener that passes every call on to the list's former listener. */
    public static abstract class OnScrollHookListener implements AbsListView.OnScrollListener {

        AbsListView.OnScrollListener mOriginal;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mOriginal != null) {
                mOriginal.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mOriginal != null) {
                mOriginal.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    }

    private static Field sListenerField;

    private static AbsListView.OnScrollListener current(AbsListView view) {
        try {
            if (sListenerField == null) {
                Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
                f.setAccessible(true);
                sListenerField = f;
            }
            return (AbsListView.OnScrollListener) sListenerField.get(view);
        } catch (Exception e) {
            return null;
        }
    }

    /** True when a hook of that class is already in the list's chain of listeners. */
    public static boolean examHookedbyClass(AbsListView view, Class<?> hookClass) {
        AbsListView.OnScrollListener l = current(view);
        while (l != null) {
            if (hookClass.isInstance(l)) {
                return true;
            }
            l = l instanceof OnScrollHookListener ? ((OnScrollHookListener) l).mOriginal : null;
        }
        return false;
    }

    public static void hookScrollListener(AbsListView view, OnScrollHookListener hook) {
        hook.mOriginal = current(view);
        view.setOnScrollListener(hook);
    }
}
