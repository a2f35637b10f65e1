package unnamed;

import com.alibaba.android.babylon.model.SessionModel;

/**
 * Stateless singleton for the public session list key. It yields a system session item.
 */
final class PublicSessionCreator implements Converter2<SessionModel,SessionItem> {
    public static Converter2<SessionModel,SessionItem> getInstance() {
        return INSTANCE;
    }
    private static final PublicSessionCreator INSTANCE = new PublicSessionCreator();
    private PublicSessionCreator() {
    }
    @Override
    public SessionItem convert(SessionModel dataModel) {
        return new SystemSessionItem(dataModel);
    }
}
