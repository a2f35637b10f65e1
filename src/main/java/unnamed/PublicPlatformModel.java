/*
 * Mutable bean of ten string fields, all null until set. Instances come only from create(),
 * because the constructor is private.
 */
package unnamed;

public class PublicPlatformModel {

    private String userId;
    private String publicId;
    private String name;
    private String avatar;
    private String pinyin;
    private String allPinyin;
    private String firstPinyin;
    private String description;
    private String receiverMessage;
    private String pubType;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPublicId() {
        return publicId;
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getAllPinyin() {
        return allPinyin;
    }

    public void setAllPinyin(String allPinyin) {
        this.allPinyin = allPinyin;
    }

    public String getFirstPinyin() {
        return firstPinyin;
    }

    public void setFirstPinyin(String firstPinyin) {
        this.firstPinyin = firstPinyin;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getReceiverMessage() {
        return receiverMessage;
    }

    public void setReceiverMessage(String receiverMessage) {
        this.receiverMessage = receiverMessage;
    }

    public String getPubType() {
        return pubType;
    }

    public void setPubType(String pubType) {
        this.pubType = pubType;
    }

    /**
     * Private, so create() is the only way to get an instance.
     */
    private PublicPlatformModel() {
    }

    /**
     * Returns a new empty instance on every call; callers fill it through the setters.
     */
    public static PublicPlatformModel create() {
        return new PublicPlatformModel();
    }

    @Override
    public String toString() {
        // Lists only the first seven fields; description, receiverMessage and pubType are left out
        // of the text.
        return "PublicPlatformModel [userId=" + userId + ", publicId=" + publicId + ", name=" + name + ", avatar="
                + avatar + ", pinyin=" + pinyin + ", allPinyin=" + allPinyin + ", firstPinyin=" + firstPinyin + "]";
    }

}
