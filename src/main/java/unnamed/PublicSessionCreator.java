/*
 * Shared, stateless converter that wraps a SessionModel in a new SystemSessionItem. SessionFactory
 * uses it when PubSessionHelper.isPubSessionList accepts the model and the fixed-id platform rule
 * has not matched first.
 */
package unnamed;

import com.alibaba.android.babylon.model.SessionModel;

final class PublicSessionCreator implements Converter2<SessionModel,BaseSessionItem> {
    public static Converter2<SessionModel,BaseSessionItem> getInstance() {
        return INSTANCE;
    }
    private static final PublicSessionCreator INSTANCE = new PublicSessionCreator();
    private PublicSessionCreator() {
    }
    @Override
    public BaseSessionItem convert(SessionModel dataModel) {
        return new SystemSessionItem(dataModel);
    }
}
