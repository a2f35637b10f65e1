/*
 * A shared stateless IntentConsumer that passes its input to
 * SlideActionView.setLaunchForResultFlag. The input must be an Intent, or the cast throws
 * ClassCastException.
 */
package unnamed;

import android.content.Intent;

import com.alibaba.android.babylon.biz.home.SlideActionView;

final public class LaunchForResultFlagIntentHandler implements IntentConsumer {

    private static final LaunchForResultFlagIntentHandler INSTANCE = new LaunchForResultFlagIntentHandler();

    public static IntentConsumer getInstance() {
        return INSTANCE;
    }

    private LaunchForResultFlagIntentHandler() {
    }

    @Override
    public void accept(Object input) {
        SlideActionView.setLaunchForResultFlag((Intent) input);
    }
}
