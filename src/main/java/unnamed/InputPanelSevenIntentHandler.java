/*
 * Stateless singleton IntentConsumer that casts its argument to an Intent and passes it to
 * BaseInputPanel$7.setChooseContactExtra; a non-Intent argument throws ClassCastException.
 */
package unnamed;

import android.content.Intent;

import com.alibaba.android.babylon.im.module.input.BaseInputPanel$7;

public final class InputPanelSevenIntentHandler implements IntentConsumer {

    private static final InputPanelSevenIntentHandler INSTANCE = new InputPanelSevenIntentHandler();

    private InputPanelSevenIntentHandler() {
    }

    public static IntentConsumer getInstance() {
        return INSTANCE;
    }
    @Override
    public void accept(Object param) {
        BaseInputPanel$7.setChooseContactExtra((Intent) param);
    }

}
