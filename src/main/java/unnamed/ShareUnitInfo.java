package unnamed;

/**
 * Display and routing data for one share target, held by ShareUnit.
 */
public class ShareUnitInfo {

    /**
     * Resource-style int that is 0 when unset.
     */
    private int icon;

    private String title;

    /**
     * Unchecked unless setDefaultChecked(true) is called.
     */
    private boolean defaultChecked = false;

    private String packageName;

    private String payload;

    private String trackingTag;

    /**
     * Getter for title
     *
     * @return the title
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
     * Getter for defaultChecked
     *
     * @return true if it should be default checked
     */
    public boolean isDefaultChecked() {
        return defaultChecked;
    }

    /**
     * Setter for defaultChecked
     *
     * @param defautCheck defaultChecked
     */
    public void setDefaultChecked(boolean defautCheck) {
        // Overwrites any earlier value, with no further side effect.
        this.defaultChecked = defautCheck;
    }

    /**
     * Getter for packageName
     *
     * @return the packageName
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * Setter for packageName
     *
     * @param pakName the packageName
     */
    public void setPackageName(String pakName) {
        this.packageName = pakName;
    }

    /**
     * Setter for payload
     *
     * @param value the payload
     */
    public void setPayload(String value) {
        this.payload = value;
    }

    /**
     * Getter for trackingTag
     *
     * @return the trackingTag
     */
    public String getTrackingTag() {
        return trackingTag;
    }

    /**
     * Setter for trackingTag
     *
     * @param ut the trackingTag
     */
    public void setTrackingTag(String ut) {
        this.trackingTag = ut;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

}
