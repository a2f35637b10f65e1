/*
 * Looks up a public account by the ID given as item ID and reports whether it exists. run starts
 * the request and returns false. The callback keeps the account in a field and calls onSuccess
 * only when the result has a non-empty ID; otherwise it calls onFailure. open does nothing, so the
 * visible outcome is the listener callback.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.selrovel.openapi.model.PubAccountVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

/**
 * Fetch the public account.
 */
public class PubAccountAction extends BaseAction {
    private String sourceTag;
    private String sourceData;

    private PubAccountVO pubAccount;

    public PubAccountAction(final String uid, final String sourceTag, final String sourceData, final CommandListener listener) {
        super(uid, listener);
        this.sourceTag = sourceTag;
        this.sourceData = sourceData;
    }

    @Override
    public boolean run(final Activity context) {
        Selrovel.getPublicPlatformService().get(itemId, new SelrovelApiCallback(context) {
            @Override
            public void onSuccess(Object response) {
                handlePubAccount((PubAccountVO) response);
            }

            public void handlePubAccount(final PubAccountVO vo) {
                // A response with an empty ID counts as not found, the same as a null response.
                if (vo != null && !TextUtils.isEmpty(vo.getId())) {
                    pubAccount = vo;
                    listener.onSuccess();
                } else {
                    // Found no such public account.
                    listener.onFailure(0, "没有找到该公众账号");
                }
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                super.onNetworkException(exception);
                // Network and service errors both report failure with code 0 and an empty message,
                // after the base callback handles the exception.
                listener.onFailure(0, "");
            }

            @Override
            public void onServiceException(ServiceException exception) {
                super.onServiceException(exception);
                listener.onFailure(0, "");
            }
        });
        return false;
    }

    @Override
    public void open(Activity context) {
    }
}
