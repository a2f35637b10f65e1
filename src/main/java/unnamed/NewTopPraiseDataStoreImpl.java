/*
 * Keeps one cache entity per snip id in memory, loaded at construction from the persisted JSON
 * list with expired entries dropped. updateTopPraise creates or updates the entity for a snip that
 * has a top praiser, and marks it to show (needShow 1) when it is new or the praiser changed.
 * hideTopPraise sets the mark to -1 and writes the whole map back under the key that loadEntities
 * reads.
 */
package unnamed;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.alibaba.android.babylon.model.SceneStorySnipModel;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewTopPraiseDataStoreImpl implements NewTopPraiseDataStore {

    /**
     * Keyed by snip id; if the loaded list repeats an id, the later entity replaces the earlier
     * one.
     */
    private Map<Long, TopPraiseCacheEntity> entities = new HashMap<>();

    public NewTopPraiseDataStoreImpl() {
        FluentList.forEachItem(loadEntities(), new IntentConsumer<TopPraiseCacheEntity>() {
            @Override
            public void accept(TopPraiseCacheEntity item) {
                putEntity(item);
            }
        });
    }

    void putEntity(TopPraiseCacheEntity e) {
        entities.put(e.getSnipId(), e);
    }

    private List<TopPraiseCacheEntity> loadEntities() {
        List<TopPraiseCacheEntity> entities;
        try {
            String json = SelrovelCacheHelper.getInstance().getCacheText("mine_snip_new_top_list");
            List<TopPraiseCacheEntity> dataList = JSON.parseArray(json, TopPraiseCacheEntity.class);
            // Expiry is checked only here, at load; entries that expire while the store is alive
            // stay in the map.
            entities = FluentList.filter(dataList, new Predicate<TopPraiseCacheEntity>() {
                @Override
                public boolean test(TopPraiseCacheEntity entity) {
                    return entity.getExpireTime() > System.currentTimeMillis();
                }
            });
        } catch (Throwable ex) {
            Logger2.debug("TOPPRAISE", "load cache error", ex);
            entities = new ArrayList<>();
        }

        return entities;
    }

    @Override
    public synchronized void updateTopPraise(MineListItem model) {
        if (model instanceof SnipItem) {
            SceneStorySnipModel snip = ((SnipItem)model).getSnip();
            if (snip.getTopPraiser() != null && !TextUtils.isEmpty(snip.getTopPraiser().getId())) {
                if (entities.containsKey(snip.getSnipId())) {// taged snip
                    TopPraiseCacheEntity cacheEntity = entities.get(snip.getSnipId());
                    // If the praiser is the same as before, nothing changes, so a hidden mark (-1)
                    // stays hidden. A different praiser sets the mark back to 1 and keeps the old
                    // expiry.
                    if (!cacheEntity.getUid().equals(snip.getTopPraiser().getId())) {
                        cacheEntity.setUid(snip.getTopPraiser().getId());
                        cacheEntity.setNeedShow(1);
                        entities.put(snip.getSnipId(), cacheEntity);
                    }
                } else {// untag snip
                    TopPraiseCacheEntity cacheEntity = new TopPraiseCacheEntity();
                    cacheEntity.setSnipId(snip.getSnipId());
                    cacheEntity.setUid(snip.getTopPraiser().getId());
                    // Expiry is one day after creation: a snip created at 1,000 ms expires at
                    // 86,401,000 ms and is dropped on the first load after that.
                    cacheEntity.setExpireTime(snip.getGmtCreate() + DateUtils.DAY_IN_MILLIS);
                    cacheEntity.setNeedShow(1);
                    entities.put(cacheEntity.getSnipId(), cacheEntity);
                }
            }
        }
    }

    private void saveEntities() {
        // The JSON is built on the calling thread, so the write stores the map as it was at this
        // call.
        final String cacheText = JSON.toJSONString(entities.values());
        ThreadPools.getDbWritePool().execute(new Runnable() {
            @Override
            public void run() {
                UserDataRecord data = new UserDataRecord();
                data.setDataText(cacheText);
                data.setDataType("mine_snip_new_top_list");
                data.setUserId(UserSession.getInstance().getLoginId());
                SelrovelCacheHelper.getInstance().saveCacheEntity(data);
            }
        });
    }

    @Override
    public boolean isTopPraiseVisible(MineListItem item) {
        boolean visible = false;

        if (item instanceof SnipItem) {
            SceneStorySnipModel snip = ((SnipItem)item).getSnip();

            // A snip without a top praiser is never visible, even if an entity exists for it.
            if (snip.getTopPraiser() != null && !TextUtils.isEmpty(snip.getTopPraiser().getId()) && entities.containsKey(snip.getSnipId())) {
                TopPraiseCacheEntity cache = entities.get(snip.getSnipId());
                visible = cache.getNeedShow() == 1;
            }
        }

        return visible ;
    }

    @Override
    public synchronized void hideTopPraise(long snipId) {
        if (entities.containsKey(snipId)) {
            TopPraiseCacheEntity cacheEntity = entities.get(snipId);
            cacheEntity.setNeedShow(-1);
            entities.put(snipId, cacheEntity);
            saveEntities();
        }
    }
}
