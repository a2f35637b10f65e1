/*
 * Holds one event member shown in search results: ids, display names, avatar URL and a role code
 * that EventMemberView turns into a badge. It always renders with the EVENT_MEMBER view type.
 */
package unnamed;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.search.ESearchViewType;
import com.selrovel.openapi.model.EventVO;

public class EventMemberItem implements SearchItem {
    private String uid;
    private String nickname;
    private String name;
    private String avatarUrl;
    private int role;
    private EventVO event;

    public EventMemberItem(String uid, String nick, String name, String avatarUrl, Integer role, EventVO event) {
        this.uid = uid;
        this.nickname = nick;
        this.name = name;
        this.avatarUrl = avatarUrl;
        // The role arrives boxed and is unboxed here, so a null role throws NullPointerException;
        // callers must pass a value.
        this.role = role;
        this.event = event;
    }

    @Override
    public ESearchViewType getViewType() {
        return ESearchViewType.EVENT_MEMBER;
    }

    @Override
    public int getLayoutId() {
        return R.layout.in;
    }

    public String getUid() {
        return this.uid;
    }

    public String getNickname() {
        return this.nickname;
    }

    public String getName() {
        return this.name;
    }

    public String getAvatarUrl() {
        return this.avatarUrl;
    }

    public int getRole() {
        return this.role;
    }

    public void setRole(int mRole) {
        this.role = mRole;
    }
}
