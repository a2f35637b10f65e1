/*
 * Reads session rows for an empty user id and the four fixed ids also used by
 * SessionHelper.registerPublicSessions. It turns them into list items through SessionFactory,
 * which drops rows that have no matching item.
 */
package unnamed;

import com.alibaba.android.babylon.model.SessionModel;

import java.util.List;

public class SessionLoader {
    public List<BaseSessionItem> loadSessions() {
        List<SessionModel> dataModels = SessionDbHelper.querySessionsWithIds("", 0, "1783101", "1176505", "53903565", "54548173");
        return SessionFactory.getInstance().createSessions(dataModels);
    }
}
