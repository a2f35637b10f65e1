/*
 * Turns a recorded or downloaded story video into shareable content: it transcodes and optionally
 * watermarks the video, uploads the cover image and the video, requests a share link for a
 * channel, and builds ShareContent objects from the results. Every step of processStoryModel and
 * processStory receives the same GenerateTranscodeResult and fills in fields on it, so later steps
 * read what earlier ones wrote, and steps that find their output already present (matching
 * checksum, an http URL, an existing cache file or stored share content) pass the model through
 * unchanged. Local output paths are kept in shared preferences under keys built from a transaction
 * id, which resetTransaction replaces and saveCachePaths writes into.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.upload.SliceUploadHelper;
import com.alibaba.android.babylon.story.capture.present.VideoChecksumModel;
import com.alibaba.android.babylon.story.helper.GenerateTranscodeResult;
import com.alibaba.android.babylon.tools.FailReason;
import com.alibaba.android.babylon.tools.ImageUtils;
import com.alibaba.ffmpeg.FFmpegJni;
import com.duanqu.qupai.bean.VideoBean;
import com.duanqu.qupai.bean.VideoFilterType;
import com.selrovel.openapi.model.SceneShareVO;
import com.selrovel.openapi.model.SceneStorySnipVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Helps share a story: transcodes, watermarks and uploads the video,
 * and builds the share content
 */
public class StoryShareHelper {

    /**
     * Lazily created by getDownloader and shared by every downloadFile call.
     */
    private static UrlStreamOpener downloader;

    /**
     * Clear and reset all share information
     */
    public static void resetTransaction() {
        // The new id is the prefix plus the current time in milliseconds, e.g. a clock of 1500
        // gives "story_share_tx_1500".
        String txId = "story_share_tx_" + System.currentTimeMillis();
        // Read before the new id is stored, so the keys and cached paths below still belong to the
        // previous transaction.
        String oldTXID = getTransactionId();

        // These are the same key suffixes saveCachePaths and the cached-path getters use, so they
        // address the previous transaction's entries.
        String oldVideoKey = oldTXID + "_video";
        String oldImagekey = oldTXID + "_video_frame";

        //Try delete last content
        deleteFile(getCachedVideoPath());
        // Both deletions run before the editor is committed, so the getters still resolve paths
        // through the old transaction id and the previous video and frame files are removed from
        // disk.
        deleteFile(getCachedVideoFramePath());

        SharedPreferences.Editor editor = PreferenceUtils.getInstance().getEditor();

        // Staged only; nothing is written until commit at the end, which is why the old-id lookups
        // above still work.
        editor.putString("story_gobal_transcation_id", txId);

        // Removes any entry stored directly under the old id, besides the two suffixed path keys.
        if (!StringUtils.isBlank(oldTXID)) {
            editor.remove(oldTXID);
        }
        if (!StringUtils.isBlank(oldVideoKey)) {
            editor.remove(oldVideoKey);
        }
        if (!StringUtils.isBlank(oldImagekey)) {
            editor.remove(oldImagekey);
        }
        // commit writes synchronously, so a getTransactionId call right after this returns the new
        // id.
        editor.commit();
    }

    /**
     * @return The id for the transaction
     */
    public static String getTransactionId() {
        // The single preference key holding the current transaction id; every cache key in this
        // class is derived from its value.
        return PreferenceUtils.getInstance().getString2("story_gobal_transcation_id");
    }

    /**
     * Save the cache path
     *
     * @param videoFile The video file
     * @param imageFile The image file
     */
    public static void saveCachePaths(String videoFile, String imageFile) {
        // Paths are stored under whatever id is current, so calling resetTransaction afterwards
        // makes them unreachable through the getters.
        String txid = getTransactionId();

        PreferenceUtils.getInstance().getEditor()
                .putString(txid + "_video", videoFile)
                .putString(txid + "_video_frame", imageFile)
                .commit();
    }

    /**
     * @return The cached video path
     */
    public static String getCachedVideoPath() {
        // Returns the path saved by saveCachePaths for the current transaction, e.g. id
        // "story_share_tx_1500" reads key "story_share_tx_1500_video".
        String key = getTransactionId() + "_video";
        return PreferenceUtils.getInstance().getString2(key);
    }

    /**
     * @return The cached video frame path
     */
    public static String getCachedVideoFramePath() {
        // Same lookup as getCachedVideoPath with the "_video_frame" suffix, which holds the
        // thumbnail path saved by the transcode step.
        String key = getTransactionId() + "_video_frame";
        return PreferenceUtils.getInstance().getString2(key);
    }

