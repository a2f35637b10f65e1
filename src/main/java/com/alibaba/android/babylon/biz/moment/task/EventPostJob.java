/*
 * Sends a user's post to an event, either as plain text, with uploaded photos, or with an audio
 * clip plus pictures. executeSend picks the path from hasAttach and audioFilePath. When
 * attachments are still pending, it disables sending, removes the job through SendJobService and
 * hands the job to PostAttachmentUploader with the default request handler. Otherwise it calls the
 * event service directly. createFeedVOByJob builds the local feed item shown before the server
 * answers. onPostSendSuccess reports a finished lottery when the job was flagged as one. The
 * setters for biz type, extra, lottery flag and lottery post id are read only at send or
 * feed-building time, so they must be called before those steps.
 */
package com.alibaba.android.babylon.biz.moment.task;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.babylon.biz.offline.SendJobService;
import com.selrovel.client.service.EventIService;
import com.selrovel.event.models.ParamEventAddingPostModel;
import com.selrovel.idl.client.ServiceFactory;
import com.selrovel.openapi.model.EventVO;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.LocationVO;
import com.selrovel.openapi.model.PostImageVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ErrorKeyBuilder;
import unnamed.FeedMoreActionHandler;
import unnamed.Logger2;
import unnamed.PostAttachmentUploader;
import unnamed.SelrovelApiCallback;
import unnamed.SendJobListener;

public class EventPostJob extends BasicPostJob {

    private static final long serialVersionUID = 1L;

    /**
     * Supplies the id, title, type, sign level and operation map used by the constructor,
     * executeSend and setLocalFeedVO.
     */
    private EventVO           event;
    private boolean           isLottery = false;
    /**
     * Sent as "postId" to the lottery service, and only when isLottery is true.
     */
    private String            mLotteryPostId;

    /**
     * 业务类型，1 为投票
     * */
    private int               mBizType  = 0;
    /**
     * Forwarded as the request's extra. It is copied onto the local feed only when non-null, so
     * the base feed's extra is not cleared.
     */
    private String            mExtra;
    /**
     * Member sign level taken from the event. It is 1 when the event or its sign status is
     * missing, and it is copied into the local FeedVO.
     */
    private int               mLevel;

    /**
     * Scope becomes "private" only when the event type equals "private" exactly. Any other type,
     * or a null event, yields "friends".
     */
    public EventPostJob(String uuid, EventVO event, String content,
            String showContent, File[] photo, File audio, int audioDuration,
            LocationVO location) {
        super(uuid, content, showContent, null, photo, audio, audioDuration,
                location);
        if (event != null && event.getMemberSignStatus() != null) {
            mLevel = event.getMemberSignStatus().getLevel();
        } else {
            mLevel = 1;
        }
        this.event = event;
        scope = event != null && "private".equals(event.getType()) ? "private"
                : "friends";
    }

    public void setBizType(int bizType) {
        mBizType = bizType;
    }

    /**
     * Text-only variant with no photos, no audio and a duration of 0.
     */
    public EventPostJob(String uuid, EventVO event, String content,
            String showContent, LocationVO location) {
        this(uuid, event, content, showContent, null, null, 0, location);
    }

    @Override
    protected void executeSend(Context context, final SendJobListener observer) {
        String eventId = event.getId();
        String eventTitle = event.getTitle();
        // The title is sent only for an event without an id. For example, id "" with title "Hike"
        // sends "Hike", while id "42" sends a null title.
        if (!TextUtils.isEmpty(event.getId())) {
            eventTitle = null;
        }
        // Photos without audio go to the multi path. Any audio path goes to the single path, which
        // uses a different service call.
        if (hasAttach) {
            if (TextUtils.isEmpty(audioFilePath)) {
                executeMultiSend(context, observer, eventId, eventTitle);
            } else {
                executeSingleSend(context, observer, eventId, eventTitle);
            }
        } else {
            // No attachments, so nothing needs uploading before the post request.
            EventIService eventIService = ServiceFactory
                    .get(EventIService.class);
            ParamEventAddingPostModel param = createParamEventAddingPostModel(
                    eventId, eventTitle);
            eventIService.addPost(param,
                    getDefaultRequestHandler(context, observer));
        }
    }

    /**
     * Builds the add-post request from job fields. bizStatus is always 0, and the attachments come
     * from whatever the uploader has recorded for this job.
     */
    private ParamEventAddingPostModel createParamEventAddingPostModel(
            String eventId, String eventTitle) {
        ParamEventAddingPostModel param = new ParamEventAddingPostModel();
        param.eventId = eventId;
        param.eventTitle = eventTitle;
        param.content = content;
        param.scope = scope;
        param.time = getCreateAt();
        param.locationModel = covertLocalVO(location);
        param.extra = mExtra;
        // A biz type of 1 marks a vote post, as the field's comment says. The raw type is also
        // sent, widened to long.
        param.isVotePost = (mBizType == 1);
        param.bizType = (long) mBizType;
        param.attachments = PostAttachmentUploader.getPhotoModels(this);
        param.uuid = uuid;
        param.bizStatus = 0L;
        return param;
    }

