/*
 * Shows one large emoticon, fetches its gif, sound and image files into the local cache, and plays
 * them once they arrive. onCreate builds the image URL from the model's cid and padded data id,
 * registers a local broadcast receiver, then starts the downloads. The downloader observers
 * re-send each update as a local broadcast, which the receiver hands to onDownloadStatus to update
 * the status text, progress bar and playback. The gif and sound steps are chained: sound is
 * requested only once the gif is cached or not needed. On destroy, playback stops, the detail is
 * saved when its files and package are ready, and the receiver is unregistered.
 */
package com.alibaba.android.babylon.emotion.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseActivity;
import com.alibaba.android.babylon.emotion.file.EmotionFileStruct;
import com.alibaba.android.babylon.emotion.loader.EmoiDownloader;
import com.alibaba.android.babylon.emotion.view.EmoiImageView;
import com.alibaba.android.babylon.model.EmoiDetailModel;
import com.alibaba.android.babylon.model.EmoiPackageModel;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.support.Settings;

import java.io.File;
import java.util.HashMap;

import unnamed.CommandRequest;
import unnamed.EmoiFileCache;
import unnamed.EmoiSoundPlayer;
import unnamed.EmotionManager;
import unnamed.EmotionPackages;
import unnamed.MainHandler;
import unnamed.MediaManager;
import unnamed.MessageSender;
import unnamed.StringUtils;

public class SingleEmoiLoaderActivity extends BaseActivity {

    private EmoiImageView emoiImageView;
    private ImageView soundIcon;
    private TextView statusText;
    private ProgressBar progressBar;

    private String baseUrl;
    private String imageId;
    private String cid;
    private String faceId;
    private String resourceUrl;
    private String attachMessageId;

    private BroadcastReceiver downloadReceiver;

    /**
     * Puts the model and the attached message id under the same extra keys that onCreate reads
     * back; the model travels as a Serializable.
     */
    public static void launch(Activity activity, EmoiDetailModel detailModel, String attachMessageId) {
        Intent intent = new Intent(activity, SingleEmoiLoaderActivity.class);
        intent.putExtra("mEmoiDetailModel", detailModel);
        intent.putExtra("key_emotion_attach_message_id", attachMessageId);
        activity.startActivity(intent);
    }

    /**
     * Set from the launching intent; stays null when onCreate closes early, which onDestroy checks
     * before using it.
     */
    private EmoiDetailModel emoiDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a model there is nothing to show, so the activity closes before any layout is
        // set.
        emoiDetail = (EmoiDetailModel) getIntent().getSerializableExtra("mEmoiDetailModel");
        if (emoiDetail == null) {
            this.finish();
            return;
        }
        attachMessageId = getIntent().getStringExtra("key_emotion_attach_message_id");

        cid = emoiDetail.getCid();
        faceId = emoiDetail.getDataId();

        // cid and faceId name the cache folders and identify each download, so either one being
        // empty ends the activity here.
        if (TextUtils.isEmpty(cid) || TextUtils.isEmpty(faceId)) {
            finish();
            return;
        }

        // The data id is padded on the left with '0' to width 2, so an id of 7 becomes 07 in every
        // file URL built below.
        imageId = StringUtils.padLeft(emoiDetail.getDataId(), 2, '0');
        // Settings supplies the base URL, falling back to the given default when no MAGIC_FACE_URL
        // value is stored.
        baseUrl = Settings.get("MAGIC_FACE_URL", "http://static.example/image/magic_face/");

        // The extension defaults to .png and gains a leading dot if missing: jpg becomes .jpg and
        // an empty value becomes .png.
        String suffix = emoiDetail.getImgExt();
        if (TextUtils.isEmpty(suffix)) {
            suffix = ".png";
        }

        if (!suffix.startsWith(".")) {
            suffix = "." + suffix;
        }

        // For cid abc, data id 7 and extension png this gives the base URL followed by
        // abc/07_b.png; both the S and B downloads reuse this URL.
        resourceUrl = baseUrl + emoiDetail.getCid() + "/" + imageId + "_b" + suffix;

        this.setContentView(R.layout.fd);
        initHeader();

