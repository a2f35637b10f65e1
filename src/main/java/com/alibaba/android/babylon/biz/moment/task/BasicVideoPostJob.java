package com.alibaba.android.babylon.biz.moment.task;

import android.content.Context;
import android.os.Environment;

import com.alibaba.android.babylon.biz.offline.SendJobService;
import com.alibaba.android.babylon.common.upload.SliceUploadHelper;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.LocationVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CommandRequest;
import unnamed.ErrorKeyBuilder;
import unnamed.FileUtils;
import unnamed.HashFileNameGenerator;
import unnamed.SelrovelApiCallback;
import unnamed.Logger2;
import unnamed.MainHandler;
import unnamed.MessageSender;
import unnamed.SendJobListener;
import unnamed.ThreadPools;

public class BasicVideoPostJob extends AbsPostJob {
    private static final long serialVersionUID = 1L;
    private static final String TAG = BasicVideoPostJob.class.getSimpleName();

    /**
     * Keys under which each attachment map stores its upload state, one for the video file and one
     * for its thumbnail image.
     */
    private static final String VIDEO_UPLOADED_FLAG = "video_uploaded_flag";
    private static final String PIC_UPLOADED_FLAG = "pic_uploaded_flag";

    /**
     * Upload states in order: 0 not sent, 1 in flight, 2 uploaded, 3 failed; only 0 and 3 trigger
     * a new upload.
     */
    private static final int STATE_UNSEND = 0;
    private static final int STATE_SENDING = STATE_UNSEND + 1;
    private static final int STATE_SEND_SUCCESS = STATE_SENDING + 1;
    private static final int STATE_SEND_ERROR = STATE_SEND_SUCCESS + 1;

    protected String source;
    protected String clientId;

    protected int duration;
    protected File videoFile;
    protected File videoThumbFile;
    protected boolean isShareToEvent;
    /**
     * Remote thumbnail URL, filled by the thumbnail upload callback and sent both as the picture
     * and as the thumbnail of the post.
     */
    protected String thumbnail;
    /**
     * Remote video URL, filled by the video upload callback; it also names the cached copy in
     * addVideo2LWCache.
     */
    protected String link;
    protected String localPic;
    protected String localLink;

    /**
     * Shorter form: clientId and source are empty strings and the scope is "friends".
     */
    public BasicVideoPostJob(String uuid, String content, String showContent, final File video, File thumb, int duration, boolean isShareToEvent,
                             LocationVO location) {
        this(uuid, "", "", content, showContent, "friends", video, thumb, duration, isShareToEvent, location);
    }

    public BasicVideoPostJob(String uuid, String clientId, String source, String content, String showContent, String scope, final File video, File thumb,
                             int duration, boolean isShareToEvent, LocationVO location) {
        super(uuid, content, showContent, scope, location);
        this.videoFile = video;
        this.videoThumbFile = thumb;
        this.duration = duration;
        this.isShareToEvent = isShareToEvent;
        this.clientId = clientId;
        this.source = source;

        this.localPic = thumb.getPath();
        this.localLink = video.getPath();
    }

    @Override
    protected void executeSend(Context activity, SendJobListener observer) {
        // Posts only when every video attachment has both files uploaded; otherwise the job leaves
        // the stored queue and uploads start, and updateJob re-queues it later.
        if (isAttachementUploaded()) {
            Selrovel.getPostService().addPostWithVideo(uuid, "", clientId, source, content, "", "", thumbnail, link, "", thumbnail, duration,
                    isShareToEvent, location, "", 0, getDefaultSendCallback(activity, observer));
        } else {
            setCanDoSend(false);
            SendJobService.deleteJob(activity, this);
            executeAsyncUploadTask(activity, observer);
        }
    }

    @Override
    protected void onPostSendSuccess(Context activity, FeedVO feedVO) {
    }

    @Override
    public FeedVO createFeedVOByJob() {
        FeedVO vo = createBasicFeedVO();

        HashMap<String, Object> extension = new HashMap<String, Object>();
        extension.put("_isOffline_", "true");
        vo.setExtension(extension);

        List<Map<String, Object>> atts = new ArrayList<Map<String, Object>>();

        // 视频
        Map<String, Object> videoMap = getVideoMap();
        atts.add(videoMap);

        vo.setAttachments(atts);

        vo.setLocation(location);

        return vo;
    }

