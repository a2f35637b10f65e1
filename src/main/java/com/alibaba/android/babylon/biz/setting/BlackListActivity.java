/*
 * Turns PrivacySettingActivity into a block-list screen whose users are kept on the server through
 * Selrovel's user setting service. Loading fetches the blocked users and refreshes the avatar
 * grid. Selecting users blocks them, and removing a user unblocks them. In each case the local
 * list changes only inside the success callback, so the grid reflects what the server accepted.
 * The title, the hint and the key returned by applyContentInsets are supplied to the parent
 * through the overrides at the end.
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

public class BlackListActivity extends PrivacySettingActivity {

    /**
     * Key for this list, handed to the parent through applyContentInsets.
     */
    public static String blackListKey = "blaklist";

    public static void start(Context context) {
        Intent intent = new Intent(context, BlackListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void showLoading() {
        Selrovel.getUserSettingService().getBlockUserList(0, 500, new SelrovelApiCallback<List<UserVO>>() {
            @Override
            public void onSuccess(List<UserVO> result) {
                // A null result keeps the current users, but the grid is refreshed in both cases.
                if (result != null) {
                    setUsers(result);
                }
                refreshAvatarGrid(true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onUsersSelected(final List<UserVO> newUsers) {
        // Blocks all selected users in one call using their extracted ids. They are added to the
        // local list only after the server reports success.
        Selrovel.getUserSettingService().blockUser(extractIds(newUsers),
                new SelrovelApiCallback<Callback.Void>(this) {
                    @Override
                    public void onSuccess(Callback.Void result) {
                        addUsers(newUsers);
                        refreshAvatarGrid(true);
                    }
                });
    }

    @Override
    public void onRemoveUser(final String userId) {
        // The loading popup is created once, anchored to the grid, and reused for later removals.
        if (extraHolder == null) {
            extraHolder = new LoadingPopup(BlackListActivity.this);
            extraHolder.setAnchor(gridView, 0, 0);
            extraHolder.setMessage(R.string.yv);
        }
        extraHolder.show();
        Selrovel.getUserSettingService().unblockUser(userId, new SelrovelApiCallback<Callback.Void>(this) {
            @Override
            public void onSuccess(Callback.Void result) {
                // On success the popup is dismissed, the user is dropped from the local list and
                // edit mode ends.
                extraHolder.dismiss();
                removeUser(userId);
                setEditMode(false);
            }

            @Override
            public void onServiceException(ServiceException exception) {
                // Both failure paths run the base handling first and then dismiss the popup,
                // leaving the list unchanged.
                super.onServiceException(exception);
                extraHolder.dismiss();
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                super.onNetworkException(exception);
                extraHolder.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getTitleResId() {
        return R.string.e1;
    }

    @Override
    public int getHintResId() {
        return R.string.e0;
    }

    @Override
    public String applyContentInsets() {
        return blackListKey;
    }
}
