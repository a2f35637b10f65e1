/*
 * Input panel for MTM conversations; its constructor only sets conversationType to "MTM" and
 * sendMode to 1 once the base panel is built.
 */
package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.im.module.input.BaseInputPanel;

public class MtmInputPanel extends BaseInputPanel {

    public MtmInputPanel(Context context) {
        super(context);
        conversationType = "MTM";
        sendMode = 1;
    }

}
