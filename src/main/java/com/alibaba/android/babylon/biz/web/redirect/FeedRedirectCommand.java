/*
 * Decides where a feed item should open and then opens it. run answers at once when the type is
 * already Event or Home; otherwise it asks the post service for the item's detail, records Event
 * or Home from the detail's extension, and reports through the listener, recording Error on
 * failure. open then launches the event detail screen or the user's profile screen according to
 * the recorded type, so it belongs after run has returned true or the listener has reported
 * success.
 */
package com.alibaba.android.babylon.biz.web.redirect;

import android.app.Activity;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.activity.EventDetailActivity;
import com.alibaba.android.babylon.biz.friend.activity.FriendsInforActivity;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import unnamed.BaseAction;
import unnamed.CommandListener;
import unnamed.SelrovelApiCallback;
import unnamed.SourceLabels;

public class FeedRedirectCommand extends BaseAction {

    private String userId;
    /**
     * Null until set by the four-argument constructor or by the post-detail callback; open does
     * nothing while it is null or Error.
     */
    private Type   type;

    public FeedRedirectCommand(String item, String userId, CommandListener listner) {
        super(item, listner);
        this.userId = userId;
    }

    public FeedRedirectCommand(String item, String userId, Type type, CommandListener listner) {
        this(item, userId, listner);
        this.type = type;
    }

    @Override
    public boolean run(final Activity activity) {
        // False here means the answer comes later through the listener, not that the redirect
        // failed.
        boolean down = false;
        if (Type.Event.equals(type) || Type.Home.equals(type)) {
            down = true;
        } else {
            Selrovel.getPostService().getEventPostDetail(itemId, userId, new SelrovelApiCallback() {
                @Override
                public void onSuccess(final Object o) {
                    handleFeedResult((FeedVO) o);
                }

                public void handleFeedResult(final FeedVO result) {
                    // A null result, a missing extension, or any extension type other than "event"
                    // all fall back to Home, so only a literal "event" value selects the event
                    // screen.
                    if (null != result && null != result.getExtension()
                            && "event".equals(result.getExtension().get("type"))) {
                        FeedRedirectCommand.this.type = Type.Event;
                    } else {
                        FeedRedirectCommand.this.type = Type.Home;
                    }
                    listener.onSuccess();
                }

                @Override
                public void onServiceException(ServiceException e) {
                    super.onServiceException(e);
                    // Both failure callbacks record Error so a later open call launches nothing,
                    // and both report failure code 0 with a different message string.
                    FeedRedirectCommand.this.type = Type.Error;
                    listener.onFailure(0, activity.getString(R.string.th));
                }

                @Override
                public void onNetworkException(NetworkException e) {
                    super.onNetworkException(e);
                    FeedRedirectCommand.this.type = Type.Error;
                    listener.onFailure(0, activity.getString(R.string.a6_));
                }
            });
        }
        return down;
    }

    @Override
    public void open(Activity activity) {
        if (type == Type.Event) {
            EventDetailActivity.start(activity, itemId, userId);
        } else if (type == Type.Home) {
            FriendsInforActivity.launchWithSource(activity, userId, SourceLabels.sourceCode2);
        }
    }

    public static enum Type {
        Home, Event, Error,
    }
}
