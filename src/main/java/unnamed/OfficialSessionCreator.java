/*
 * Shared, stateless converter that wraps a SessionModel in a new PublicAccountSessionItem.
 * SessionFactory uses it for PublicPlatform sessions whose data id is one of three fixed ids.
 */
package unnamed;

import com.alibaba.android.babylon.model.SessionModel;

final class OfficialSessionCreator implements Converter2<SessionModel,BaseSessionItem> {
    public static Converter2<SessionModel,BaseSessionItem> getInstance() {
        return INSTANCE;
    }
    private static final OfficialSessionCreator INSTANCE = new OfficialSessionCreator();
    private OfficialSessionCreator() {
    }
    @Override
    public BaseSessionItem convert(SessionModel dataModel) {
        return new PublicAccountSessionItem(dataModel);
    }
}
