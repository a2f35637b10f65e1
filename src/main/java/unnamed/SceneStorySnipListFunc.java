/*
 * A stateless singleton Func1 that converts each SceneStorySnipBean to a model through
 * SceneStorySnipCache.toModel and is used by observeSnipsByStatus; a null bean maps to null.
 */
package unnamed;

import com.alibaba.android.babylon.dao.db.bean.SceneStorySnipBean;
import com.alibaba.android.babylon.model.SceneStorySnipModel;

import rx.functions.Func1;

final class SceneStorySnipListFunc implements Func1<SceneStorySnipBean, SceneStorySnipModel> {

    private static final SceneStorySnipListFunc INSTANCE = new SceneStorySnipListFunc();

    private SceneStorySnipListFunc(){

    }

    public static Func1<SceneStorySnipBean, SceneStorySnipModel> getInstance() {
        return INSTANCE;
    }

    @Override
    public SceneStorySnipModel call(SceneStorySnipBean snipBean) {
        return SceneStorySnipCache.toModel(snipBean);
    }

}
