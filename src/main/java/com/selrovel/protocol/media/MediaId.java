package com.selrovel.protocol.media;

/**
 * What a media id packs: the media type, the server's sequence number, whether it is burn-after
 * reading, and the picture size when known.
 */
public class MediaId {

    private final MediaType type;
    private long sequence;
    private boolean burn;
    private int width;
    private int height;

    public MediaId(MediaType type) {
        this.type = type;
    }

    public MediaType getType() { return type; }
    public long getSequence() { return sequence; }
    public void setSequence(long sequence) { this.sequence = sequence; }
    public boolean isBurn() { return burn; }
    public void setBurn(boolean burn) { this.burn = burn; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
}