    /**
     * 逐个上传附件
     */
    public void executeAsyncUploadTask(final Context activity, final SendJobListener observer) {
        // Works on localFeedVO's attachment maps, so upload state and remote URLs are recorded in
        // that feed; a null list means nothing is uploaded.
        List<Map<String, Object>> attachments = localFeedVO.getAttachments();

        if (attachments == null) {
            return;
        } else {
            int index = 0;
            for (final Map<String, Object> attachment : attachments) {
                // index counts from 1, so the first attachment uses upload keys such as taskId +
                // "i1" for the image and taskId + "v1" for the video.
                index++;

                // Each map must carry both state flags, as getVideoMap sets them, or unboxing the
                // missing value throws.
                int picUploadedState = (Integer) attachment.get(PIC_UPLOADED_FLAG);
                // Skips thumbnails that are in flight or already uploaded, so a repeated call does
                // not start a second upload of the same file.
                if (videoThumbFile.exists() && (picUploadedState == STATE_UNSEND || STATE_SEND_ERROR == picUploadedState)) {
                    // Marked as sending before the request starts, so a call made while it runs
                    // sees state 1 and skips it.
                    attachment.put(PIC_UPLOADED_FLAG, STATE_SENDING);
                    SliceUploadHelper.uploadImage(activity, videoThumbFile.getAbsolutePath(), (getTaskId() + "i" + index), SliceUploadHelper.POST_UPLOAD_WITH_MEDIAID,
                            new SelrovelApiCallback(activity) {

                                @Override
                                public void onSuccess(Object o) {
                                    Map<String, String> result = (Map<String, String>) o;
                                    handleThumbnailUploadResult(result);
                                }

                                public void handleThumbnailUploadResult(Map<String, String> result) {
                                    // The same "up-uri" value is used for both the full picture
                                    // and the thumbnail of the attachment.
                                    String bigImage = result.get("up-uri");
                                    thumbnail = bigImage;
                                    Logger2.info(TAG, "bigImage:" + bigImage);
                                    attachment.put("picture", bigImage);
                                    attachment.put("thumbnail", bigImage);
                                    attachment.put(PIC_UPLOADED_FLAG, STATE_SEND_SUCCESS);
                                    addPic2LWCache(context);
                                    // Each successful upload calls updateJob; only the call that
                                    // finds both files done re-queues the job.
                                    updateJob(context);
                                }

                                public void onServiceException(ServiceException se) {
                                    // A failed thumbnail goes back to state 3, so the next
                                    // executeAsyncUploadTask run retries it.
                                    attachment.put(PIC_UPLOADED_FLAG, STATE_SEND_ERROR);
                                    handleServiceException(this.context, se, observer);
                                    Logger2.errorOrFile(ErrorKeyBuilder.buildKey("POST", "L_HTTP-001") ,getJobName() + " executeAsyncUploadTask service error:" + se.getError(), true);
                                    Logger2.info(TAG, "图片上传失败");
                                }

                                public void onNetworkException(NetworkException ne) {
                                    attachment.put(PIC_UPLOADED_FLAG, STATE_SEND_ERROR);
                                    handleNetworkException(this.context, ne, observer);
                                    Logger2.info(TAG, "网络异常");
                                }
                            });
                }

                // 是否上传视频
                int videoUploadedState = (Integer) attachment.get(VIDEO_UPLOADED_FLAG);
                // Same rule as for the thumbnail: only unsent or failed videos are uploaded.
                if (videoFile.exists() && (videoUploadedState == STATE_UNSEND || STATE_SEND_ERROR == videoUploadedState)) {
                    attachment.put(VIDEO_UPLOADED_FLAG, STATE_SENDING);
                    attachment.put("localLink", "file://" + localLink);

                    SliceUploadHelper.uploadMp4(activity, videoFile.getAbsolutePath(), (getTaskId() + "v" + index), SliceUploadHelper.POST_UPLOAD_WITH_MEDIAID,
                            new SelrovelApiCallback(activity) {

                                @Override
                                public void onSuccess(Object o) {
                                    Map<String, String> result = (Map<String, String>) o;
                                    handleVideoUploadResult(result);
                                }

                                public void handleVideoUploadResult(Map<String, String> result) {
                                    // Stores the remote URL on the job for executeSend and the
                                    // cache copy, and in the map as both "link" and "playLink".
                                    link = result.get("up-uri");

                                    attachment.put("link", link);
                                    attachment.put("playLink", link);

                                    attachment.put(VIDEO_UPLOADED_FLAG, STATE_SEND_SUCCESS);
                                    addVideo2LWCache();
                                    updateJob(context);
                                }

                                public void onServiceException(ServiceException se) {
                                    // After a failed video upload, the state goes back to 3 and
                                    // updateJob rewrites the stored job.
                                    attachment.put(VIDEO_UPLOADED_FLAG, STATE_SEND_ERROR);
                                    updateJob(context);
                                    handleServiceException(this.context, se, observer);
                                    Logger2.errorOrFile(ErrorKeyBuilder.buildKey("POST", "L_HTTP-001") ,getJobName() + " 2 executeAsyncUploadTask service error:" + se.getError(), true);
                                }

                                public void onNetworkException(NetworkException ne) {
                                    attachment.put(VIDEO_UPLOADED_FLAG, STATE_SEND_ERROR);
                                    updateJob(context);
                                    handleNetworkException(this.context, ne, observer);
                                    Logger2.info(TAG, "网络异常");
                                }
                            });
                }
            }
        }
    }

