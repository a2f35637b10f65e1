/*
 * Queues a friends-scoped or custom-scoped post made of text plus optional photos and one optional
 * audio file, and sends it through the post service once every attachment is uploaded. The
 * constructors turn the given files into absolute paths and set hasAttach. executeSend then picks
 * one of three service calls. When attachments are not yet uploaded, the job is taken off the send
 * queue and handed to PostAttachmentUploader first. createFeedVOByJob builds a local placeholder
 * feed from the same paths. onPostSendSuccess reuses those local files to prime the image memory
 * cache for the returned photo URLs.
 */
package com.alibaba.android.babylon.biz.moment.task;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.babylon.biz.offline.SendJobService;
import com.alibaba.android.babylon.tools.ImageUtils;
import com.selrovel.event.models.ParamPostAddingPostModel;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.LocationVO;
import com.selrovel.openapi.model.PostImageVO;
import com.selrovel.sdk.android.Selrovel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ImageLoaderManager;
import unnamed.PostAttachmentUploader;
import unnamed.SendJobListener;

/**
 * 普通发帖
 */
public class BasicPostJob extends AbsPostJob {
    private static final long serialVersionUID = 1L;

    /**
     * Audio length as passed by the caller; it is only set when an audio file is given, and is
     * forwarded unchanged to the service as a long.
     */
    protected int duration;
    /**
     * Absolute photo paths in the caller's order; onPostSendSuccess relies on this order to pair
     * each returned photo attachment with its local file.
     */
    protected String[] photoFilePath = null;
    protected String audioFilePath;
    /**
     * Set when any photo array, even an empty one, or an audio file is supplied; executeSend uses
     * it to choose between a plain text post and an upload path.
     */
    protected boolean hasAttach = false;
    private boolean isSingleImage = false;

    /**
     * Text-only post with the scope fixed to "friends".
     */
    public BasicPostJob(String uuid, String content, String showContent, LocationVO location) {
        this(uuid, content, showContent, "friends", location);
    }

    public BasicPostJob(String uuid, String content, String showContent, String scope, LocationVO location) {
        this(uuid, content, showContent, scope, null, null, 0, location);
    }

    public BasicPostJob(String uuid, String content, String showContent, File[] photo, File audio, int audioDuration,
                        LocationVO location) {
        this(uuid, content, showContent, "friends", photo, audio, audioDuration, location);
    }

    public BasicPostJob(String uuid, String content, String showContent, String scope, File[] photo, File audio,
                        int audioDuration, LocationVO location) {
        super(uuid, content, showContent, scope, location);
        // Each File becomes its absolute path; a null element here would throw before the job is
        // built.
        if (photo != null) {
            photoFilePath = new String[photo.length];
            int index = 0;
            for (File file : photo) {
                photoFilePath[index++] = file.getAbsolutePath();
            }
            // A non-null but empty array still counts as an attachment, so executeSend will take
            // the photo route with no photos.
            this.hasAttach = true;
            if (photoFilePath.length == 1) {
                isSingleImage = true;
            }
        }
        if (audio != null) {
            audioFilePath = audio.getAbsolutePath();
            duration = audioDuration;
            hasAttach = true;
        }
    }

    @Override
    protected void executeSend(Context activity, SendJobListener observer) {
        // Three routes: no attachments posts text directly; attachments without audio go through
        // addPostWithPics; an audio file sends photos and audio together through
        // addPostWithAudioPicLink.
        if (hasAttach) {
            if (TextUtils.isEmpty(audioFilePath)) {
                executeMultiAttachSend(activity, observer);
            } else {
                executeSingleAttachSend(activity, observer);
            }
        } else {
            Selrovel.getPostService().addPost(uuid, content, scope, null, getCreateAt(), location, null, getDefaultSendCallback(activity, observer));
        }
    }

    private ParamPostAddingPostModel createParamPostAddingPostModel() {
        ParamPostAddingPostModel model = new ParamPostAddingPostModel();
        model.content = this.content;
        model.scope = this.scope;
        model.time = this.getCreateAt();
        model.locationModel = covertLocalVO(this.location);
        model.uuid = this.uuid;
        model.bizStatus = 0l;
        model.bizType = 0l;
        return model;
    }

