/*
 * A shared stateless IntentConsumer that forwards its input to
 * SlideActionView.setChooseMembersAction. The input must be an Intent, or the cast throws
 * ClassCastException.
 */
package unnamed;

import android.content.Intent;

import com.alibaba.android.babylon.biz.home.SlideActionView;

final public class ChooseMembersIntentHandler implements IntentConsumer {

    private static final ChooseMembersIntentHandler INSTANCE = new ChooseMembersIntentHandler();

    public static IntentConsumer getInstance() {
        return INSTANCE;
    }

    private ChooseMembersIntentHandler() {
    }

    @Override
    public void accept(Object input) {
        SlideActionView.setChooseMembersAction((Intent) input);
    }
}
