/*
 * Input panel for OTO conversations; its constructor only sets conversationType to "OTO" and
 * sendMode to 1 once the base panel is built.
 */
package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.im.module.input.BaseInputPanel;

public class OtoInputPanel extends BaseInputPanel {

    public OtoInputPanel(Context context) {
        super(context);
        conversationType = "OTO";
        sendMode = 1;
    }

}
