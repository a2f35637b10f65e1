/*
 * Base for queued post jobs run by the offline send service. onSendStart builds the local FeedVO
 * through the subclass's createFeedVOByJob and broadcasts "sendTask:onTaskSendPrepare"; doSend
 * then marks that feed as processing, deletes the stored job and calls the subclass's executeSend.
 * Subclasses hand their service call one of two callback factories, for FeedVO or PostModel
 * results. Both report to the SendJobListener and broadcast sendTask commands on the main handler,
 * keyed by the local feed id, treating error "10026" as a success with a resubmit notice.
 * onSendStart must run before doSend, since the callbacks dereference localFeedVO.
 */
package com.alibaba.android.babylon.biz.moment.task;

import android.content.Context;

import com.alibaba.android.babylon.biz.offline.SendJobService;
import com.alibaba.android.babylon.common.offline.AbsSendJob;
import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.selrovel.event.models.LocationModel;
import com.selrovel.event.models.PostModel;
import com.selrovel.idl.client.RequestHandler;
import com.selrovel.openapi.model.EventVO;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.LocationVO;
import com.selrovel.openapi.model.UserVO;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.impl.GeneralCallback;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import unnamed.CommandRequest;
import unnamed.ErrorHandlingRequestHandler;
import unnamed.ErrorKeyBuilder;
import unnamed.FeedOfflineHelper;
import unnamed.SelrovelApiCallback;
import unnamed.Logger2;
import unnamed.MainHandler;
import unnamed.MessageSender;
import unnamed.SendJobListener;
import unnamed.UserInfo;
import unnamed.UserSession;

public abstract class AbsPostJob extends AbsSendJob {

    private static final long serialVersionUID = 1L;

    private static final String TAG = AbsPostJob.class.getSimpleName();

    /**
     * Passed to createBasicFeedVO as the feed's scope; BasicMusicPostJob fixes it to "friends".
     */
    protected String            scope;
    /**
     * May be null; covertLocalVO maps null to null.
     */
    protected LocationVO        location;
    protected String            uuid;
    protected String            content; // used for server job to post
    protected String            showContent;// used for local feedvo to display
    /**
     * Built in onSendStart; holds null until then.
     */
    protected FeedVO            localFeedVO;

    public FeedVO getLocalFeedVO() {
        return localFeedVO;
    }

    /**
     * Gives every job a temporary id such as "tmp_123" from the current time in milliseconds;
     * createBasicFeedVO reuses it as the local feed id, which a successful PostModel send later
     * replaces.
     */
    private AbsPostJob() {
        this.location = null;
        this.setTaskId(String.format("tmp_%s", System.currentTimeMillis()));
        this.setCategory(TaskCategory.POST);
    }

    /**
     * a post job with the given scope and location
     */
    public AbsPostJob(String uuid, String content, String showContent, String scope, LocationVO location) {
        this();
        this.scope = scope;
        this.location = location;
        this.content = content;
        this.showContent = showContent;
        this.uuid = uuid;
    }

    @Override
    public void onSendStart(Context context) {
        // Built first, so the prepare broadcast carries the feed that later success or failure
        // messages refer to by id.
        localFeedVO = createFeedVOByJob();
        /**
         * Notify that the job is about to be sent
         */
        MessageSender.send(MainHandler.getInstance(), new CommandRequest(
                "sendTask:onTaskSendPrepare", MapTool.create().put(
                        "category", getCategory()).put("result", localFeedVO).value()));
    }

    @Override
    public void doSend(Context context, SendJobListener observer) {
        // The stored copy of the job is deleted before the network call starts; onPostSendFail
        // with an exception deletes it again.
        FeedOfflineHelper.markSendProcessing(localFeedVO);
        SendJobService.deleteJob(context, this);
        executeSend(context, observer);
    }

    /**
     * Uses showContent, not content, because this feed is only for local display. It is stamped as
     * original, created now and published by the session user.
     */
    protected FeedVO createBasicFeedVO() {
        FeedVO feedVO = new FeedVO();
        feedVO.setId(getTaskId());
        feedVO.setContent(this.showContent);
        feedVO.setScope(scope);
        feedVO.setOriginal(true);
        feedVO.setCreatedAt(new Date());
        feedVO.setPublisher(getCurrentUserVO());
        return feedVO;
    }

    /**
     * Copies only id, name and avatar from the session's user info.
     */
    protected UserVO getCurrentUserVO() {
        UserVO userVo = new UserVO();
        UserInfo userInfo = UserSession.getInstance().getUserInfo();
        userVo.setId(userInfo.getId());
        userVo.setName(userInfo.getName());
        userVo.setAvatar(userInfo.getAvatar());
        return userVo;
    }