    @Override
    protected void onPostSendSuccess(Context activity, FeedVO feedVO) {
        // Only runs when the server returned attachments and this job had at least one local
        // photo.
        if (feedVO.getAttachments() != null && photoFilePath != null && photoFilePath.length > 0) {
            int count = 0;
            int imageCount = 0;
            // The first pass counts photo attachments so that every image uses the same layout:
            // Grid when there are two or more, Post when there is exactly one.
            for (Map<String, Object> map : feedVO.getAttachments()) {
                String type = (String) map.get("type");
                if ("photo".equals(type)) {
                    imageCount++;
                }
            }
            for (Map<String, Object> map : feedVO.getAttachments()) {
                String type = (String) map.get("type");
                if ("photo".equals(type)) {
                    // Any failure for one photo, including more returned photos than local paths,
                    // is swallowed, and the loop moves on to the next attachment.
                    try {
                        String imageFilePath = photoFilePath[count++];
                        File diskCacheFile = new File(imageFilePath);
                        String thumbUrl = (String) map.get("thumbnail");
                        String bigImage = (String) map.get("picture");
                        String thumb = ImageUtils.resolveImage(thumbUrl, imageCount > 1 ? ImageUtils.ImagePlot.Grid : ImageUtils.ImagePlot.Post).url;
                        String big = ImageUtils.resolveImage(bigImage, imageCount > 1 ? ImageUtils.ImagePlot.Grid : ImageUtils.ImagePlot.Post).url;
                        // The local file is decoded into memory under both resolved URLs, so the
                        // posted images can be shown without downloading them.
                        ImageLoaderManager.getImageLoader().decodeFileToMemory(big, diskCacheFile);
                        ImageLoaderManager.getImageLoader().decodeFileToMemory(thumb, diskCacheFile);
                    } catch (Throwable e) {
                    }
                }
            }
        }
    }

    // 多图模式
    private void executeMultiAttachSend(final Context activity, SendJobListener observer) {
        // 有附件先上传 上传成功后更新data再设置
        if (!PostAttachmentUploader.allAttachmentsUploaded(this)) {
            // Until the upload finishes, the job is marked not sendable and removed from the
            // stored queue; the request handler passed to the uploader receives the upload
            // outcome.
            setCanDoSend(false);
            SendJobService.deleteJob(activity, this);
            PostAttachmentUploader.uploadAttachments(activity, this, getDefaultRequestHandler(activity, observer));
        } else {
            Selrovel.getPostService().addPostWithPics(uuid, content, scope, null, PostAttachmentUploader.getPhotoPictures(this), getCreateAt(), location, null, getDefaultSendCallback(activity, observer));
        }
    }

    private void executeSingleAttachSend(final Context activity, SendJobListener observer) {
        if (!PostAttachmentUploader.allAttachmentsUploaded(this)) {
            setCanDoSend(false);
            SendJobService.deleteJob(activity, this);
            PostAttachmentUploader.uploadAttachments(activity, this, getDefaultRequestHandler(activity, observer));
        } else {
            List<PostImageVO> images = PostAttachmentUploader.getPhotoPictures(this);
            // Builds "picture,thumbnail" pairs joined by ";", e.g. two images give "p1,t1;p2,t2";
            // no images give an empty string.
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < images.size(); i++) {
                PostImageVO image = images.get(i);
                sb.append(image.getPicture()).append(",").append(image.getThumbnail());
                if (i < images.size() - 1) {
                    sb.append(";");
                }
            }
            // Only the last uploaded audio link is kept; it stays null when the list is empty.
            String audioLink = null;
            List<String> audioLinks = PostAttachmentUploader.getAudioLinks(this);
            for (String al : audioLinks) {
                audioLink = al;
            }
            // duration + "" parsed back gives the same number as a long, e.g. 15 becomes 15L.
            Selrovel.getPostService().addPostWithAudioPicLink(uuid, null, null, content, sb.toString(), audioLink,
                    Long.parseLong(duration + ""), getCreateAt(), location, null, false, 0L, 0L, getDefaultSendCallback(activity, observer));
        }
    }

    /**
     * 创建一个临时的PostVO
     */
    @Override
    public FeedVO createFeedVOByJob() {
        FeedVO vo = createBasicFeedVO();
        HashMap<String, Object> extension = new HashMap<String, Object>();
        // The "_isOffline_" extension marks this feed as a local placeholder rather than a server
        // result.
        extension.put("_isOffline_", "true");
        vo.setExtension(extension);
        List<Map<String, Object>> atts = new ArrayList<Map<String, Object>>();

        // 图片
        if (photoFilePath != null && photoFilePath.length > 0) {
            for (String path : photoFilePath) {
                // Empty paths are skipped, so the placeholder can have fewer photo entries than
                // photoFilePath.
                if (!TextUtils.isEmpty(path)) {
                    Map<String, Object> photoMap = getPhotoMap(path);
                    atts.add(photoMap);
                }
            }
        }

        // 音频
        if (!TextUtils.isEmpty(audioFilePath)) {
            // At most one audio entry is added, carrying the stored duration.
            Map<String, Object> audioMap = getAudioMap(audioFilePath, duration);
            atts.add(audioMap);
        }

        vo.setAttachments(atts);

        vo.setLocation(location);

        return vo;
    }

}
