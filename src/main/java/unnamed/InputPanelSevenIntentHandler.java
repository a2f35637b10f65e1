package unnamed;

import android.content.Intent;

import com.alibaba.android.babylon.im.module.input.BaseInputPanel$7;

public final class InputPanelSevenIntentHandler implements Consumer {

    /**
     * Stateless singleton. handle() expects an Intent and throws ClassCastException for any other
     * param.
     */
    private static final InputPanelSevenIntentHandler INSTANCE = new InputPanelSevenIntentHandler();

    private InputPanelSevenIntentHandler() {
    }

    public static Consumer getInstance() {
        return INSTANCE;
    }
    @Override
    public void handle(Object param) {
        BaseInputPanel$7.setChooseContactExtra((Intent) param);
    }

}
