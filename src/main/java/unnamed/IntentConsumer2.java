/*
 * Lets an IntentHandler serve as an IntentConsumer: accept casts its argument to Intent and hands
 * it to handleIntent.
 */
package unnamed;

import android.content.Intent;

final class IntentConsumer2 implements IntentConsumer {

    private final IntentHandler target;

    private IntentConsumer2(IntentHandler target) {
        this.target = target;
    }

    public static IntentConsumer wrap(IntentHandler target) {
        return new IntentConsumer2(target);
    }

    @Override
    public void accept(Object o) {
        target.handleIntent((Intent) o);
    }

}
