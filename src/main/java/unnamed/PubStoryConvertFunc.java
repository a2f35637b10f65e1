/*
 * Shared, stateless RxJava function that passes each SceneStoryVO to
 * PubStoryListActivity.isEditableCheck and returns that result unchanged. Input of any other type
 * fails the cast.
 */
package unnamed;

import com.alibaba.android.babylon.story.activity.PubStoryListActivity;
import com.selrovel.openapi.model.SceneStoryVO;

import rx.functions.Func1;

public final class PubStoryConvertFunc implements Func1 {

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object object) {
        return PubStoryListActivity.isEditableCheck((SceneStoryVO) object);
    }

    private static final PubStoryConvertFunc instance = new PubStoryConvertFunc();

    private PubStoryConvertFunc() {

    }

}
