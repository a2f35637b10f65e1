/*
 * Reads and writes per-session settings rows keyed by the dataType and sessionId columns, where
 * dataType holds the session type's typeName. loadSettings returns a SessionSettings object in
 * every case, filled from the first matching row when one exists. upsertSettings builds a column
 * map and then, under LOCK, updates the existing row or inserts a new one that carries the key
 * columns. saveSettings creates the repository and calls upsertSettings while holding the same
 * lock, which Java monitors allow a thread to enter again.
 */
package unnamed;

import android.content.ContentValues;
import android.text.TextUtils;

import com.alibaba.android.babylon.dao.db.bean.SessionExtensBean;
import com.alibaba.android.babylon.model.SessionModel;
import com.alibaba.android.babylon.model.SessionSettings;

public class SessionSettingsCache extends CacheRepositoryBase {
    public static boolean hasSession(SessionModel.SessionType sessionType, String sessionId) {
        DbRepository<SessionExtensBean> repository = createRepository(SessionExtensBean.class);
        final String whereClause = "dataType=?  AND sessionId=? ";
        // This existence check is what upsertSettings uses to choose between update and insert.
        return repository.exists(whereClause, new String[]{sessionType.typeName, sessionId});
    }

    /**
     * userId is not read. An empty or null sessionId skips the database and returns default
     * settings, as a missing row does.
     */
    public static SessionSettings loadSettings(String userId, SessionModel.SessionType sessionType, final String sessionId) {
        SessionSettings result = new SessionSettings();
        if (!TextUtils.isEmpty(sessionId)) {
            DbRepository<SessionExtensBean> repository = createRepository(SessionExtensBean.class);
            final String whereClause = "dataType=?  AND sessionId=? ";
            SessionExtensBean optional = repository.queryFirst(whereClause, new String[]{sessionType.typeName, sessionId});
            if (optional != null) {
                result.setBackgroundFileName(optional.backgroundFileName);
                result.setBackgroundType(optional.backgroundType);
                result.setBackgroundUpdateTime(optional.backgroundUpdateTime);
                result.setCode(optional.code);
                result.setGroupAnnouncement(optional.groupAnnouncement);
                result.setOpenInviteLimits(optional.isOpenInviteLimits);
                // -1 means the owner state is unknown
                switch (optional.hasOwner) {
                    case -1:
                        result.setHasOwner(null);
                        break;
                    case 1:
                        result.setHasOwner(true);
                        break;
                    // Any value other than -1 and 1, such as 0, reads as false.
                    default:
                        result.setHasOwner(false);
                        break;
                }
                result.setReadAnnouncement(optional.isReadAnnouncement);
                result.setIsShowNickname(optional.isShowNickname);
            }
        }
        return result;
    }

    public static boolean upsertSettings(DbRepository<SessionExtensBean> repository,
                                         SessionModel.SessionType sessionType, String sessionId, SessionSettings setting) {
        boolean result = false;

        ContentValues daoSession = new ContentValues();
        final long now = System.currentTimeMillis();
        daoSession.put("code", setting.getCode());
        // A null owner state is written as -1, which loadSettings reads as unknown.
        final boolean hasOwner = setting.getHasOwner() == null ? false : setting.getHasOwner();
        if (setting.getHasOwner() == null) {
            daoSession.put("hasOwner", Integer.valueOf(-1));
        } else {
            // A known owner state is put as a Boolean, and loadSettings reads a stored 1 as true.
            daoSession.put("hasOwner", Boolean.valueOf(hasOwner));
        }

        daoSession.put("groupAnnouncement", setting.getGroupAnnouncement());
        daoSession.put("isReadAnnouncement", setting.isReadAnnouncement());
        daoSession.put("isOpenInviteLimits", setting.isOpenInviteLimits());
        daoSession.put("isShowNickname", setting.isShowNickname());
        // getBackgroundType must not be null here, since name() is called on it; the enum
        // constant's name is what gets stored.
        daoSession.put("backgroundType", setting.getBackgroundType().name());
        daoSession.put("backgroundFileName", setting.getBackgroundFileName());
        daoSession.put("backgroundUpdateTime", setting.getBackgroundUpdateTime());
        // dataModify records the write time on both update and insert.
        daoSession.put("dataModify", now);

        // The existence check and the write run under LOCK, so two saves for the same session
        // cannot both see no row and both insert, as long as every writer takes this lock.
        synchronized (LOCK) {
            if (hasSession(sessionType, sessionId)) {
                final String whereClause = "dataType=?  AND sessionId=? ";
                repository.update2(daoSession, whereClause, new String[]{sessionType.typeName, sessionId});
            } else {
                // The key columns are added only on insert; an update leaves them unchanged
                // because the where clause already matches them.
                daoSession.put("dataType", sessionType.typeName);
                daoSession.put("sessionId", sessionId);
                repository.insert2(daoSession);
            }
            result = true;
        }
        return result;
    }

    public static boolean saveSettings(String userId, final SessionModel.SessionType sessionType,
                                       final String sessionId, final SessionSettings setting) {
        boolean result = false;
        synchronized (LOCK) {
            DbRepository<SessionExtensBean> repository = createRepository(SessionExtensBean.class);
            result = upsertSettings(repository, sessionType, sessionId, setting);
        }
        return result;
    }

}
