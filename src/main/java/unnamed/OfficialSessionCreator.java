package unnamed;

import com.alibaba.android.babylon.model.SessionModel;

/**
 * Stateless singleton for the fixed official platform ids. It yields a public account session
 * item.
 */
final class OfficialSessionCreator implements Converter2<SessionModel,SessionItem> {
    public static Converter2<SessionModel,SessionItem> getInstance() {
        return INSTANCE;
    }
    private static final OfficialSessionCreator INSTANCE = new OfficialSessionCreator();
    private OfficialSessionCreator() {
    }
    @Override
    public SessionItem convert(SessionModel dataModel) {
        return new PublicAccountSessionItem(dataModel);
    }
}
