/*
 * Checks the user in to an event by code, then shows that event's post list, filtered or not. run
 * starts an asynchronous check-in and reports its outcome only through the listener. It returns
 * false, so opening is left to whoever handles the listener. With an empty code it returns true at
 * once. open uses the item ID as the event ID and picks the filtered or plain list by whether a
 * filter type is set.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.activity.EventPostListActivity;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

/**
 * Check in an event.
 */
public class EventCheckinAction extends BaseAction {

    private String eventCode;

    private String filterType;
    private String filterName;
    /**
     * Check in with an event code.
     *
     * @param eventId   Event ID.
     * @param eventCode Self-verify code for checking-in.
     */
    public EventCheckinAction(final String eventId, final String eventCode, final CommandListener listener) {
        super(eventId, listener);
        this.eventCode = eventCode;
    }

    /**
     * Filter type and name are read only by open. The three-argument constructor leaves both null,
     * which sends open to the unfiltered list.
     */
    public EventCheckinAction(final String eventId, final String eventCode, String filterType, String filterName,final CommandListener listener) {
        super(eventId, listener);
        this.eventCode = eventCode;
        this.filterType = filterType;
        this.filterName = filterName;
    }

    @Override
    public boolean run(final Activity activity) {
        if (TextUtils.isEmpty(eventCode)) {
            // No code: nothing to check in.
            return true;
        }
        Selrovel.getEventService().checkinByIdAndCode(eventCode, itemId, new SelrovelApiCallback() {
            @Override
            public void onSuccess(Object o) {
                handleCheckedIn((String) o);
            }

            public void handleCheckedIn(final String body) {
                // A null body is treated as failure with a localized message. Any non-null body,
                // even an empty one, counts as success.
                if (body != null) {
                    listener.onSuccess();
                } else {
                    listener.onFailure(0, activity.getString(R.string.m3));
                }
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                super.onNetworkException(exception);
                listener.onFailure(0, "");
            }

            @Override
            public void onServiceException(ServiceException exception) {
                super.onServiceException(exception);
                listener.onFailure(0, "");
            }
        });
        // The caller is told not to open yet; success or failure arrives later through the
        // listener.
        return false;
    }

    @Override
    public void open(Activity context) {
        if (TextUtils.isEmpty(filterType)) {
            EventPostListActivity.start(context, itemId);
        } else {
            EventPostListActivity.startWithFilter(context, itemId, filterType, filterName);
        }
    }
}
