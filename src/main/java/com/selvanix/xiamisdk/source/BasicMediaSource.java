/*
 * Resolves a playable path for the current list song: getAudioPath fetches song detail through the
 * OAuth client, prefers a local audio file named by the song id, falls back to the song's listen
 * URL, and returns "no_song" when none applies. requestSong answers from a file cache of API
 * responses when the entry is fresh and the connect state is 0, otherwise calls the Songs.detail
 * API and caches a successful reply. It also points the native decoder's auto-download cache at a
 * temp file, which autoSaveSong later mixes into the per-song file before pruning the audio
 * directory. Both getAudioPath and requestSong can block on network I/O.
 */
package com.selvanix.xiamisdk.source;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvanix.xiamisdk.data.ApiResponse;
import com.selvanix.xiamisdk.data.Song;
import com.selvanix.xiamisdk.exception.ExternalStorageException;
import com.selvanix.xiamisdk.oauth.AuthExpiredException;
import com.selvanix.xiamisdk.oauth.XiamiOAuth;
import com.selvanix.xiamisdk.util.CommonUtil;
import com.selvanix.xiamisdk.util.FileCacheStore;
import com.selvanix.xiamisdk.util.FileUtil;
import com.selvanix.xiamisdk.util.Log;
import com.selvanix.xiamisdk.util.NetworkUtil;
import com.selvanix.xiamisdk.util.SimpleParser;

import fm.xiami.ffmpegdecoder.NativeDecoder;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

/**
 * 提供专辑、推荐歌曲等取地址的过程的通用方法.
 */
public abstract class BasicMediaSource extends AbstractListSource {

    public static final String QUALITY_HIGH = "h";
    public static final String QUALITY_LOW = "l";

    public static final String SONG_TYPE_CHANGED = "fm.xiami.bc.song_type_changed";
    private XiamiOAuth mXiamiOAuth;

    /**
     * Set false in the constructor and not changed here; when true, getAudioPath skips the detail
     * request.
     */
    private boolean isOffline;

    private boolean isShowFlowToast;

    private String mPlayBy;

    private boolean mIsOpenPlayer;

    private boolean mHasReason;

    public BasicMediaSource(XiamiOAuth xiamiOAuth) {
        super();
        isOffline = false;
        isShowFlowToast = false;
        mIsOpenPlayer = false;
        this.mXiamiOAuth = xiamiOAuth;
    }

    @Override
    public void clockTick(long playTime) {
    }

    @Override
    public void countPlay() {
    }

    @Override
    public synchronized void moveToNext() {
        super.moveToNext();
    }

    @Override
    public synchronized void moveToPrevious() {
        super.moveToPrevious();
    }

