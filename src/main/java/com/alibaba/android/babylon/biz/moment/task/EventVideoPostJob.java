/*
 * Sends a video post to an event. executeSend posts directly through the post service once the
 * upload has finished. Otherwise it disables sending, removes the job through SendJobService and
 * starts the asynchronous upload. The local feed is marked offline and carries the biz type and
 * the member level, as for event text posts.
 */
package com.alibaba.android.babylon.biz.moment.task;

import android.content.Context;

import com.alibaba.android.babylon.biz.offline.SendJobService;
import com.selrovel.openapi.model.EventVO;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.LocationVO;
import com.selrovel.sdk.android.Selrovel;

import java.io.File;
import java.util.HashMap;

import unnamed.SendJobListener;

public class EventVideoPostJob extends BasicVideoPostJob {

    private static final long serialVersionUID = 1L;

    private EventVO           event;
    private int               mBizType         = 0;

    private int               mLevel;

    /**
     * The event and its sign status must be non-null. Scope is overwritten from the event type,
     * "private" or else "friends", so the scope argument reaches only the base constructor.
     */
    public EventVideoPostJob(String uuid, EventVO event, String clientId,
            String source, String content, String showContent, String scope,
            File videoFile, File videoThumbFile, int duration,
            boolean isShareToEvent, LocationVO location) {
        super(uuid, clientId, source, content, showContent, scope, videoFile,
                videoThumbFile, duration, isShareToEvent, location);
        mLevel = event.getMemberSignStatus().getLevel();
        this.event = event;
        if (event.getType().equals("private")) {
            this.scope = "private";
        } else {
            this.scope = "friends";
        }
    }

    public EventVideoPostJob(String uuid, EventVO event, String content,
            String showContent, File videoFile, File videoThumbFile,
            int duration, boolean isShareToEvent, LocationVO location) {
        // Empty client id and source are passed. The "friends" scope is replaced by the
        // event-derived scope in the main constructor.
        this(uuid, event, "", "", content, showContent, "friends", videoFile,
                videoThumbFile, duration, isShareToEvent, location);
    }

    public void setBizType(int bizType) {
        mBizType = bizType;
    }

    @Override
    protected void executeSend(Context context, final SendJobListener observer) {
        if (isAttachementUploaded()) {
            // 附件已上传，直接发送
            Selrovel.getPostService().addPostWithVideo(uuid, event.getId(),
                    clientId, source, content, "", "", thumbnail, link, "",
                    thumbnail, duration, isShareToEvent, location, "",
                    mBizType, getDefaultSendCallback(context, observer));
        } else {
            // Upload is still pending: sending is disabled and the job is removed before the
            // asynchronous upload starts.
            setCanDoSend(false);
            SendJobService.deleteJob(context, EventVideoPostJob.this);
            executeAsyncUploadTask(context, observer);
        }
    }

    @Override
    public FeedVO createFeedVOByJob() {
        // Same local feed shaping as text event posts, but without an extra field.
        FeedVO vo = super.createFeedVOByJob();
        HashMap<String, Object> extension = getEventExtension(event);
        extension.put("_isOffline_", "true");
        vo.setExtension(extension);
        vo.setBizType(mBizType);
        vo.setLevel(mLevel);
        return vo;
    }
}
