/*
 * Turns session models into search result items by looking up an ItemCreator under a string key. A
 * single lazily built instance registers seven creators under eight keys at construction, and
 * register can add or replace entries later. createItems maps each session to a key with
 * getCreatorKey, then to a creator, then to an item, dropping sessions that match nothing.
 * createAddFriendItem and createFromConnection build friend-search and friend items directly.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.android.babylon.model.SessionModel;
import com.selrovel.openapi.model.ConnectionVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SessionItemFactory {

    /**
     * Each creator pairs the three ItemCreator methods with the three constructors of one item
     * class.
     */
    private ItemCreator friendCreator = new ItemCreator() {

        @Override
        public SessionItem2 create() {
            return new FriendItem();
        }

        @Override
        public SessionItem2 createFromSession(SessionModel session) {
            return new FriendItem(session);
        }

        @Override
        public SessionItem2 createFromConnection(ConnectionVO connection) {
            return new FriendItem(connection);
        }

    };

    private ItemCreator addFriendCreator = new ItemCreator() {

        @Override
        public SessionItem2 create() {
            return new AddFriendItem();
        }

        @Override
        public SessionItem2 createFromSession(SessionModel session) {
            return new AddFriendItem(session);
        }

        @Override
        public SessionItem2 createFromConnection(ConnectionVO connection) {
            return new AddFriendItem(connection);
        }

    };

    private ItemCreator groupChatCreator = new ItemCreator() {

        @Override
        public SessionItem2 create() {
            return new GroupChatItem();
        }

        @Override
        public SessionItem2 createFromSession(SessionModel session) {
            return new GroupChatItem(session);
        }

        @Override
        public SessionItem2 createFromConnection(ConnectionVO connection) {
            return new GroupChatItem(connection);
        }

    };

    private ItemCreator chatRecordCreator = new ItemCreator() {

        @Override
        public SessionItem2 create() {
            return new ChatRecordItem();
        }

        @Override
        public SessionItem2 createFromSession(SessionModel session) {
            return new ChatRecordItem(session);
        }

        @Override
        public SessionItem2 createFromConnection(ConnectionVO connection) {
            return new ChatRecordItem(connection);
        }

    };

    private ItemCreator publicPlatformCreator = new ItemCreator() {

        @Override
        public SessionItem2 create() {
            return new PublicAccountResultItem();
        }

        @Override
        public SessionItem2 createFromSession(SessionModel session) {
            return new PublicAccountResultItem(session);
        }

        @Override
        public SessionItem2 createFromConnection(ConnectionVO connection) {
            return new PublicAccountResultItem(connection);
        }

    };

    private ItemCreator eventNoticeCreator = new ItemCreator() {

        @Override
        public SessionItem2 create() {
            return new EventNoticeItem();
        }

        @Override
        public SessionItem2 createFromSession(SessionModel session) {
            return new EventNoticeItem(session);
        }

        @Override
        public SessionItem2 createFromConnection(ConnectionVO connection) {
            return new EventNoticeItem(connection);
        }

    };

    private ItemCreator searchCreator = new ItemCreator() {

        @Override
        public SessionItem2 create() {
            return new SearchEventResultItem();
        }

        @Override
        public SessionItem2 createFromSession(SessionModel session) {
            return new SearchEventResultItem(session);
        }

        @Override
        public SessionItem2 createFromConnection(ConnectionVO connection) {
            return new SearchEventResultItem(connection);
        }

    };

    /**
     * Keyed registry filled in registerDefaults; as a HashMap, a later register with the same key
     * replaces the earlier creator.
     */
    private HashMap<String, ItemCreator> creators = new HashMap<String, ItemCreator>();

    public static SessionItemFactory getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The constructor is private and registers the defaults, so any getInstance caller sees all
     * eight default keys.
     */
    private SessionItemFactory() {
        registerDefaults();
    }

    private void registerDefaults() {
        register("friend", friendCreator);
        register("addfriend", addFriendCreator);
        register("groupchat", groupChatCreator);
        register("singlechatrecord", chatRecordCreator);
        // Both chat record keys share one creator, so both build ChatRecordItem.
        register("groupchatrecord", chatRecordCreator);
        register("publicplatform", publicPlatformCreator);
        register("eventnotice", eventNoticeCreator);
        register("searchzhadui", searchCreator);
    }

    public void register(String key, ItemCreator creator) {
        // A null creator is ignored, leaving any existing entry under that key in place.
        if (creator != null) {
            creators.put(key, creator);
        }
    }

    public ItemCreator getCreator(String key) {
        // Returns null for a key that was never registered.
        return creators.get(key);
    }

    public SessionItem2 createAddFriendItem() {
        SessionItem2 result = null;
        ItemCreator creator = getCreator("addfriend");
        if (creator != null) {
            result = creator.create();
        }
        return result;
    }

    public List<SessionItem2> createItems(List<SessionModel> sessions) {
        List<SessionItem2> results = new ArrayList<SessionItem2>();
        // Output keeps the input order minus dropped sessions. A null list, or a null element
        // reaching getDataType in createItem, throws NullPointerException.
        for (SessionModel session : sessions) {
            SessionItem2 result = createItem(session);
            if (result != null) {
                results.add(result);
            }
        }
        return results;
    }

    private SessionItem2 createItem(SessionModel session) {
        SessionItem2 result = null;
        SessionModel.SessionType sType = session.getDataType();
        // A session is dropped (null returned) when its type is null, its key is empty, or no
        // creator is registered for the key.
        if (sType != null) {
            String key = getCreatorKey(session);
            if (!TextUtils.isEmpty(key)) {
                ItemCreator creator = getCreator(key);
                if (creator != null) {
                    result = creator.createFromSession(session);
                }
            }
        }
        return result;
    }

    public SessionItem2 createFromConnection(ConnectionVO connectionVO) {
        SessionItem2 result = null;
        ItemCreator creator = getCreator("friend");
        // Only the presence of the friend key is checked; the item always comes from the
        // friendCreator field, so re-registering friend does not change what is built here.
        if (creator != null) {
            result = friendCreator.createFromConnection(connectionVO);
        }
        return result;
    }

    /**
     * Checks run in this order, so a PublicPlatform or EventNotice session never reaches the
     * square check. A null session or an unmatched type gives an empty key.
     */
    public static String getCreatorKey(SessionModel session) {
        String result = "";
        if (session == null) {
            return result;
        }
        SessionModel.SessionType sType = session.getDataType();
        if (sType == SessionModel.SessionType.PublicPlatform) {
            result = "publicplatform";
        } else if (sType == SessionModel.SessionType.EventNotice) {
            result = "eventnotice";
        } else if (SquareSessionUtil.isSquareSession(session)) {
            result = "searchzhadui";
        } else if (sType == SessionModel.SessionType.Chat && !isNotMtmChat(session)) {
            result = "groupchat";
        }
        return result;
    }

    private static boolean isNotMtmChat(SessionModel session) {
        session.getActionContent();
        // True for an EventNotice session or any session whose isMTM is false.
        boolean result = SessionModel.SessionType.EventNotice == session.getDataType()
                || !session.isMTM();
        return result;
    }

    // Ensures instance is created lazy
    static class SingletonHolder {
        /**
         * The JVM runs this initializer once, when getInstance first touches SingletonHolder, so
         * concurrent first calls still build one instance.
         */
        static SessionItemFactory instance = new SessionItemFactory();
    }

}
