/*
 * Stateless singleton IntentConsumer that casts its argument to an Intent and passes it to
 * BaseInputPanel$6.setDynamicChartletExtra; a non-Intent argument throws ClassCastException.
 */
package unnamed;

import android.content.Intent;

import com.alibaba.android.babylon.im.module.input.BaseInputPanel$6;

public final class InputPanelSixIntentHandler implements IntentConsumer {

    private static final InputPanelSixIntentHandler INSTANCE = new InputPanelSixIntentHandler();

    private InputPanelSixIntentHandler() {
    }

    public static IntentConsumer getInstance() {
        return INSTANCE;
    }
    @Override
    public void accept(Object param) {
        BaseInputPanel$6.setDynamicChartletExtra((Intent) param);
    }

}