    public void handleServiceException(Context activity, ServiceException se, SendJobListener observer) {
        // Service error code "10026" is not reported as a failure: it sends a
        // "sendTask:onTaskSendFailedForResubmit" command with the feed id and category to the main
        // handler and tells the observer the job succeeded.
        if ("10026".equals(se.getError())) {
            MessageSender.send(MainHandler.getInstance(), new CommandRequest("sendTask:onTaskSendFailedForResubmit", MapTool.create().put("id", localFeedVO.getId()).put("category", getCategory()).value()));
            observer.onJobSucceeded(activity, this);
        } else {
            observer.onJobFailed(activity, this, se);
            onPostSendFail(activity, se);
        }
        Logger2.debug(TAG, "onServiceException---->>", se);
    }

    public void handleNetworkException(Context activity, NetworkException ne, SendJobListener observer) {
        // Network errors always fail the job and run the post-failure handling.
        observer.onJobFailed(activity, this, ne);
        onPostSendFail(activity);
        Logger2.debug(TAG, "onNetworkException---->>", ne);
    }

    /**
     * 把上传结果更新数据库
     */
    private void updateJob(Context activity) {
        // The stored job is removed on every call, whatever the upload state.
        SendJobService.deleteJob(activity, this);
        if (isAttachementUploaded()) {
            setCanDoSend(true);
            // Once uploads are complete, the job is made sendable again and re-queued by category
            // name and task id, which leads back to executeSend.
            SendJobService.deleteJob(activity, this);
            // 重新处理job
            SendJobService.resendTask(activity, getCategory().name(), getTaskId());
        }
    }

    public boolean isAttachementUploaded() {
        // A null attachment list counts as fully uploaded.
        List<Map<String, Object>> attachments = localFeedVO.getAttachments();
        if (attachments != null) {
            int videoAttachCount = 0;
            int successSendCount = 0;

            for (Map<String, Object> attach : attachments) {
                // Only "video" attachments are counted, and one counts as done only when both
                // flags are present and equal 2; e.g. pic 2 and video 1 gives 1 video and 0 done,
                // so false.
                if ("video".equals(attach.get("type"))) {
                    videoAttachCount++;
                    if (attach.containsKey(PIC_UPLOADED_FLAG) && attach.containsKey(VIDEO_UPLOADED_FLAG)) {
                        int picUploadedState = (Integer) attach.get(PIC_UPLOADED_FLAG);
                        int videoUploadedState = (Integer) attach.get(VIDEO_UPLOADED_FLAG);

                        if (STATE_SEND_SUCCESS == picUploadedState && STATE_SEND_SUCCESS == videoUploadedState) {
                            successSendCount++;
                        }
                    }
                }
            }

            // With no video attachments both counts are 0 and the result is true.
            return videoAttachCount == successSendCount;
        }
        return true;
    }

    private void addPic2LWCache(Context activity) {
    }

    private void addVideo2LWCache() {
        // 将本地视频拷贝到媒体下载缓存目录
        Runnable runnble = new Runnable() {
            @Override
            public void run() {
                HashFileNameGenerator myHashCodeFileNameGenerator = new HashFileNameGenerator();
                // The cache file name is the hash of the remote link plus ".mp4", so it is derived
                // from the uploaded URL rather than the local name; the copy runs on the async
                // pool, off the calling thread.
                String myHashCodeVideo = myHashCodeFileNameGenerator.generate(link).toString().trim();
                String mediaName = myHashCodeVideo + ".mp4";
                File destFile = new File(Environment.getExternalStorageDirectory() + "/mediadown/" + mediaName);
                File srcFile = new File(localLink);
                FileUtils.copyFile(srcFile, destFile);
            }
        };
        ThreadPools.getAsyncPool().execute(runnble);
    }

    private final HashMap<String, Object> getVideoMap() {
        HashMap<String, Object> map = new HashMap<String, Object>();

        map.put("type", "video");
        map.put("content", this.content);
        map.put("picture", "file://" + localPic);
        map.put("localPic", "file://" + localPic);
        map.put("thumbnail", "file://" + localPic);
        map.put("link", "file://" + localLink);
        map.put("playLink", "file://" + localLink);
        map.put("localLink", "file://" + localLink);
        map.put("duration", duration);
        // Both files start unsent, so the first executeAsyncUploadTask uploads both.
        map.put(PIC_UPLOADED_FLAG, STATE_UNSEND);
        map.put(VIDEO_UPLOADED_FLAG, STATE_UNSEND);

        return map;
    }
}
