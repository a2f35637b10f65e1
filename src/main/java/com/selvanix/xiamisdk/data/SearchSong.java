package com.selvanix.xiamisdk.data;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a song search ("Search.songs"): the songs found and the number of the next page.
 */
public class SearchSong implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<Song> songs;
    private int total;
    private int next;

    public List<Song> getSongs() {
        return songs;
    }

    public void setSongs(List<Song> songs) {
        this.songs = songs;
    }

    public int getTotal() {
        return total;
    }

    public int getNext() {
        return next;
    }

    public void setNext(int next) {
        this.next = next;
    }
}
