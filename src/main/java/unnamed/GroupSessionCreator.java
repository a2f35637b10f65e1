/*
 * Shared, stateless converter that wraps a SessionModel in a new GroupSessionItem. SessionFactory
 * registers it under the "groupchat" key, which it picks for Chat sessions that are not single
 * chats.
 */
package unnamed;

import com.alibaba.android.babylon.model.SessionModel;

final class GroupSessionCreator implements Converter2<SessionModel,BaseSessionItem> {
    public static Converter2<SessionModel,BaseSessionItem> getInstance() {
        return INSTANCE;
    }
    private static final GroupSessionCreator INSTANCE = new GroupSessionCreator();
    private GroupSessionCreator() {
    }
    @Override
    public BaseSessionItem convert(SessionModel dataModel) {
        return new GroupSessionItem(dataModel);
    }
}
