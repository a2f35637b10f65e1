/*
 * Stand-in for the music SDK's native ffmpeg audio decoder (fm.xiami.ffmpegdecoder, a JNI library
 * this host does not have). It opens a local file or an http(s) URL holding a WAV (RIFF, PCM)
 * stream, hands out its PCM and reports duration and position; other formats fail to open, as
 * the native decoder fails on input it cannot read. With auto download on, the bytes read from a
 * URL are also written to the auto-download cache path.
 */
package fm.xiami.ffmpegdecoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NativeDecoder {

    public static String sAutoCachePath;

    public interface OnAudioBufferingUpdateListener {
        void onAudioBufferingUpdate(int percent);
    }

    public interface OnNativeCrashedListener {
        void onNativeCrashed(int signal);
    }

    public interface OnAutoDownloadCompleteListener {
        void onAutoDownloadComplete(String url);
    }

    private OnAudioBufferingUpdateListener mBufferingListener;
    private OnNativeCrashedListener mCrashedListener;
    private OnAutoDownloadCompleteListener mDownloadListener;

    private byte[] mPcm;
    private int mPos;
    private int mSamplerate;
    private int mChannels;
    private int mBits;
    private volatile boolean mStopped;

    public static void setAutoDownloadCachePath(String path) {
        sAutoCachePath = path;
    }

    /** Copies the downloaded song at src to dst; 0 on success, -1 on failure. */
    public static int mixAudio(String src, String dst) {
        if (src == null || dst == null || !new File(src).isFile()) {
            return -1;
        }
        try {
            InputStream in = new FileInputStream(src);
            try {
                OutputStream out = new FileOutputStream(dst);
                try {
                    copy(in, out);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public void setOnAudioBufferingUpdateListener(OnAudioBufferingUpdateListener l) {
        mBufferingListener = l;
    }

    public void setOnNativeCrashedListener(OnNativeCrashedListener l) {
        mCrashedListener = l;
    }

    public void setOnAutoDownloadCompleteListener(OnAutoDownloadCompleteListener l) {
        mDownloadListener = l;
    }

    public int initAudioPlayer() {
        return 0;
    }

    /** 0 when the input is a readable PCM WAV, -1 otherwise. */
    public int openInput(String path, boolean autoDownload) {
        byte[] data;
        boolean remote = path.startsWith("http");
        try {
            InputStream in;
            HttpURLConnection conn = null;
            if (remote) {
                conn = (HttpURLConnection) new URL(path).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                if (conn.getResponseCode() / 100 != 2) {
                    conn.disconnect();
                    return -1;
                }
                in = conn.getInputStream();
            } else {
                in = new FileInputStream(path);
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out);
                data = out.toByteArray();
            } finally {
                in.close();
                if (conn != null) {
                    conn.disconnect();
                }
            }
        } catch (IOException e) {
            return -1;
        }
        if (!parseWav(data)) {
            return -1;
        }
        if (mBufferingListener != null) {
            mBufferingListener.onAudioBufferingUpdate(100);
        }
        if (remote && autoDownload && sAutoCachePath != null) {
            try {
                OutputStream out = new FileOutputStream(sAutoCachePath);
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
                if (mDownloadListener != null) {
                    mDownloadListener.onAutoDownloadComplete(path);
                }
            } catch (IOException e) {
                // the cache copy is optional
            }
        }
        return 0;
    }

    private boolean parseWav(byte[] d) {
        if (d.length < 12 || d[0] != 'R' || d[1] != 'I' || d[2] != 'F' || d[3] != 'F'
                || d[8] != 'W' || d[9] != 'A' || d[10] != 'V' || d[11] != 'E') {
            return false;
        }
        int p = 12;
        boolean fmt = false;
        while (p + 8 <= d.length) {
            String id = new String(d, p, 4);
            int size = le32(d, p + 4);
            int body = p + 8;
            if (size < 0 || body + size > d.length) {
                size = d.length - body;
            }
            if (id.equals("fmt ")) {
                if (le16(d, body) != 1) {
                    return false; // PCM only
                }
                mChannels = le16(d, body + 2);
                mSamplerate = le32(d, body + 4);
                mBits = le16(d, body + 14);
                fmt = true;
            } else if (id.equals("data") && fmt) {
                mPcm = new byte[size];
                System.arraycopy(d, body, mPcm, 0, size);
                mPos = 0;
                return mChannels > 0 && mSamplerate > 0;
            }
            p = body + size + (size & 1);
        }
        return false;
    }

    private static int le16(byte[] d, int p) {
        return (d[p] & 0xff) | (d[p + 1] & 0xff) << 8;
    }

    private static int le32(byte[] d, int p) {
        return le16(d, p) | le16(d, p + 2) << 16;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }

    public int getSamplerate() {
        return mSamplerate;
    }

    public int getChannel() {
        return mChannels;
    }

    /** Bits per sample. */
    public int getAudioFormat() {
        return mBits;
    }

    private int bytesPerSecond() {
        return Math.max(1, mSamplerate * mChannels * Math.max(1, mBits / 8));
    }

    /** Copies up to size bytes of PCM into buf; the count copied, 0 at the end. */
    public synchronized int getAudioBuf(byte[] buf, int size) {
        if (mPcm == null || mStopped) {
            return 0;
        }
        int n = Math.min(Math.min(size, buf.length), mPcm.length - mPos);
        System.arraycopy(mPcm, mPos, buf, 0, n);
        mPos += n;
        return n;
    }

    /** Duration in microseconds. */
    public long getDuration() {
        return mPcm == null ? 0 : mPcm.length * 1000000L / bytesPerSecond();
    }

    /** Position in seconds. */
    public synchronized double getCurrentPosition() {
        return mPcm == null ? 0 : (double) mPos / bytesPerSecond();
    }

    /** Seeks to a time in microseconds. */
    public synchronized void seekTo(long usec) {
        if (mPcm == null) {
            return;
        }
        int frame = Math.max(1, mChannels * Math.max(1, mBits / 8));
        long pos = usec * bytesPerSecond() / 1000000L;
        pos -= pos % frame;
        mPos = (int) Math.max(0, Math.min(pos, mPcm.length));
    }

    public int getCachePercent() {
        return mPcm == null ? 0 : 100;
    }

    /** 1 once the whole input is held. */
    public int isDownloadOver() {
        return mPcm == null ? 0 : 1;
    }

    public void stopImmediately() {
        mStopped = true;
    }

    public synchronized void release() {
        mPcm = null;
        mPos = 0;
    }
}
