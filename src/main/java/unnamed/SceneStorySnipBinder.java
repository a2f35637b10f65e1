/*
 * Func1 bound to a single SceneStorySnipModel. Called with a SQLiteStatement, it passes that
 * statement and the stored model to SceneStorySnipCache.bindAndInsert and returns the result;
 * create builds a new instance for each model.
 */
package unnamed;

import com.alibaba.android.babylon.model.SceneStorySnipModel;
import com.alibaba.bee.SQLiteStatement;

import rx.functions.Func1;

final class SceneStorySnipBinder implements Func1 {

    private final SceneStorySnipModel snipModel;

    private SceneStorySnipBinder(SceneStorySnipModel model) {
        snipModel = model;
    }

    public static Func1 create(SceneStorySnipModel model) {
        return new SceneStorySnipBinder(model);
    }

    @Override
    public Object call(Object o) {
        return SceneStorySnipCache.bindAndInsert(this.snipModel, (SQLiteStatement) o);
    }
}
