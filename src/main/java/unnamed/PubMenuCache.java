/*
 * Caches one public-account menu per pair of pub_uid and user id, stored under the pub_uid and uid
 * columns. merge and mergeAll write rows through saveOrUpdate, and delete removes matching rows.
 * query reads the first matching row and rebuilds a PubMenuModel by parsing its stored JSON menu
 * text with fastjson. The user id is passed separately rather than taken from the model. The
 * write, read and delete paths each catch and log any Throwable instead of throwing it.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import com.alibaba.android.babylon.dao.db.bean.PubMenuBean;
import com.alibaba.android.babylon.model.PubMenuModel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.selrovel.openapi.model.ClientPubMenuVO;

import java.util.List;

public class PubMenuCache extends CacheRepositoryBase {
    private static String buildSelection() {
        return buildColumns("pub_uid", "uid");
    }

    /**
     * Merges each model in list order with the same user id; each merge catches its own failures,
     * so one bad item does not stop the rest, and the per-item results are discarded.
     */
    public static void mergeAll(Context context, List<PubMenuModel> pubMenuModelList, String userId, boolean isNotifyChage) {
        for (PubMenuModel pubMenuModel : pubMenuModelList) {
            merge(context, pubMenuModel, userId, isNotifyChage);
        }
    }

    public static boolean merge(Context context, PubMenuModel pubMenuModel, String userId, @Deprecated boolean isNotifyChage) {
        boolean result = false;
        try {
            if (pubMenuModel == null) {
                return false;
            }
            String selection = buildSelection();
            // The arguments go pub_uid first, then uid, matching buildSelection; userId comes from
            // the parameter, the same value that toContentValues writes to the uid column.
            String[] args = new String[]{pubMenuModel.getPubUid(), userId};
            DbRepository<PubMenuBean> repository = createRepository(PubMenuBean.class);
            ContentValues values = toContentValues(pubMenuModel, userId);
            saveOrUpdate(repository, selection, args, values);
            if (isNotifyChage) {
                notifyChange(PubMenuCache.class);
            }
            result = true;
        } catch (Throwable tr) {
            logError("public merge", tr);
        }
        return result;
    }

    public static void delete(Context context, String pubUid, String userId, @Deprecated boolean isNotifyDataChanged) {
        String selction = buildSelection();
        String[] args = new String[]{pubUid, userId};
        try {
            DbRepository<PubMenuBean> repository = createRepository(PubMenuBean.class);
            repository.delete2(selction, args);
            if (isNotifyDataChanged) {
                notifyChange(PubMenuCache.class);
            }
        } catch (Throwable t) {
            logError("delete", t);
        }
    }


    public static PubMenuModel query(Context context, String pubUid, String userId) {
        PubMenuModel model;
        String selction = buildSelection();
        String[] args = new String[]{pubUid, userId};
        try {
            DbRepository<PubMenuBean> repository = createRepository(PubMenuBean.class);
            PubMenuBean pubMenuBean = repository.queryFirst(selction, args);
            model = toModel(pubMenuBean);
        } catch (Throwable t) {
            model = null;
            logError("query", t);
        }
        return model;
    }

    /**
     * Returns null not only for a missing row but also when menu_content cannot be parsed, so
     * query yields null for a row whose stored JSON is unreadable.
     */
    private static PubMenuModel toModel(PubMenuBean bean) {
        PubMenuModel pubMenuModel;
        pubMenuModel = null;
        if (bean == null) {
            return null;
        }
        ClientPubMenuVO pubMenuVO = parseMenu(bean.menuContent);
        if (pubMenuVO == null) {
            return null;
        }

        pubMenuModel = PubMenuModel.createEmptyModel();
        pubMenuModel.setMenuContent(bean.menuContent);
        pubMenuModel.setPubUid(bean.pubUid);
        pubMenuModel.setUpdateAt(bean.updateAt);
        pubMenuModel.setUserId(bean.userId);
        pubMenuModel.setVersion(bean.version);
        // The button list comes from the parsed menu, while setMenuContent keeps the raw JSON text
        // on the model as well.
        pubMenuModel.setButtonList(pubMenuVO.getMenuVO().getButton());
        return pubMenuModel;
    }

    private static ClientPubMenuVO parseMenu(String menuContent) {
        ClientPubMenuVO menuVO = null;
        try {
            // Any Exception from parsing is swallowed and yields null, which toModel treats as no
            // usable row.
            menuVO = JSON.parseObject(menuContent, new TypeReference<ClientPubMenuVO>() {
            });
        } catch (Exception ignore) {
        }
        return menuVO;
    }

    private static ContentValues toContentValues(PubMenuModel pubMenuModel, String userId) {
        ContentValues values = new ContentValues();
        values.put("pub_uid", pubMenuModel.getPubUid());
        values.put("uid", userId);
        values.put("version", pubMenuModel.getVersion());
        values.put("menu_content", pubMenuModel.getMenuContent());
        values.put("update_at", pubMenuModel.getUpdateAt());
        // create_at takes the wall-clock time of each call, not a value from the model.
        values.put("create_at", System.currentTimeMillis());
        return values;
    }
}
