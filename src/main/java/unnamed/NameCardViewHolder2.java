/*
 * Renders a shared contact card taken from the first message attachment whose type is "namecard",
 * filling its name, avatar and label. A tap on the card, name or label passes the card's uid to
 * the platform service to look up an event id. When an id comes back, the event post list opens;
 * an empty id or a service error shows a toast instead.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.activity.EventPostListActivity;
import com.alibaba.android.babylon.biz.im.chat.viewholder.AbsChatItemFrameView;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import java.util.List;
import java.util.Map;

public class NameCardViewHolder2 extends BaseChatViewHolder {

    private RelativeLayout messageLayout;
    private TextView typeLabel;
    private TextView contentLabel;
    private LWUserAvatarImage avatarImage;

    @Override
    protected void bindContent(Activity context, boolean isto, MessageVO msg, int position) {
        bindNameCard(context, messageLayout, contentLabel, avatarImage, typeLabel, msg);
    }

    @Override
    protected void bindFrameViews(AbsChatItemFrameView massageInfoView) {
        contentLabel = (TextView) massageInfoView.findViewById(R.id.pm);
        messageLayout = (RelativeLayout) massageInfoView.findViewById(R.id.pj);
        typeLabel = (TextView) massageInfoView.findViewById(R.id.pk);
        avatarImage = (LWUserAvatarImage) massageInfoView.findViewById(R.id.ha);
    }

    @Override
    protected View getContainerView() {
        return messageLayout;
    }

    @Override
    protected int getFromLayoutRes() {
        return R.layout.ct;
    }

    @Override
    protected int getToLayoutRes() {
        return R.layout.cu;
    }

    private static void bindNameCard(final Activity activity, RelativeLayout card, TextView name, LWUserAvatarImage avatarImage, TextView type, MessageVO msg) {
        List<Map<String, Object>> attachments = msg.getAttachments();
        // With no attachments the method returns early and the views keep whatever they showed
        // before.
        if ((attachments == null) || attachments.isEmpty()) {
            return;
        }
        Map<String, Object> attachment = attachments.get(0);
        // Only the first attachment is examined, and its type must equal "namecard" exactly.
        if ((attachment != null) && (attachment.get("type") != null) && ((String) attachment.get("type")).equals("namecard")) {
            // name, avatar and uid are cast straight to String from the map.
            final String name_ = (String) attachment.get("name");
            final String avatar_ = (String) attachment.get("avatar");
            final String passportId_ = (String) attachment.get("uid");
            type.setText("名片");
            name.setText(name_);
            avatarImage.loadAvatar(avatar_);
            type.setVisibility(View.VISIBLE);
            name.setVisibility(View.VISIBLE);

            // The three listeners run the same lookup, so a tap anywhere on the card behaves the
            // same.
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openEventFromCard(activity, passportId_, name_);
                }
            });
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openEventFromCard(activity, passportId_, name_);
                }
            });
            type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openEventFromCard(activity, passportId_, name_);
                }
            });
        }
    }

    private static void openEventFromCard(final Activity activity, final String passportId, String name) {
        Selrovel.getPublicPlatformService()
                .getEventId(passportId, new SelrovelApiCallback(activity, true,
                        activity.getString(R.string.a5p), activity.getString(R.string.a5t), false) {
                    @Override
                    public void onSuccess(Object value) {
                        handleEventId((Map<String, String>) value);
                    }

                    public void handleEventId(Map<String, String> data) {
                        // The id is read under the "value" key; a missing or empty id shows the
                        // same toast as a service error.
                        String eventId = data.get("value");
                        if (!TextUtils.isEmpty(eventId)) {
                            EventPostListActivity.start(activity, eventId);
                        } else {
                            Toast.makeText(activity, R.string.zr, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        super.onServiceException(e);
                        Toast.makeText(activity, R.string.zr, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        super.onNetworkException(e);
                    }
                });
    }

    @Override
    protected void setContentContextMenu(View.OnCreateContextMenuListener listener) {
        contentLabel.setOnCreateContextMenuListener(listener);
        // The context menu is attached to both the label and the card layout.
        messageLayout.setOnCreateContextMenuListener(listener);
    }

}
