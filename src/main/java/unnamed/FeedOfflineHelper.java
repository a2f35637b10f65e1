/*
 * Tracks the offline-send state of a FeedVO by storing string flags in its extension map: an
 * offline marker plus an optional send-result entry. The setters create the map when needed and
 * write both keys, and the predicates read them back, so a feed goes from pending (marker, no
 * result) to processing or failed, and clearOfflineState removes both keys. matchesEvent reads the
 * separate "type" and "id" extension entries.
 */
package unnamed;

import android.text.TextUtils;

import com.selrovel.openapi.model.FeedVO;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 离线发送工具类。
 * 结合openapi的extension字段来标示离线动态的状态.
 */
public class FeedOfflineHelper {
    /**
     * Both keys live in the FeedVO extension map and share it with other entries such as "type"
     * and "id", so they are removed one by one, never by clearing the map.
     */
    private static final String KEY_OFFLINE_STATE = "_isOffline_";
    private static final String KEY_SEND_RESULT = "sendResult";
    private static final String VALUE_OFFLINE = "true"; //离线数据标志。
    private static final String VALUE_SEND_FAIL = "SEND_FAIL"; //标记离线状态为发送失败
    private static final String VALUE_SEND_PROCESS = "SEND_PROCESS"; //标记离线状态为正在发送中

    /**
     * 判断FeedVO是否为离线状态的数据。
     */
    public static boolean isOffline(FeedVO feedVO) {
        if (feedVO == null) {
            return false;
        }

        // The stored value is cast to String, so a non-String value under the offline key throws
        // ClassCastException; the marker is compared ignoring case.
        Map<String, Object> feedMap = feedVO.getExtension();
        if (feedMap != null) {
            String value = (String) feedMap.get(KEY_OFFLINE_STATE);
            if (VALUE_OFFLINE.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断FeedVO是否是离线发送失败的数据
     */
    public static boolean isSendFailed(FeedVO feedVO) {
        // Unlike isOffline, feedVO is not null-checked here, so callers must pass a non-null feed.
        Map<String, Object> feedMap = feedVO.getExtension();

        if (feedMap == null) {
            return false;
        }

        String isOffline = (String) feedMap.get(KEY_OFFLINE_STATE);
        if (VALUE_OFFLINE.equalsIgnoreCase(isOffline)) {
            Object value = feedMap.get(KEY_SEND_RESULT);
            // Appending "" turns a missing result into "null", so only an exact "SEND_FAIL"
            // counts; "SEND_PROCESS" returns false.
            return VALUE_SEND_FAIL.equals(value + "");
        } else {
            return false;
        }
    }

    /**
     * 判断离线动态是否在队列中等待发送
     */
    public static boolean isPendingSend(FeedVO feedVO) {
        Map<String, Object> feedMap = feedVO.getExtension();
        if (feedMap == null) {
            // A feed with no extension map counts as pending, while one whose map lacks the
            // offline marker does not; feedVO must be non-null.
            return true;
        }

        String isOffline = (String) feedMap.get(KEY_OFFLINE_STATE);
        if (VALUE_OFFLINE.equalsIgnoreCase(isOffline)) {
            // Pending means marked offline with no result at all, so after markSendProcessing or
            // setSendFailed(true) this returns false, and after setSendFailed(false) it returns
            // true again.
            return !feedMap.containsKey(KEY_SEND_RESULT);
        } else {
            return false;
        }
    }

    /**
     * 标记此FeedVO是否为发送失败的状态.
     */
    public static void setSendFailed(boolean isSendFailed, FeedVO feedVO) {

        if (feedVO == null) {
            return;
        }

        // Passing false only removes the result and keeps the offline marker, which returns the
        // feed to the pending state rather than clearing it.
        Map<String, Object> feedMap = feedVO.getExtension();
        if (isSendFailed) {
            if (feedMap == null) {
                feedMap = new HashMap<String, Object>();
                feedVO.setExtension(feedMap);
            }
            feedMap.put(KEY_OFFLINE_STATE, VALUE_OFFLINE);
            feedMap.put(KEY_SEND_RESULT, VALUE_SEND_FAIL);
        } else {
            if (feedMap != null) {
                feedMap.remove(KEY_SEND_RESULT);
            }
        }
    }

    /**
     * 标记离线消息的状态为正在发送中。
     */
    public static void markSendProcessing(FeedVO feedVO) {
        if (feedVO == null) {
            return;
        }

        // Overwrites any earlier result, so a failed feed marked here stops matching isSendFailed.
        Map<String, Object> feedMap = feedVO.getExtension();

        if (feedMap == null) {
            feedMap = new HashMap<String, Object>();
            feedVO.setExtension(feedMap);
        }
        feedMap.put(KEY_OFFLINE_STATE, VALUE_OFFLINE);
        feedMap.put(KEY_SEND_RESULT, VALUE_SEND_PROCESS);
    }

    /**
     * 清除离线消息发送状态。
     */
    public static void clearOfflineState(FeedVO feedVO) {
        if (feedVO == null) {
            return;
        }

        Map<String, Object> extension = feedVO.getExtension();

        if (extension == null) {
            return;
        }

        // Removing both keys makes isOffline, isSendFailed and isPendingSend all false, unless the
        // map is left empty or was null, where isPendingSend still returns true for a null map.
        extension.remove(KEY_OFFLINE_STATE);
        extension.remove(KEY_SEND_RESULT);
    }

    /**
     * 判断动态是否为活动类型；id非空时还需与活动的id一致。
     */
    public static boolean matchesEvent(String groupId, FeedVO feedVO) {
        if (feedVO == null) {
            return false;
        }

        boolean isEvent = false;
        Map<String, Object> extension = feedVO.getExtension();

        if (extension != null) {
            // Concatenating with "" makes a missing type "null", so only a type whose string form
            // is exactly "event" matches.
            String eventState = "" + extension.get("type");
            isEvent = ("event".equals(eventState));
        }

        if (!TextUtils.isEmpty(groupId)) {
            // When extension is null, isEvent is false and && stops before extension.get, so no
            // NullPointerException occurs; the id is compared as a string, e.g. Long 42 matches
            // groupId "42".
            return isEvent && groupId.equals("" + extension.get("id"));
        }

        return isEvent;
    }
}
