/*
 * Counts media requests and cache hits per media kind, with one lazily created instance each for
 * pictures, video and audio. Callers increment counters under the instance lock. formatAndReset
 * takes and zeros them together, then appends the on-disk size in KB of that kind's cache
 * directory, giving a line such as mhit=0,fhit=3,count=5,cap=120.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class MediaCacheStats {

    private long memoryHits = 0;
    private long fileHits = 0;
    private long requestCount = 0;
    private long missCount = 0;
    private String mediaType;
    private static MediaCacheStats picStats;
    private static MediaCacheStats videoStats;
    private static MediaCacheStats audioStats;

    /**
     * 私有化构造方法
     *
     * @param type 媒体类型(pic/video/audio)
     */
    private MediaCacheStats(String type) {
        mediaType = type;
    }

    /**
     * 获取MediaCacheStats单例对象(供图片媒体缓存使用)
     *
     * @return
     */
    public static synchronized MediaCacheStats getPicStats() {
        // Static synchronization makes concurrent first calls share one instance; the same holds
        // for video and audio.
        if (picStats == null) {
            picStats = new MediaCacheStats("pic");
        }
        return picStats;
    }

    /**
     * 获取MediaCacheStats单例对象(供视频媒体缓存使用)
     *
     * @return
     */
    public static synchronized MediaCacheStats getVideoStats() {
        if (videoStats == null) {
            videoStats = new MediaCacheStats("video");
        }
        return videoStats;
    }

    /**
     * 获取MediaCacheStats单例对象(供音频媒体缓存使用)
     *
     * @return
     */
    public static synchronized MediaCacheStats getAudioStats() {
        if (audioStats == null) {
            audioStats = new MediaCacheStats("audio");
        }
        return audioStats;
    }

    /**
     * 累计文件命中数
     */
    public synchronized void incrementFileHits() {
        fileHits++;
    }

    /**
     * 累计媒体请求数
     */
    public synchronized void incrementRequests() {
        requestCount++;
    }

    /**
     * 是否仍有未提交的请求数
     *
     * @return
     */
    public synchronized boolean hasRequests() {
        // True once any request has been counted since the last formatAndReset.
        return requestCount > 0;
    }

    /**
     * 格式化数据然后重置
     *
     * @param ctx
     * @return
     */
    public String formatAndReset(Context ctx) {
        StringBuffer sb = new StringBuffer();
        Long temp_mhit;
        Long temp_fhit;
        Long temp_count;
        // Reading and zeroing happen in one locked block so an increment from another thread is
        // neither lost nor counted twice; the directory scan below runs outside the lock.
        synchronized (this) {
            temp_mhit = memoryHits;
            memoryHits = 0L;
            temp_fhit = fileHits;
            fileHits = 0L;
            temp_count = requestCount;
            requestCount = 0L;
        }
        sb.append("mhit=").append(temp_mhit).append(",fhit=").append(temp_fhit).append(",count=").append(temp_count).append(",cap=").append(computeCapacityKb(ctx));
        return sb.toString();
    }


    /**
     * 计算出实际占用物理空间(KB)
     *
     * @param ctx
     * @return
     */
    private long computeCapacityKb(Context ctx) {
        long cap = 0;
        // The media type picks the directory: pictures and audio use FileUtils cache directories,
        // and video a mediadown folder under external storage that is skipped if absent; any other
        // type reports 0.
        if (mediaType.equals("pic")) {
            File filesDir = FileUtils.getImageCacheDir(ctx);
            // Integer division drops partial kilobytes, so 2047 bytes report as 1.
            cap = FileUtils.getDirSize(filesDir) / 1024;
            //TODO 计算当前图片媒体缓存在内存上的数量
        } else if (mediaType.equals("audio")) {
            File filesDir = FileUtils.getAudioCacheDir(ctx);
            cap = FileUtils.getDirSize(filesDir) / 1024;
            //TODO 计算当前音频媒体缓存在内存上的数量
        } else if (mediaType.equals("video")) {
            File dir = new File(Environment.getExternalStorageDirectory() + "/mediadown");
            if (dir != null && dir.exists()) {
                cap = FileUtils.getDirSize(dir) / 1024;
                //TODO 计算当前视频媒体缓存在内存上的数量
            }
        }
        return cap;
    }

    /**
     * 获取媒体类型
     *
     * @return
     */
    public String getMediaType() {
        return mediaType;
    }
}