    /**
     * 本方法是播放器真正的取歌曲地址方法.<br />
     * XiamiOAuth方法，<font color='red'>从网络获取audio path</font><br />
     * <p/>
     * 本方法是会出现阻塞的
     *
     * @return 歌曲地址，如果不能播放，返回 no_song
     */
    @Override
    public String getAudioPath() {
        Log.e("getAudioPath");
        Song song = getCurrentSong();
        // With no current song or a non-positive id there is nothing to request or look up.
        if (song == null || song.getSongId() <= 0) {
            return "no_song";
        }

        // Any request failure is only logged, leaving mCurrentSong as the list entry that
        // getCurrentSong just stored.
        if (!isOffline) {
            try {
                Song detail = requestSong(song.getSongId());
                if (detail != null) {
                    mCurrentSong = detail;
                }
                // The fetched detail may lack an id, so the list entry's id is copied back for
                // later lookups.
                if (mCurrentSong != null && mCurrentSong.getSongId() == null) {
                    mCurrentSong.setSongId(song.getSongId());
                }
            } catch (AuthExpiredException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (mCurrentSong == null) {
            return "no_song";
        }
        try {
            if (mXiamiOAuth == null)
                return "no_song";

            Context context = mXiamiOAuth.getContext();
            if (context == null)
                return "no_song";

            // A file already saved under the song id wins over streaming; if the audio directory
            // cannot be resolved, the exception is logged and the listen URL is tried.
            File dir = FileUtil.getAudioDir(context);
            if (dir != null) {
                File file = new File(dir, String.valueOf(song.getSongId()));
                if (file.exists()) {
                    return file.getAbsolutePath();
                }
                // Detail served from the response cache with no local file gives "no_song" instead
                // of the listen URL.
                if (mCurrentSong != null && mCurrentSong.isCache())
                    return "no_song";
            }
        } catch (ExternalStorageException e) {
            e.printStackTrace();
        }
        // Last resort: stream from the listen URL in the fetched detail.
        if (mCurrentSong != null && mCurrentSong.getListenFile() != null) {
            return mCurrentSong.getListenFile();
        }
        return "no_song";
    }

    private Song requestSong(long songId) throws IOException, JSONException, AuthExpiredException, InterruptedException, ExecutionException {
        if (mXiamiOAuth != null) {
            Log.e("requestSong");
            Context context = mXiamiOAuth.getContext();
            if (context != null) {
                FileCacheStore store = null;
                try {
                    // Set on every request, before the cache store exists, so the decoder's
                    // auto-download target is always the auto_temp.mp3 file in the audio
                    // directory.
                    NativeDecoder.sAutoCachePath = FileUtil.getAudioDir(context).getAbsolutePath() + "/auto_temp.mp3";
                    NativeDecoder.setAutoDownloadCachePath(NativeDecoder.sAutoCachePath);
                    File dir = FileUtil.getHttpCacheDir(context);
                    // 14,400,000 ms is 4 hours, the lifetime of a cached response.
                    long interval = 14400000L;
                    store = new FileCacheStore(dir, interval);
                } catch (ExternalStorageException e) {
                    e.printStackTrace();
                }
                // The cache is consulted only when a store exists, the entry is not expired and
                // the connect state is 0; otherwise the API is called.
                if (store != null && !store.isExpired("" + songId) && NetworkUtil.getConnectState(context) == 0) {
                    ApiResponse response = store.get("" + songId);
                    if (response != null) {
                        return parseApiResponse(response, true);
                    }
                }
                Map<String, Object> requestParams = new HashMap<String, Object>();
                requestParams.put("id", songId);
                // An unsuccessful response is neither cached nor parsed, and the method returns
                // null.
                ApiResponse response = mXiamiOAuth.getResponse("Songs.detail", requestParams);
                if (response.isSuccess()) {
                    if (store != null)
                        store.put(songId + "", response);
                    return parseApiResponse(response, false);
                }
            }
        }
        return null;
    }

    /**
     * Returns null when data is null-like or has no "song" member; relies on mCurrentSong having
     * been set by getCurrentSong before the request.
     */
    private Song parseApiResponse(ApiResponse response, boolean isCache) {
        JsonElement data = response.getData();
        if (CommonUtil.isNull(data)) {
            return null;
        }
        Song song = null;
        SimpleParser<Song> playerSongInfo = new SimpleParser<Song>(Song.class);
        JsonObject object = data.getAsJsonObject();
        if (object.has("song")) {
            JsonElement songiElement = object.get("song");
            if (!CommonUtil.isNull(songiElement)) {
                song = playerSongInfo.parse(songiElement);
                if (song != null) {
                    song.setCache(isCache);
                    // The parsed song, flagged with whether it came from the cache, is merged into
                    // the current song object as well as returned.
                    mCurrentSong.set(song);
                }
            }
        }
        return song;
    }

    @Override
    public void autoSaveSong(String decodeUrl) {
        Song song = getCurrentSong();
        if (song == null || decodeUrl == null) {
            Log.w("auto save song failed, (song||track||url) null");
            return;
        }

        if (!isSameSong(decodeUrl, song.getListenFile())) {
            Log.w("auto save song failed, current track url is diff from decode url");
            return;
        }
        try {
            if (mXiamiOAuth != null) {
                Context context = mXiamiOAuth.getContext();
                if (context != null) {
                    File dir = FileUtil.getAudioDir(context);
                    File file = new File(dir, String.valueOf(song.getSongId()));
                    // A negative mix result aborts before any files are deleted.
                    int mixResult = NativeDecoder.mixAudio(NativeDecoder.sAutoCachePath, file.getAbsolutePath());
                    if (mixResult < 0) {
                        Log.w("mix failed , save failed");
                        return;
                    }
                    // 混音成功，删除其他文件
                    deleteCacheExclude(song.getSongId() + "");
                }
            }
        } catch (ExternalStorageException e) {
            e.printStackTrace();
        }
    }

    private void deleteCacheExclude(String name) {
        try {
            if (mXiamiOAuth != null) {
                Context context = mXiamiOAuth.getContext();
                if (context != null) {
                    File dir = FileUtil.getAudioDir(context);
                    String tmpPath = dir.getAbsolutePath();
                    if (!tmpPath.endsWith(File.separator))
                        tmpPath += File.separator;
                    File file = new File(tmpPath);
                    if (file.exists() && file.isDirectory()) {
                        File[] files = file.listFiles();
                        // Pruning starts only above three entries: with 4 files, every one not
                        // named after the song id is deleted, including auto_temp.mp3; with 3
                        // files none is.
                        if (files.length > 3) {
                            for (int i = 0; i < files.length; ++i) {
                                file = files[i];
                                if (!file.getName().equals(name)) {
                                    FileUtil.deleteFile(file.getAbsolutePath());
                                }
                            }
                        }
                    }
                }
            }
        } catch (ExternalStorageException e) {
            e.printStackTrace();
        }
    }

    private boolean isSameSong(String decodeUrl, String trackUrl) {
        // A null on either side counts as a different song.
        return decodeUrl != null
                && trackUrl != null
                && decodeUrl.equals(trackUrl);
    }

}