    private void executeMultiSend(Context context,
            final SendJobListener observer, String eventId, String eventTitle) {
        // Sending is disabled and the job is removed before the upload starts. The upload receives
        // the same request handler the direct send would use.
        if (!PostAttachmentUploader.allAttachmentsUploaded(EventPostJob.this)) {
            setCanDoSend(false);
            SendJobService.deleteJob(context, EventPostJob.this);
            PostAttachmentUploader.uploadAttachments(context,
                    EventPostJob.this,
                    getDefaultRequestHandler(context, observer));
        } else {
            EventIService eventIService = ServiceFactory
                    .get(EventIService.class);
            ParamEventAddingPostModel param = createParamEventAddingPostModel(
                    eventId, eventTitle);
            param.attachments = PostAttachmentUploader
                    .getPhotoModels(EventPostJob.this);
            eventIService.addPost(param,
                    getDefaultRequestHandler(context, observer));
        }
    }

    // 发送带音频的帖子
    private void executeSingleSend(Context context,
            final SendJobListener observer, String eventId, String eventTitle) {
        if (!PostAttachmentUploader.allAttachmentsUploaded(EventPostJob.this)) {
            setCanDoSend(false);
            SendJobService.deleteJob(context, EventPostJob.this);
            PostAttachmentUploader.uploadAttachments(context,
                    EventPostJob.this,
                    getDefaultRequestHandler(context, observer));
        } else {
            List<PostImageVO> postImageVOs = PostAttachmentUploader
                    .getPhotoPictures(EventPostJob.this);

            // Packs each image as "picture,thumbnail" and joins the pairs with ";". For example,
            // two images give "p1,t1;p2,t2", and an empty list gives "".
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < postImageVOs.size(); i++) {
                PostImageVO imageVO = postImageVOs.get(i);
                sb.append(imageVO.getPicture()).append(",")
                        .append(imageVO.getThumbnail());
                if (i < postImageVOs.size() - 1) {
                    sb.append(";");
                }
            }
            // 音频链接
            String audioLink = null;
            List<String> audioLinks = PostAttachmentUploader
                    .getAudioLinks(EventPostJob.this);
            // Only the last audio link survives the loop, and it stays null when the list is
            // empty.
            for (String al : audioLinks) {
                audioLink = al;
            }
            // Unlike the other paths, this one reports through the default send callback. The
            // duration is converted to long by way of its decimal string.
            Selrovel.getEventService().addEventWithAudioPicLink(uuid, eventId,
                    eventTitle, content, sb.toString(), audioLink,
                    Long.parseLong(duration + ""), getCreateAt(), location,
                    null, false, 0l, 0l, getDefaultSendCallback(context, observer));
        }
    }

    public void setExtra(String extra) {
        mExtra = extra;
    }

    public void setLottery(boolean isLottery) {
        this.isLottery = isLottery;
    }

    /**
     * Extends the base feed with the event's extension map marked "_isOffline_" = "true", plus the
     * biz type and level.
     */
    @Override
    public FeedVO createFeedVOByJob() {
        FeedVO vo = super.createFeedVOByJob();
        HashMap<String, Object> extension = getEventExtension(event);
        extension.put("_isOffline_", "true");
        vo.setExtension(extension);
        vo.setBizType(mBizType);
        vo.setLevel(mLevel);
        if (mExtra != null) {
            vo.setExtra(mExtra);
        }
        return vo;
    }

    @Override
    protected void onPostSendSuccess(Context context, FeedVO feedVO) {
        // Base success handling runs first. The lottery report below is extra and does not change
        // the result of the send.
        super.onPostSendSuccess(context, feedVO);
        if (isLottery) {
            // Builds a JSON body such as {"eventId": "...", "postId": "..."} with the event id
            // read back from the returned feed.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject
                        .put("eventId", FeedMoreActionHandler.getEventId(feedVO));
                jsonObject.put("postId", mLotteryPostId);
                Selrovel.getLotteryService().completedLottery(
                        jsonObject.toString(), new SelrovelApiCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                // The service's result is treated as Callback.Void; success is
                                // only logged.
                                onVoidSuccess((Callback.Void) o);
                            }

                            public void onVoidSuccess(Callback.Void aVoid) {
                                Logger2.debug("TAG", "success");
                            }

                            @Override
                            public void onServiceException(ServiceException e) {
                                // Service errors are written through errorOrFile under a key built
                                // from "POST". Network failures below get only a debug line.
                                Logger2.errorOrFile(
                                        ErrorKeyBuilder.buildKey("POST",
                                                "L_HTTP-001"),
                                        "completedLottery error "
                                                + e.getError(), true);
                            }

                            @Override
                            public void onNetworkException(NetworkException e) {
                                Logger2.debug("TAG", "fail");
                            }
                        });
            } catch (JSONException e) {
                // A JSON build failure only prints the stack trace, so the lottery report is
                // skipped.
                e.printStackTrace();
            }
        }
    }

    public void setLotteryPostId(String lotteryPostId) {
        mLotteryPostId = lotteryPostId;
    }

    @Override
    public void setLocalFeedVO(FeedVO feedVO) {
        // Only the event's operation map is copied onto the given feed; the base implementation is
        // not called.
        feedVO.setOperationMap(event.getOperationMap());
    }

}
