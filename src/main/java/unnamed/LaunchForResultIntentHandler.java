/*
 * A shared stateless IntentConsumer that passes its input to SlideActionView.setLaunchForResult.
 * The input must be an Intent, or the cast throws ClassCastException.
 */
package unnamed;

import android.content.Intent;

import com.alibaba.android.babylon.biz.home.SlideActionView;

final public class LaunchForResultIntentHandler implements IntentConsumer {

    private static final LaunchForResultIntentHandler INSTANCE = new LaunchForResultIntentHandler();

    public static IntentConsumer getInstance() {
        return INSTANCE;
    }

    private LaunchForResultIntentHandler() {
    }

    @Override
    public void accept(Object input) {
        SlideActionView.setLaunchForResult((Intent) input);
    }
}
