/*
 * Keeps an ordered song list and a current position for a player, with wrap-around next and
 * previous moves, insertion right after the current song, removal that shifts the position, and an
 * append that drops already passed songs. Loaded batches arrive through onLoad, which reports
 * success or failure to the registered listener. The list starts as a CopyOnWriteArrayList, but
 * setMSongs and copy replace the reference, so copy makes both sources share one list object. Some
 * methods lock the instance while others read and write the position without a lock. Subclasses
 * supply the audio path, load-more behaviour and onStartPlay.
 */
package com.selvanix.xiamisdk.source;

import com.selvanix.xiamisdk.data.Song;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 所有列表播放源类的基类，给出通用的功能.
 */

public abstract class AbstractListSource implements AudioSource {

    /**
     * Play mode values returned by subclasses such as SimpleListSource.getPlayMode; this class
     * never reads them.
     */
    public static final int PLAY_MODE_NORMAL = 0x10;
    public static final int PLAY_MODE_LOOP = 0x11;
    public static final int PLAY_MODE_SHUFFLE = 0x12;

    public interface OnSourceLoadListener {

        /**
         * 加载成功，成功加载的歌曲个数等于输入参数.
         *
         * @param successSize 成功加载的歌曲个数
         * @param fromUser    是否是用户操作
         * @param play        是否需要马上播放
         */
        public void onLoadSuccess(int successSize, boolean fromUser, boolean play);

        /**
         * 加载失败.
         *
         * @param byUserAction 是否是用户操作
         */
        public void onLoadFail(boolean byUserAction);
    }

    private boolean isWaiting;
    /**
     * Index into mSongs; setters do not range-check it, so readers must handle out-of-range
     * values.
     */
    private int mCurrent;
    private List<Song> mSongs;
    private boolean isPlaying;
    private boolean isRelease;
    private transient OnSourceLoadListener mListener;

    // 当前播放的歌曲
    protected Song mCurrentSong;

    public AbstractListSource() {
        isWaiting = false;
        mCurrent = 0;
        mSongs = new CopyOnWriteArrayList<Song>();
        isPlaying = false;
        isRelease = false;
    }

    public void setOnRadioLoadedListener(OnSourceLoadListener listener) {
        this.mListener = listener;
    }

    protected void copy(AbstractListSource source) {
        this.mSongs = source.mSongs;
        this.mCurrent = source.mCurrent;
    }

    /**
     * Also caches the entry in mCurrentSong as a side effect; an empty list (size 0, position 0)
     * or a position of -1 yields null.
     */
    public synchronized Song getCurrentSong() {
        if (mCurrent >= 0 && mCurrent < mSongs.size()) {
            mCurrentSong = mSongs.get(mCurrent);
            return mCurrentSong;
        } else {
            return null;
        }
    }

    public synchronized List<Song> getMSongs() {
        return mSongs;
    }

    public void setMSongs(List<Song> mSongs) {
        this.mSongs = mSongs;
    }

