/*
 * Downloads one egg image into a shared cache folder and tracks how the download is going. The
 * constructor resolves the folder through getCachePath and derives the file name. startDownload
 * hands the url, folder and name to a FileDownloaderTask, and its listener moves the status field
 * through the enum states. On success the listener fills the shared DownloadResult and, if an
 * observer is set, passes it to the observer together with the extras through takeResult. Error
 * and cancel only update the status, and the observer and extras are read only when success is
 * reported.
 */
package com.alibaba.android.babylon.im.module.egg;

import android.content.Context;
import android.net.Uri;

import com.alibaba.android.babylon.common.file.FileDownloaderTask;
import com.selrovel.sdk.android.spi.http.HttpClientFactory;
import com.selrovel.sdk.android.support.FileUtil;

import java.io.File;
import java.util.HashMap;

import unnamed.Logger2;

/**
 * 彩蛋图片下载器
 */
public class EggImgDownloader {

    /** 图片存储的根目录 */
    private static String rootDir = null;

    private String url = null;
    private String cacheDir = null;
    private String fileName = null;
    /**
     * Written by the listener callbacks and copied into result by takeResult.
     */
    protected DownloadStatus status = DownloadStatus.Init;
    private DownloadObserver observer;
    private HashMap<String, Object> extras;

    private FileDownloaderTask downloader;

    /**
     * @param context context
     * @param type 类型
     * @param phase 阶段
     * @param url url
     */
    public EggImgDownloader(Context context, String type, int phase, String url) {
        this.url = url;
        // The first instance fixes the static rootDir, so every later instance reuses that folder
        // whatever context it gets.
        cacheDir = getCachePath(context);
        this.fileName = buildFileName(type, phase, url);
        // One result object is reused by every takeResult call, so lastStatus can carry over
        // between calls.
        this.result = new DownloadResult();
    }

    /**
     * 设置需要透传的CallBack中的数据
     * @param extras extras
     */
    public void setExtras(HashMap<String, Object> extras) {
        this.extras = extras;
    }

    /**
     * 设置下载完成后的监听器
     * @param l l
     */
    public void setObserver(DownloadObserver l) {
        observer = l;
    }

    /**
     * 创建文件名 <br />
     * 规则: 类型 + "_" + 阶段 + url的后缀名
     * @param type 类型
     * @param phase 阶段
     * @param url url
     * @return 完整的文件名字
     */
    private String buildFileName(String type, int phase, String url) {
        StringBuilder fileNameBuilder = new StringBuilder();
        fileNameBuilder.append(type);
        fileNameBuilder.append("_");
        fileNameBuilder.append(Integer.toString(phase));
        // A url whose last segment is missing yields null here and falls through to the png
        // default.
        String name = url != null ? Uri.parse(url).getLastPathSegment() : null;
        if (name != null && name.lastIndexOf(".") >= 0) {
            // Keeps everything from the last '.' of the url's file name onward, dot included, so
            // type "a", phase 2 and url ".../x.gif" give "a_2.gif".
            fileNameBuilder.append(name.substring(name.lastIndexOf("."), name.length()));
        } else {
            // Also taken when the last segment has no dot, so type "a", phase 2 and url ".../x"
            // give "a_2.png".
            fileNameBuilder.append(".png");// 默认为png
        }
        return fileNameBuilder.toString();
    }

    private DownloadResult result ;

    /**
     * 开始进行下载文件
     */
    public void startDownload() {
        // Each call builds a new task with the shared read client.
        downloader = new FileDownloaderTask(HttpClientFactory.getReadClient());
        downloader.setCheckLength(true);
        downloader.setListener(downloadListener);
        downloader.startDownload(url, cacheDir, fileName);
    }

