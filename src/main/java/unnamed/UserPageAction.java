/*
 * Fetches a user's page by the ID given as item ID, caches it, then opens that user's info screen.
 * run sends the request and returns false. A non-null response is saved to the cache, kept in a
 * field and reported through onSuccess; a null response or any error goes to onFailure. open reads
 * the kept page, so it depends on a prior onSuccess.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.android.babylon.biz.friend.activity.FriendsInforActivity;
import com.selrovel.openapi.model.UserPageVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

/**
 * Fetch the user page.
 */
public class UserPageAction extends BaseAction {

    private UserPageVO userPage;

    public UserPageAction(final String uid, final CommandListener listener) {
        super(uid, listener);
    }

    @Override
    public boolean run(final Activity context) {
        Selrovel.getUserService().getUserPage(itemId, new SelrovelApiCallback(context) {
            @Override
            @SuppressLint("NewApi")
            public void onSuccess(Object response) {
                handleUserPage((UserPageVO) response);
            }

            @SuppressLint("NewApi")
            public void handleUserPage(final UserPageVO vo) {
                if (vo != null) {
                    SelrovelCacheHelper.getInstance().saveUserPage(vo);
                    try {
                        // When no scode is stored yet and the fetched page is the logged-in user's
                        // own, its scode is saved to preferences. Any failure in this step is
                        // swallowed, so success is still reported.
                        final String scode = PreferenceUtils.getInstance().getStringWithDefault("scode", "");
                        final String loginId = UserSession.getInstance().getUid();
                        if (TextUtils.isEmpty(scode) && loginId.equals(itemId)) {
                            PreferenceUtils.getInstance().putString2("scode", vo.getScode());
                        }
                    } catch (Throwable t) {
                        // Do nothing.
                    }
                    userPage = vo;
                    listener.onSuccess();
                } else {
                    // Found no such user.
                    listener.onFailure(0, "没有找到该联系人");
                }
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                super.onNetworkException(exception);
                // Both error kinds report code 0 with an empty message after the base callback
                // handles the exception.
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
        FriendsInforActivity.launchWithSource(context, userPage.getId(), SourceLabels.sourceCode2);
    }
}