    public void setCurrentPosition(int pos) {
        this.mCurrent = pos;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * True only when a song follows without wrapping: size 3 and position 1 gives true, position 2
     * gives false.
     */
    public boolean hasMore() {
        if (mCurrent + 1 < mSongs.size()) {
            return true;
        } else {
            return false;
        }
    }

    protected void setWaiting(boolean isWaiting) {
        this.isWaiting = isWaiting;
    }

    @Override
    public boolean isEmpty() {
        return mSongs.size() <= 0;
    }

    @Override
    public boolean isWaiting() {
        return isWaiting;
    }

    /**
     * 设置当前播放项位置.
     *
     * @param c 当前播放项位置
     */
    protected void setCurrent(int c) {
        this.mCurrent = c;
    }

    /**
     * 当前播放到列表的第几首.
     */
    protected int getCurrent() {
        return mCurrent;
    }

    /**
     * 待播放列表的大小.
     */
    protected int getListSize() {
        return mSongs.size();
    }

    @Override
    public synchronized void moveToNext() {
        // On an empty list size - 1 is -1, so the position falls to the else branch and stays 0.
        int size = mSongs.size();
        if (mCurrent < size - 1) {
            mCurrent++;
        } else {
            mCurrent = 0;
        }
    }

    @Override
    public synchronized void moveToPrevious() {
        // From position 0 this wraps to the last song; on an empty list that sets -1, which makes
        // getCurrentSong return null.
        if (mCurrent == 0) {
            mCurrent = mSongs.size() - 1;
        } else {
            mCurrent--;
        }
    }

    @Override
    public int getPrevious() {
        // Same arithmetic as moveToPrevious but only computes the index, leaving the position
        // unchanged.
        return mCurrent == 0 ? mSongs.size() - 1 : mCurrent - 1;
    }

    @Override
    public int getNext() {
        return mCurrent < mSongs.size() - 1 ? mCurrent + 1 : 0;
    }

    @Override
    public void onError(int what, int extra) {

    }

    /**
     * Songs match by id, with two null ids counting as equal; null entries are skipped, and the
     * argument itself must be non-null.
     */
    public boolean isHas(Song song) {
        if (mSongs == null || mSongs.isEmpty()) return false;
        for (int i = 0; i < mSongs.size(); i++) {
            Song tempSong = mSongs.get(i);
            if (tempSong == null) continue;
            Long tempId = tempSong.getSongId();
            Long songId = song.getSongId();
            if (tempId == null ? songId == null : tempId.equals(songId)) return true;
        }
        return false;
    }

    /**
     * 添加歌曲.
     *
     * @param song song，歌曲
     */
    public void addSong(Song song) {
        if (mSongs != null) {
            // Inserting at position + 1 makes the song play next; the min keeps the index valid,
            // e.g. size 2 with position 5 inserts at 2, the end.
            mSongs.add(Math.min(mCurrent + 1, mSongs.size()), song);
        }
    }

    /**
     * 在列表尾部追加整个列表，本列表是直接加载的，直接播放就可以不用保存和加载操作.
     *
     * @param songs 需要添加的歌曲列表
     */
    protected void append(List<Song> songs) {
        // Keeps the current song and those after it, so with [a,b,c] at position 1, appending [d]
        // gives [b,c,d] at position 0 and b stays current.
        List<Song> leftSongs = new ArrayList<Song>();
        if (mSongs.size() > 0) {
            leftSongs.addAll(mSongs.subList(mCurrent, mSongs.size()));
        }
        mCurrent = 0;
        mSongs.clear();
        mSongs.addAll(leftSongs);
        mSongs.addAll(songs);
    }

    /**
     * 新加载完了歌曲，调用加载完成.
     *
     * @param songs
     * @param fromUser
     * @param play     是否直接播放
     */
    protected synchronized void onLoad(List<Song> songs, boolean fromUser, boolean play) {
        // Empty or null input reports failure and leaves the list and the waiting flag untouched;
        // success reports the batch size, not the new list size.
        if (songs == null || songs.size() < 1) {
            if (mListener != null) {
                mListener.onLoadFail(fromUser);
            }
        } else {
            setWaiting(false);
            append(songs);
            if (mListener != null) {
                mListener.onLoadSuccess(songs.size(), fromUser, play);
            }
        }
    }

    @Override
    public synchronized void release() {
        // Nothing resets isRelease, so isReleased stays true after this call even if songs are
        // added later.
        mSongs.clear();
        mCurrent = 0;
        isPlaying = false;
        isRelease = true;
    }

    public boolean isReleased() {
        return isRelease;
    }

    /**
     * 清空列表，播放器逻辑，将播放器的歌曲加到最前.
     */
    protected void cleanSongs() {
        // While playing, the current song is kept alone at index 0 so the position still points at
        // it; otherwise the list is simply emptied.
        if (isPlaying) {
            Song song = getCurrentSong();
            mCurrent = 0;
            mSongs.clear();
            if (song != null) {
                mSongs.add(0, song);
            }
        } else {
            mCurrent = 0;
            mSongs.clear();
        }
    }

    /**
     * 删除歌曲.
     *
     * @param song 需要删除的歌曲
     */
    public void removeSong(Song song) {
        // Ids are unboxed to long, so the song and every list entry need a non-null id. If several
        // entries match, the last one is removed. The position is decremented when the removed
        // song lies at or before it, and never drops below 0.
        final long id = song.getSongId();
        Song temp = null;
        for (Song item : mSongs) {
            if (item.getSongId() == id) temp = item;
        }
        if (temp != null) {
            int index = mSongs.indexOf(temp);
            mSongs.remove(temp);
            // With [a,b,c] at position 2, removing a gives position 1, still c; removing c itself
            // also gives 1, which is now b.
            if (index <= mCurrent && mCurrent > 0) mCurrent = mCurrent - 1;
        }
    }

    /**
     * @param isPlaying the isPlaying to set
     */
    @Override
    public void setPlaying(boolean isPlaying) {
        // Read by cleanSongs to decide whether to keep the current song.
        this.isPlaying = isPlaying;
    }

    /**
     * Hook for subclasses; nothing in this class calls it.
     */
    public abstract void onStartPlay();
}
