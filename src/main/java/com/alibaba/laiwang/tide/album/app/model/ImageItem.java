package com.alibaba.laiwang.tide.album.app.model;

import java.io.Serializable;

/**
 * One picture of the album: the media-store folder (bucket) it sits in, its file, the thumbnail
 * shown for it, its size in bytes and whether the user has picked it.
 */
public class ImageItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String folderId;
    private String imagePath;
    private String thumbnailPath;
    private long size;
    private boolean select;

    public ImageItem(String folderId, String imagePath) {
        this.folderId = folderId;
        this.imagePath = imagePath;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
