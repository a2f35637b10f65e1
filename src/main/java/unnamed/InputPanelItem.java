/*
 * Holds one input-panel entry's icon resource, click listener and input type, all set once by the
 * constructor and only read afterwards.
 */
package unnamed;

import android.view.View;

import com.alibaba.android.babylon.im.module.input.InputType;

public class InputPanelItem {

    private int iconRes;
    private int order;
    private View.OnClickListener listener;
    private InputType inputType;

    /**
     * The order value comes before iconRes, so swapping these two int arguments compiles without
     * error.
     */
    public InputPanelItem(int order, int iconRes, View.OnClickListener listener, InputType inputType) {
        this.iconRes = iconRes;
        this.order = order;
        this.listener = listener;
        this.inputType = inputType;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public int getIconRes() {
        return iconRes;
    }

    public InputType getInputType() {
        return inputType;
    }
}
