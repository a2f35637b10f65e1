/*
 * Adapts a ChoosePeopleActivity to IntentConsumer: each accepted value is cast to a String uid and
 * passed to the activity's addSelected, so a non-String value fails with ClassCastException.
 */
package unnamed;

import com.alibaba.android.babylon.biz.friend.activity.ChoosePeopleActivity;

public final class ChoosePeopleCallbackImpl implements IntentConsumer {
    private final ChoosePeopleActivity activity;

    private ChoosePeopleCallbackImpl(ChoosePeopleActivity activity) {

        this.activity = activity;
    }

    public static IntentConsumer create(ChoosePeopleActivity activity) {
        return new ChoosePeopleCallbackImpl(activity);
    }

    @Override
    public void accept(Object uid) {
        this.activity.addSelected((String) uid);
    }
}
