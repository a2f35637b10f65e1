/*
 * Binds a location message row. The first attachment's title goes into the title view, and tapping
 * the title or the action layout stops all voice playback and opens the map for that attachment's
 * latitude and longitude with the navigation flag true. bindFrameViews must run before bindContent
 * and setContentContextMenu, which use the two views it finds.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.im.chat.viewholder.AbsChatItemFrameView;
import com.alibaba.android.babylon.common.audio.VoicePlayView;
import com.alibaba.android.babylon.map.MapActivity;
import com.selrovel.openapi.model.MessageVO;

import java.util.List;
import java.util.Map;

public class LocationMessageHolder extends BaseChatViewHolder {

    private TextView titleView;
    private LinearLayout actionLayout;

    @Override
    protected int getFromLayoutRes() {
        return R.layout.d4;
    }

    @Override
    protected View getContainerView() {
        return null;
    }

    @Override
    protected void bindContent(final Activity activity, boolean isToMessage, MessageVO messageVO, int position) {
        bindLocationCard(activity, titleView,messageVO);
    }

    @Override
    protected int getToLayoutRes() {
        return R.layout.d5;
    }

    @Override
    protected void bindFrameViews(AbsChatItemFrameView frameView) {
        titleView = (TextView) frameView.findViewById(R.id.pm);
        actionLayout = (LinearLayout) frameView.findViewById(R.id.pj);
    }

    private void bindLocationCard(final Activity activity, TextView messageContent, MessageVO messageVO) {
        // A message without attachments changes nothing, so the views keep whatever text and
        // listeners they already had.
        List<Map<String, Object>> attachments = messageVO.getAttachments();
        if(attachments != null && !attachments.isEmpty()) {
            Map<String, Object> item = attachments.get(0);
            // Values are cast to String, so a non-string value throws ClassCastException; a
            // missing key gives null, which setText shows as empty text.
            final String title = (String) item.get("title");
            final String latitude = (String) item.get("latitude");
            final String longitude = (String) item.get("longitude");

            messageContent.setText(title);
            messageContent.setVisibility(View.VISIBLE);

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All voice playback is stopped before the map activity starts.
                    VoicePlayView.stopAll();

                    MapActivity.startMapWithNaviFlag(activity, title, latitude, longitude, true);
                }
            };
            actionLayout.setOnClickListener(onClickListener);
            messageContent.setOnClickListener(onClickListener);
        }
    }

    @Override
    protected void setContentContextMenu(View.OnCreateContextMenuListener listener) {
        titleView.setOnCreateContextMenuListener(listener);
        actionLayout.setOnCreateContextMenuListener(listener);
    }
}
