/*
 * Plays a video from a local file, from a cached copy under external storage "mediadown", or by
 * downloading it there first. onCreate reads the intent through initFromIntent, and onResume calls
 * loadVideo, which picks the local file, then the cache entry named by a hash of the URL, then a
 * download (behind a confirmation dialog off Wi-Fi). Download callbacks post messages to
 * messageHandler: 1 plays the finished file, 2 shows the percentage, 3 reports failure and closes.
 * playVideo loops the clip on completion and re-downloads on errors until a limit. onPause stops
 * playback, and onDestroy cancels the download and empties the cache folder once it holds ten or
 * more files.
 */
package com.alibaba.android.babylon.biz.media;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.file.FileDownloaderTask;
import com.selrovel.protocol.media.MediaIdEncodingException;
import com.selrovel.protocol.media.MediaIdManager;
import com.selrovel.sdk.android.spi.http.HttpClientFactory;

import java.io.File;

import unnamed.AudioFocusHelper;
import unnamed.FileUtils;
import unnamed.HashFileNameGenerator;
import unnamed.Logger2;
import unnamed.MediaCacheStats;
import unnamed.NetworkUtils3;
import unnamed.ThreadPools;

public class VideoPlayerActivity extends Activity implements View.OnClickListener{

    private String shareTitle;
    private String shareContent;
    private double msgDuration;
    private String msgPicture;
    private String coverUrl;


    private String downloadUrl, fileType;
    private long totalLength, downloadedLength;

    private VideoView videoView;
    private SurfaceView surfaceView;
    private String localLink;
    private String videoUrl;
    private String mediaName;
    private String mediaDir;
    private String videoHash;
    private ProgressBar progressBar;
    private TextView progressText;
    private HashFileNameGenerator hasher;
    private int progress;
    private String msgSource;
    private boolean videoPrepared;
    private LinearLayout coverLayout;
    private ImageButton playButton;
    private boolean completed;
    private int duration;
    private String messageId;
    private String conversationId;
    private FileDownloaderTask downloader = null;
    private String currentPath = "";
    private boolean userAllowedMobile = false;
    private boolean needCallback = false;
    private int errorCount = 0;
    private Boolean isFromShortVideo = false;
    private String placeholder = null;
    private int retryLimit = 4;
    private String backupUrl = null;
    private String fallbackPath = null;

    private String dynamicTag = "DYNAMIC2";

    /**
     * Built with the no-argument constructor during activity construction, so it is bound to the
     * main thread's looper and all UI updates below run there, whichever thread sent the message.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 1://下载完成 开始加在显示

                    // obj is the path assembled in onSuccess (download dir + mediaName); the
                    // progress views are hidden before playback starts.
                    String pathString = msg.obj.toString().trim();
                    progressBar.setVisibility(View.GONE);
                    progressText.setVisibility(View.GONE);
                    playVideo(pathString);
                    break;

                case 2://下载中更新进度

                    // Only the percentage is shown; progress is the field written by onProgress
                    // just before the message was sent.
                    progressText.setText(progress+"%");
                    int totalLengthInK = (int) (totalLength / 1024);
                    int downloadedLengthInK = (int) (downloadedLength / 1024);
                    break;
                case 3://下载失败提示
                    Toast.makeText(getApplicationContext(), "对不起,视频未成功加载,暂无法播放!",
                            Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        }

    };
    boolean flag = false;
    private FileDownloaderTask.DownloadListener2 downloadListener = new FileDownloaderTask.DownloadListener2(){

        @Override
        public void onStart() {
        }

        @Override
        public void onHeaders(long totalLength, String fileType) {
            VideoPlayerActivity.this.totalLength = totalLength;
            VideoPlayerActivity.this.fileType = fileType;
        }

        @Override
        public void onProgress(int progress, long length) {

            VideoPlayerActivity.this.progress = progress;//进度
            // Progress messages are sent only after onHeaders has reported a non-zero total and
            // the callback's length is non-zero, so a download without a content length shows no
            // percentage.
            if (VideoPlayerActivity.this.totalLength != 0) {
                VideoPlayerActivity.this.downloadedLength = length;
                if (length != 0) {
                    Message msg = Message.obtain();
                    msg.what = 2;//更新进度
                    messageHandler.sendMessage(msg);
                }
            }
        }

        @Override
        public void onSuccess(String fileDir, String fileName) {
            Logger2.debug("VideoPlayerActivity", " 文件下载完成------下载的文件的存储的名称 fileName="+fileName+"下载的文件的存储路径="+fileDir);

            //下载完成后把 mediadown 文件夹内与下载文件同名的视频改名为 mediaName,目标已存在则不做操作
            File sdfilepath = new File(Environment.getExternalStorageDirectory() + "/mediadown");
            File[] myfile = sdfilepath.listFiles();
            int num = myfile.length;
            if (num != 0) {
                Logger2.debug("VideoPlayerActivity", "当前文件夹下的视频个数为:" + myfile.length);

                for (int i = 0; i < myfile.length; i++) {
                    String oldname = myfile[i].getName().trim();
                    if (oldname.equals(fileName.trim())) {
                        //mediaName 全局变量中最新的 名称
                        File newfile = new File(Environment.getExternalStorageDirectory() + "/mediadown/" + mediaName);
                        Logger2.debug("VideoPlayerActivity", " 文件下载完成把文件 fileName=" + fileName+ "更改为最新的名字" + mediaName);
                        if (newfile.exists()) {
                            Logger2.debug("VideoPlayerActivity", newfile + "已经存在");
                        } else {
                            myfile[i].renameTo(newfile);
                        }
                    }
                }
            }


            Message msg = Message.obtain();
            msg.what = 1;
            //播放路径由下载目录和 mediaName 拼接而成
            msg.obj = fileDir + mediaName;
            messageHandler.sendMessage(msg);
        }

        @Override
        public void onError(FileDownloaderTask.DownloaderError error) {
            // Failure is reported after a one-second pause on a pooled thread; the message still
            // reaches the UI through messageHandler, which shows the toast and finishes.
            ThreadPools.getSinglePool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                        Message msg = Message.obtain();
                        msg.what = 3;//下载失败
                        messageHandler.sendMessage(msg);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        @Override
        public void onCancel() {
        }
    };


    /**
     * Fills the extras that initFromIntent reads; localLink, duration, conversationId, messageId
     * and needCallback are not set here, so they read as null, 0 or false for activities started
     * this way.
     */
    public static final void start(Context context,Boolean isFromShortVideo, String msgPlaylink,double msgDuration,String msgPicture,String msgTitle,String msgSource,String msgContent) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("videoUrl", msgPlaylink);
        intent.putExtra("isFromShortVideo", isFromShortVideo);