    /**
     * 在下载结束后提取结果
     * @return result
     */
    public DownloadResult takeResult() {
        // Keeps the status from the previous take before it is overwritten. The first take after
        // success gives lastStatus null and status Success, and a second take gives lastStatus
        // Success and status Success.
        if(result.lastStatus != result.status) {
            result.lastStatus = result.status;
        }
        result.status = status;
        return result;
    }

    /**
     * 设置下载的状态
     * @param status status
     */
    public void setStatus(DownloadStatus status) {
        this.status = status;
    }

    /** 下载的状态 */
    public enum DownloadStatus {
        Init,       // --> Start  初始
        Success,    // 结束 成功
        Error,      // 结束 错误
        Start,      // --> Downloading 开始
        Cancel,     // 结束 取消
        Downloading // --> Success Cancel Error  进行中

    }

    public static class DownloadResult {
        /** 本次下载的状态 */
        public DownloadStatus status;
        /** 上次下载的状态 初始状态为null */
        public DownloadStatus lastStatus;
        /** 文件路径 */
        public String directory;
        /** 文件名 */
        public String fileName;
        /**
         * 获取文件路径
         * @return filepath filepath
         */
        public String getFilePath() {
            // directory is only set on success. Before that it is null, and the StringBuilder
            // constructor throws a NullPointerException.
            StringBuilder builder = new StringBuilder(directory);
            builder.append("/").append(fileName);
            return builder.toString();
        }
    }

    public interface DownloadObserver {
        void onDownloaded(HashMap<String, Object> extras, DownloadResult result);
    }

    private FileDownloaderTask.DownloadListener2 downloadListener = new FileDownloaderTask.DownloadListener2() {
        @Override
        public void onStart() {
            // onStart maps to Init; the Start state only comes from onHeaders.
            setStatus(DownloadStatus.Init);
        }

        @Override
        public void onHeaders(long totalBytes, String mimeType) {
            setStatus(DownloadStatus.Start);
        }

        @Override
        public void onProgress(int progress, long downBytes) {
            setStatus(DownloadStatus.Downloading);
        }

        @Override
        public void onSuccess(String fileDir, String fileName) {
            result.directory = fileDir;
            result.fileName = fileName;
            setStatus(DownloadStatus.Success);
            if(observer != null) {
                observer.onDownloaded(extras, takeResult());
            }
        }

        @Override
        public void onError(FileDownloaderTask.DownloaderError error) {
            Logger2.error("EggImgDownloader", error.getMessage());
            // The observer is not told about errors, so callers learn of them only through
            // takeResult.
            setStatus(DownloadStatus.Error);
        }

        @Override
        public void onCancel() {
            setStatus(DownloadStatus.Cancel);
        }

    };

    /**
     * 获取彩蛋图片的存储目录 File
     * @param context context
     * @return image dir
     */
    public File getImageDir(Context context) {

        // Builds cache/egg/img one level at a time. If either mkdir fails, the plain cache folder
        // is returned instead.
        File cacheDir = FileUtil.getCacheDir(context);

        File eggDir = new File(cacheDir, "egg");
        if(!eggDir.exists()) {
            if(!eggDir.mkdir()) {
                return cacheDir;
            }
        }

        File imgDir = new File(eggDir, "img");
        if(!imgDir.exists()) {
            if(!imgDir.mkdir()) {
                return cacheDir;
            }
        }
        return imgDir;
    }

    /**
     * 从context获取缓存目录
     * @param context context
     * @return 缓存目录的绝对路径
     */
    public final String getCachePath(Context context) {
        String sCacheDir;
        // rootDir is computed once for the whole process, and later calls return it without
        // touching the context.
        if(rootDir == null) {
            File cacheDir = getImageDir(context);
            if(cacheDir == null) {
                cacheDir = context.getCacheDir();
                Logger2.errorOrFile("COMMON", "[IOExecption]: egg root file is error", true);
            }
            rootDir = cacheDir.getAbsolutePath();
        }
        sCacheDir = rootDir;
        return sCacheDir;
    }
}
