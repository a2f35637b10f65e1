/*
 * A stateless singleton Func1 that maps each SceneStorySnipBean emitted by a repository query to a
 * model through SceneStorySnipCache.toModel; observeSnipsBySender uses it in its map step.
 */
package unnamed;

import com.alibaba.android.babylon.dao.db.bean.SceneStorySnipBean;
import com.alibaba.android.babylon.model.SceneStorySnipModel;

import rx.functions.Func1;

final class SceneStorySnipFunc implements Func1<SceneStorySnipBean, SceneStorySnipModel> {

    private static final SceneStorySnipFunc INSTANCE = new SceneStorySnipFunc();

    private SceneStorySnipFunc(){

    }

    public static Func1<SceneStorySnipBean, SceneStorySnipModel> getInstance() {
        return INSTANCE;
    }

    @Override
    public SceneStorySnipModel call(SceneStorySnipBean snipBean) {
        return SceneStorySnipCache.toModel(snipBean);
    }
}
