/*
 * Shows a video message as a cover image with an optional duration label, opens it on tap, and
 * shows upload progress for a video being sent. bindAttachment reads the first attachment. It
 * loads a local cover when one exists, remembering its path in localPicPath, or else the remote
 * thumbnail or picture. It also installs a click handler that opens the linked post, reports that
 * the video is not ready, or starts VideoPlayerActivity. updateProgress compares an upload's
 * thumbnail path with localPicPath, so progress reaches only the holder showing that video.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.activity.EventDetailActivity;
import com.alibaba.android.babylon.biz.im.chat.viewholder.AbsChatItemFrameView;
import com.alibaba.android.babylon.biz.media.VideoPlayerActivity;
import com.alibaba.android.babylon.widget.RoundCornerImageView;
import com.selrovel.openapi.model.MessageVO;

import java.util.List;
import java.util.Map;

public class VideoMessageHolder extends BaseChatViewHolder {

    public void updateProgress(Map<String, Object> parameters) {
        if (parameters != null) {
            String localLink = (String) parameters.get("thumb");// 这里传的是缩略图路径
            // "progress" must be an Integer; a missing value throws NullPointerException on
            // unboxing. For example, {"thumb":"a.jpg","progress":40} with localPicPath "a.jpg"
            // calls setUploadProgress(40, true).
            int percent = (Integer) parameters.get("progress");
            if (localPicPath != null && localPicPath.equals(localLink)) {
                setUploadProgress(percent, true);
            }
        }
    }

    /**
     * Only the first attachment is used; an empty list leaves every view and listener as the last
     * bind set them.
     */
    private void bindAttachment(final Activity activity, final MessageVO messageVO) {
        List<Map<String, Object>> attachments = messageVO.getAttachments();
        if (attachments != null && !attachments.isEmpty()) {
            Map<String, Object> item = attachments.get(0);
            final String contentUrl = (String) item.get("link");
            String picUrl = "";
            if (TextUtils.isEmpty((String) item.get("thumbnail"))) {
                picUrl = (String) item.get("picture");
            } else {
                picUrl = (String) item.get("thumbnail");
            }
            int videoduration = 0;
            // The duration may arrive as a Long, an Integer or a Double; a Double is truncated, so
            // 12.9 becomes 12.
            if (item.get("duration") != null) {
                Object videoDurationObject = item.get("duration");
                if (videoDurationObject instanceof Long) {
                    videoduration = ((Long) videoDurationObject).intValue();
                } else if (videoDurationObject instanceof Integer) {
                    videoduration = (Integer) videoDurationObject;

                } else if (videoDurationObject instanceof Double) {
                    videoduration = ((Double) videoDurationObject).intValue();
                }
            }

            // A zero duration leaves the label untouched, so it keeps whatever text it had before.
            if (videoduration != 0) {
                String videodurationString = CallUtils.formatDuration(videoduration);
                this.durationView.setText(videodurationString);
            }
            String localPicUrl = "";
            String localLink = (String) item.get("localPic");
            // A local cover is shown directly and its path is kept for updateProgress.
            // localPicPath is not cleared on the remote branch, so it keeps its last value.
            if (FileUtils.isLocalFile(localLink)) {
                localPicUrl = localLink;
                localPicPath = FileUtils.toLocalPath(localLink);

            } else {
                localPicUrl = picUrl;
            }

            coverView.loadImage(localPicUrl);//可能是网络图片，可能是本地图片
            String linkStreamingUrl = (String) item.get("playLink");
            // The streaming link is preferred, with "link" as the fallback.
            if (TextUtils.isEmpty(linkStreamingUrl)) {
                linkStreamingUrl = contentUrl;
            }
            final String videoUrl = linkStreamingUrl;
            final String localVideoLink = (String) item.get("localLink");

            String postId = (String) item.get("postId");
            String userId = messageVO.getSender() != null ? messageVO.getSender().getId() : null;

            coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If both a post id and a sender id are present, the post detail opens.
                    // Otherwise the not-ready toast shows when video_prepare_flag is present and
                    // false. Otherwise the player starts.
                    if (!TextUtils.isEmpty(postId) && !TextUtils.isEmpty(userId)) {
                        EventDetailActivity.start(activity, postId, userId);
                    } else if (item.containsKey("video_prepare_flag") && !(Boolean) item.get("video_prepare_flag")) {
                        Toast.makeText(v.getContext(), "视频未就绪,请稍后再试", Toast.LENGTH_SHORT).show();
                    } else {
                        StatsTracker.clickButtonWithArgs("video_play_on_chat", "obj_id=" + videoUrl);
                        Intent intent = new Intent(v.getContext(), VideoPlayerActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("videoUrl", videoUrl);
                        intent.putExtra("localLink", localVideoLink);
                        if(messageVO != null){
                            // needCallback is false when the message's value is null.
                            intent.putExtra("needCallback", messageVO.getNeedCallback() != null && messageVO.getNeedCallback().booleanValue());
                            intent.putExtra("messageId", messageVO.getId());
                            intent.putExtra("conversationId", conversationId);
                        }
                        v.getContext().startActivity(intent);
                    }
                }
            });
        }

    }

    // 默认使用缩略图路径
    private String localPicPath;

    @Override
    protected void bindContent(Activity activity, boolean isToMessage, MessageVO messageVO, int postion) {
        bindAttachment(activity, messageVO);
        // Only the background depends on direction, since both directions share one layout.
        if (isToMessage) {
            containerView.setBackgroundResource(R.drawable.ca);
        } else {
            containerView.setBackgroundResource(R.drawable.c3);
        }
    }

    private RoundCornerImageView coverView;
    private TextView durationView;
    private View containerView;

    @Override
    protected void bindFrameViews(AbsChatItemFrameView frameView) {
        this.coverView = (RoundCornerImageView) frameView.findViewById(R.id.q7);
        this.durationView = (TextView) frameView.findViewById(R.id.q8);
        this.containerView = frameView.findViewById(R.id.q6);
    }

    @Override
    protected int getFromLayoutRes() {
        return R.layout.db;
    }

    @Override
    protected int getToLayoutRes() {
        return R.layout.db;
    }

    @Override
    protected View getContainerView() {
        return null;
    }

    @Override
    protected void setContentContextMenu(View.OnCreateContextMenuListener listener) {
        // The context menu is attached to the cover image, not to the container.
        coverView.setOnCreateContextMenuListener(listener);
    }

}
