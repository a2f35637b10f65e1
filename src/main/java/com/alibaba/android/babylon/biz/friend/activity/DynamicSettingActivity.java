/*
 * Shows two switches for one other user, identified by the uid extra that start puts in the
 * intent: one drives the block and unblock calls, the other the hide and unhide calls. onCreate
 * sets up the title bar, then loadSettingStates clears both switches and fetches the block and
 * hide lists from the user-setting service. Each switch is checked when its list contains the user
 * id. Tapping a switch makes the call opposite to its current state, and the switch and the local
 * list change only in that call's success callback.
 */
package com.alibaba.android.babylon.biz.friend.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseActivity;
import com.alibaba.android.babylon.widget.SettingItemView;
import com.selrovel.openapi.model.ConnectionVO;
import com.selrovel.openapi.model.UserVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.spi.http.Callback;

import java.util.ArrayList;
import java.util.List;

import unnamed.FriendsCache;
import unnamed.SelrovelApiCallback;
import unnamed.StringUtils;

public class DynamicSettingActivity extends BaseActivity{
    /**
     * The given id is read back as the uid extra in onCreate.
     */
    public static void start(Context context,String userId) {
        Intent intent = new Intent(context,DynamicSettingActivity.class);
        intent.putExtra("uid",userId);
        context.startActivity(intent);
    }
    private TextView titleView;
    private View titleBar;
    private SettingItemView blockSwitch;
    private SettingItemView hideSwitch;
    private String userId;
    /**
     * Local copies of the fetched lists, null until a non-null reply arrives, and kept in step
     * with each successful toggle so no refetch is needed.
     */
    private List<UserVO> blockedUsers;
    private List<UserVO> hiddenUsers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f6);
        titleView = (TextView) findViewById(R.id.m1);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(R.string.iw);
        titleBar = findViewById(R.id.q);
        titleBar.setVisibility(View.VISIBLE);
        findViewById(R.id.s0).setVisibility(View.INVISIBLE);
        findViewById(R.id.rx).setVisibility(View.VISIBLE);
        ImageButton headerLeftBtn = (ImageButton) findViewById(R.id.ry);
        headerLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // containsCurrentUser and removeCurrentUser call equals on this id, so it must be present
        // in the intent.
        userId = getIntent().getStringExtra("uid");

        blockSwitch = (SettingItemView) findViewById(R.id.v2);
        hideSwitch = (SettingItemView) findViewById(R.id.v3);

        // Must run after both switches are found, since it sets their checkboxes.
        loadSettingStates();

        bindClickListeners();
    }

    private void loadSettingStates() {
        // Both switches start unchecked and stay so until their list arrives.
        blockSwitch.setCheckboxChecked(false);
        loadBlockedUsers();
        hideSwitch.setCheckboxChecked(false);
        loadHiddenUsers();
    }

    private void bindClickListeners() {
        findViewById(R.id.v2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch's checked state, not the cached list, decides which call is made: a
                // checked switch means unblock.
                if (blockSwitch.isChecked()) {
                    unblockUser();
                } else {
                    blockUser();
                }
            }
        });
        findViewById(R.id.v3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hideSwitch.isChecked()) {
                    unhideUser();
                } else {
                    hideUser();
                }
            }
        });
    }

    /**
     * 获取已屏蔽用户
     */
    private void loadBlockedUsers() {
        // Only users present in the list returned for the arguments 0 and 500 are seen as blocked.
        Selrovel.getUserSettingService().getBlockUserList(0, 500, new SelrovelApiCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResult((List<UserVO>) result);
            }

            public void handleResult(List<UserVO> result) {
                if (result != null) {
                    blockedUsers = result;
                }
                // A null reply keeps the previous list, so the switch reflects whatever was held
                // before, which at first is nothing.
                blockSwitch.setCheckboxChecked(containsCurrentUser(blockedUsers));
            }
        });
    }

    /**
     * 获取已隐藏用户
     */
    private void loadHiddenUsers() {
        Selrovel.getUserSettingService().getHideUserList(0, 500, new SelrovelApiCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResult((List<UserVO>) result);
            }

            public void handleResult(List<UserVO> result) {
                if (result != null) {
                    hiddenUsers = result;
                }
                hideSwitch.setCheckboxChecked(containsCurrentUser(hiddenUsers));
            }
        });
    }

    /**
     * 判断List用户是否含有当前查看用户
     *
     * @param users
     * @return true/false;
     */
    private boolean containsCurrentUser(List<UserVO> users) {
        // Compares by id and returns false for a null list.
        if (users != null) {
            for (UserVO user : users) {
                if (userId.equals(user.getId())) {

                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 屏蔽此人
     */
    private void blockUser() {
        List<String> list = new ArrayList<String>();
        list.add(userId);
        Selrovel.getUserSettingService().blockUser(list, new SelrovelApiCallback(this) {
            @Override
            public void onSuccess(Object result) {
                handleResult((Callback.Void) result);
            }

            public void handleResult(Callback.Void result) {

                // The new entry is built from the friends cache. If the user is not a cached
                // friend, nothing is added to the list, but the switch is still checked.
                List<ConnectionVO> cons = FriendsCache.getFriendsByIds(userId);
                if (cons != null && cons.size() > 0) {
                    if (blockedUsers == null) {
                        blockedUsers = new ArrayList<UserVO>();
                    }
                    // Only the first cached connection is used.
                    blockedUsers.add(toUserVO(cons.get(0)));
                }

                blockSwitch.setCheckboxChecked(true);
            }
        });

    }

    /**
     * 解除屏蔽
     */
    private void unblockUser() {
        Selrovel.getUserSettingService().unblockUser(userId, new SelrovelApiCallback(this) {
            @Override
            public void onSuccess(Object result) {
                handleResult((Callback.Void) result);
            }

            public void handleResult(Callback.Void result) {

                // Removes the first entry with this id, if the list holds one.
                removeCurrentUser(blockedUsers);
                blockSwitch.setCheckboxChecked(false);
            }
        });

    }

    /**
     * 隐藏动态
     */
    private void hideUser() {
        List<String> list = new ArrayList<String>();
        list.add(userId);
        Selrovel.getUserSettingService().hideUser(list, new SelrovelApiCallback(this) {
            @Override
            public void onSuccess(Object result) {
                handleResult((Callback.Void) result);
            }

            public void handleResult(Callback.Void result) {

                // Works like blockUser, but on hiddenUsers and the hide switch.
                List<ConnectionVO> cons = FriendsCache.getFriendsByIds(userId);
                if (cons != null && cons.size() > 0) {
                    if (hiddenUsers == null) {
                        hiddenUsers = new ArrayList<UserVO>();
                    }
                    hiddenUsers.add(toUserVO(cons.get(0)));
                }

                hideSwitch.setCheckboxChecked(true);
            }
        });

    }


    /**
     * 解除隐藏
     */
    private void unhideUser() {
        Selrovel.getUserSettingService().unHideUser(userId, new SelrovelApiCallback(this) {
            @Override
            public void onSuccess(Object result) {
                handleResult((Callback.Void) result);
            }

            public void handleResult(Callback.Void result) {
                removeCurrentUser(hiddenUsers);
                hideSwitch.setCheckboxChecked(false);
            }
        });

    }

    /**
     * 去掉List里User
     *
     * @param list
     */

    public void removeCurrentUser(List<UserVO> list) {
        // A null list counts as size 0, so nothing is removed.
        int size = list == null ? 0 : list.size();
        int pos = -1;
        for (int k = 0; k < size; k++) {
            UserVO user = list.get(k);
            if (userId.equals(user.getId())) {
                pos = k;
                break;
            }
        }
        if (pos != -1) {
            // Any Throwable thrown by remove is caught and ignored.
            try {
                list.remove(pos);
            } catch (Throwable throwable) {
            }
        }
    }

    /**
     * Returns null for null input. The name is the alias unless the alias is blank, so an alias of
     * "  " gives the plain name; id, pinyin and avatar are copied as they are.
     */
    public static UserVO toUserVO(ConnectionVO connectionVO) {
        UserVO userVO = null;
        if (connectionVO != null) {
            userVO = new UserVO();
            userVO.setId(connectionVO.getId());
            userVO.setName(StringUtils.isBlank(connectionVO.getAliasName()) ? connectionVO.getName() : connectionVO
                    .getAliasName());
            userVO.setPinyin(connectionVO.getPinyin());
            userVO.setAvatar(connectionVO.getAvatar());
        }
        return userVO;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
