/*
 * Uploads the local photo and audio files attached to a draft post and lets the post be sent once
 * all of them are done. uploadAttachments starts one upload for each unfinished attachment whose
 * file exists. Each success callback rewrites that attachment map with the remote URLs and a
 * "finish" key. Once allAttachmentsUploaded holds, it marks the job sendable and asks
 * SendJobService to resend the task. Upload failures go to the caller's RequestHandler. The
 * remaining getters read the same attachment maps to build the photo and audio lists.
 */
package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.biz.moment.task.AbsPostJob;
import com.alibaba.android.babylon.biz.offline.SendJobService;
import com.alibaba.android.babylon.common.upload.SliceUploadHelper;
import com.alibaba.android.babylon.tools.ImageUtils;
import com.selrovel.event.models.AttachmentModel;
import com.selrovel.idl.client.RequestHandler;
import com.selrovel.idl.service.ResultError;
import com.selrovel.openapi.model.PostImageVO;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用于上传帖子的附件
 */
public final class PostAttachmentUploader {

    public static void uploadAttachments(final Context context, final AbsPostJob postJob, final RequestHandler cb) {
         List<Map<String, Object>> list = postJob.getLocalFeedVO().getAttachments();
        // A post with no attachment list starts no upload and never reaches the resend step from
        // here.
        if (list == null) {
            return;
        }


        int index = 0;
        for (final Map<String, Object> obj : list) {

            // The index counts every attachment from 1, skipped ones included. Each upload id is
            // the task id, "i" and that position; for example, a task id t7 and the second
            // attachment give t7i2.
            index++;

            // Attachments that already carry a "finish" key are skipped, so a repeated call only
            // restarts the unfinished ones.
            if ("photo".equals(obj.get("type")) && !obj.containsKey("finish")) {
                final String filename = (String) obj.get("picture");

                // A missing file starts no upload and reports no error, and the attachment stays
                // unfinished.
                if (filename != null && FileUtils.exists(filename)) {

                    // Long images are uploaded with the long-image flag, and the server's "up-hd"
                    // entry is read for them on success.
                    final boolean isLongImage = ImageUtils.isLongImage(filename);

                    SliceUploadHelper.uploadImage(context, filename, postJob.getTaskId() + "i" + String.valueOf(index), false, SliceUploadHelper.POST_UPLOAD_WITH_MEDIAID, isLongImage, new SelrovelApiCallback(context) {

                        @Override
                        public void onSuccess(final Object response) {
                            Map<String, String> result = (Map<String, String>) response;

                            try {
                                String uri = result.get("up-uri");
                                String thumb = result.get("up-thumb");
                                String hdUri = null;
                                if(isLongImage) {
                                    hdUri = result.get("up-hd");
                                }

                                obj.put("finish", "true");

                                // For a long image with an "up-hd" entry, the HD URI becomes the
                                // picture; otherwise "up-uri" is used.
                                obj.put("picture", hdUri == null? uri : hdUri);
                                obj.put("thumbnail", thumb);


                                try {
                                    File file = new File(filename);
                                    // Loads the local file into the image loader's memory under
                                    // both remote URLs. Any error here is ignored, so it can't
                                    // stop the resend step below.
                                    ImageLoaderManager.getImageLoader().decodeFileToMemory(uri, file);
                                    ImageLoaderManager.getImageLoader().decodeFileToMemory(thumb, file);
                                } catch (Throwable t) {
                                }

                                // The stored job is deleted after each finished attachment, and
                                // deleted again right before the resend once all are finished.
                                SendJobService.deleteJob(context, postJob);

                                // Only the callback that completes the last outstanding attachment
                                // marks the job sendable and triggers the resend; earlier ones
                                // just record their result.
                                if (allAttachmentsUploaded(postJob)) {
                                    postJob.setCanDoSend(true);
                                    SendJobService.deleteJob(context, postJob);
                                    SendJobService.resendTask(context, postJob.getCategory().name(), postJob.getTaskId());
                                }
                            } catch (Throwable t) {
                            }
                        }

                        @Override
                        public void onServiceException(ServiceException e) {
                            // Both failure kinds report an empty ResultError with the exception to
                            // cb, and the attachment keeps no "finish" key.
                            cb.caught(new ResultError(), e);
                        }

                        @Override
                        public void onNetworkException(NetworkException e) {
                            cb.caught(new ResultError(), e);
                        }

                    });

                }

            } else if ("audio".equals(obj.get("type")) && !obj.containsKey("finish")) {
                // For audio, the "link" key holds the local file path before upload and is
                // overwritten with the remote URI after it.
                final String filename = (String) obj.get("link");
                if (filename != null && FileUtils.exists(filename)) {

                    SliceUploadHelper.uploadAudioWithoutStream(filename, postJob.getTaskId() + "i" + String.valueOf(index),
                            SliceUploadHelper.POST_UPLOAD_WITH_MEDIAID, new SelrovelApiCallback(context) {

                        @Override
                        public void onSuccess(final Object response) {
                            Map<String, String> result = (Map<String, String>) response;
                            try {
                                String uri = result.get("up-uri");

                                obj.put("finish", "true");

                                obj.put("link", uri);

                                SendJobService.deleteJob(context, postJob);

                                if (allAttachmentsUploaded(postJob)) {
                                    postJob.setCanDoSend(true);
                                    SendJobService.deleteJob(context, postJob);
                                    SendJobService.resendTask(context, postJob.getCategory().name(), postJob.getTaskId());
                                }
                            } catch (Throwable t) {
                            }
                        }

                        @Override
                        public void onServiceException(ServiceException e) {
                            cb.caught(new ResultError(), e);
                        }

                        @Override
                        public void onNetworkException(NetworkException e) {
                            cb.caught(new ResultError(), e);
                        }

                    });

                }
            }
        }

    }

