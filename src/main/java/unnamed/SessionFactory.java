/*
 * A lazily built singleton that fills its converter table once, in the constructor, and then only
 * reads it. createSession asks resolveCreatorKey for a string key and runs the converter stored
 * under that key. It returns null when the model's type is null, no key applies, or no converter
 * is registered for the key. createSessions calls it for each model and drops those nulls.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.android.babylon.model.SessionModel;
import com.alibaba.android.babylon.model.SessionModel.SessionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Turns a SessionModel into the BaseSessionItem subtype for its kind, using one registered converter
 * per key.
 */
public class SessionFactory {
    public static SessionFactory getInstance() {
        return  Holder.INSTANCE;
    }
    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and class
     * initialisation makes that construction happen once even across threads.
     */
    static class Holder{
        static SessionFactory INSTANCE = new SessionFactory();
    }

    private SessionFactory() {
        registerCreators();
    }

    /**
     * Keyed by the KEY_ constants below; only registerCreators writes to it, and only during
     * construction.
     */
    private HashMap<String, Converter2<SessionModel,BaseSessionItem>> creators = new HashMap<>();
    private void registerCreators() {
        registerCreator(KEY_SINGLE_CHAT, MessageSessionCreator.getInstance());
        registerCreator(KEY_PUB_SESSION_LIST, PublicSessionCreator.getInstance());
        registerCreator(KEY_NORMAL_CHAT, GroupSessionCreator.getInstance());
        registerCreator(KEY_OFFICIAL_PUBLIC_PLATFORM, OfficialSessionCreator.getInstance());
    }

    private void registerCreator(String key, Converter2<SessionModel,BaseSessionItem> creator) {
        // A null creator is skipped, which leaves its key unmapped, so createSession returns null
        // for models with that key. Registering the same key again replaces the earlier converter.
        if (creator != null) {
            creators.put(key, creator);
        }
    }

    public Converter2<SessionModel,BaseSessionItem> getCreator(String key) {
        return creators.get(key);
    }

    public List<BaseSessionItem> createSessions(List<SessionModel> dataModels) {
        List<BaseSessionItem> dataItems = new ArrayList<>();
        // A null list throws NullPointerException. The result can be shorter than the input
        // because models without a matching item are left out.
        for (SessionModel item : dataModels) {
            BaseSessionItem session = createSession(item);
            if (session != null) {
                dataItems.add(session);
            }
        }
        return dataItems;
    }

    public BaseSessionItem createSession(SessionModel dataModel) {
        BaseSessionItem session = null;
        // A null dataModel throws here, before resolveCreatorKey's own null check is ever reached.
        SessionType sType = dataModel.getDataType();
        if (sType != null) {
            String key = resolveCreatorKey(dataModel);
            if (!TextUtils.isEmpty(key)) {
                Converter2<SessionModel,BaseSessionItem> creator = getCreator(key);
                if (creator != null) {
                    session = creator.convert(dataModel);
                }
            }
        }
        return session;
    }

    private static final String KEY_SINGLE_CHAT = "message";
    private static final String KEY_PUB_SESSION_LIST = "publist";
    private static final String KEY_NORMAL_CHAT = "groupchat";
    private static final String KEY_OFFICIAL_PUBLIC_PLATFORM = "officalpublicplatform";
    private String resolveCreatorKey(SessionModel dataModel) {
        String key = "";
        if (dataModel != null) {
            SessionType sType = dataModel.getDataType();
            // This rule is checked first, so a PublicPlatform session with one of these three ids
            // gets the official key even if it would also pass the pub-list or chat tests.
            if (SessionType.PublicPlatform == sType && ("1176505".equals(dataModel.getDataId()) || "53903565".equals(dataModel.getDataId()) || "54548173".equals(dataModel.getDataId()))) {
                key = KEY_OFFICIAL_PUBLIC_PLATFORM;
            } else if (PubSessionHelper.isPubSessionList(dataModel)) {
                key = KEY_PUB_SESSION_LIST;
            } else if (sType == SessionType.Chat) {
                if (isSingleChat(dataModel)) {
                    key = KEY_SINGLE_CHAT;
                } else {
                    key = KEY_NORMAL_CHAT;
                }
            } else {
                // Every other type gets the empty key, which createSession treats as no match and
                // so returns null.
                key = "";
            }
        }
        return key;
    }

    private boolean isSingleChat(SessionModel dataModel) {
        String type = dataModel.getSessionSubType();
        // A chat counts as a group chat when isMTM is true and the type is not EventNotice, or
        // when the sub type contains "MTM". resolveCreatorKey calls this only for Chat sessions,
        // so the EventNotice test always passes there.
        boolean isGroupChat = (SessionType.EventNotice != dataModel.getDataType() && dataModel.isMTM()) || (!TextUtils.isEmpty(type) && type.contains("MTM"));
        return !isGroupChat;
    }
}
