package unnamed;

import android.graphics.Bitmap;

import java.util.Map;

/**
 * Data carrier for one share. Every field is optional and starts null.
 */
public class ShareContent {

    private String title;
    private String content;
    private String pictureUrl;
    private String localImagePath;
    private String localVideoPath;
    private String linkUrl;
    /**
     * Held by reference. This class never recycles or copies the bitmap.
     */
    private Bitmap bitmap;
    /**
     * Stored as given by setExtension, so later changes the caller makes to the map show here.
     */
    private Map<String, String> extension;
    private String shareKey;
    /**
     * -1 until set. It is not covered by the setters below.
     */
    private int mediaType = -1;

    /**
     * Getter for title
     *
     * @return title string
     */
    public String getTitle() {
        return title;
    }

    /**
     * Setter for title
     *
     * @param title the title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Getter for content
     *
     * @return content string
     */
    public String getContent() {
        return content;
    }

    /**
     * Setter for content
     *
     * @param content the content
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Getter for pictureUrl
     *
     * @return picture url
     */
    public String getPictureUrl() {
        return pictureUrl;
    }

    /**
     * Setter for pictureUrl
     *
     * @param pictureUrl the picture url
     */
    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    /**
     * Getter for localImagePath
     *
     * @return the local image path
     */
    public String getLocalImagePath() {
        return localImagePath;
    }

    /**
     * Setter for localImagePath
     *
     * @param localImagePath the local image path
     */
    public void setLocalImagePath(String localImagePath) {
        this.localImagePath = localImagePath;
    }

    /**
     * Set video local path
     *
     * @param localVideoPath
     */
    public void setLocalVideoPath(String localVideoPath) {
        this.localVideoPath = localVideoPath;
    }

    /**
     * Get video local path
     *
     * @return the local video path
     */
    public String getLocalVideoPath() {
        return localVideoPath;
    }

    /**
     * Getter for link url
     *
     * @return the link url
     */
    public String getLinkUrl() {
        return linkUrl;
    }

    /**
     * Setter for link url
     *
     * @param linkUrl the link url
     */
    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    /**
     * Getter for bitmap
     *
     * @return the bitmap
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Setter for bitmap
     *
     * @param bitmap the bitmap
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Getter for shareKey
     *
     * @return the shareKey
     */
    public String getShareKey() {
        return shareKey;
    }

    /**
     * Setter for shareKey
     *
     * @param shareKey the shareKey
     */
    public void setShareKey(String shareKey) {
        this.shareKey = shareKey;
    }

    public Map<String, String> getExtension() {
        return extension;
    }

    /**
     * Keeps the caller's map instance rather than a copy. null is accepted.
     */
    public void setExtension(Map<String, String> extention) {
        this.extension = extention;
    }

}
