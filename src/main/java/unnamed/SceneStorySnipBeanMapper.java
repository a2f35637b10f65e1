/*
 * Stateless singleton rx Func1 with the same behavior as SceneStorySnipBeanConverter: it casts to
 * SceneStorySnipBean and returns SceneStorySnipCache.toModel of it.
 */
package unnamed;

import com.alibaba.android.babylon.dao.db.bean.SceneStorySnipBean;

import rx.functions.Func1;

final class SceneStorySnipBeanMapper implements Func1 {

    private static final SceneStorySnipBeanMapper INSTANCE = new SceneStorySnipBeanMapper();

    private SceneStorySnipBeanMapper() {

    }

    public static Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object o) {
        return SceneStorySnipCache.toModel((SceneStorySnipBean) o);
    }
}
