/*
 * Stateless singleton IntentConsumer whose accept casts its argument to an Intent and hands it to
 * BaseInputPanel.markFromPhotoLibrary; a non-Intent argument throws ClassCastException.
 */
package unnamed;

import android.content.Intent;

import com.alibaba.android.babylon.im.module.input.BaseInputPanel;

public final class InputPanelIntentHandler implements IntentConsumer {

    private static final InputPanelIntentHandler INSTANCE = new InputPanelIntentHandler();

    private InputPanelIntentHandler() {
    }

    public static IntentConsumer getInstance() {
        return INSTANCE;
    }
    @Override
    public void accept(Object param) {
        BaseInputPanel.markFromPhotoLibrary((Intent) param);
    }

}
