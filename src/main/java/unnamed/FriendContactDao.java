/*
 * Keeps a local SQLite store of friend contacts and friend-to-group mappings in step with JSON
 * lists, and answers the contact list's queries. Incoming JSON objects are parsed into
 * ConnectionVO or GroupMappingVO, turned into ContactBean or GroupMappingBean rows by
 * toContactBean and toGroupMappingBean, and written through one compiled statement per batch
 * inside one transaction; reads turn rows back into ConnectionVO through toConnectionVO. Sorting
 * and search rely on columns derived at write time (alpha, wholePinyin, firstChars and the pinyin
 * string widened by buildFlexPinyin), which updateAllPinyin can reapply to stored rows. Every
 * method is static, repositories come from createRepository on each call rather than from fields,
 * and most public methods log errors and return null, zero, false or an empty result instead of
 * throwing.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.alibaba.android.babylon.dao.db.bean.ContactBean;
import com.alibaba.android.babylon.dao.db.bean.GroupMappingBean;
import com.alibaba.bee.DatabaseUtils;
import com.alibaba.bee.SQLiteStatement;
import com.alibaba.bee.impl.table.TableInfo;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selrovel.openapi.model.ConnectionVO;
import com.selrovel.openapi.model.GroupMappingVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FriendContactDao extends CacheRepositoryBase {

    private static final String TAG = FriendContactDao.class.getSimpleName();



    /**
     * Removes every contact row with this userId; any failure is logged and swallowed, so callers
     * such as deleteFriendsByIds keep going after a failed deletion.
     */
    public static void deleteFriend(final String loginUserId, final String userId) {
        try {
            deleteContactByUserId(userId);
        } catch (Exception e) {
            logError("delete  contact occur error.", e);
        }

    }






    /**
     * Each array element must be a JSON object with an "id" key; elements without it are logged
     * and skipped, and the rest are still deleted one by one, each in its own call to
     * deleteFriend.
     */
    public static void deleteFriendsByIds(String loginUserId, JSONArray ids) {
        int size = ids.size();
        for (int i = 0; i < size;i++) {
            JSONObject json = ids.getJSONObject(i);
            if (json.containsKey("id")) {
                String voId = json.getString("id");
                deleteFriend(loginUserId, voId);
            } else {
                Logger2.error(TAG, "deleteFriendsByIds json format error");
            }
        }
    }




    public static int countGroupMappings() {
        int count = 0;
        try {

            DbRepository groupRep = createRepository(GroupMappingBean.class);
            // Counts over all group mapping rows, since both the selection and its arguments are
            // null; on any error the initial 0 is returned.
            count = groupRep.count2("_id",(String)null,(String[])null);

        } catch (Exception e) {
            logError("query count error", e);
        }
        return count;
    }

    /**
     * Wraps one contact in a one-element array and saves it with ignore false, so an existing row
     * with the same id is deleted first and the new data replaces it.
     */
    public static void saveFriend(String cuid, JSONObject obj) {
        JSONArray arry = new JSONArray();
        arry.add(obj);
        FriendContactDao.saveFriends(cuid, arry, false);
    }

    /**
     * Builds the section index of the contact list: each key is a section label and each value is
     * the position at which that section starts, with the star section first. Example: 3 star
     * friends and letter groups A with 5 rows and B with 2 give star to 0, A to 3, B to 8 and
     * "count" to 10 minus 3, which is 7.
     */
    public static Map<String, Integer> getAlphaIndexMap(final String cuid) {
        Map<String, Integer> map = null;
        String others = "#";
        String alpha = "alpha";
        String sql = "";
        // The star count is taken first because it sets the starting offset of the first letter
        // section.
        Integer allStarFriendCount = getFriendCount(cuid, "isStar = 'Y'");

        // Groups every contact row by its alpha column and orders the groups, so the cursor yields
        // sections in the order their offsets are added up.
        sql = "select " + alpha + ", count(*) as alphaNo from " + DbUtils.getTableName2(ContactBean.class) + " group by " + alpha + " order by " + alpha;
        Cursor cursor = null;
        try {
            cursor = createRepository(ContactBean.class).rawQuery(sql, null);
            int startIndex = 0;
            // A TreeMap keeps keys sorted by string, so the map's iteration order follows the key
            // text, not the order of insertion; the "count" entry sits among the section labels.
            map = new TreeMap<String, Integer>();
            // The map is only filled when the star count is non-null; otherwise the empty map is
            // returned.
            if (allStarFriendCount != null) {
                map.put("\u2606", startIndex);
                startIndex += allStarFriendCount;
                String firstLetter = "";
                Integer totalNumber = 0;
                while (cursor!=null && cursor.moveToNext()) {
                    firstLetter = cursor.getString(0);
                    totalNumber = cursor.getInt(1);
                    // A null or blank alpha is reported under "#"; if several such groups occur,
                    // only the first one's start is kept, yet each still advances the running
                    // offset.
                    if (StringUtils.isBlank(firstLetter)) {
                        firstLetter = others;
                    }
                    if (!map.containsKey(firstLetter)) {
                        map.put(firstLetter, startIndex);
                    }
                    startIndex += totalNumber;
                }
                // Stores the number of rows counted in the letter groups, i.e. the final offset
                // minus the star section.
                map.put("count", startIndex - allStarFriendCount);
            }
        } catch (Exception e) {
            logError("getFriendsAlphaIndexMap contact occur error.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    /**
     * With ignore false each incoming id is deleted before its insert, so the insert acts as a
     * replace and entries flagged deleted end up removed; with ignore true existing rows stay and
     * an insert that breaks a constraint is skipped. The whole batch commits only if no Throwable
     * escapes the loop.
     */
    public static void saveFriends(String cuid, JSONArray array, boolean ignore) {
        long start = System.currentTimeMillis();
        DbRepository<ContactBean> rep = null;
        SQLiteStatement stmt = null;
        ConnectionVO connectionVO = null;
        JSONObject json = null;
        int size = array.size();
        rep = createRepository(ContactBean.class);
        // One insert statement is compiled once and reused for every row, which is why its
        // bindings are cleared after each insert.
        stmt = rep.compileInsertStatement();
        try {
            rep.beginTransaction2();
            for (int i = 0; i < size; i++) {
                json = array.getJSONObject(i);
                connectionVO = JSON.parseObject(json.toJSONString(), ConnectionVO.class);
                if (!ignore) {
                    deleteContactByUserId(connectionVO.getId());
                }
                // A null isDeleted flag counts as not deleted, so such entries are inserted.
                if (connectionVO.getIsDeleted() == null || !connectionVO.getIsDeleted()) {
                    ContactBean cb = toContactBean(connectionVO);
                    // toContactBean returns null when the entry has no id, so such entries are
                    // skipped without error.
                    if (cb != null) {
                        cb.bindArgs(stmt);
                        try {
                            stmt.executeInsert();
                        } catch (SQLiteConstraintException e) {
                            // rows that violate a constraint are skipped
                        }
                        stmt.clearBindings();
                    }
                }
            }
            // Reached only when the loop finished; any Throwable skips this, so endTransaction2 in
            // finally does not commit the batch.
            rep.setTransactionSuccessful2();
            Logger2.debug(TAG, "save friends cost time:" + (System.currentTimeMillis() - start) + " and size = " + size);
        } catch (Throwable tr) {
            logError("saveFriends ", tr);
        } finally {
            rep.endTransaction2();
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    @SuppressLint("NewApi")
    public static void partialUpdateFriends(String cuid, JSONArray array) {
        DbRepository<ContactBean> rep = null;
        SQLiteStatement stmt = null;
        ConnectionVO connectionVO = null;
        JSONObject json = null;
        rep = createRepository(ContactBean.class);
        long start = System.currentTimeMillis();
        int size = array.size();
        stmt = rep.compileUpdateStatement();
        try {
            rep.beginTransaction2();
            for (int i = 0; i < size; i++) {
                json = array.getJSONObject(i);
                connectionVO = JSON.parseObject(json.toJSONString(), ConnectionVO.class);
                String id = connectionVO.getId();
                // Reads the stored row so that fields absent from the incoming JSON keep their
                // current values when the full row is written back.
                List<ContactBean> stored = queryContactBeansByUid(cuid, id);
                ContactBean cb = (stored == null || stored.isEmpty()) ? null : stored.get(0);
                if (cb == null) {
                    continue;
                }
                if (!TextUtils.isEmpty(connectionVO.getAvatar())) {
                    cb.avatar = connectionVO.getAvatar();
                }
                if (!TextUtils.isEmpty(connectionVO.getName())) {
                    cb.name = connectionVO.getName();
                }
                if (!TextUtils.isEmpty(connectionVO.getPinyin())) {
                    cb.pinyin = connectionVO.getPinyin();
                }
                if ((connectionVO.getIsDeleted() == null || !connectionVO.getIsDeleted()) && cb != null) {
                    // Binds the whole bean with the id as the last argument, matching the WHERE
                    // clause of the compiled update statement.
                    cb.bindArgsEndWithId(stmt);
                    // executeUpdateDelete is used from Honeycomb on and plain execute before it,
                    // as selected by the SDK check.
                    if (DisplayUtils.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
                        stmt.executeUpdateDelete();
                    } else {
                        stmt.execute();
                    }
                    stmt.clearBindings();
                }
            }
            rep.setTransactionSuccessful2();
            Logger2.debug(TAG, "partialUpdateFriends cost time:" + (System.currentTimeMillis() - start) + " and size = " + size);
        } catch (Throwable tr) {
            logError("partialUpdateFriends ", tr);
        } finally {
            rep.endTransaction2();
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * Replaces one contact in a single transaction: the old row for this id is deleted, then the
     * new one is inserted unless the entry is flagged deleted, in which case only the deletion
     * happens. Unlike saveFriends, a constraint failure on insert is not caught separately; it
     * reaches the catch, is logged, and the transaction is not marked successful.
     */
    public static void updateFriend(String cuid, ConnectionVO connectionVO) {
        DbRepository<ContactBean> rep = null;
        SQLiteStatement stmt = null;
        rep = createRepository(ContactBean.class);
        stmt = rep.compileInsertStatement();
        try {
            rep.beginTransaction2();
            deleteContactByUserId(connectionVO.getId());
            if (connectionVO.getIsDeleted() == null || !connectionVO.getIsDeleted()) {
                ContactBean cb = toContactBean(connectionVO);
                if (cb != null) {
                    cb.bindArgs(stmt);
                    stmt.executeInsert();
                    stmt.clearBindings();
                }
            }
            rep.setTransactionSuccessful2();
        } catch (Exception e) {
            logError("updateFriend contact occur error.", e);
        } finally {
            rep.endTransaction2();
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * Returns up to number contacts ordered by upper(alpha), keyed by id in an LruCache whose
     * capacity equals the row limit, so no loaded entry is evicted while filling; a later row with
     * the same id overwrites the earlier one.
     */
    public static LruCache<String, ConnectionVO> queryFriendsMap(String cuid, Integer number) {
        // LruCache rejects a max size of zero or less, so such a number is raised to 1, and then
        // one row is loaded.
        if (number <= 0) {
            number = 1;
        }
        final LruCache<String, ConnectionVO> result = new LruCache<String, ConnectionVO>(number);
        String limit = String.valueOf(number);
        DbRepository<ContactBean> rep = createRepository(ContactBean.class);
        try {
            rep.query3(null, null, "upper(alpha)", limit).forEachItem(new IntentConsumer<ContactBean>() {
                @Override
                public void accept(ContactBean input) {
                    ConnectionVO c = toConnectionVO(input);
                    result.put(c.getId(), c);
                }
            });
        } catch (Exception e) {
            logError("queryFriends contact occur error.", e);
        }
        return result;
    }

    /**
     * Takes a comma-separated list of ids, optionally quoted, and looks them up with one bound
     * placeholder per id. Example: the string a, 'b' yields ids a and b and the clause userId in
     * (?,?). At most 1000 rows come back, ordered by upper(alpha); an empty id list returns an
     * empty list without a query, while a query error returns null.
     */
    public static List<ConnectionVO> queryFriendsByUids(String cuid, String uids) {
        List<String> ids = splitUids(uids);
        if (ids.isEmpty()) {
            return new ArrayList<ConnectionVO>();
        }
        StringBuilder where = new StringBuilder("userId in (");
        for (int i = 0; i < ids.size(); i++) {
            where.append(i == 0 ? "?" : ",?");
        }
        where.append(")");
        List<ConnectionVO> l = null;
        DbRepository<ContactBean> rep = createRepository(ContactBean.class);
        try {
            l = rep.query3(where.toString(), ids.toArray(new String[ids.size()]), "upper(alpha)", String.valueOf(1000)).map(new Converter2<ContactBean, ConnectionVO>() {

                @Override
                public ConnectionVO convert(ContactBean object) {
                    return toConnectionVO(object);
                }
            });
        } catch (Exception e) {
            logError("queryFriends contact occur error.", e);
        }
        return l;
    }

    /**
     * Splits on commas, trims each token and strips one pair of matching single or double quotes,
     * undoing doubled quotes inside. Example: the token 'o''k' becomes o'k. Tokens that end up
     * empty are dropped, and a null input gives an empty list.
     */
    private static List<String> splitUids(String uids) {
        List<String> ids = new ArrayList<String>();
        if (uids == null) {
            return ids;
        }
        for (String token : uids.split(",")) {
            String id = token.trim();
            // The length check of at least 2 keeps a lone quote character from being treated as an
            // opening and closing pair; such a token is kept as it is.
            if (id.length() >= 2 && id.startsWith("'") && id.endsWith("'")) {
                id = id.substring(1, id.length() - 1).replace("''", "'");
            } else if (id.length() >= 2 && id.startsWith("\"") && id.endsWith("\"")) {
                id = id.substring(1, id.length() - 1).replace("\"\"", "\"");
            }
            if (id.length() > 0) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * Returns the first contact whose userId matches, or null when no row comes back, because
     * toConnectionVO maps null to null. Exceptions from the query are not caught here.
     */
    public static ConnectionVO queryFriend(final String cuid, String userId) {
        final DbRepository<ContactBean> rep = createRepository(ContactBean.class);
        String[] args = new String[]{userId};
        ContactBean input = rep.queryFirst(buildColumns(new String[]{"userId"}), args);
        return toConnectionVO(input);
    }

    /**
     * The where string is passed to the query as written, with no bound arguments; results are
     * ordered by upper(alpha), capped at 1000, and null is returned if the query throws.
     */
    public static List<ConnectionVO> queryFriendsByWhere(final String cuid, String where) {
        DbRepository<ContactBean> rep = null;

        final int limit = 1000;
        List<ConnectionVO> l = null;
        rep = createRepository(ContactBean.class);
        try {
            l = rep.query3(where, null, "upper(alpha)", String.valueOf(limit)).map(new Converter2<ContactBean, ConnectionVO>() {

                @Override
                public ConnectionVO convert(ContactBean object) {
                    return toConnectionVO(object);
                }
            });
        } catch (Exception e) {
            logError("queryFriends contact occur error.", e);
        }

        return l;
    }


    /**
     * Returns the raw stored rows for one userId ordered by upper(pinyin), up to 1000, or null on
     * error; partialUpdateFriends treats both null and an empty list as no stored row.
     */
    public static List<ContactBean> queryContactBeansByUid(final String cuid, String uid) {
        final DbRepository<ContactBean> rep = createRepository(ContactBean.class);
        String where = "userId=?";
        List<ContactBean> l = null;
        final int limit = 1000;
        try {
            l = rep.query3(where, new String[]{uid}, "upper(pinyin)", String.valueOf(limit));
        } catch (Exception e) {
            logError("queryContactBeanByUid Contact occur error.", e);
        }
        return l;
    }

    /**
     * Returns true if any contact is starred; an error is logged and yields false.
     */
    public static boolean hasStarFriends(String cuid) {
        String where = " isStar = 'Y'";
        boolean result = false;
        DbRepository<ContactBean> rep = createRepository(ContactBean.class);
        try {
            result = rep.exists(where, null);
        } catch (Exception e) {
            logError("hasStarFriends contact occur error.", e);
        }
        return result;
    }

    public static List<ConnectionVO> queryStarFriends(String cuid) {
        List<ConnectionVO> resultList = queryFriendsByWhere(cuid, "isStar = 'Y'");
        return resultList;
    }

    /**
     * Builds a clause that matches the keyword exactly against userId or as a substring of the
     * pinyin, name and alias columns, all compared upper-cased. Example: ab'c becomes AB''C in
     * every literal, so userId is compared with AB''C. Percent and underscore characters in the
     * keyword are left as they are and act as LIKE wildcards.
     */
    private static final String buildKeywordWhere(String keyword) {
        // quotes are doubled so the keyword stays inside the SQL string literals
        String tempkeyword = keyword.toUpperCase().replace("'", "''");
        String where = "userId = '" + tempkeyword + "'" + "or upper(pinyin) like '%"
                + tempkeyword + "%' or upper(wholePinyin) like '%" + tempkeyword
                + "%' or upper(firstChars) like '%" + tempkeyword + "%' or upper(name) like '%" + tempkeyword
                + "%' or upper(nameAlias) like '%" + tempkeyword
                + "%' or upper(nameAliasPinYin) like '%" + tempkeyword + "%'";
        return where;
    }

    /**
     * A null or empty keyword returns an empty list without a query; otherwise the result is
     * whatever queryFriendsByWhere returns, which may be null on error.
     */
    public static List<ConnectionVO> searchFriends(String cuid, String keyword) {
        List<ConnectionVO> resultList = new ArrayList<ConnectionVO>();
        if (!TextUtils.isEmpty(keyword)) {
            String where = buildKeywordWhere(keyword);
            resultList = queryFriendsByWhere(cuid, where);
        }
        return resultList;
    }

    /**
     * Counts contacts matching the raw where string, or all contacts when it is null; on error the
     * initial 0 is returned.
     */
    public static Integer getFriendCount(String cuid, String where) {
        Integer total = 0;
        DbRepository<ContactBean> rep = createRepository(ContactBean.class);
        try {
            total = rep.count2("userId", where, null);
        } catch (Exception e) {
            logError("getFriendCount contact occur error.", e);
        }
        return total;
    }

    /**
     * Loads only the userId column, ordered by alpha and then upper(pinyin), with no row limit. On
     * error the empty list created first is returned, not null.
     */
    public static List<String> querySimpleFriendIds(String cuid) {
        List<String> result = new ArrayList<String>(0);
        DbRepository<ContactBean> rep = createRepository(ContactBean.class);
        try {
            result = rep.query2(new String[]{"userId"}, null, null, "alpha,upper( pinyin ) ", null).map(new Converter2<ContactBean, String>() {

                @Override
                public String convert(ContactBean object) {
                    return object.userId;
                }
            });
        } catch (Exception e) {
            logError("querySimpleFriends Contact occur error.", e);
        }
        return result;
    }

    /**
     * Returns at most 100 matching ids ordered by upper(alpha). A null or empty keyword gives an
     * empty list, while a failed query gives null, because the result is cleared before the query
     * runs.
     */
    public static List<String> searchFriendIds(String cuid, String keyword) {
        List<String> resultList = new ArrayList<String>();
        if (!TextUtils.isEmpty(keyword)) {
            String where = buildKeywordWhere(keyword);

            DbRepository<ContactBean> rep = createRepository(ContactBean.class);
            resultList = null;

            try {
                resultList = rep.query2(new String[]{"userId"}, where, null, "upper(alpha )", "100").map(new Converter2<ContactBean, String>() {

                    @Override
                    public String convert(ContactBean object) {
                        return object.userId;
                    }
                });

            } catch (Exception e) {
                logError("queryFriends contact occur error.", e);
            }
        }
        return resultList;
    }


    /**
     * A null or empty array returns before any repository or statement is created. Entries flagged
     * deleted remove the matching friend and group pair; all others are inserted, and an insert
     * that breaks a constraint is printed and skipped. Everything runs in one transaction, so an
     * exception outside that inner catch, such as a non-numeric group id in toGroupMappingBean,
     * leaves the whole batch uncommitted.
     */
    public static void saveGroupMappings(String cuid, JSONArray array) {
        if (array == null) {
            return;
        }
        final int size = array.size();
        if (size == 0) {
            return;
        }
        DbRepository groupMappingRep = null;
        SQLiteStatement stmt = null;
        GroupMappingBean groupMappingBean = null;
        GroupMappingVO groupMappingVO = null;
        JSONObject json = null;
        groupMappingRep = createRepository(GroupMappingBean.class);
        stmt = groupMappingRep.compileInsertStatement();
        long start = System.currentTimeMillis();
        try {
            groupMappingRep.beginTransaction2();
            for (int i = 0; i < size; i++) {
                json = array.getJSONObject(i);
                groupMappingVO = JSON.parseObject(json.toJSONString(), GroupMappingVO.class);
                if (groupMappingVO.getIsDeleted() != null && groupMappingVO.getIsDeleted()) {
                    // The delete runs on the same repository as the open transaction, so it
                    // commits or rolls back with the rest of the batch.
                    deleteGroupMapping(groupMappingVO.getFriendId(), String.valueOf(groupMappingVO.getGroupId()), groupMappingRep);
                } else {
                    groupMappingBean = toGroupMappingBean(groupMappingVO);
                    if (groupMappingBean != null) {
                        groupMappingBean.bindArgs(stmt);
                        try {
                            stmt.executeInsert();
                        } catch (SQLiteConstraintException ce) {
                            ce.printStackTrace();
                        }
                        stmt.clearBindings();
                    }
                }
            }
            groupMappingRep.setTransactionSuccessful2();
            Logger2.info(TAG, "save GroupMappings cost time:" + (System.currentTimeMillis() - start) + " and size = " + size);
        } catch (Throwable tr) {
            logError("saveGroupMappings ", tr);
        } finally {
            groupMappingRep.endTransaction2();
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * Deletes the rows for one friend and group pair using bound arguments; exceptions propagate
     * to the caller's transaction handling.
     */
    private static final void deleteGroupMapping(String friendId, String groupId, DbRepository rep) {
        String where = "friendId=? AND groupId=?";
        rep.delete2(where, new String[]{friendId, groupId});
        Logger2.info(TAG, "deleteGroupMapping success with friendId=" + friendId);
    }

    /**
     * Finds the contacts in one group by nesting a distinct subquery over the mapping table.
     * Example: groupId 5 builds SELECT DISTINCT friendId FROM the mapping table WHERE groupId=5
     * inside userId in (...). Only the listed columns are loaded, so other bean fields keep their
     * defaults; rows are ordered by alpha, capped at 1000, and null is returned on error.
     */
    public static List<ConnectionVO> queryFriendsByGroup(String cuid, int groupId) {
        DbRepository<ContactBean> rep = null;
        List<ConnectionVO> l = null;
        final int limit = 1000;
        rep = createRepository(ContactBean.class);
        try {
            String where = "userId in (" + SQLiteQueryBuilder.buildQueryString(true, DbUtils.getTableName2(GroupMappingBean.class), new String[]{"friendId"}, "groupId=" + groupId, null, null, null, null) + ")";
            l = rep.query2(new String[]{"userId", "name", "avatar", "pinyin", "alpha", "isStar", "nameAlias", "nameAliasPinYin"}, where, null, "alpha", String.valueOf(limit)).map(new Converter2<ContactBean, ConnectionVO>() {
                @Override
                public ConnectionVO convert(ContactBean object) {
                    return toConnectionVO(object);
                }
            });
        } catch (Exception e) {
            logError("queryFriendsByGroup contact occur error.", e);
        }

        return l;
    }

    /**
     * Deletes every row with the given userId; unlike the public methods it does not catch, so
     * failures reach the caller's handler.
     */
    private static final void deleteContactByUserId(String userId) {
        final DbRepository<ContactBean> rep = createRepository(ContactBean.class);
        String where = "userId=?";
        rep.delete2(where, new String[]{userId});
    }

    /**
     * Maps a stored row back to the transfer object; only the exact string "Y" counts as starred,
     * and a null row yields null.
     */
    private static ConnectionVO toConnectionVO(ContactBean input) {
        if (input == null) {
            return null;
        }
        ConnectionVO c = new ConnectionVO();
        c.setId(input.userId);
        c.setName(input.name);
        c.setAvatar(input.avatar);
        c.setAlpha(input.alpha);
        c.setPinyin(input.pinyin);
        c.setAliasName(input.nameAlias);
        c.setAliasNamePinyin(input.nameAliasPinYin);
        c.setIsStar("Y".equals(input.isStar));
        return c;
    }

    /**
     * Returns null when the object or its id is null, which callers treat as a row to skip.
     * Besides copying fields it derives the search columns: pinyin widened by buildFlexPinyin,
     * upper-cased full spelling and initials, and alpha taken from the alias pinyin when that is
     * not blank, otherwise from the name pinyin.
     */
    private static ContactBean toContactBean(ConnectionVO c) {
        if (c == null || c.getId() == null) {
            return null;
        }
        ContactBean bean = new ContactBean();
        PinyinKey pinyinPair = new PinyinKey(c.getPinyin());
        PinyinKey alisPinyinPair = new PinyinKey(c.getAliasNamePinyin());
        bean.userId = buildString(c.getId());
        bean.name = buildString(c.getName());
        bean.nameAlias = buildString(c.getAliasName());
        bean.avatar = buildString(c.getAvatar());
        bean.pinyin = buildFlexPinyin(c.getPinyin(), bean.name);
        // The alias pinyin column is filled only when an alias exists; otherwise it stays at the
        // bean's default.
        if (!StringUtils.isBlank(bean.nameAlias)) {
            bean.nameAliasPinYin = alisPinyinPair.getFullSpelling();
        }
        bean.wholePinyin = buildString(pinyinPair.getFullSpelling().toUpperCase());
        bean.firstChars = buildString(pinyinPair.getInitials().toUpperCase());
        if (!StringUtils.isBlank(c.getAliasNamePinyin())) {
            bean.alpha = buildString(StringUtils.firstLetter(c.getAliasNamePinyin()));
        } else {
            bean.alpha = buildString(StringUtils.firstLetter(c.getPinyin()));
        }
        bean.gender = 0L;
        if (c.getIsStar() != null && c.getIsStar()) {
            bean.isStar = "Y";
        } else {
            bean.isStar = "N";
        }
        bean.vsource = "";
        bean.lstmodify = System.currentTimeMillis();
        return bean;
    }

    // Inserts the first character of the name after the first syllable of each pinyin entry
    // when the pinyin does not already contain it.
    private static String buildFlexPinyin(String pinyin, String name) {
        // Example: pinyin zhang^san and name Zs. The pinyin does not contain Z, since the check is
        // case-sensitive, so the entry is split at ^ and becomes zhang^Z^san^, and the result is
        // zhang^Z^san^, with the trailing comma. A second call finds Z and returns the input
        // unchanged, and a null or empty pinyin always becomes the empty string.
        String nameFirstChar = TextUtils.isEmpty(name) ? "" : String.valueOf(name.charAt(0));
        // An empty name makes nameFirstChar empty, which every pinyin contains, so a non-empty
        // pinyin is returned unchanged.
        if (TextUtils.isEmpty(pinyin) || !pinyin.contains(nameFirstChar)) {
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(pinyin)) {
                String[] ps = pinyin.split(",");
                for (String p : ps) {
                    String[] ci = p.split("\\^");
                    StringBuilder temp = new StringBuilder();
                    for (int i = 0; i < ci.length; i++) {
                        temp.append(ci[i]).append("^");
                        if (i == 0 && !TextUtils.isEmpty(nameFirstChar)) {
                            temp.append(nameFirstChar).append("^");
                        }
                    }
                    sb.append(temp).append(",");
                }
            }
            pinyin = sb.toString();
        }
        return pinyin;
    }

    /**
     * The group id must be a numeric string: Integer.parseInt throws NumberFormatException on
     * anything else, including null, and that exception ends the caller's batch.
     */
    public static GroupMappingBean toGroupMappingBean(GroupMappingVO groupMappingVO) {

        GroupMappingBean gmb = new GroupMappingBean();
        gmb.friendId = groupMappingVO.getFriendId();
        gmb.groupId = Integer.parseInt(groupMappingVO.getGroupId());
        // A missing flag is stored as false. saveGroupMappings only gets here for entries whose
        // flag is null or false, so unflagged mappings are inserted with isDeleted false.
        if (groupMappingVO.getIsDeleted() == null) {
            gmb.isDeleted = false;
        } else {
            gmb.isDeleted = groupMappingVO.getIsDeleted();
        }
        return gmb;
    }

    // Rewrites the stored pinyin column of all contacts, page by page.
    public static void updateAllPinyin() {
        DbRepository<ContactBean> rep = createRepository(ContactBean.class);
        try {
            // Starts at offset 0 with pages of 1000 rows; any Throwable from the paging is logged
            // at debug level and not rethrown.
            batchUpdatePinyin(rep, 0, 1000);
        } catch (Throwable tr) {
            Logger2.debug(TAG, tr.getMessage(), tr);
        }
    }

    /**
     * Loads one page with the limit string "start,size", SQLite's offset-then-count form, rewrites
     * it, then recurses at the next offset until a page comes back empty. Example: 2500 rows are
     * read as 1000, 1000 and 500, and a fourth call at offset 2500 gets nothing and stops. Each
     * page adds one level of recursion.
     */
    private static void batchUpdatePinyin(DbRepository<ContactBean> rep, int start, int size) {
        List<ContactBean> result = rep.query2(new String[]{"_id", "name", "pinyin"}, null, null, null, String.valueOf(start + "," + size));
        if (result != null && !result.isEmpty()) {
            writePinyinColumn(result);
            batchUpdatePinyin(rep, start + result.size(), size);
        }
    }

    /**
     * Writes the buildFlexPinyin result for each loaded row into the column at position 7 of the
     * table's column names, matched by _id, all in one transaction per page. A failure is logged
     * and leaves that page uncommitted, and because it is caught here the paging goes on with the
     * next page.
     */
    private static void writePinyinColumn(List<ContactBean> contacts) {
        DbRepository<ContactBean> rep = createRepository(ContactBean.class);
        StringBuilder sb = new StringBuilder();
        TableInfo<?> tableInfo = DatabaseUtils.getTableInfo(ContactBean.class);
        sb.append("update ").append(tableInfo.getTableName());
        sb.append(" set ").append(tableInfo.getColumnNames()[7]).append("=?");
        sb.append(" where _id=?");
        SQLiteStatement stmt = rep.compileStatement2(sb.toString());
        try {
            rep.beginTransaction2();
            for (ContactBean cb : contacts) {
                stmt.bindString(1, buildFlexPinyin(cb.pinyin, cb.name));
                stmt.bindLong(2, cb._id);
                stmt.execute();
                stmt.clearBindings();
            }
            rep.setTransactionSuccessful2();
        } catch (Throwable tr) {
            Logger2.debug(TAG, tr.getMessage(), tr);
        } finally {
            rep.endTransaction2();
            if (stmt != null) {
                stmt.close();
            }
        }
    }

}