    /**
     * The one local path serves as picture, thumbnail and local path until the upload replaces
     * them; "offline" marks the attachment as not yet sent.
     */
    protected HashMap<String, Object> getPhotoMap(String localPath) {
        HashMap<String, Object> photo = new HashMap<String, Object>();
        photo.put("type", "photo");
        photo.put("picture", localPath);
        photo.put("thumbnail", localPath);
        photo.put("localPicPath", localPath);
        photo.put("offline", "offline");
        return photo;
    }

    protected HashMap<String, Object> getAudioMap(String audioLink, int duration) {
        HashMap<String, Object> audio = new HashMap<String, Object>();
        audio.put("type", "audio");
        audio.put("link", audioLink);
        audio.put("duration", duration);
        audio.put("offline", "offline");
        return audio;
    }

    /**
     * A null event type is stored as "private", so "eventType" is always set.
     */
    protected HashMap<String, Object> getEventExtension(EventVO event) {
        HashMap<String, Object> extension = new HashMap<String, Object>();
        extension.put("type", "event");
        extension.put("id", event.getId());
        extension.put("title", event.getTitle());
        String type = event.getType();
        if (type == null) {
            type = "private";
        }
        extension.put("eventType", type);
        return extension;
    }

    /**
     * Hook run after the success broadcast and the observer call; empty by default.
     */
    protected void onPostSendSuccess(Context context, FeedVO feedVO) {

    }

    /**
     * Flags the local feed as failed, deletes the stored job and broadcasts the failure. For an
     * event extension such as {"type":"event","id":"e1"}, the message also carries eventId "e1"
     * with the error code and description.
     */
    protected void onPostSendFail(Context context, ServiceException exception) {
        Map<String, Object> extension = localFeedVO.getExtension();
        FeedOfflineHelper.setSendFailed(true, localFeedVO);
        SendJobService.deleteJob(context, this);
        if (extension != null && "event".equals(extension.get("type"))) {
            MessageSender.send(MainHandler.getInstance(), new CommandRequest(
                    "sendTask:onTaskSendFailed", MapTool.create().put("id",
                            localFeedVO.getId()).put("eventId", extension.get("id"))
                            .put("category", getCategory())
                            .put("errorCode", exception.getError())
                            .put("errorMsg", exception.getError_description())
                            .put("sendResult", "SEND_FAIL").value()));
        } else {
            MessageSender.send(MainHandler.getInstance(), new CommandRequest(
                    "sendTask:onTaskSendFailed", MapTool.create().put("id",
                            localFeedVO.getId()).put("category", getCategory()).put(
                            "sendResult", "SEND_FAIL").value()));
        }
    }

    /**
     * Network variant: broadcast only. The caller has already flagged the feed as failed, and the
     * stored job is not deleted here.
     */
    protected void onPostSendFail(Context context) {
        MessageSender.send(MainHandler.getInstance(), new CommandRequest(
                "sendTask:onTaskSendFailed", MapTool.create().put("id",
                        localFeedVO.getId()).put("category", getCategory()).put(
                        "sendResult", "SEND_FAIL").value()));
    }

    protected GeneralCallback<FeedVO> getDefaultSendCallback(final Context context,
            final SendJobListener observer) {
        GeneralCallback<FeedVO> mDefaultSendCallback = new SelrovelApiCallback<FeedVO>(context) {

            @Override
            public void onSuccess(final FeedVO result) {
                // Order: broadcast with the server result, tell the observer, then run the hook;
                // anything these throw is caught.
                try {
                    MessageSender
                            .send(MainHandler.getInstance(), new CommandRequest(
                                    "sendTask:onTaskSendSuccess", MapTool.create().put("id",
                                            localFeedVO.getId()).put("category",
                                            getCategory()).put("result", result).value()));

                    observer.onJobSucceeded(context, AbsPostJob.this);
                    onPostSendSuccess(context, result);

                } catch (Throwable tr) {

                }
            }

            @Override
            public void onServiceException(ServiceException exception) {
                // 10026: the post was already submitted
                if ("10026".equals(exception.getError())) {
                    MessageSender
                            .send(MainHandler.getInstance(), new CommandRequest(
                                    "sendTask:onTaskSendFailedForResubmit", MapTool.create().put(
                                            "id", localFeedVO.getId()).put(
                                            "category", getCategory()).value()));
                    observer.onJobSucceeded(context, AbsPostJob.this);
                } else {
                    observer.onJobFailed(context, AbsPostJob.this, exception);
                    onPostSendFail(context, exception);
                }
                Logger2.debug(TAG, "onServiceException---->>", exception);
                Logger2.errorOrFile(ErrorKeyBuilder.buildKey("POST", "L_HTTP-001"), getJobName()
                        + " service error:" + exception.getError(), true);
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                // The feed is flagged as failed here because the network overload of
                // onPostSendFail does not do it.
                FeedOfflineHelper.setSendFailed(true, getLocalFeedVO());
                observer.onJobFailed(context, AbsPostJob.this, exception);
                onPostSendFail(context);
                Logger2.debug(TAG, "onNetworkException---->>", exception);
            };
        };
        return mDefaultSendCallback;
    }