    /**
     * Remove cached file
     *
     * @param absoluteFile File path
     */
    private static void deleteFile(String absoluteFile) {
        // A blank path means nothing was cached, so there is nothing to delete.
        if (StringUtils.isBlank(absoluteFile)) {
            return;
        }
        File file = new File(absoluteFile);

        // Directories and missing paths are left alone; the boolean result of delete is ignored.
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    /**
     * Re-build the ShareContent from the story-share result
     *
     * @param result     The story-share result
     * @param coverImage The cover image
     * @return The ShareContent
     */
    public static ShareContent buildShareInfo(SceneShareVO result, Bitmap coverImage) {
        // Text and URLs come from the server result, while local file paths come from the current
        // transaction's cached entries rather than from the result.
        ShareContent shareInfo = new ShareContent();
        shareInfo.setTitle(result.getTitle());
        shareInfo.setContent(result.getContent());
        shareInfo.setLinkUrl(result.getLinkUrl());
        shareInfo.setPictureUrl(result.getPictureUrl());

        // These are the paths transcodeVideo saved, so they refer to the last transcode run under
        // the current transaction id.
        shareInfo.setLocalVideoPath(getCachedVideoPath());
        shareInfo.setLocalImagePath(getCachedVideoFramePath());
        shareInfo.setBitmap(coverImage);

        return shareInfo;
    }

    /**
     * Build a ShareContent with a Bitmap
     *
     * @param bitmap         The cover image bitmap
     * @param localImagePath The image for local file path, but not necessary
     * @return The ShareContent
     */
    public static ShareContent buildShareInfoFromImage(Bitmap bitmap, String localImagePath) {
        // Only the bitmap and optional local path are set; title, content and URLs stay at
        // ShareContent's defaults.
        ShareContent shareInfo = new ShareContent();
        shareInfo.setBitmap(bitmap);
        shareInfo.setLocalImagePath(localImagePath);

        return shareInfo;
    }

    /**
     * Build ShareContent for specify channel
     *
     * @param result       Previous generated result
     * @param shareChannel Share channel
     * @return The ShareContent
     */
    public static ShareContent buildShareInfoForChannel(GenerateTranscodeResult result, String shareChannel) {
        ShareContent shareInfo = new ShareContent();
        // Null until shareLink has stored content for this channel, in which case title, content
        // and link are left unset.
        SceneShareVO shareVO = result.getShareContent(shareChannel);
        if (shareVO != null) {
            shareInfo.setTitle(shareVO.getTitle());
            shareInfo.setContent(shareVO.getContent());
            shareInfo.setLinkUrl(shareVO.getLinkUrl());
        }

        // The picture URL and video path are copied even when no share content exists for the
        // channel.
        shareInfo.setPictureUrl(result.imageUrl);

        shareInfo.setLocalVideoPath(result.videoPath);

        // The bitmap is decoded from the thumbnail file on the calling thread, and only when a
        // thumbnail path is present.
        if (!StringUtils.isBlank(result.thumbnailPath)) {
            shareInfo.setLocalImagePath(result.thumbnailPath);
            shareInfo.setBitmap(BitmapFactory.decodeFile(result.thumbnailPath));
        }

        return shareInfo;
    }

    /**
     * Find out which channel should open, by checking the unit's instance
     *
     * @param shareUnit Current clicked share channel unit
     * @return The shareChannel String value
     */
    public static String getShareChannel(ShareUnit shareUnit) {
        // Each recognised unit type records a click event and selects one channel constant; the
        // checks run in order, so a unit matching several types takes the first branch.
        String shareChannel = null;

        if (shareUnit instanceof QZoneBundleShareAction) {
            StatsTracker.clickButton("Storylistselect_wechatcontacts_click");
            shareChannel = ShareChannelTypes.weixinConversationType;

        }
        else if (shareUnit instanceof QqBundleShareAction) {
            StatsTracker.clickButton("Storylistselect_wechatfriends_click");
            shareChannel = ShareChannelTypes.weixinCircleType;

        }
        else if (shareUnit instanceof BitmapShareAction) {
            StatsTracker.clickButton("Storylistselect_weibo_click");
            shareChannel = ShareChannelTypes.sinaWeiboType;

        }
        else if (shareUnit instanceof LocalImageShareUnit) {
            StatsTracker.clickButton("StoryShare_QQContacts_click");
            shareChannel = ShareChannelTypes.qqConversationType;

        }
        else if (shareUnit instanceof MediaShareUnit) {
            StatsTracker.clickButton("StoryShare_QZone_click");
            shareChannel = ShareChannelTypes.qqZoneType;

        }
        else if (shareUnit instanceof VideoShareUnit) {
            StatsTracker.clickButton("StoryShare_Meipai_click");
            shareChannel = ShareChannelTypes.meipaiType;

        }

        // Any other unit type, or a null unit (instanceof is false for null), falls back to the
        // same channel the second branch picks, so the result is never null.
        if (shareChannel == null) {
            shareChannel = ShareChannelTypes.weixinCircleType;
        }

        return shareChannel;
    }

    /**
     * Transcode the video, unless the previous transcode result still matches its checksum
     *
     * @param context Context
     * @param beans   The video source info
     * @param model   The model collecting the results
     * @return Observable<GenerateTranscodeResult>
     */
    private static Observable<GenerateTranscodeResult> transcodeVideo(final Context context, final VideoChecksumModel[]
	        beans,
	                                                                  final GenerateTranscodeResult model) {
        Observable<GenerateTranscodeResult> observable;
        // A stored video path whose file still hashes to the stored checksum is reused and no
        // export runs.
        if (isChecksumMatch(model.videoPath, model.videoChecksum)) {
            observable = Observable.just(model);
        }
        else {  //Only the first part is used

            // Only the first bean names the output file; the whole array is still handed to the
            // exporter, so beans must have at least one element.
            VideoBean videoBeen = beans[0].getVideoBean();
            File recordFile = new File(videoBeen.videoFile);
            // For a recording named "rec1.mp4" the output is "ddc_rec1.mp4" in the "video"
            // directory.
            String fileName = "ddc_" + recordFile.getName();
            File file = new File(FileUtils.getDirectory(context, "video"), fileName);

            // A leftover file from an earlier export with the same name is removed before the
            // exporter writes to that path.
            if (file.exists()) {
                file.delete();
            }
            String videoOutPath = file.getAbsolutePath();

            SceneVideoExporter transcoder = new SceneVideoExporter();
            // The exporter's emitted result is copied into the model, replacing its duration,
            // thumbnail and video fields together with their checksums.
            observable = transcoder.export(beans, videoOutPath, VideoFilterType.Artwork).map(new Func1() {
                @Override
                public Object call(Object o) {
                    SceneVideoExporter.ExportResult r = (SceneVideoExporter.ExportResult) o;

                    model.duration = r.duration;
                    model.thumbnailChecksum = r.thumbnailChecksum;
                    model.thumbnailPath = r.thumbnailFile;
                    model.videoChecksum = r.outputChecksum;
                    model.videoPath = r.outputFile;

                    // Persisting under the current transaction id lets getCachedVideoPath and
                    // buildShareInfo find these files later.
                    saveCachePaths(model.videoPath, model.thumbnailPath);

                    return model;
                }
            });
        }

        return observable;
    }

    /**
     * Add watermark to a video file, if watermark parameter == true
     *
     * @param context   Context
     * @param watermark Need watermark
     */
    private static Observable<GenerateTranscodeResult> addWatermark(final Context context, final boolean watermark,
	                                                                final GenerateTranscodeResult model) {
        Observable<GenerateTranscodeResult> observable;
        // Skipped when no watermark is wanted or when a watermarked file already matches its
        // stored checksum.
        if (!watermark || isChecksumMatch(model.waterMarkVideoPath, model.waterMarkVideoChecksum)) {
            observable = Observable.just(model);
        }
        else {
            //Do watermark now !
            observable = Observable.create(new Observable.OnSubscribe<GenerateTranscodeResult>() {
                @Override
                public void call(Subscriber<? super GenerateTranscodeResult> subscriber) {
                    try {
                        // The watermark is applied to the transcoded output, so this step has to
                        // run after transcodeVideo has set videoPath.
                        File file = new File(model.videoPath);

                        // A missing source file ends the chain with an error instead of emitting
                        // the model.
                        if (!file.exists()) {
                            subscriber.onError(new Exception("video is not exist"));
                            return;
                        }
                        else {
                            // The output sits next to the source with a "wm_" prefix, e.g.
                            // "ddc_rec1.mp4" becomes "wm_ddc_rec1.mp4".
                            File outwmFile = new File(file.getParentFile(), "wm_" + file.getName());
                            if (outwmFile.exists()) {
                                outwmFile.delete();
                            }
                            String outwmPath = outwmFile.getAbsolutePath();
                            long st = System.currentTimeMillis();
                            // Width and height come from processStoryModel, which stores the
                            // shorter side as width and the longer as height.
                            boolean wmResult = applyWatermark(context, model.videoWidth, model.videoHeight,
	                                model.videoPath,
                                    outwmPath);
                            // On failure the model is still emitted, with the watermark fields
                            // left unchanged, so uploadVideo falls back to the unwatermarked video
                            // when waterMarkVideoPath was never set.
                            if (wmResult) {
                                model.waterMarkVideoPath = outwmPath;
                                model.waterMarkVideoChecksum = VideoChecksumModel.calculate(outwmPath);
                            }
                        }
                        // The work above runs on the subscribing thread; observeOn below only
                        // moves the emission of this model to a new thread.
                        subscriber.onNext(model);
                        subscriber.onCompleted();

                    }
                    catch (Exception e) {
                        // Any exception thrown while watermarking ends the chain with that error.
                        subscriber.onError(e);

                    }
                }

            }).observeOn(Schedulers.newThread());
        }
        return observable;
    }

    /**
     * Upload the transcode cover image
     *
     * @param context     Context
     * @param autoUpload  Whether should do the auto upload
     * @param model model
     * @return Observable
     */
    static Observable<GenerateTranscodeResult> uploadImage(final Context context, final boolean autoUpload, final
	                                                       GenerateTranscodeResult model) {
        Observable<GenerateTranscodeResult> observable;

        // An imageUrl that already starts with "http" counts as uploaded, so the image is not sent
        // again.
        if (!autoUpload || isHttpUrl(model.imageUrl)) {
            observable = Observable.just(model);
        }
        else {
            // The upload callback delivers the URL asynchronously; the subscriber is completed or
            // failed from inside the callback.
            observable = Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(final Subscriber<? super String> subscriber) {
                    //Image file upload
                    SliceUploadHelper.uploadImage(context, model.thumbnailPath, "image+" + System.currentTimeMillis
                                    (), false, false,
                            new SelrovelApiCallback() {
                                @SuppressWarnings("unchecked")
                                @Override
                                public void onSuccess(Object response) {
                                    handleResult((Map<String, String>) response);
                                }

                                public void handleResult(Map<String, String> result) {
                                    // The uploaded location is read from the "up-uri" entry of the
                                    // response map; if that entry is absent a null URL is emitted.
                                    String url = result.get("up-uri");
                                    subscriber.onNext(url);
                                    subscriber.onCompleted();
                                }

                                @Override
                                public void onServiceException(ServiceException exception) {
                                    subscriber.onError(exception);
                                }

                                @Override
                                public void onNetworkException(NetworkException exception) {
                                    subscriber.onError(exception);
                                }
                            });
                }
            }).map(new Func1<String, GenerateTranscodeResult>() {
                @Override
                public GenerateTranscodeResult call(String url) {
                    // Storing the URL on the model lets shareLink, which needs a non-empty
                    // imageUrl, proceed.
                    model.imageUrl = url;
                    return model;
                }
            });
        }
        return observable;
    }

    /**
     * Upload the transcode video source
     *
     * @param context     Context
     * @param autoUpload  Whether should do the auto upload
     * @param model model
     * @return Observable
     */
    static Observable<GenerateTranscodeResult> uploadVideo(final Context context, final boolean autoUpload, final
	                                                       GenerateTranscodeResult model) {
        Observable<GenerateTranscodeResult> observable;
        // Same rule as uploadImage: an existing "http" videoUrl skips the upload.
        if (!autoUpload || isHttpUrl(model.videoUrl)) {
            observable = Observable.just(model);
        }
        else {
            observable = Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(final Subscriber<? super String> subscriber) {
                    //Video file upload
                    String path = model.waterMarkVideoPath != null ? model.waterMarkVideoPath : model.videoPath;
                    // The watermarked file is preferred whenever its path is set, otherwise the
                    // transcoded video is uploaded.
                    SliceUploadHelper.uploadMp4(context, path, "video+" + System.currentTimeMillis(), false,
                            false,
                            new SelrovelApiCallback(context) {
                                @SuppressWarnings("unchecked")
                                @Override
                                public void onSuccess(Object response) {
                                    handleResult((Map<String, String>) response);
                                }

                                public void handleResult(Map<String, String> result) {
                                    // Read from the same "up-uri" response entry used by the image
                                    // upload.
                                    String url = result.get("up-uri");
                                    subscriber.onNext(url);
                                    subscriber.onCompleted();
                                }

                                @Override
                                public void onServiceException(ServiceException exception) {
                                    subscriber.onError(exception);
                                }

                                @Override
                                public void onNetworkException(NetworkException exception) {
                                    subscriber.onError(exception);
                                }
                            });
                }
            }).map(new Func1<String, GenerateTranscodeResult>() {
                @Override
                public GenerateTranscodeResult call(String url) {
                    // Once set to an http URL, a later run of processStoryModel with autoShare can
                    // skip transcoding entirely.
                    model.videoUrl = url;
                    return model;
                }
            });
        }
        return observable;
    }

    /**
     * Share the ShareVO to a link
     *
     * @param context      Context
     * @param shareLink    Whether should do the selrovel share
     * @param shareChannel Share channel
     * @return Observable
     */
    @SuppressWarnings("unchecked")
    private static Observable<GenerateTranscodeResult> shareLink(final Context context, final boolean shareLink,
	                                                             final String shareChannel, final GenerateTranscodeResult
	                                                             model) {
        Observable<GenerateTranscodeResult> observable;
        // The request is made only when asked for, when a channel is given, when no content is
        // stored for that channel yet, and when both uploaded URLs exist; otherwise the model
        // passes through unchanged.
        if (!shareLink || TextUtils.isEmpty(shareChannel) || model.getShareContent(shareChannel) != null ||
                TextUtils.isEmpty(model.videoUrl) || TextUtils.isEmpty(model.imageUrl)) {
            observable = Observable.just(model);
        }
        else {

            // The share request uses the uploaded video and image URLs, so in processStoryModel it
            // must come after both upload steps.
            observable = Observable.create(new Observable.OnSubscribe<SceneShareVO>() {
                @Override
                public void call(final Subscriber<? super SceneShareVO> subscriber) {
                    //Share the video link
		            Selrovel.getStoryService().shareStoryLink("video", model.videoUrl, model.imageUrl,
                            shareChannel, "story", null, new SelrovelApiCallback() {
                                @Override
                                public void onSuccess(final Object o) {
                                    handleResult((SceneShareVO) o);
                                }

                                public void handleResult(SceneShareVO result) {
                                    subscriber.onNext(result);
                                    subscriber.onCompleted();
                                }

                                @Override
                                public void onServiceException(ServiceException exception) {
                                    subscriber.onError(exception);
                                }

                                @Override
                                public void onNetworkException(NetworkException exception) {
                                    subscriber.onError(exception);
                                }
                            });
                }
            }).map(new Func1<SceneShareVO, GenerateTranscodeResult>() {
                @Override
                public GenerateTranscodeResult call(SceneShareVO shareVO) {
                    // Content is stored per channel, so a repeat call for the same channel is
                    // skipped by the check above and buildShareInfoForChannel can read it.
                    model.putShareContent(shareChannel, shareVO);
                    return model;
                }
            });
        }
        return observable;
    }

    /**
     * Download image to local file
     *
     * @param context Context
     * @param snipVO  StoryVO
     * @param model   GenerateTranscodeResult
     * @return Observable
     */
    private static Observable<GenerateTranscodeResult> cacheCoverImage(final Context context, final SceneStorySnipVO
	                                                                   snipVO,
	                                                                   final GenerateTranscodeResult model) {
        Observable<GenerateTranscodeResult> observable;
        // Without a snip there is nothing to download, and the model passes through.
        if (snipVO == null) {
            observable = Observable.just(model);
        }
        else {
            // The cache name depends only on the snip's creation value, e.g. 1500 gives
            // "story_cache_image_1500.jpg", so snips sharing that value share one file.
            final String fileName = String.format("%s_%s.%s", "story_cache_image", snipVO.getGmtCreate(), "jpg");
            final String cachePath = FileUtils.getDirectory(context, "video").getPath();
            final File saveFile = new File(cachePath, fileName);
            // An existing cache file is reused without checking its contents, and only the
            // thumbnail path is updated.
            if (saveFile.exists()) {
                observable = Observable.just(model)
                        .map(new Func1<GenerateTranscodeResult, GenerateTranscodeResult>() {
                            @Override
                            public GenerateTranscodeResult call(GenerateTranscodeResult result) {
                                model.thumbnailPath = cachePath + "/" + fileName;
                                return model;
                            }
                        });
            }
            else {
                //Download the cover image and file name to fileName
                String url;
                // With no uploaded video URL the snip's picture is used; otherwise its cover image
                // URL is downloaded.
                if (StringUtils.isBlank(model.videoUrl)) {
                    url = snipVO.getPicture();
                }
                else {
                    url = snipVO.getCoverImgUrl();
                }
                final String imageUrl = url;

                // The image loader reports through callbacks; each outcome ends the stream with
                // either the saved path or an error.
                observable = Observable.create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(final Subscriber<? super String> subscriber) {
                        try {
                            ImageLoader.getInstance(context).displayImage(imageUrl, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onProgressUpdate(String imageUri, int percent) {

                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    // Loading failures, save failures and exceptions thrown while
                                    // starting the load all end the stream with an exception built
                                    // from the same string resource.
                                    subscriber.onError(new Exception(context.getResources().getString(R.string.sb)));
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    // The bitmap is written into the cache directory at quality
                                    // 90, and the path is emitted only if saving succeeded.
                                    if (ImageUtils.saveBitmap(cachePath, fileName, loadedImage,
                                            90)) {
                                        subscriber.onNext(saveFile.getPath());
                                        subscriber.onCompleted();
                                    }
                                    else {
                                        subscriber.onError(new Exception(context.getResources().getString(R.string.sb)));
                                    }
                                }
                            });

                        }
                        catch (Exception e) {
                            subscriber.onError(new Exception(context.getResources().getString(R.string.sb)));
                        }
                    }
                }).map(new Func1<String, GenerateTranscodeResult>() {
                    @Override
                    public GenerateTranscodeResult call(String imagePath) {
                        // The emitted path is the saved file, which cacheSnipVideo and later steps
                        // keep as the model's thumbnail.
                        model.thumbnailPath = imagePath;
                        return model;
                    }
                });
            }
        }

        return observable;
    }

    /**
     * Download video file to local
     *
     * @param context             Context
     * @param snipVO              StoryVO
     * @param storyVideoController StoryVideoController
     * @param model               GenerateTranscodeResult
     * @return Observable
     */
    private static Observable<GenerateTranscodeResult> cacheSnipVideo(final Context context, final
	                                                                   SceneStorySnipVO snipVO,
	                                                                   final StoryVideoController
	                                                                   storyVideoController,
	                                                                   final GenerateTranscodeResult model) {
        Observable<GenerateTranscodeResult> observable;
        // A snip with no video URL is passed through, leaving videoPath as it was.
        if (snipVO == null || StringUtils.isBlank(snipVO.getVideo())) {
            observable = Observable.just(model);
        }
        else {
            // Same naming rule as the cover image but with an "mp4" extension, e.g. creation value
            // 1500 gives "story_cache_image_1500.mp4".
            final String fileName = String.format("%s_%s.%s", "story_cache_image", snipVO.getGmtCreate(), "mp4");
            final String cachePath = FileUtils.getDirectory(context, "video").getPath();
            final File saveFile = new File(cachePath, fileName);
            // An existing file is reused as is, so a download that was interrupted after the file
            // was created is not retried here.
            if (saveFile.exists()) {
                observable = Observable.just(model)
                        .map(new Func1<GenerateTranscodeResult, GenerateTranscodeResult>() {
                            @Override
                            public GenerateTranscodeResult call(GenerateTranscodeResult result) {
                                model.videoPath = cachePath + "/" + fileName;
                                return model;
                            }
                        });
            }
            else {
                //Download the video file to fileName
                observable = downloadFile(saveFile, snipVO.getVideo()).map(new Func1<Boolean, GenerateTranscodeResult>() {
                    @Override
                    public GenerateTranscodeResult call(Boolean downloaded) {
                        // The Boolean from downloadFile is ignored; reaching this map already
                        // means the download emitted without error.
                        model.videoPath = saveFile.getPath();
                        return model;
                    }
                });
            }
        }

        return observable;
    }

    /**
     * Emits true once the whole stream has been copied into saveFile, or an error; subscribeOn
     * moves the download to the I/O scheduler, so callers can subscribe from the main thread.
     */
    public static Observable<Boolean> downloadFile(final File saveFile, final String fileUrl) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {

                // All downloads reuse one shared opener instance created on first use.
                UrlStreamOpener downloader = getDownloader();
                InputStream in = null;
                OutputStream out = null;

                try {
                    in = downloader.open(new URL(fileUrl));
                    // Opening the output after the input means a failed connection leaves no file
                    // behind.
                    out = new FileOutputStream(saveFile);

                    // Streams are closed before emitting so the file is complete when subscribers
                    // read it.
                    StreamUtils.copy(in, out);
                    StreamUtils.close((Closeable) in);
                    StreamUtils.close(out);

                    subscriber.onNext(true);
                    subscriber.onCompleted();

                }
                catch (Exception e) {
                    e.printStackTrace();
                    // A non-null output means the file was created, so the partial download is
                    // closed and deleted before the error is emitted.
                    if (out != null) {
                        StreamUtils.close(out);
                        saveFile.delete();
                    }
                    subscriber.onError(e);

                }
                finally {
                    // Closing again here covers both paths; the streams may already have been
                    // closed in the try or catch block.
                    StreamUtils.close((Closeable) in);
                    StreamUtils.close(out);

                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Process story: cache the cover image and the video, then share to a link
     *
     * @param context              The context
     * @param snipVO               Model contains necessary info
     * @param storyVideoController Video controller
     * @param shareChannel         Current share chanel
     * @return The result model observable
     */
    public static Observable<GenerateTranscodeResult> processStory(final Context context, final SceneStorySnipVO
	                                                                snipVO,
	                                                                final StoryVideoController storyVideoController,
	                                                                final String shareChannel,
	                                                                final GenerateTranscodeResult model) {

        // Each concatMap waits for the previous step to finish, so the cover is cached first, then
        // the video, then the link is requested, all on the same model.
        return Observable.just(model)
                .concatMap(new Func1<GenerateTranscodeResult, Observable<GenerateTranscodeResult>>() {
                    @Override
                    public Observable<GenerateTranscodeResult> call(GenerateTranscodeResult result) {
                        // The emitted value is ignored; every step works on the captured model,
                        // which earlier steps have already updated.
                        return cacheCoverImage(context, snipVO, model);
                    }
                })
                .concatMap(new Func1<GenerateTranscodeResult, Observable<GenerateTranscodeResult>>() {
                    @Override
                    public Observable<GenerateTranscodeResult> call(GenerateTranscodeResult checksumArr) {
                        return cacheSnipVideo(context, snipVO, storyVideoController, model);
                    }
                })
                .concatMap(new Func1<GenerateTranscodeResult, Observable<GenerateTranscodeResult>>() {
                    @Override
                    public Observable<GenerateTranscodeResult> call(GenerateTranscodeResult imgPath) {
                        // Sharing is forced on here, but shareLink still skips unless videoUrl and
                        // imageUrl are both set on the model.
                        return shareLink(context, true, shareChannel, model);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The observable chain: check video info, generate transcode video, watermark
     * upload image, video, and generate share content for each channel
     *
     * @param context     Context
     * @param beans       Video beans, only the first one is used
     * @param model       The model collect all temp data
     * @param autoUpload  Whether should auto upload
     * @param useWatermark Whether should add watermark
     * @param autoShare   Whether should share video link to selrovel
     * @param shareChannel Share channel （only effect when autoShare = true）
     * @return Result model observable
     */
    public static Observable<GenerateTranscodeResult> processStoryModel(final Context context,
	                                                                    final VideoChecksumModel[] beans,
	                                                                    final GenerateTranscodeResult model,
	                                                                    final boolean autoUpload,
	                                                                    final boolean useWatermark,
	                                                                    final boolean autoShare,
	                                                                    final String shareChannel) {
        // Delivers the final model on the Android main thread in both branches.
        Observable<GenerateTranscodeResult> observable;
        // When both URLs are already http, nothing needs transcoding or uploading and only the
        // share request runs.
        if (autoShare && isHttpUrl(model.videoUrl) && isHttpUrl(model.imageUrl)) { //No transcode
            observable = Observable.just(model)
                    .concatMap(new Func1<GenerateTranscodeResult, Observable<GenerateTranscodeResult>>() {
                        @Override
                        public Observable<GenerateTranscodeResult> call(GenerateTranscodeResult result) {
                            return shareLink(context, autoShare, shareChannel, model);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread());

        }
        else {

            // beans must contain at least one element on this branch.
            VideoBean videoBeen = beans[0].getVideoBean();
            // Orientation is normalised to portrait: a 1280x720 source gives width 720 and height
            // 1280, which applyWatermark uses to place the overlay.
            model.videoWidth = Math.min(videoBeen.videoWidth, videoBeen.videoHeight);
            model.videoHeight = Math.max(videoBeen.videoWidth, videoBeen.videoHeight);

            // Steps run strictly in order: transcode, watermark, image upload, video upload,
            // share; an error in any step ends the chain and skips the rest.
            observable = Observable.just(model)
                    .concatMap(new Func1<GenerateTranscodeResult, Observable<GenerateTranscodeResult>>() {
                        @Override
                        public Observable<GenerateTranscodeResult> call(GenerateTranscodeResult result) {
                            return transcodeVideo(context, beans, model);
                        }
                    }) //Transcode
                    .concatMap(new Func1<GenerateTranscodeResult, Observable<GenerateTranscodeResult>>() {
                        @Override
                        public Observable<GenerateTranscodeResult> call(GenerateTranscodeResult result) {
                            // The watermark step reads the videoPath set by transcodeVideo.
                            return addWatermark(context, useWatermark, model);
                        }
                    }) //Watermark
                    .concatMap(new Func1<GenerateTranscodeResult, Observable<GenerateTranscodeResult>>() {
                        @Override
                        public Observable<GenerateTranscodeResult> call(GenerateTranscodeResult result) {
                            return uploadImage(context, autoUpload, model);
                        }
                    }) //Upload image
                    .concatMap(new Func1<GenerateTranscodeResult, Observable<GenerateTranscodeResult>>() {
                        @Override
                        public Observable<GenerateTranscodeResult> call(GenerateTranscodeResult result) {
                            // Runs after the watermark step so the watermarked file, if produced,
                            // is the one uploaded.
                            return uploadVideo(context, autoUpload, model);
                        }
                    }) //Upload video
                    .concatMap(new Func1<GenerateTranscodeResult, Observable<GenerateTranscodeResult>>() {
                        @Override
                        public Observable<GenerateTranscodeResult> call(GenerateTranscodeResult result) {
                            // Needs the URLs set by both uploads; with autoUpload off and no
                            // stored URLs this step passes the model through.
                            return shareLink(context, autoShare, shareChannel, model);
                        }
                    }) //Selrovel share
                    .observeOn(AndroidSchedulers.mainThread());
        }

        return observable;
    }

    /**
     * Checksum 2 file
     *
     * @param path            The file path
     * @param fileChecksum The checksum value for the file
     * @return true if checksum match, otherwise false
     */
    private static boolean isChecksumMatch(String path, long fileChecksum) {
        // A result counts as reusable only when a path and a non-zero checksum are stored and the
        // file on disk hashes to that checksum.
        boolean matched = false;
        if (TextUtils.isEmpty(path)) {
            matched = false;
        }
        else if (fileChecksum == 0) {
            // Zero is treated as no checksum recorded, so a model with checksum 0 always leads to
            // a fresh transcode or watermark.
            matched = false;
        }
        else {
            File file = new File(path);
            if (file.exists()) {
                // The whole file is hashed on the calling thread each time this is checked.
                matched = VideoChecksumModel.calculate(path) == fileChecksum;
            }
        }
        return matched;
    }

    /**
     * Whether the path is a Http url
     *
     * @param url The url
     * @return true if start with http eg: http|https|..., otherwise false
     */
    private static boolean isHttpUrl(String url) {
        // Only the prefix is checked, so both "http" and "https" values pass, and null or empty
        // returns false.
        return !TextUtils.isEmpty(url) && url.startsWith("http");
    }

    /**
     * ApplyWatermark
     *
     * @param context        Context
     * @param videoWidth     Video width
     * @param videoHeight    Video height
     * @param videoFile   Video file
     * @param outFile The output file
     * @return true if execute successful, otherwise false
     */
    public static boolean applyWatermark(Context context, int videoWidth, int videoHeight, String videoFile, String
	        outFile) {
        // The watermark image is kept in a "wm" subdirectory of the app cache.
        File dir = new File(context.getCacheDir(), "wm");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // Any "watermark.png" directly in the cache directory is removed on every call; the
        // overlay uses only the file in "wm".
        File oldfile = new File(context.getCacheDir(), "watermark.png");
        if (oldfile.exists()) {
            oldfile.delete();
        }
        // Once written, this file is reused by later calls, so only the first call decodes and
        // saves the full bitmap.
        File watermarkFile = new File(dir, "watermark-2.png");

        int screenWidth;
        int screenHeight;
        int watermarkDrawable = R.drawable.r1;

        //Copy watermark bitmap to file system
        if (!watermarkFile.exists()) {
            // Despite their names, screenWidth and screenHeight hold the watermark image's
            // dimensions, used below to compute the overlay offset.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), watermarkDrawable);
            screenWidth = bitmap.getWidth();
            screenHeight = bitmap.getHeight();

            boolean result = ImageUtils.saveBitmap(dir.getAbsolutePath(), watermarkFile.getName(),
                    bitmap, 100);
            // The bitmap is recycled whether or not saving worked; a failed save returns false
            // before any video processing.
            bitmap.recycle();
            if (!result) {
                return false;
            }
        }
        else {

            // When the file already exists, only the resource's bounds are decoded to get its size
            // without allocating pixels.
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;          //只解码边界
            BitmapFactory.decodeResource(context.getResources(), watermarkDrawable, opt);

            screenWidth = opt.outWidth;
            screenHeight = opt.outHeight;
        }

        // Places the watermark 20 pixels from the right and bottom edges, e.g. a 720x1280 video
        // with a 200x60 image gives overlay=500:1200.
        int marginX = videoWidth - screenWidth - 20;
        int marginY = videoHeight - screenHeight - 20;

        // Arguments follow ffmpeg's command-line form: two inputs, "-y" to overwrite the output,
        // and an overlay filter at the computed offset.
        String[] args = {"ffmpeg", "-i", videoFile, "-i", watermarkFile.getAbsolutePath(), "-y", "-filter_complex",
                "overlay=" + marginX + ":" + marginY, outFile};
        // The array length and array are passed together, and the returned int decides success.
        int result = FFmpegJni.a(args.length, args);

        // Zero means success; any other value makes addWatermark keep the unwatermarked video.
        return result == 0;

    }

    /**
     * Creates the opener on first use and returns the same instance afterwards.
     */
    private static UrlStreamOpener getDownloader() {
        if (downloader == null) {
            // The two 10000 arguments are passed to the opener's constructor unchanged.
            downloader = new UrlStreamOpener(10000, 10000);
        }
        return downloader;
    }

}
