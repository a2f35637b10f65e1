/*
 * Stores group address book entries, one row per user_id and chat_id pair, in a repository for
 * GroupAddressBookBean. The write methods (rename, merge, delete) call notifyChange for this class
 * after changing data. Reads convert rows to GroupAddressBookModel through toModel, which turns a
 * missing row into null.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.babylon.dao.db.bean.GroupAddressBookBean;
import com.alibaba.android.babylon.model.GroupAddressBookModel;

import java.util.List;

public class GroupAddressBookDao extends CacheRepositoryBase {

    /**
     * Selection on user_id and chat_id. Arguments must be given in that order: user id, then chat
     * id.
     */
    private static String selectionByUserAndChat() {
        return buildColumns("user_id",
                "chat_id");
    }

    /**
     * A null or empty name returns true without touching the database or notifying. A rename only
     * updates existing rows and never inserts.
     */
    public static boolean updateChatName(Context context, String userId, String chatId, String chatName) {
        if (TextUtils.isEmpty(chatName)) {
            return true;
        }
        String selection = selectionByUserAndChat();
        String[] selectionArgs = new String[]{
                userId,
                chatId
        };
        ContentValues values = new ContentValues();
        values.put("chat_name", chatName);
        DbRepository repository = createRepository(GroupAddressBookBean.class);
        repository.update2(values, selection, selectionArgs);
        notifyChange(GroupAddressBookDao.class);
        return true;
    }

    /**
     * A null book returns false. Otherwise saveOrUpdate, keyed on the book's own user id and chat
     * id, writes the row and observers are notified.
     */
    public static boolean mergeAddressBook(Context context, GroupAddressBookModel book) {
        boolean result = false;
        if (book != null) {
            String selection = selectionByUserAndChat();
            String[] selectionArgs = new String[]{
                    book.getUserId(),
                    book.getChatId()
            };
            ContentValues values = toContentValues(book);
            DbRepository repository = createRepository(GroupAddressBookBean.class);
            saveOrUpdate(repository, selection, selectionArgs, values);
            notifyChange(GroupAddressBookDao.class);
            result = true;
        }
        return result;
    }
    /**
     * Returns null when no row matches.
     */
    public static GroupAddressBookModel queryAddressBook(Context context, String userId, String chatId) {
        String selection = selectionByUserAndChat();
        String[] selectionArgs = new String[]{
                userId,
                chatId
        };
        DbRepository<GroupAddressBookBean> repository = createRepository(GroupAddressBookBean.class);
        GroupAddressBookBean bean = repository.queryFirst(selection, selectionArgs);
        return toModel(bean);
    }

    public static List<GroupAddressBookModel> queryAddressBooks(Context context, String userId, int start, int limit) {
        String selection = buildColumns("user_id");
        String[] selectionArgs = new String[]{
                userId,
        };
        return queryByWhere(selection, selectionArgs);
    }


    public static List<GroupAddressBookModel> searchAddressBooks(Context context, String userId, String keyword) {
        // Matches chat_name containing the keyword, either as stored or upper-cased. For example,
        // keyword "ab" binds "%ab%" to both placeholders; a null keyword binds "%null%".
        String selection = "user_id" + " = ? AND (" + "chat_name" + " LIKE ? OR  Upper(" + "chat_name" + ") LIKE ?)";
        String[] selectionArs = new String[]{
                userId,
                "%" + keyword + "%",
                "%" + keyword + "%"
        };
        return queryByWhere(selection, selectionArs);
    }


    private static List<GroupAddressBookModel> queryByWhere(String selection, String[] selectionArs) {
        DbRepository<GroupAddressBookBean> repository = createRepository(GroupAddressBookBean.class);
        // Runs query5 and maps each bean to a model.
        return repository.query5(selection, selectionArs).map(new Converter2<GroupAddressBookBean, GroupAddressBookModel>() {
            @Override
            public GroupAddressBookModel convert(GroupAddressBookBean object) {
                return toModel(object);
            }
        });
    }

    /**
     * syncChildId is bound as the chat_id. The method returns true and notifies whether or not any
     * row was deleted.
     */
    public static boolean deleteAddressBook(Context context, String userId, String syncChildId) {
        String selection = selectionByUserAndChat();
        String[] selectionArgs = new String[]{
                userId,
                syncChildId
        };
        DbRepository repository = createRepository(GroupAddressBookBean.class);
        repository.delete2(selection, selectionArgs);
        notifyChange(GroupAddressBookDao.class);
        return true;
    }

    /**
     * Starts from createEmptyBookModel and copies the bean's fields into it, including _id.
     */
    private static GroupAddressBookModel toModel(GroupAddressBookBean bean) {
        GroupAddressBookModel model = null;
        if (bean != null) {
            model = GroupAddressBookModel.createEmptyBookModel();
            model.setId(bean._id);
            model.setUserId(bean.userId);
            model.setChatId(bean.chatId);
            model.setChatName(bean.chatName);
            model.setChatType(bean.chatType);
            model.setHeaderUrls(bean.headerUrls);
            model.setActionContent(bean.actionContent);
        }
        return model;
    }

    /**
     * Does not write _id. headerUrls goes to the header_url column.
     */
    public static ContentValues toContentValues(GroupAddressBookModel model) {
        ContentValues values = new ContentValues();
        values.put("user_id", model.getUserId());
        values.put("chat_id", model.getChatId());
        values.put("chat_name", model.getChatName());
        values.put("chat_type", model.getChatType());
        values.put("header_url", model.getHeaderUrls());
        values.put("action_content", model.getActionContent());
        return values;

    }

}
