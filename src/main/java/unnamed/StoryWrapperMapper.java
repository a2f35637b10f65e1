/*
 * A single stateless instance wraps each emitted StoryInfoVO in a new StoryInfoItem; any other
 * input type fails the cast.
 */
package unnamed;

import com.selrovel.openapi.model.StoryInfoVO;

import rx.functions.Func1;

// StoryInfo -> StoryInfoItem
final class StoryWrapperMapper implements Func1 {

    private static final StoryWrapperMapper INSTANCE = new StoryWrapperMapper();

    private StoryWrapperMapper() {
        // Defeat instantiation.
    }

    public static Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object o) {
        return new StoryInfoItem((StoryInfoVO) o);
    }

}
