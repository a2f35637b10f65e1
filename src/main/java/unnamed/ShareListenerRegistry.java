/*
 * Keeps ShareTaskListener callbacks in a static three-level map keyed by share source, target and
 * key. register creates the levels as needed. dispatchResult finds the listener, calls onSuccess
 * or onFailed, then removes that entry and any level left empty. unregisterFrom drops a whole
 * source at once.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.android.babylon.common.share.ShareTaskListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享任务监听注册
 *
 */
public class ShareListenerRegistry {

    /**
     * Cap used by dispatchResult: a level holding this many entries or more is emptied before the
     * lookup.
     */
    private static int maxListeners = 3;

    private static Map<String, Map<String, Map<String, ShareTaskListener>>> listeners;

    /**
     * 注册回调
     */
    public static void register(String share_from, String share_to, String share_key, ShareTaskListener listener) {
        // Any null or empty argument makes register a no-op; registering again with the same three
        // keys replaces the earlier listener.
        if (share_from == null || share_to == null || share_key == null || listener == null
                || TextUtils.isEmpty(share_from) || TextUtils.isEmpty(share_to) || TextUtils.isEmpty(share_key) || listener == null) {
            return;
        }
        if (listeners == null) {
            listeners = new HashMap<String, Map<String, Map<String, ShareTaskListener>>>();
        }
        if (listeners.get(share_from) == null) {
            listeners.put(share_from, new HashMap<String, Map<String, ShareTaskListener>>());
        }
        if (listeners.get(share_from).get(share_to) == null) {
            listeners.get(share_from).put(share_to, new HashMap<String, ShareTaskListener>());
        }
        listeners.get(share_from).get(share_to).put(share_key, listener);
    }


    public static void dispatchResult(String share_from, String share_to, String share_key, boolean success, String passback) {
        if (listeners == null || share_from == null || share_to == null || share_key == null) {
            return;
        }

        Map<String, Map<String, ShareTaskListener>> maps = listeners.get(share_from);
        if (maps == null) {
            return;
        }
        // Example: with 3 targets under one source, any dispatch clears all of them, including the
        // target being dispatched, so the lookup below finds nothing and no listener is called.
        if (maps.size() >= maxListeners) {// 数量达到上限时清空
            maps.clear();
        }

        Map<String, ShareTaskListener> tasks = maps.get(share_to);
        if (tasks == null) {
            return;
        }
        // Same at key level: with 3 keys under one target, the map is emptied and tasks.get then
        // returns null.
        if (tasks.size() >= maxListeners) {// 数量达到上限时清空
            tasks.clear();
        }
        ShareTaskListener currentTaskListener = tasks.get(share_key);
        if (currentTaskListener == null) {
            return;
        }
        if (success) {
            currentTaskListener.onSuccess(share_key, passback);
            // Removal follows the callback, so each registration receives one result and is then
            // gone.
            unregister(share_from, share_to, share_key);
        } else {
            currentTaskListener.onFailed();
            unregister(share_from, share_to, share_key);
        }
    }

    private static void unregister(String share_from, String share_to, String share_key) {
        // Requires all three levels to exist, which dispatchResult has just confirmed; emptied
        // target and source maps are removed so they don't count toward the cap.
        listeners.get(share_from).get(share_to).remove(share_key);
        if (listeners.get(share_from).get(share_to).size() == 0) {
            listeners.get(share_from).remove(share_to);
        }
        if (listeners.get(share_from).size() == 0) {
            listeners.remove(share_from);
        }
    }

    public static void unregisterFrom(String share_from) {
        // Unknown or absent sources are ignored; every target and key under the source is dropped
        // together.
        if (listeners != null && listeners.size() > 0 && listeners.get(share_from) != null) {
            listeners.remove(share_from);
        }
    }
}
