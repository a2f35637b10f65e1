/*
 * Shared, stateless converter that wraps a SessionModel in a new OneToOneSessionItem.
 * SessionFactory registers it under the "message" key, which it picks for Chat sessions that
 * isSingleChat accepts.
 */
package unnamed;

import com.alibaba.android.babylon.model.SessionModel;

final class MessageSessionCreator implements Converter2<SessionModel,BaseSessionItem> {
    public static Converter2<SessionModel,BaseSessionItem> getInstance() {
        return INSTANCE;
    }
    private static final MessageSessionCreator INSTANCE = new MessageSessionCreator();
    private MessageSessionCreator() {
    }
    @Override
    public BaseSessionItem convert(SessionModel dataModel) {
        return new OneToOneSessionItem(dataModel);
    }
}
