package unnamed;

/**
 * 当前登录用户的基本资料（id、昵称、头像），由 {@link UserSession#getUserInfo()} 给出，
 * 用来填写本地生成的消息、动态的发送者。
 */
public class UserInfo {

    private final String id;
    private final String name;
    private final String avatar;

    public UserInfo(String id, String name, String avatar) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
