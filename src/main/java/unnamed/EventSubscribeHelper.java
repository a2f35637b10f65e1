package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;

/**
 * Reads and switches whether the user follows the messages of an event, for the chat of that
 * event (conversation id "event_" + event id). The server answers the state in "value".
 */
public class EventSubscribeHelper {
    private static final String EVENT_PREFIX = "event_";
    /**
     * The server's error for an event that does not exist (any more).
     */
    private static final String EVENT_NOT_FOUND = "21617";

    public static String stripEventPrefix(String conversationId) {
        if (conversationId != null && conversationId.startsWith(EVENT_PREFIX)) {
            return conversationId.substring(EVENT_PREFIX.length());
        }
        return conversationId;
    }

    public static void queryEventSubscribe(Context context, final EventSubscribeView subscribeView, String conversationId) {
        String eventId = stripEventPrefix(conversationId);
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        Selrovel.getEventService().isEventSubscribe(eventId, new SelrovelApiCallback<JSONObject>(context) {
            @Override
            public void onSuccess(JSONObject result) {
                subscribeView.setSubscribed(result != null && result.getBooleanValue("value"));
            }

            @Override
            public void onServiceException(ServiceException exception) {
                if (EVENT_NOT_FOUND.equals(exception.getError())) {
                    subscribeView.onEventNotFound();
                } else {
                    subscribeView.onSubscribeError();
                }
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                subscribeView.onNetworkError();
            }
        });
    }

    /**
     * Switches following on (enable) or off; the view is told the new state.
     */
    public static void toggleEventSubscribe(Context context, String conversationId, final boolean enable) {
        final EventSubscribeView subscribeView = context instanceof EventSubscribeView ? (EventSubscribeView) context : null;
        String eventId = stripEventPrefix(conversationId);
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        Selrovel.getEventService().setSubscribe(eventId, enable, new SelrovelApiCallback<Callback.Void>(context) {
            @Override
            public void onSuccess(Callback.Void result) {
                if (subscribeView != null) {
                    subscribeView.setSubscribed(enable);
                    subscribeView.setSyncEnabled(enable);
                }
            }

            @Override
            public void onServiceException(ServiceException exception) {
                if (subscribeView == null) {
                    return;
                }
                if (EVENT_NOT_FOUND.equals(exception.getError())) {
                    subscribeView.onEventNotFound();
                } else {
                    subscribeView.onSubscribeError();
                }
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                if (subscribeView != null) {
                    subscribeView.onNetworkError();
                }
            }
        });
    }
}
