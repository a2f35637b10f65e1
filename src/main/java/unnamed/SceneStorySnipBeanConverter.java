/*
 * Stateless singleton rx Func1 that casts each element to SceneStorySnipBean and maps it through
 * SceneStorySnipCache.toModel; elements of any other type throw ClassCastException.
 */
package unnamed;

import com.alibaba.android.babylon.dao.db.bean.SceneStorySnipBean;

import rx.functions.Func1;

final class SceneStorySnipBeanConverter implements Func1 {

    private static final SceneStorySnipBeanConverter INSTANCE = new SceneStorySnipBeanConverter();

    private SceneStorySnipBeanConverter() {

    }

    public static Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object o) {
        return SceneStorySnipCache.toModel((SceneStorySnipBean) o);
    }
}