    protected RequestHandler<PostModel> getDefaultRequestHandler(final Context context,
            final SendJobListener observer) {
        RequestHandler<PostModel> mDefaultSendCallback = new ErrorHandlingRequestHandler<PostModel>() {

            // Swaps the temporary task id for the server's postId but broadcasts the old id, so
            // listeners can find the local item: for example, "tmp_123" becomes result.postId, and
            // the message carries id "tmp_123".
            @Override
            public void handleSuccess(final PostModel result) {
                try {
                    FeedVO feedVo = getLocalFeedVO();
                    String old_id = feedVo.getId();
                    feedVo.setId(result.postId);
                    
                    Map<String, Object> extension = feedVo.getExtension();
                    if (extension != null) {
                        // Reverses the "_isOffline_" = "true" marker that subclasses set when the
                        // feed is created.
                        extension.put("_isOffline_", "false");
                    }
                    // In this class the setter does nothing; a subclass can override it to take
                    // the updated feed.
                    setLocalFeedVO(feedVo);

                    MessageSender.send(MainHandler.getInstance(), new CommandRequest(
                            "sendTask:onTaskSendSuccess", MapTool.create().put("id",
                                    old_id).put("category", getCategory()).put("result",
                                    feedVo).value()));

                    observer.onJobSucceeded(context, AbsPostJob.this);
                    onPostSendSuccess(context, feedVo);

                } catch (Throwable tr) {
                    Logger2.error(TAG, tr.getMessage(), tr);
                }
            }

            @Override
            protected void handleError(String error, String errorDescription, Throwable cause) {
                // The error is wrapped in a ServiceException so it follows the same 10026 and
                // failure path as the FeedVO callback.
                super.handleError(error, errorDescription, cause);
                ServiceException exception = new ServiceException(error, errorDescription);
                if ("10026".equals(exception.getError())) {
                    MessageSender
                            .send(MainHandler.getInstance(), new CommandRequest(
                                    "sendTask:onTaskSendFailedForResubmit", MapTool.create().put(
                                            "id", localFeedVO.getId()).put(
                                            "category", getCategory()).value()));
                    observer.onJobSucceeded(context, AbsPostJob.this);
                } else {
                    observer.onJobFailed(context, AbsPostJob.this, exception);
                    onPostSendFail(context, exception);
                }
                Logger2.debug(TAG, "onServiceException---->>", exception);
                Logger2.errorOrFile(ErrorKeyBuilder.buildKey("POST", "L_HTTP-001"), getJobName()
                        + " service error:" + exception.getError(), true);
            }
        };
        return mDefaultSendCallback;
    }

    /**
     * Null in gives null out; otherwise longitude, latitude, heading, speed and name are copied.
     */
    protected LocationModel covertLocalVO(LocationVO localVO) {
        LocationModel localLocationModel = null;
        if (localVO == null) {
            return localLocationModel;
        }
        localLocationModel = new LocationModel();
        localLocationModel.longitude = localVO.getLongitude();
        localLocationModel.heading = localVO.getHeading();
        localLocationModel.latitude = localVO.getLatitude();
        localLocationModel.name = localVO.getName();
        localLocationModel.speed = localVO.getSpeed();
        return localLocationModel;
    }

    /**
     * The runtime subclass's simple name, for example "BasicMusicPostJob", used in the error log
     * line.
     */
    public final String getJobName() {
        return this.getClass().getSimpleName();
    }

    /**
     * creates the local FeedVO that is published when the job starts
     */
    protected abstract FeedVO createFeedVOByJob();

    /**
     * Implementations start the network call; BasicMusicPostJob passes getDefaultSendCallback so
     * the observer and broadcasts are reached.
     */
    protected abstract void executeSend(Context context, SendJobListener observer);

    /**
     * Called by the PostModel success path after the id is replaced.
     */
    public void setLocalFeedVO(FeedVO feedVo) {

    }
}
