/*
 * Song model filled from API JSON, with @SerializedName giving Gson the JSON key where it differs
 * from the field name. It also carries playback and cache flags. Two songs are equal when their
 * songId values are equal, and hashCode derives from the same id, so both require a non-null
 * songId. The image name is the album prefix plus the album id.
 */
package com.selvanix.xiamisdk.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Song 歌曲信息
 */
public class Song implements Image, Serializable {
    private static final long serialVersionUID = 8784827413427061848L;

    public static final int TYPE_ORDINARY = 1;

    public static final int TYPE_FAV = 2;

    public static final int TYPE_TRASH = 3;

    public static final int TYPE_CANCEL_TRASH = 4;

    // 歌曲id
    @SerializedName("song_id")
    private Long songId;

    // 专辑名称
    @SerializedName("album_name")
    private String albumName;

    // 专辑id
    @SerializedName("album_id")
    private Long albumId;

    // 专辑logo图片链接
    @SerializedName("album_logo")
    private String albumLogo;

    // 艺人id
    @SerializedName("artist_id")
    private Long artistId;

    // 艺人名称
    @SerializedName("artist_name")
    private String artistName;

    // cover一般为专辑logo或者艺人logo
    private String logo;

    // singers其他演唱者
    private String singers;

    public int arg1;

    // songname歌曲名称
    @SerializedName("song_name")
    private String songName;

    // source音源链接
    @SerializedName("track_url")
    private String trackUrl;

    private boolean favourite;

    private String quality;

    private String level;

    // 音源链接，读取时空格替换为%20
    @SerializedName("listen_file")
    private String listenFile = null;

    // lyric歌词链接
    @SerializedName("lyric_file")
    private String lyricFile;

    // 歌曲推荐理由
    private String reason;

    private String lyric;

    private String playAuthority;

    /**
     * Neither this flag nor isCache is copied by set.
     */
    private boolean mIsPlaying = false;

    private boolean isCache = false;

    public String getPlayAuthority() {
        return playAuthority;
    }

    public void setPlayAuthority(String playAuthority) {
        this.playAuthority = playAuthority;
    }

    public boolean ismIsPlaying() {
        return mIsPlaying;
    }

    public void setmIsPlaying(boolean mIsPlaying) {
        this.mIsPlaying = mIsPlaying;
    }

    public boolean isCache() {
        return isCache;
    }

    public void setCache(boolean isCache) {
        this.isCache = isCache;
    }

    public static int getTypeOrdinary() {
        // Static accessor that returns TYPE_ORDINARY, which is 1.
        return TYPE_ORDINARY;
    }

    public String getTrackUrl() {
        return trackUrl;
    }

    public void setTrackUrl(String trackUrl) {
        this.trackUrl = trackUrl;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    private int songType;

    /**
     * Copies the ids, names, listen and lyric file links, logo, reason, singers, arg1 and songType
     * from s, which must be non-null. trackUrl, albumLogo, lyric, quality, level, favourite,
     * playAuthority and the playing and cache flags keep this object's values.
     */
    public void set(Song s) {
        albumId = s.albumId;
        albumName = s.albumName;
        arg1 = s.arg1;
        artistId = s.artistId;
        artistName = s.artistName;
        listenFile = s.listenFile;
        logo = s.logo;
        lyricFile = s.lyricFile;
        songName = s.songName;
        reason = s.reason;

        singers = s.singers;
        songId = s.songId;
        songType = s.songType;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getSongType() {
        return songType;
    }

    public void setSongType(int songType) {
        this.songType = songType;
    }

    public Long getSongId() {
        return songId;
    }

    public String getSongIdString() {
        // A null songId yields the string "null", because the boxed Long goes to
        // String.valueOf(Object).
        return String.valueOf(songId);
    }

    public void setSongId(Long songId) {
        this.songId = songId;
    }

    public Long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(Long albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public Long getArtistId() {
        return artistId;
    }

    public void setArtistId(Long artistId) {
        this.artistId = artistId;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getAlbumLogo() {
        return albumLogo;
    }

    public void setAlbumLogo(String albumLogo) {
        this.albumLogo = albumLogo;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String cover) {
        this.logo = cover;
    }

    public String getListenFile() {
        // The stored value is left unchanged; only the returned copy has spaces encoded, so "a
        // b.mp3" becomes "a%20b.mp3".
        return listenFile == null ? null : listenFile.replace(" ", "%20");
    }

    public void setListenFile(String fileUrl) {
        this.listenFile = fileUrl;
    }

    public String getLyricFile() {
        return lyricFile;
    }

    public void setLyricFile(String lyricFile) {
        this.lyricFile = lyricFile;
    }

    public String getLyric() {
        return lyric;
    }

    public void setLyric(String lyric) {
        this.lyric = lyric;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String name) {
        this.songName = name;
    }

    public String getSingers() {
        return singers;
    }

    public void setSingers(String singers) {
        this.singers = singers;
    }

    @Override
    public String toString() {
        // Returns songName, which is null until it is parsed or set.
        return this.songName;
    }

    @Override
    public String getImageUrl() {
        // Returns logo rather than albumLogo; the two are separate fields.
        return this.logo;
    }

    @Override
    public String getImageName() {
        // albumId 42 gives "Album_42"; a null albumId gives "Album_null".
        return ALBUM_COVER_PREFIX + albumId;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result=false;
        if (obj != null) {
            if (this == obj) {
                result = true;
            } else if (getClass()==obj.getClass()) {
                Song newSong = (Song) obj;
                // Long.equals compares values, so two separately parsed songs with the same id are
                // equal.
                result=newSong.songId.equals(this.songId);
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its high and low halves, as Long.hashCode
        // does. An id of 5 gives 5, and equal ids always give equal hashes, which keeps it
        // consistent with equals.
        return (int) (this.songId ^ (this.songId >>> 32));
    }
}
