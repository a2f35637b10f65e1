package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.model.SessionModel;
import com.alibaba.android.babylon.model.SessionModel.SessionType;

/**
 * The one row of the chat list that gathers the public accounts and events: a session of type
 * EventList with the data id "PubSessionList". Its content is the newest message of any public
 * or event session, as "title:content".
 */
public class PubSessionHelper {
    public static final String PUB_SESSION_LIST_ID = "PubSessionList";

    /**
     * True for a session of a public account or an event, which shows inside the gathered row.
     * The official accounts (team, group helper, red packet helper) have rows of their own.
     */
    public static boolean isEventOrPublic(SessionModel session) {
        if (session == null) {
            return false;
        }
        SessionType type = session.getDataType();
        if (type == SessionType.Event) {
            return true;
        }
        if (type == SessionType.PublicPlatform) {
            String id = session.getDataId();
            return !(SessionModel.DATAID_SELROVEL_TEAM.equals(id) || SessionModel.DATAID_GROUP_HELPER.equals(id)
                    || SessionModel.DATAID_HONGBAO_HELPER.equals(id));
        }
        return false;
    }

    /**
     * True for the gathered row itself.
     */
    public static boolean isPubSessionList(SessionModel session) {
        return session != null && session.getDataType() == SessionType.EventList
                && PUB_SESSION_LIST_ID.equals(session.getDataId());
    }

    /**
     * A gathered row holding the given content, stamped now, in the normal state.
     */
    public static SessionModel createPubSessionModel(Context context, String content) {
        SessionModel model = SessionModel.createEmptyModel();
        model.setDataId(PUB_SESSION_LIST_ID);
        model.setDataType(SessionType.EventList);
        model.setSessionTitle(context.getString(R.string.a2e));
        model.setContent(content == null ? "" : content);
        model.setContentStatus(SessionModel.CONTENT_STATUS_NORMAL);
        model.setLstModify(System.currentTimeMillis());
        model.setSessionSubType("");
        return model;
    }
}
