/*
 * A fixed list source whose songs come from the constructor and never load more; it layers loop
 * and shuffle modes over the base wrap-around navigation. Loop keeps the position on the current
 * song, while shuffle walks a precomputed order of three concatenated permutations of the list
 * indices with its own pointer, writing each chosen index into the base position. The shuffle
 * order is rebuilt and the pointer reset when shuffle is switched on, a position is chosen or a
 * song is removed. The setters keep loop and shuffle exclusive, and getPlayMode checks loop first.
 */
package com.selvanix.xiamisdk.source;

import com.selvanix.xiamisdk.data.Song;
import com.selvanix.xiamisdk.oauth.XiamiOAuth;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SimpleListSource<T extends Song> extends BasicMediaSource {


    private boolean isShuffler = false;

    private boolean isLoop = false;
    private List<Integer> shuffleIndex;
    private static final int SHUFFLE_ARRAY_LENGTH = 3;
    private int mShuffleCurrent = 0;

    public SimpleListSource(XiamiOAuth xiamiOAuth, List<Song> songList) {
        super(xiamiOAuth);

        // The songs go through onLoad without user or play flags; no listener is set yet, so no
        // callback fires, and an empty list leaves the source empty.
        List<Song> convertList = new ArrayList<>();
        for (Song song : songList) {
            convertList.add(song);
        }
        onLoad(convertList, false, false);
    }


    /**
     * For size 3 this builds 9 entries such as [2,0,1,1,2,0,0,1,2], each block of three a full
     * permutation; an empty list gives an empty order, so the shuffle branches fall back to base
     * navigation.
     */
    protected synchronized void createShuffleIndex() {
        int len = getListSize();
        int singleIndex = 0;
        final Integer initArray[] = new Integer[len];

        //填充从0~len-1的数字
        for (int i = 0; i < len; ++i) {
            initArray[i] = i;
        }
        if (shuffleIndex == null) {
            shuffleIndex = new ArrayList<Integer>();
        } else {
            shuffleIndex.clear();
        }
        for (singleIndex = 0; singleIndex < SHUFFLE_ARRAY_LENGTH; singleIndex++) {
            // Arrays.asList is backed by its array, so shuffling a clone keeps initArray in order
            // for the next block.
            List<Integer> shuffleArray = Arrays.asList(initArray.clone());
            Collections.shuffle(shuffleArray);
            shuffleIndex.addAll(shuffleArray);
        }
    }

    public int getPlayMode() {
        int mode = AbstractListSource.PLAY_MODE_NORMAL;
        if (isLoop) {
            mode = AbstractListSource.PLAY_MODE_LOOP;
        } else if (isShuffler) {
            mode = AbstractListSource.PLAY_MODE_SHUFFLE;
        } else {
            mode = AbstractListSource.PLAY_MODE_NORMAL;
        }
        return mode;
    }

    @Override
    public void loadMore(boolean fromUser) {
        //do nothing
    }

    @Override
    public synchronized void moveToNext() {
        // In loop mode the position stays, so the same song plays again.
        if (isLoop) {
            // nothing
        } else if (isShuffler && shuffleIndex != null && shuffleIndex.size() > 0) {
            // After the last of the size × 3 entries the pointer wraps to 0.
            if (mShuffleCurrent >= shuffleIndex.size() - 1) {
                mShuffleCurrent = 0;
            } else {
                mShuffleCurrent = mShuffleCurrent + 1;
            }
            setCurrent(shuffleIndex.get(mShuffleCurrent));
        } else {
            super.moveToNext();
        }
    }

    @Override
    public int getNext() {
        int next = 0;
        if (isLoop) {
            next = getCurrent();
        } else if (isShuffler && shuffleIndex != null && shuffleIndex.size() > 0) {
            // Mirrors moveToNext without moving: a pointer on the last entry returns
            // shuffleIndex.get(0).
            if (mShuffleCurrent >= shuffleIndex.size() - 1) {
                next = 0;
            } else {
                next = mShuffleCurrent + 1;
            }
            next = shuffleIndex.get(next);
        } else {
            next = super.getNext();
        }
        return next;
    }

    @Override
    public void removeSong(Song song) {
        super.removeSong(song);
        // The order is rebuilt from the new list size with the pointer at 0; the base position
        // keeps the value super.removeSong left.
        if (isShuffler && shuffleIndex != null && shuffleIndex.size() > 0) {
            mShuffleCurrent = 0;
            createShuffleIndex();
        }
    }

    @Override
    public synchronized void moveToPrevious() {
        if (isLoop) {
            // nothing
        } else if (isShuffler && shuffleIndex != null && shuffleIndex.size() > 0) {
            // At pointer 0 there is no wrap; the pointer stays 0 and the first shuffled entry is
            // applied again.
            if (mShuffleCurrent < 0) {
                mShuffleCurrent = shuffleIndex.size() - 1;
            } else if (mShuffleCurrent > 0) {
                mShuffleCurrent = mShuffleCurrent - 1;
            }
            setCurrent(shuffleIndex.get(mShuffleCurrent));
        } else {
            super.moveToPrevious();
        }
    }

    @Override
    public int getPrevious() {
        int previous = 0;
        if (isLoop) {
            previous = getCurrent();
        } else if (isShuffler && shuffleIndex != null && shuffleIndex.size() > 0) {
            // At pointer 0 this returns shuffleIndex.get(0), matching moveToPrevious.
            if (mShuffleCurrent < 0) {
                previous = shuffleIndex.size() - 1;
            } else if (mShuffleCurrent > 0) {
                previous = mShuffleCurrent - 1;
            }
            previous = shuffleIndex.get(previous);
        } else {
            previous = super.getPrevious();
        }
        return previous;
    }

    public synchronized void moveToPosition(int position) {
        // Reshuffling resets the pointer without locating position in the new order, so the next
        // shuffled move starts from the order's second entry.
        if (isShuffler && shuffleIndex != null && shuffleIndex.size() > 0) {
            mShuffleCurrent = 0;
            createShuffleIndex();
        }
        setCurrent(position);
    }

    @Override
    public void onStartPlay() {
    }

    @Override
    public synchronized void release() {
        // isShuffler stays set, but with a null order the shuffle branches fall back to base
        // navigation until setShuffle(true) rebuilds it.
        shuffleIndex = null;
        super.release();
    }

    public void setLoop(boolean isLoop) {
        this.isLoop = isLoop;
        // Turning loop off does not turn shuffle back on.
        if (isLoop) {
            this.isShuffler = false;
        }
    }

    public void setShuffle(boolean isShuffle) {
        isShuffler = isShuffle;
        // Switching on builds a fresh order from the current list size but does not move the
        // position; setShuffleInitial applies the first entry.
        if (isShuffle) {
            this.isLoop = false;
            mShuffleCurrent = 0;
            createShuffleIndex();
        }
    }

    /**
     * Requires shuffleIndex to exist, which setShuffle(true) ensures. Applies the entry at the
     * pointer and leaves the pointer on that entry.
     */
    public void setShuffleInitial() {
        if (shuffleIndex.size() > 0) {
            setCurrent(shuffleIndex.get(mShuffleCurrent));
        }
    }
}
