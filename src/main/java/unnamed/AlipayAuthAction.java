/*
 * Forwards an auth code and open ID from an external auth flow into the gift helper. run does all
 * the work and returns true, while open does nothing.
 */
package unnamed;

import android.app.Activity;

import com.alibaba.android.babylon.biz.web.bridge.AlipayGiftHelper;

/**
 * Passes an Alipay auth result to {@link AlipayGiftHelper}.
 */
public class AlipayAuthAction extends BaseAction {
    private String resultCode;
    private String authCode;
    private String openId;

    /**
     * Passes an empty item ID to the base class because this action targets no item.
     */
    public AlipayAuthAction(final String resultCode, final String authCode, final String openId, final CommandListener listener) {
        super("", listener);
        this.resultCode = resultCode;
        this.authCode = authCode;
        this.openId = openId;
    }

    @Override
    public boolean run(Activity context) {
        AlipayGiftHelper.setAuthResult(authCode, openId);
        return true;
    }

    @Override
    public void open(Activity context) {
        // Nothing to do.
    }
}
