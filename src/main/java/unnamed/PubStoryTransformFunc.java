/*
 * Shared, stateless RxJava function that maps a SceneStoryVO to the result of
 * PubStoryListActivity.isEditable. PubStoryConvertFunc, by contrast, calls isEditableCheck for the
 * same input type.
 */
package unnamed;

import com.alibaba.android.babylon.story.activity.PubStoryListActivity;
import com.selrovel.openapi.model.SceneStoryVO;

import rx.functions.Func1;

public final class PubStoryTransformFunc implements Func1 {

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object object) {
        return PubStoryListActivity.isEditable((SceneStoryVO) object);
    }

    private static final PubStoryTransformFunc instance = new PubStoryTransformFunc();

    private PubStoryTransformFunc() {

    }

}