    /**
     * Counts only photo and audio attachments. Example: two photos and one audio with two finished
     * gives false. A null list, or a list with neither type, gives true.
     */
    public static boolean allAttachmentsUploaded(AbsPostJob postJob){
        boolean ret = true;
        int attachments = 0;
        int uploaded = 0;
        List<Map<String, Object>> list = postJob.getLocalFeedVO().getAttachments();
        if (list != null) {
            for (final Map<String, Object> obj : list) {
                if("photo".equals(obj.get("type")) || "audio".equals(obj.get("type"))) {
                    attachments++;
                    if(obj.containsKey("finish")) {
                        uploaded++;
                    }
                }
            }
            ret = attachments == uploaded;
        }

        return ret;
    }

    /**
     * Builds one PostImageVO per photo, in attachment order; once uploads have finished, these
     * hold the remote picture and thumbnail URLs.
     */
    public static List<PostImageVO> getPhotoPictures(AbsPostJob postJob) {
        List<PostImageVO> ret = new ArrayList<PostImageVO>();

        List<Map<String, Object>> attachments = postJob.getLocalFeedVO().getAttachments();
        if (attachments != null) {
            for (final Map<String, Object> obj : attachments) {
                if ("photo".equals(obj.get("type"))) {
                    PostImageVO vo = new PostImageVO();
                    vo.setPicture((String)obj.get("picture"));
                    vo.setThumbnail((String)obj.get("thumbnail"));
                    ret.add(vo);
                }
            }
        }

        return ret;
    }


    /**
     * Same walk as getPhotoPictures, but it fills AttachmentModel objects whose type is set to
     * "photo".
     */
    public static List<AttachmentModel> getPhotoModels(AbsPostJob postJob) {
        List<AttachmentModel> ret = new ArrayList<AttachmentModel>();

        List<Map<String, Object>> attachments = postJob.getLocalFeedVO().getAttachments();
        if (attachments != null) {
            for (final Map<String, Object> obj : attachments) {
                if ("photo".equals(obj.get("type"))) {
                    AttachmentModel vo = new AttachmentModel();
                    vo.type = "photo";
                    vo.picture = (String)obj.get("picture");
                    vo.thumbnail = (String)obj.get("thumbnail");
                    ret.add(vo);
                }
            }
        }

        return ret;
    }

    /**
     * Returns the "link" value of each audio attachment in order, which is the local path until
     * its upload succeeds.
     */
    public static List<String> getAudioLinks(AbsPostJob postJob) {
        List<String> ret = new ArrayList<String>();

        List<Map<String, Object>> attachments = postJob.getLocalFeedVO().getAttachments();
        if (attachments != null) {
            for (final Map<String, Object> obj : attachments) {
                if ("audio".equals(obj.get("type"))) {
                    ret.add((String)obj.get("link"));
                }
            }
        }

        return ret;
    }
}
