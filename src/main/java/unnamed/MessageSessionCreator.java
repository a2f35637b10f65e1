package unnamed;

import com.alibaba.android.babylon.model.SessionModel;

/**
 * Stateless singleton. Any model it is given becomes a one-to-one session item.
 */
final class MessageSessionCreator implements Converter2<SessionModel,SessionItem> {
    public static Converter2<SessionModel,SessionItem> getInstance() {
        return INSTANCE;
    }
    private static final MessageSessionCreator INSTANCE = new MessageSessionCreator();
    private MessageSessionCreator() {
    }
    @Override
    public SessionItem convert(SessionModel dataModel) {
        return new OneToOneSessionItem(dataModel);
    }
}
