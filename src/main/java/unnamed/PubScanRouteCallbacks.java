package unnamed;

import android.content.Intent;

import com.alibaba.android.babylon.widget.PubMenuListLayout;
import com.selrovel.openapi.model.ClientPubButton;

/**
 * Fills the intent of a public account menu's "scancode" button: the scanner answers with the
 * button's key and type.
 */
public final class PubScanRouteCallbacks implements IntentConsumer<Intent> {
    private final ClientPubButton button;

    private PubScanRouteCallbacks(ClientPubButton button) {
        this.button = button;
    }

    public static IntentConsumer<Intent> create(ClientPubButton button) {
        return new PubScanRouteCallbacks(button);
    }

    @Override
    public void accept(Intent intent) {
        PubMenuListLayout.fillQrcodeIntent(button, intent);
    }
}
