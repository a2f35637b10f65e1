/*
 * Maps each emitted SceneStorySnipModel through convertSnip on the MineSnipLoader passed to
 * create. The mapper keeps that loader for its whole life.
 */
package unnamed;

import com.alibaba.android.babylon.model.SceneStorySnipModel;

import rx.functions.Func1;

// StorySnip -> Presenter(Model)
final class SnipModelMapper implements Func1 {

    private final MineSnipLoader presenter;

    private SnipModelMapper(MineSnipLoader presenter) {
        this.presenter = presenter;
    }

    public static Func1 create(MineSnipLoader presenter) {
        return new SnipModelMapper(presenter);
    }

    @Override
    public Object call(Object o) {
        return this.presenter.convertSnip((SceneStorySnipModel) o);
    }

}