        emoiImageView = (EmoiImageView) findViewById(R.id.pb);
        // The static big image is loaded at once so something shows while the gif and sound are
        // fetched.
        emoiImageView.loadUrl(resourceUrl);

        soundIcon = (ImageView) findViewById(R.id.pz);
        statusText = (TextView) findViewById(R.id.w7);
        progressBar = (ProgressBar) findViewById(R.id.k_);
        // The icon only appears for faces with sound; its click listener is attached later, once
        // the sound file is cached.
        if (emoiDetail.isHasSound()) {
            soundIcon.setVisibility(View.VISIBLE);
        } else {
            soundIcon.setVisibility(View.GONE);
        }

        // Registration comes before the downloads so the receiver is in place when they begin
        // reporting status.
        registerDownloadReceiver();

        startDownloads();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any playback started by this screen is stopped, whatever state the downloads are in.
        MediaManager.getInstance().stop();
        // emoiDetail is null only when onCreate closed early, in which case there is nothing to
        // cache.
        if (emoiDetail != null) {
            ensureCached();
        }
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(downloadReceiver);
    }

    /**
     * Saves the detail through EmotionManager only when every file the face needs is already
     * cached and its package is found and available; a missing gif or sound file returns without
     * saving.
     */
    private void ensureCached() {
        if (emoiDetail.isHasGif()) {
            boolean isExist = EmoiFileCache.fileExists(cid, faceId, EmotionFileStruct.EmotionFolder.gif, EmotionFileStruct.EmotionSuffix.gif);
            if (!isExist) {
                return;
            }
        }

        if (emoiDetail.isHasSound()) {
            boolean isExist = EmoiFileCache.fileExists(cid, faceId, EmotionFileStruct.EmotionFolder.sound, EmotionFileStruct.EmotionSuffix.sound);
            if (!isExist) {
                return;
            }
        }

        EmoiPackageModel emoiPackageModel = EmotionPackages.findPackage(3, emoiDetail.getCid());
        if (emoiPackageModel != null && emoiPackageModel.isAvailable()) {
            EmotionManager.saveDetail(emoiDetail);
        }
    }

    private void initHeader() {
        findViewById(R.id.q).setVisibility(View.VISIBLE);
        findViewById(R.id.s0).setVisibility(View.INVISIBLE);
        findViewById(R.id.rx).setVisibility(View.VISIBLE);
        ImageButton backBtn = (ImageButton) findViewById(R.id.ry);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleTv = (TextView) findViewById(R.id.m1);
        titleTv.setText("表情");
    }

    /**
     * Hides the status row and resets progress, then starts the gif chain and both image
     * downloads; the S and B downloads start right away and do not wait on the gif.
     */
    private void startDownloads() {
        statusText.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setProgress(0);

        downloadGif();
        downloadPackageS();
        downloadPackageB();
    }

    /**
     * When a gif is needed but not cached, it is downloaded with gifListener and the sound step
     * waits for its Success status in onDownloadStatus; otherwise the sound step and gif playback
     * run at once.
     */
    private void downloadGif() {
        if (emoiDetail.isHasGif()) {
            boolean isExist = EmoiFileCache.fileExists(cid, faceId, EmotionFileStruct.EmotionFolder.gif, EmotionFileStruct.EmotionSuffix.gif);
            if (!isExist) {
                String gifUrl = baseUrl + emoiDetail.getCid() + "/" + imageId + ".gif";
                String gifFolderPath = EmoiFileCache.getFolderPath(cid, EmotionFileStruct.EmotionFolder.gif);
                File cacheFolder = new File(gifFolderPath);
                // mkdirs also creates any missing parent folders of the gif cache path.
                if (!cacheFolder.exists()) {
                    cacheFolder.mkdirs();
                }
                EmoiDownloader downloader = new EmoiDownloader(cid, faceId, gifUrl, EmoiDownloader.DownloadType.gif);
                statusText.setText("动画文件下载中...");
                statusText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);

                // The params map comes back with each status update, and onDownloadStatus compares
                // its cid, faceId and type with this screen's values to ignore other downloads.
                HashMap<String, Object> paramMap = new HashMap<String, Object>();
                paramMap.put("cid", cid);
                paramMap.put("faceId", faceId);
                paramMap.put("downloadType", EmoiDownloader.DownloadType.gif);
                downloader.setParams(paramMap);
                downloader.setObserver(gifListener);
                downloader.start();
            } else {
                downloadSound();
                playGif();
            }
        } else {
            downloadSound();
            playGif();
        }
    }

    /**
     * Does nothing for faces without sound. A missing sound file is downloaded with soundListener,
     * replacing any gif status text; a cached one just makes the sound icon clickable.
     */
    private void downloadSound() {
        if (emoiDetail.isHasSound()) {
            boolean isExist = EmoiFileCache.fileExists(cid, faceId, EmotionFileStruct.EmotionFolder.sound,
                    EmotionFileStruct.EmotionSuffix.sound);
            if (!isExist) {
                String soundUrl = baseUrl + emoiDetail.getCid() + "/" + imageId + ".amr";
                String soundPath = EmoiFileCache.getFolderPath(cid, EmotionFileStruct.EmotionFolder.sound);
                File cacheFolder = new File(soundPath);
                if (!cacheFolder.exists()) {
                    cacheFolder.mkdirs();
                }
                EmoiDownloader downloader = new EmoiDownloader(cid, faceId, soundUrl, EmoiDownloader.DownloadType.sound);
                statusText.setText("声音文件下载中...");
                statusText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
                HashMap<String, Object> paramMap = new HashMap<String, Object>();
                paramMap.put("cid", cid);
                paramMap.put("faceId", faceId);
                paramMap.put("downloadType", EmoiDownloader.DownloadType.sound);
                downloader.setParams(paramMap);
                downloader.setObserver(soundListener);
                downloader.start();
            } else {
                setSoundClickListener();
            }
        }
    }

    /**
     * Fetches the S variant from resourceUrl when it is not in the unzip folder; no params or
     * observer are set, so it sends no status updates to this screen.
     */
    private void downloadPackageS() {
        boolean isExist = EmoiFileCache.fileExists(cid, faceId, EmotionFileStruct.EmotionFolder.unzip, EmotionFileStruct.EmotionSuffix.s);
        if (!isExist) {
            EmoiDownloader downloader = new EmoiDownloader(cid, faceId, resourceUrl, EmoiDownloader.DownloadType.s);
            downloader.start();
        }
    }

    /**
     * Same as downloadPackageS for the B variant; the two differ only in DownloadType and the
     * cached suffix checked.
     */
    private void downloadPackageB() {
        boolean isExist = EmoiFileCache.fileExists(cid, faceId, EmotionFileStruct.EmotionFolder.unzip, EmotionFileStruct.EmotionSuffix.b);
        if (!isExist) {
            EmoiDownloader downloader = new EmoiDownloader(cid, faceId, resourceUrl, EmoiDownloader.DownloadType.b);
            downloader.start();
        }
    }

    /**
     * Called for each local broadcast and acts only when the broadcast's type matches downloadType
     * and its cid and faceId equal this screen's; any exception thrown inside is swallowed.
     */
    private void onDownloadStatus(final HashMap<String, Object> paramMap, final EmoiDownloader.DownloadStatus downloadStatus,
            final int downloadProgress, final EmoiDownloader.DownloadType downloadType) {
        if (paramMap == null) {
            return;
        }
        try {
            // Values become strings by concatenation, so a missing entry turns into the text null
            // and simply fails the match below.
            String cid = paramMap.get("cid") + "";
            String faceId = paramMap.get("faceId") + "";
            EmoiDownloader.DownloadType type = (EmoiDownloader.DownloadType) paramMap.get("downloadType");
            if (type == downloadType && this.cid.equals(cid) && this.faceId.equals(faceId)) {
                System.out.println("faceId: " + downloadStatus + ", type: " + type);
                switch (downloadStatus) {
                    // A finished gif continues the chain with the sound step, starts the animation
                    // and reports success; a finished sound plays once and then can be replayed
                    // from the icon.
                    case Success:
                        statusText.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        if (type == EmoiDownloader.DownloadType.gif) {
                            downloadSound();
                            playGif();
                            reportDownloadSuccess();
                        } else if (type == EmoiDownloader.DownloadType.sound) {
                            EmoiSoundPlayer.playSound(emoiDetail);
                            setSoundClickListener();
                        }
                        break;
                    // Progress goes straight to the bar from whichever of the gif or sound
                    // downloads is reporting.
                    case Downloading:
                        progressBar.setProgress(downloadProgress);
                        break;
                    // On error the failure text stays visible while the bar is hidden, and the
                    // chain stops here: a failed gif never starts the sound download.
                    case Error:
                        if (type == EmoiDownloader.DownloadType.gif) {
                            statusText.setText("表情动画下载失败");
                        } else if (type == EmoiDownloader.DownloadType.sound) {
                            statusText.setText("表情声音下载失败");

                        }
                        progressBar.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
            }

        } catch (Throwable throwable) {
        }
    }

    /**
     * Only when the screen was opened for a message, posts a magic_emotion_down_success command
     * carrying that message id to the main handler after 500 ms.
     */
    private void reportDownloadSuccess() {
        if (!TextUtils.isEmpty(attachMessageId)) {
            MessageSender.sendDelayed(MainHandler.getInstance(), new CommandRequest("magic_emotion_down_success", MapTool.create()
                    .put("key_emotion_attach_message_id", attachMessageId).value()), 500L);
        }
    }

    /**
     * Switches the view from the static big image to the gif form of the face, with autoplay
     * turned on.
     */
    private void playGif() {
        emoiImageView.setAutoPlayAnimation(true);
        emoiImageView.setMaxLoop(0);
        emoiImageView.loadEmoi(emoiDetail, EmoiImageView.MagicFaceSize.Gif);
    }

    /**
     * Each tap replays the face's sound through EmoiSoundPlayer.
     */
    private void setSoundClickListener() {
        soundIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmoiSoundPlayer.playSound(emoiDetail);
            }
        });
    }

    /**
     * The gif and sound observers only re-send each update as a local broadcast tagged with their
     * own type; LocalBroadcastManager delivers it on the main thread, so onDownloadStatus can
     * touch the views.
     */
    private EmoiDownloader.StatusListener gifListener = new EmoiDownloader.StatusListener() {
        @Override
        public void onUpdate(final HashMap<String, Object> paramMap, EmoiDownloader.DownloaderData data) {
            broadcastDownloadStatus(paramMap, data, EmoiDownloader.DownloadType.gif);
        }
    };

    private EmoiDownloader.StatusListener soundListener = new EmoiDownloader.StatusListener() {
        @Override
        public void onUpdate(final HashMap<String, Object> paramMap, EmoiDownloader.DownloaderData data) {
            broadcastDownloadStatus(paramMap, data, EmoiDownloader.DownloadType.sound);
        }
    };

    /**
     * The receiver keeps the unpacked extras in its own fields before passing them on; the stored
     * reference lets onDestroy unregister it.
     */
    private void registerDownloadReceiver() {
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            HashMap<String, Object> paramMap;
            EmoiDownloader.DownloadStatus downloadStatus;
            int downloadProgress;
            EmoiDownloader.DownloadType downloadType;

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    paramMap = (HashMap<String, Object>) intent.getSerializableExtra("paramMap");
                    downloadType = (EmoiDownloader.DownloadType) intent.getSerializableExtra("downloadType");
                    downloadStatus = (EmoiDownloader.DownloadStatus) intent.getSerializableExtra("downloadStatus");
                    downloadProgress = intent.getIntExtra("downloadProgress", 0);
                    onDownloadStatus(paramMap, downloadStatus, downloadProgress, downloadType);
                }
            }
        };

        this.downloadReceiver = broadcastReceiver;
        // The action string must match the one built in broadcastDownloadStatus.
        IntentFilter intentFilter = new IntentFilter("action:emotion.download");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Updates with no params or no data are dropped; the rest carry the params map, status,
     * progress and type as extras under the keys the receiver reads back.
     */
    private void broadcastDownloadStatus(final HashMap<String, Object> paramMap, EmoiDownloader.DownloaderData data,
            final EmoiDownloader.DownloadType downloadType) {
        if (paramMap != null && data != null) {
            Intent intent = new Intent("action:emotion.download");
            intent.putExtra("paramMap", paramMap);
            intent.putExtra("downloadStatus", data.status);
            intent.putExtra("downloadProgress", data.progress);
            intent.putExtra("downloadType", downloadType);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
    }
}
