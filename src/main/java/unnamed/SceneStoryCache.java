/*
 * Keeps the most recently cached scene stories in a static map keyed by id, for lookup by id.
 */
package unnamed;

import com.selrovel.openapi.model.SceneStoryVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneStoryCache {

    private static Map<Long, SceneStoryVO> sceneStories = new HashMap<>();

    public static void cacheStories(List<SceneStoryVO> items) {

        // Each call replaces the whole cache; a later item with the same id overwrites an earlier
        // one.
        sceneStories.clear();

        FluentList.forEachItem(items, new IntentConsumer<SceneStoryVO>() {
            @Override
            public void accept(SceneStoryVO sceneStoryVO) {
                // An item that throws is printed and skipped, and the rest are still cached.
                try {
                    sceneStories.put(sceneStoryVO.getId(), sceneStoryVO);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static SceneStoryVO getStory(long id) {
        // Returns null for an id not in the last cached list.
        return sceneStories.get(id);
    }
}
