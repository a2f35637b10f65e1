/*
 * A plain data holder for one sticker category: two icon images, each kept both as a URL and as an
 * int resource id, plus a category id, a red-dot flag and a last-publish timestamp, all read and
 * written through getters and setters with no checks or logic.
 */
package unnamed;

public class ChartletCategory {

    /**
     * 选中状态的图标url
     */
    private String iconSelectedUrl;

    /**
     * Resource id for the selected-state icon, kept beside iconSelectedUrl; nothing here picks
     * between the two, and it stays 0 until set.
     */
    private int iconSelectedResId;

    /**
     * 普通状态的图标Url
     */
    private String iconNormalUrl;

    /**
     * Resource id for the normal-state icon, paired with iconNormalUrl in the same way and also 0
     * until set.
     */
    private int iconNormalResId;

    /**
     * 表情分类id
     */
    private int categoryId;

    /**
     * 是否显示红点
     */
    private boolean redFlag;

    /**
     * 最近更新
     */
    private long lastPublishTime;

    /**
     * @return 返回选择状态的图标url
     */
    public String getIconSelectedUrl() {
        return iconSelectedUrl;
    }

    /**
     * @param 设置选择状态的图标url
     */
    public void setIconSelectedUrl(String iconSelectedUrl) {
        this.iconSelectedUrl = iconSelectedUrl;
    }

    /**
     * @return 返回普通状态的图标url
     */
    public String getIconNormalUrl() {
        return iconNormalUrl;
    }

    /**
     * @param 设置普通状态的图标url
     */
    public void setIconNormalUrl(String iconNormalUrl) {
        this.iconNormalUrl = iconNormalUrl;
    }

    /**
     * @return 返回分类id
     */
    public int getCategoryId() {
        return categoryId;
    }

    /**
     * @param 设置分类id
     */
    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * @return 返回是否需要显示红点
     */
    public boolean isRedFlag() {
        return redFlag;
    }

    /**
     * @param 设置是否显示红点
     */
    public void setRedFlag(boolean redFlag) {
        this.redFlag = redFlag;
    }

    /**
     * @return 返回最新更新
     */
    public long getLastPublishTime() {
        return lastPublishTime;
    }

    /**
     * @param 设置最近更新
     */
    public void setLastPublishTime(long lastPublishTime) {
        // Stored as given; no unit or range is checked here.
        this.lastPublishTime = lastPublishTime;
    }

    /**
     * @return 返回资源id
     */
    public int getIconSelectedResId() {
        return iconSelectedResId;
    }

    /**
     * @param 设置资源id
     */
    public void setIconSelectedResId(int iconSelectedResId) {
        this.iconSelectedResId = iconSelectedResId;
    }

    /**
     * @return 返回资源id
     */
    public int getIconNormalResId() {
        return iconNormalResId;
    }

    /**
     * @param 设置资源id
     */
    public void setIconNormalResId(int iconNormalResId) {
        this.iconNormalResId = iconNormalResId;
    }

}
