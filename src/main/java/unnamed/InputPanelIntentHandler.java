package unnamed;

import android.content.Intent;

import com.alibaba.android.babylon.im.module.input.BaseInputPanel;

public final class InputPanelIntentHandler implements Consumer {

    /**
     * Stateless singleton. handle() casts its param to Intent, so any other type throws.
     */
    private static final InputPanelIntentHandler INSTANCE = new InputPanelIntentHandler();

    private InputPanelIntentHandler() {
    }

    public static Consumer getInstance() {
        return INSTANCE;
    }
    @Override
    public void handle(Object param) {
        BaseInputPanel.markFromPhotoLibrary((Intent) param);
    }

}
