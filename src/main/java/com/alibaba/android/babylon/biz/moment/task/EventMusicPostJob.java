/*
 * Shares music inside an event by reusing the music post job and adding event data. The post's
 * scope is taken from the event type. The placeholder feed gets the event extension, the biz type
 * and the member level. executeSend posts with the event id.
 */
package com.alibaba.android.babylon.biz.moment.task;

import android.content.Context;

import com.selrovel.openapi.model.EventVO;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.LocationVO;
import com.selrovel.sdk.android.Selrovel;

import java.util.HashMap;

import unnamed.SendJobListener;

/**
 * 活动音乐信息分享
 */
public class EventMusicPostJob extends BasicMusicPostJob {
    private static final long serialVersionUID = -2164450395783552344L;

    private EventVO event;
    /**
     * The member's sign level, read from the event once at construction.
     */
    private int mLevel;
    /**
     * Defaults to 0; setBizType must be called before createFeedVOByJob or executeSend for a
     * different value to reach the feed or the post.
     */
    private int mBizType  = 0;

    public EventMusicPostJob(String uuid, String content, String showContent, LocationVO location, String pic, String thumbnail, String description,
                             String extra, String playLink, String link, String duraing, EventVO event, String title) {
        super(uuid, content, showContent, location, pic, thumbnail, description, extra, playLink, link, duraing, title);
        mLevel = event.getMemberSignStatus().getLevel();
        this.event = event;
        // Replaces the superclass's scope: "private" events keep the post private, and any other
        // type makes it "friends".
        if (!event.getType().equals("private")) {
            this.scope = "friends";
        } else {
            this.scope = "private";
        }
    }

    public void setBizType(int bizType) {
        this.mBizType = bizType;
    }

    /**
     * 生成对应的PostVO
     */
    @Override
    public FeedVO createFeedVOByJob() {
        FeedVO vo = super.createFeedVOByJob();
        // The superclass extension is replaced by the event extension, and the offline marker is
        // added to it again.
        HashMap<String, Object> ext = getEventExtension(event);
        ext.put("_isOffline_", "true");
        vo.setExtension(ext);
        vo.setBizType(mBizType);
        vo.setLevel(mLevel);
        return vo;
    }

    @Override
    protected void executeSend(Context activity, SendJobListener observer) {
        // Sends the event id and mBizType along with the music fields; the post goes out directly,
        // with no upload step.
        Selrovel.getPostService().addPostWithMusic(uuid, event.getId(), content, title, pic, playLink, link, thumbnail, description, location, 0, mBizType,  getDefaultSendCallback(activity,
                observer));
    }
}
