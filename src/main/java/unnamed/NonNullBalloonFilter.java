/*
 * Provides a shared, stateless RxJava predicate that passes only non-null balloon items, returning
 * Boolean true or false; an item of another type fails the cast.
 */
package unnamed;

import com.selrovel.openapi.model.SceneStorySettingBalloonVO;

import rx.functions.Func1;

final class NonNullBalloonFilter implements Func1 {
    private static final NonNullBalloonFilter INSTANCE = new NonNullBalloonFilter();

    private NonNullBalloonFilter() {
    }

    public static Func1 get() {
        return INSTANCE;
    }

    @Override
    public Object call(Object o) {
        SceneStorySettingBalloonVO vo = (SceneStorySettingBalloonVO)o;
        return vo != null;
    }
}