        intent.putExtra("msgDuration", msgDuration);
        intent.putExtra("msgPicture", msgPicture);
        intent.putExtra("msgTitle", msgTitle);
        intent.putExtra("msgSource", msgSource);
        intent.putExtra("msgContent", msgContent);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bn);

        // On an unsupported device a custom centred toast is shown and the activity finishes;
        // finishing inside onCreate means onResume, and so loadVideo, does not run.
        if (!FileUtils.isSupported()) {
            LayoutInflater inflater = getLayoutInflater();
            View toastLayout = inflater.inflate(R.layout.m8,
                    (ViewGroup) findViewById(R.id.adr));
            Toast toast = new Toast(getApplicationContext());
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(toastLayout);
            toast.show();
            finish();
        } else {

            progressBar = (ProgressBar) findViewById(R.id.jr);
            progressText = (TextView) findViewById(R.id.lu);
            coverLayout = (LinearLayout) findViewById(R.id.lw);
            playButton = (ImageButton) findViewById(R.id.lv);
            playButton.setOnClickListener(this);
            // initFromIntent may itself call finish, but setupViews still runs afterwards so the
            // view fields are set.
            initFromIntent();

            setupViews();
        }

    }

    /**
     * 初始化视图
     */
    private void setupViews() {
        //加载预览视频
        if (isFromShortVideo) {
            // The cover is shown only for short-video launches that also carry a picture;
            // initFromIntent clears the flag when msgPicture is empty.
            coverLayout.setVisibility(View.VISIBLE);
        }

        videoView = (VideoView) findViewById(R.id.ls);
        videoView.setVisibility(View.VISIBLE);
        if (surfaceView != null) {
            surfaceView.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onRestoreInstanceState runs after onCreate, so the saved URL and local link overwrite
        // the values just read from the intent before onResume uses them.
        downloadUrl = savedInstanceState.getString("downloadUrl");
        localLink = savedInstanceState.getString("localLink");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AudioFocusHelper.requestAudioFocus(this);
        // Loading happens on every resume because onPause stops playback, so returning to the
        // screen resolves and starts the video again.
        loadVideo();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("downloadUrl", downloadUrl);
        outState.putString("localLink", localLink);
    }

    public void initFromIntent() {
        Intent intent = getIntent();
        downloadUrl = intent.getStringExtra("videoUrl");
        try {
            // If the conversion throws, downloadUrl keeps the raw extra unchanged.
            downloadUrl = MediaIdManager.transferToHttpUrl(downloadUrl);
        } catch (MediaIdEncodingException e) {
        }
        localLink = intent.getStringExtra("localLink");
        duration = intent.getIntExtra("duration", 0);
        Logger2.debug("player.debug", "downloadUrl:" + downloadUrl  + " localLink:" + localLink);
        // The activity closes only when there is neither a URL nor an existing local file; either
        // one alone is enough to continue.
        if (TextUtils.isEmpty(downloadUrl)
                && !FileUtils.isLocalFileExists(localLink)) {
            Toast.makeText(this,"对不起视频地址错误,无法播放",Toast.LENGTH_SHORT).show();
            finish();
        }else{
            videoUrl = downloadUrl;
            isFromShortVideo = intent.getBooleanExtra("isFromShortVideo", false);
            msgDuration = intent.getDoubleExtra("msgDuration", 0);
            msgPicture = intent.getStringExtra("msgPicture");
            // The flag is also cleared when the picture extra is empty, so no cover is shown
            // without an image.
            if(TextUtils.isEmpty(intent.getStringExtra("msgPicture"))){
                isFromShortVideo = false ;
            }

            coverUrl = msgPicture;

            shareTitle = intent.getStringExtra("msgTitle");
            if(TextUtils.isEmpty(intent.getStringExtra("msgTitle"))){
                shareTitle = "视频分享";
            }
            msgSource = intent.getStringExtra("msgSource");
            if(TextUtils.isEmpty(intent.getStringExtra("msgSource"))){
                msgSource = "短片墙";
            }
            shareContent = intent.getStringExtra("msgContent");
            if(TextUtils.isEmpty(intent.getStringExtra("msgContent"))){
                shareContent = "这个视频很有意思，分享给你看看";
            }
            conversationId = intent.getStringExtra("conversationId");
            messageId = intent.getStringExtra("messageId");
            needCallback = intent.getBooleanExtra("needCallback", false);
        }


    }

    private void loadVideo() {
        MediaCacheStats.getVideoStats().incrementRequests();
        if (!isSdCardMounted()) {
            Toast.makeText(this, "未检测到SD卡,视频无法播放", Toast.LENGTH_SHORT).show();
            finish();
        } else if (FileUtils.isLocalFileExists(localLink)) {
            // The local file always wins over the cache and the network, and it counts as a cache
            // hit in the stats.
            localLink = FileUtils.resolveLocalPath(localLink);
            playVideo(localLink);
            MediaCacheStats.getVideoStats().incrementFileHits();
        } else {
            hasher = new HashFileNameGenerator();
            // The hashed URL names the cached file "<hash>.mp4", and the same name is used for the
            // cache lookup, the download target and the rename in onSuccess.
            videoHash = hasher.generate(downloadUrl).toString().trim();
            mediaName = videoHash + ".mp4";
            Logger2.debug("VideoPlayerActivity", "myHashCodeVideo:" + videoHash + "     mediaName::" + mediaName);
            // findCachedVideo scans the folder again on the hit branch to get the path.
            if(findCachedVideo(mediaName) != null){
                //在缓存文件中有
                playVideo(findCachedVideo(mediaName));
                MediaCacheStats.getVideoStats().incrementFileHits();
            }else{
                //在缓存文件夹中没有
                if (!"wifi".equals(NetworkUtils3.getNetworkTypeName(this))) {
                    String tip = "您当前处于2G/3G网络，可能会产生流量费用，是否继续播放？";
                    AlertDialog mydialog = new AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage(tip)
                            .setPositiveButton("是",
                                    new DialogInterface.OnClickListener() { 
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    userAllowedMobile = true;
                                    startDownload();
                                }
                            })
                            .setNegativeButton("否",
                                    new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).show();
                    // The positive button sets userAllowedMobile before the dialog dismisses, so
                    // dismissal closes the activity only for "否" or a cancel such as the back key.
                    mydialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (!userAllowedMobile) {
                                finish();
                            }
                        }
                    });
                } else {
                    //没有找到缓存文件开始下载
                    startDownload();
                }
            }

        }
    }

    //遍历存储视频的缓存文件  查找是否有本条消息的文件 有返回路径
    public String findCachedVideo(String stringname) {
        // Returns the absolute path of a file in the cache folder whose name equals stringname, or
        // null if the folder is empty, unreadable or has no match; the folder is created if
        // missing, so later downloads have a target.
        String s = null;
        File file = new File(Environment.getExternalStorageDirectory() + "/mediadown");
        if(!file.exists()){
            file.mkdirs();
        }
        File[] files = file.listFiles();

        if (files == null || files.length == 0) {
            return s;
        } else {
            //如果有视同名文件
            for (File currentFile: files) {
                String fileName = currentFile.getName();
                Boolean b = fileName.equals(stringname);
                if (b) {
                    // The path is rebuilt from the storage root and the requested name, so it
                    // matches the path onSuccess builds for the same file.
                    return Environment.getExternalStorageDirectory() + "/mediadown/" + stringname;
                }
            }
        }

        return s;
    }


    /**
     * Reached from the mobile-data dialog, from loadVideo on Wi-Fi and from the player's error
     * listener; it shows the progress views and downloads into mediaDir under mediaName, or closes
     * the activity when no connection is active.
     */
    private void  startDownload(){

        mediaDir = Environment.getExternalStorageDirectory() + "/mediadown";
        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);

        if (isNetworkConnected()){
            //开始下载视频
            downloadVideo(downloadUrl, mediaDir + "/", mediaName);
        }else {
            Toast.makeText(getApplicationContext(), "对不起,网络连接错误,请检查网络!",
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    public void downloadVideo(String url, String dir, String name) {
        // dir already ends in "/", so the path holds a double slash, which the file system treats
        // as one; any regular file at the target is deleted so the download writes from scratch.
        File videoFile = new File(dir + "/" + name);
        if (videoFile.isFile()) {
            videoFile.delete();
        }

        // Each call creates a new downloader and replaces the field, and onDestroy cancels only
        // the latest one.
        downloader = new FileDownloaderTask(HttpClientFactory.getReadClient());
        downloader.setListener(downloadListener);
        downloader.startDownload(url, dir, name);

        Logger2.debug("VideoPlayerActivity", "执行downmed方法时的下载存放文件名为:" + name);

    }

    /**
     * Records the path for the completion loop and the play button, then hands it to the
     * VideoView; playback begins from onPrepared, once the player is ready.
     */
    public void playVideo(String string) {
        currentPath = string;
        videoView.setVideoPath(string);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Reloading the same path on completion prepares the clip again and restarts it,
                // so playback loops until the activity pauses.
                completed = true;
                playVideo(currentPath);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Post-increment: errors with errorCount 0, 1 and 2 each re-download the file, and
                // the fourth error (count 3) logs the codes, shows the message and closes;
                // returning true marks the error handled, so the completion listener is not called
                // for it.
                if (errorCount++ >= 3) {
                    Logger2.errorOrFile("IM-Video Play", "framework_err:" + what + ",impl_err:" + extra, true);
                    Toast.makeText(VideoPlayerActivity.this, VideoPlayerActivity.this.getResources().
                            getString(R.string.a5q), Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    startDownload();
                }
                return true;
            }
        });
        Logger2.info("VideoPlayerActivity", "open system videoplaer.");
        // Set as soon as a path is given, not when the player is prepared, so stopPlayer stops any
        // view that has been given a path.
        videoPrepared = true;

    }

    private void stopPlayer() {
        // The flag keeps stopPlayback from being called twice or before any path has been set.
        if (videoPrepared) {
            videoView.stopPlayback();
            videoPrepared = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv:
                // Replays the last path; before any playVideo call currentPath is the empty
                // string.
                playVideo(currentPath);
                break;
        }


    }

    @Override
    protected void onPause() {
        super.onPause();

        stopPlayer();

        AudioFocusHelper.abandonAudioFocus(this);
    }


    private boolean isNetworkConnected() {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network yields null here, which counts as not connected.
        NetworkInfo netinfo = cm.getActiveNetworkInfo();
        if (netinfo != null) {
            result = netinfo.isConnected();
        }
        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        View videoView = this.videoView;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // heightPixels is read after the rotation, so in landscape it is the screen's short
            // side.
            int height = getResources().getDisplayMetrics().heightPixels;
            // In landscape the width is the screen's short side and the height fills the parent.
            // In portrait the view is full width with an equal height, e.g. 1080 x 1080 on a
            // 1080 x 1920 screen.
            videoView.setLayoutParams(new FrameLayout.LayoutParams(height, FrameLayout.LayoutParams.MATCH_PARENT,Gravity.CENTER));
        } else {
            int width = getResources().getDisplayMetrics().widthPixels;
            videoView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, width,Gravity.CENTER));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A download still running stops here; its partial file is deleted and nothing is posted.
        if (downloader != null) {
            downloader.cancel();
        }
        //视频播放页面销毁时文件夹下不少于10个文件 删除存在的所有视频
        File filepath = new File(Environment.getExternalStorageDirectory() + "/mediadown");
        // Nothing is deleted below ten entries; at ten or more, every entry in the folder is
        // removed, including the file just played.
        File[] myfile = filepath.listFiles();
        if (myfile == null || myfile.length < 10) {

        } else {
            for (File currentFile : myfile) {
                String strName = currentFile.getName().trim();
                // Each entry is deleted through a path rebuilt from its trimmed name, so a name
                // with surrounding spaces maps to a different path and that file stays.
                File filepathing = new File(Environment.getExternalStorageDirectory() + "/mediadown/" + strName);
                filepathing.delete();
            }
        }
    }
    public boolean isSdCardMounted() {
        // Only a fully mounted, writable external storage counts; read-only or removed states make
        // loadVideo refuse to play.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Closes the activity after clearShareState, which does nothing.
     */
    public void videoShareClick(View view){
        clearShareState();

        finish();
    }

    public void gofinish(View view){
        finish();
    }


    private void clearShareState() {
    }
}
