package com.selrovel.protocol.upload;

/**
 * One animated sticker placed on a video frame: its address, position, size and angle.
 */
public class GifMeta {
    private String url;
    private int x;
    private int y;
    private int w;
    private int h;
    private int angle;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public int getX() { return x; }
    public void setX(int x) { this.x = x; }
    public int getY() { return y; }
    public void setY(int y) { this.y = y; }
    public int getW() { return w; }
    public void setW(int w) { this.w = w; }
    public int getH() { return h; }
    public void setH(int h) { this.h = h; }
    public int getAngle() { return angle; }
    public void setAngle(int angle) { this.angle = angle; }
}
