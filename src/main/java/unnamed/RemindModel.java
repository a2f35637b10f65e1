/*
 * Mutable holder for a user's remind data, built only through create(). The count starts at 0 and
 * the string fields start as null.
 */
package unnamed;

/**
 * 提醒Model类
 */
public class RemindModel {
    /**
     * 用户ID
     */
    private String userId;

    /**
     * 提醒数量
     */
    private int remindCount;

    /**
     * 是否有新的提醒
     */
    private String hasNew;

    /**
     * 提醒类型
     */
    private String remindType;

    /**
     * 上一次提醒的用户头像
     */
    private String lastUserAvatar;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getRemindCount() {
        return remindCount;
    }

    public void setRemindCount(int remindCount) {
        this.remindCount = remindCount;
    }

    /**
     * hasNew is kept as a string, not a boolean, so callers compare its text themselves.
     */
    public String getHasNew() {
        return hasNew;
    }

    public void setHasNew(String hasNew) {
        this.hasNew = hasNew;
    }

    public String getRemindType() {
        return remindType;
    }

    public void setRemindType(String remindType) {
        this.remindType = remindType;
    }

    public String getLastUserAvatar() {
        return lastUserAvatar;
    }

    public void setLastUserAvatar(String lastUserAvatar) {
        this.lastUserAvatar = lastUserAvatar;
    }

    /**
     * Private, so instances come only from create().
     */
    private RemindModel() {
    }

    public static RemindModel create() {
        return new RemindModel();
    }

    @Override
    public String toString() {
        // Prints all five fields in declaration order.
        return "RemindModel [userId=" + userId + ", remindCount=" + remindCount + ", hasNew=" + hasNew
                + ", remindType=" + remindType + ", lastUserAvatar=" + lastUserAvatar + "]";
    }
}
