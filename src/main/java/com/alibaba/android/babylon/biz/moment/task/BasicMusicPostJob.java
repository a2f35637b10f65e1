/*
 * Posts a music share to the "friends" scope. The local feed carries a single "music" attachment
 * plus an "_isOffline_" = "true" extension, and executeSend sends the fields through
 * addPostWithMusic with the default FeedVO callback, so the shared base flow handles success and
 * failure.
 */
package com.alibaba.android.babylon.biz.moment.task;

import android.content.Context;

import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.LocationVO;
import com.selrovel.sdk.android.Selrovel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.SendJobListener;

public class BasicMusicPostJob extends AbsPostJob {

    private static final long serialVersionUID = 3881034021600196925L;
    protected String pic;
    protected String thumbnail;
    protected String description;
    protected String extra;
    protected String playLink;
    protected String link;
    protected String duration;
    protected String title;

    /**
     * The duraing argument is stored as duration. Extra and duration appear only in the local
     * attachment map and are not passed to the service call.
     */
    public BasicMusicPostJob(String uuid, String content, String showContent,
            LocationVO lv, String pic, String thumbnail, String description,
            String extra, String playLink, String link, String duraing, String title) {
        super(uuid, content, showContent, "friends", lv);
        this.pic = pic;
        this.thumbnail = thumbnail;
        this.description = description;
        this.extra = extra;
        this.playLink = playLink;
        this.link = link;
        this.duration = duraing;
        this.title = title;
    }

    @Override
      protected void executeSend(final Context context,
            final SendJobListener observer) {
        // Reuses the uuid from the constructor, so a resend of the same job carries the same
        // value.
        Selrovel.getPostService().addPostWithMusic(uuid, "", content,
                this.title, pic, playLink, link, thumbnail, description,
                this.location, 0, 0, getDefaultSendCallback(context, observer));
    }

    @Override
    protected FeedVO createFeedVOByJob() {
        FeedVO feedVO = createBasicFeedVO();
        HashMap<String, Object> extension = new HashMap<String, Object>();
        extension.put("_isOffline_", "true");
        feedVO.setExtension(extension);
        List<Map<String, Object>> attachments = new ArrayList<Map<String, Object>>();
        attachments.add(getMusicMap());
        feedVO.setAttachments(attachments);
        feedVO.setLocation(this.location);
        return feedVO;
    }

    /**
     * Keys here make up the locally shown music attachment; unlike the photo and audio maps it has
     * no "offline" marker, as the feed extension carries that.
     */
    private HashMap<String, Object> getMusicMap() {
        HashMap<String, Object> music = new HashMap<String, Object>();
        music.put("type", "music");
        music.put("picture", pic);
        music.put("thumbnail", thumbnail);
        music.put("description", description);
        music.put("extra", extra);
        music.put("playLink", playLink);
        music.put("link", link);
        music.put("duration", duration);
        music.put("title", title);
        return music;
    }
}
