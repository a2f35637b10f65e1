/*
 * A hidden-user list screen built on PrivacySettingActivity. It supplies its key, title and hint
 * resources and implements loading, adding and removing through the SDK's user-setting service.
 * Loading fills the user list and refreshes the avatar grid, or shows the load-failed state on
 * either exception. Selected users are sent by id to hideUser and added locally only after
 * success. Removing one shows a loading popup, calls unHideUser, and on success removes the user
 * and leaves edit mode.
 */
package com.alibaba.android.babylon.biz.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.babylon.R;
import com.selrovel.openapi.model.UserVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;

import java.util.List;

import unnamed.SelrovelApiCallback;
import unnamed.LoadingPopup;

public class HideListActivity extends PrivacySettingActivity {

    /**
     * Key this screen reports through applyContentInsets.
     */
    public static String hideListKey = "hidelist";

    public static void start(Context context) {
        Intent intent = new Intent(context, HideListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String applyContentInsets() {
        return hideListKey;
    }

    @Override
    public int getTitleResId() {
        return R.string.ot;
    }

    @Override
    public int getHintResId() {
        return R.string.ou;
    }

    @Override
    public void showLoading() {
        // Requests the list with arguments 0 and 500. This callback is built without the activity,
        // unlike the add and remove callbacks.
        Selrovel.getUserSettingService().getHideUserList(0, 500, new SelrovelApiCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResult((List<UserVO>) o);
            }

            public void handleResult(List<UserVO> result) {
                // A null result keeps the current users, but the grid is still refreshed.
                if (result != null) {
                    setUsers(result);
                }

                refreshAvatarGrid(true);
            }

            @Override
            public void onServiceException(ServiceException exception) {
                showLoadFailed();
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                showLoadFailed();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onUsersSelected(final List<UserVO> newUsers) {
        // The local list changes only after the service succeeds. On either exception a toast
        // reports the failure and no users are added.
        Selrovel.getUserSettingService().hideUser(extractIds(newUsers), new SelrovelApiCallback(this) {
            @Override
            public void onSuccess(Object o) {
                handleResult((Callback.Void) o);
            }

            @Override
            public void onServiceException(ServiceException exception) {
                showToast("服务器处理出错，添加失败");
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                showToast("网络未连接，添加失败");
            }

            public void handleResult(Callback.Void result) {
                addUsers(newUsers);
                refreshAvatarGrid(true);
            }
        });
    }

    @Override
    public void onRemoveUser(final String userId) {
        // The popup is created once, anchored to the grid, and reused for later removals.
        if (extraHolder == null) {
            extraHolder = new LoadingPopup(this);
            extraHolder.setAnchor(gridView, 0, 0);
            extraHolder.setMessage(R.string.yv);
        }

        extraHolder.show();
        Selrovel.getUserSettingService().unHideUser(userId, new SelrovelApiCallback(this) {
            @Override
            public void onSuccess(Object o) {
                handleResult((Callback.Void) o);
            }

            @Override
            public void onServiceException(ServiceException exception) {
                // The base callback's exception handling runs first, then the popup is hidden so
                // it does not stay on screen.
                super.onServiceException(exception);
                extraHolder.dismiss();
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                super.onNetworkException(exception);
                extraHolder.dismiss();
            }

            // On success the popup is hidden, the user is removed locally and edit mode is left.
            public void handleResult(Callback.Void result) {
                extraHolder.dismiss();
                removeUser(userId);
                setEditMode(false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
