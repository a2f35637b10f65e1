/*
 * Abstract screen that edits a list of users as an avatar grid. onCreate sizes the grid from
 * dimension resources, loads a cached list from the user page stored under the subclass key, draws
 * it if present, and then calls showLoading so the subclass can fetch fresh data. The adapter
 * holds avatars (type 1), an add tile (2), a remove tile (4) and blank filler tiles (5), and it
 * switches between normal mode 1 and removal mode 2; clicks are routed by these types and modes.
 * Picked users come back through GlobalCache.connections and go to onUsersSelected, and avatar
 * taps in removal mode go to onRemoveUser. On destroy the current list is serialized into the
 * page's pageExtra2 and merged back under the same key.
 */
package com.alibaba.android.babylon.biz.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.profile.activity.ProfileActivity;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.android.babylon.model.UserPageInfo;
import com.selrovel.openapi.model.ConnectionVO;
import com.selrovel.openapi.model.UserVO;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityLauncher;
import unnamed.AvatarAdapter;
import unnamed.DisplayUtils;
import unnamed.GlobalCache;
import unnamed.LoadingPopup;
import unnamed.StringUtils;
import unnamed.UserList;
import unnamed.UserPageManager;
import unnamed.UserSession;

/**
 * 抽象设置界面布局辅助的对象加号减号按钮
 */
public abstract class PrivacySettingActivity extends BaseActionbarActivity {
    /**
     * These values are static and overwritten from resources in each onCreate, except columnCount,
     * which is never reassigned, so the grid always has four columns.
     */
    private static int columnCount = 4;
    private static int columnWidth = 45;
    private static int itemHeight = 60;
    private int spacing = 4;
    private Handler handler = new Handler();
    private UserPageInfo pageInfo = null;

    /**
     * Starts as an empty list in onCreate and can be replaced by the cached list or by setUsers;
     * removeUser, startUserPicker and onDestroy all work on whichever list is current.
     */
    private List<UserVO> users = null;
    private AvatarAdapter adapter = null;
    public GridView gridView = null;
    public LoadingPopup extraHolder = null;

    private String userId;

    private ProgressBar progressBar;
    private TextView statusText;
    private LinearLayout loadingLayout;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        columnWidth = getResources().getDimensionPixelOffset(R.dimen.bu);
        // Row height is the avatar dimension plus 15dp, plus another 2dp. For example, 90px at
        // density 2 gives 90 + 30 + 4 = 124px; adjustGridHeight then adds a further 2dp per row.
        itemHeight = getResources().getDimensionPixelOffset(R.dimen.bs) + DisplayUtils.dpToPx(this, 15.0f);
        itemHeight += DisplayUtils.dpToPx(this, 2.0f);
        spacing = getResources().getDimensionPixelOffset(R.dimen.bt);
        setContentView(R.layout.ll);
        setTitle(getTitleResId());

        titleText = (TextView) findViewById(R.id.acc);
        titleText.setText(getHintResId());

        userId = UserSession.getInstance().getUid();
        // The subclass key passed here is the same one onDestroy merges the page back under, so
        // the cache round-trips per subclass.
        pageInfo = UserPageManager.getUserPage(this, userId, applyContentInsets());
        // An empty list keeps users non-null for addUsers and startUserPicker when no cached list
        // exists.
        users = new ArrayList<UserVO>(0);

        initViews();
        initData();
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.qs);
        statusText = (TextView) findViewById(R.id.qt);
        loadingLayout = (LinearLayout) findViewById(R.id.qr);

        gridView = (GridView) findViewById(R.id.f7);
        // The column count, width and spacing come from the values computed in onCreate, so
        // initViews must run after them.
        gridView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        gridView.setNumColumns(columnCount);
        gridView.setColumnWidth(columnWidth);
        gridView.setVerticalSpacing(spacing);
        gridView.setHorizontalSpacing(spacing);
        gridView.setOnItemClickListener(clickListener);
        gridView.setOnItemLongClickListener(longClickListener);
    }

    /**
     * The loading block below runs only when no cached users were drawn, so a cached grid stays
     * visible while the network load runs.
     */
    private void initData() {
        // parsePageData returns true whenever pageExtra2 is non-empty, even if it did not parse,
        // so an unreadable cache draws a grid holding only the add and remove tiles and blanks.
        if (parsePageData()) {
            refreshAvatarGrid(true);
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.qj);
        }

        // Runs on both branches, so the subclass request starts whether or not a cached grid was
        // drawn.
        showLoading();
    }

    /**
     * Rebuilds the adapter items from users, adds the add (2) and remove (4) tiles, then pads with
     * blank tiles (5) to fill the last row. For example, 5 users give 7 items, 7 % 4 = 3, so one
     * blank is added, making 8 items in two rows; no users gives 2 items plus 2 blanks.
     */
    public void refreshAvatarGrid(boolean isAdjustGridViewLayout) {
        loadingLayout.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);

        // The adapter is created on the first refresh and reused afterwards, so later refreshes
        // only change its items.
        if (adapter == null) {
            adapter = new AvatarAdapter(this);
            adapter.setUserId(userId);
            gridView.setAdapter(adapter);
        }

        if (users != null && users.size() != 0) {
            adapter.addUsers(users, true, true);
        } else {
            adapter.setItems(null);
        }
        adapter.addAvatarType(2, false);
        adapter.addAvatarType(4, false);

        // 补齐最后一行的空位
        int count = adapter.getCount();
        int countmode = count % columnCount;
        if (countmode != 0) {
            int empty = columnCount - countmode;
            if (empty > 0) {
                for (int i = empty; i > 0; i--) {
                    adapter.addAvatarType(5, false);
                }
            }
        }

        if (isAdjustGridViewLayout) {
            adjustGridHeight();
        }
    }

    /**
     * Fixes the grid height so that every row shows at once: rows = ceil(count / 4), and height =
     * rows * itemHeight + (rows - 1) * spacing + rows * 2dp. For example, 8 items with itemHeight
     * 120, spacing 8 and 2dp = 4px gives 240 + 8 + 8 = 256px.
     */
    private void adjustGridHeight() {
        int count = adapter.getCount();
        int countmode = count % columnCount;
        int countDiv = count / columnCount;
        int rowCount = (0 == countmode) ? countDiv : (countDiv + 1);
        int avatarGridViewHeight = rowCount * itemHeight + spacing * (rowCount - 1);
        avatarGridViewHeight = avatarGridViewHeight + rowCount * DisplayUtils.dpToPx(this, 2.0f);

        // These casts require the grid's parent to be a RelativeLayout and the container's parent
        // to be a LinearLayout; any other layout throws ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = avatarGridViewHeight;
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(spacing, spacing, spacing, spacing);
        gridView.setLayoutParams(params);

        RelativeLayout gridContainer = (RelativeLayout) findViewById(R.id.l1);
        gridContainer.setClickable(false);
        LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) gridContainer.getLayoutParams();
        // The container height is the grid height plus the top and bottom margins set on the grid
        // above.
        containerParams.height = 2 * spacing + avatarGridViewHeight;
        gridContainer.setLayoutParams(containerParams);
    }

    //解析pageExtra2中缓存的用户列表
    private boolean parsePageData() {
        boolean result = false;

        if (null != pageInfo && !TextUtils.isEmpty(pageInfo.getPageExtra2())) {
            UserList uplist = UserList.fromJson(pageInfo.getPageExtra2());
            if (uplist != null && uplist.getUsers() != null) {
                users = uplist.getUsers();
            }
            result = true;
        }
        return result;
    }

    /**
     * A long press on an avatar in normal mode switches to removal mode; returning true consumes
     * the press.
     */
    private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
            AvatarAdapter.AvatarItem item = (AvatarAdapter.AvatarItem) adapter.getItem(pos);
            int mode = adapter.getMode();
            if (1 == mode) {
                if (1 == item.type) {
                    enterRemoveMode();
                }
            }
            return true;
        }
    };
    /**
     * In removal mode, tapping anything other than an avatar returns to normal mode without
     * resizing. Otherwise the item type picks the action, and blank tiles (5) do nothing.
     */
    private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
            AvatarAdapter.AvatarItem item = (AvatarAdapter.AvatarItem) adapter.getItem(pos);
            if (2 == adapter.getMode() && 1 != item.type) {
                setEditMode(false);
                return;
            }

            switch (item.type) {
                case 1:
                    onAvatarClick(item);
                    break;
                case 2:
                    startUserPicker();  //选择用户
                    break;
                case 4:
                    enterRemoveMode();
                    break;
            }
        }
    };

    /**
     * In removal mode, tapping an avatar hands its id to the subclass to remove. In normal mode it
     * opens that profile and finishes this screen, which leads to the onDestroy save.
     */
    private void onAvatarClick(AvatarAdapter.AvatarItem item) {
        if (2 == adapter.getMode()) {
            onRemoveUser(item.user.getId());
        } else {
            ProfileActivity.start(this, item.user.getId());
            finish();
        }
    }

    public abstract void onRemoveUser(final String uid);

    public void showToast(String text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Deletes the first entry whose id equals uid, then redraws and resizes the grid. uid must be
     * non-null, and an id that is not found still causes a redraw.
     */
    public void removeUser(String uid) {
        int pos = -1;
        int len = users == null ? 0 : users.size();
        for (int i = 0; i < len; i++) {
            if (uid.equals(users.get(i).getId())) {
                pos = i;
                break;
            }
        }

        if (pos != -1) {
            try {
                users.remove(pos);
            } catch (Throwable e) {
            }
        }

        refreshAvatarGrid(true);
    }

    /**
     * Always returns to normal mode 1 whatever the argument; the flag only decides whether the
     * grid height is recomputed.
     */
    public void setEditMode(boolean isAdjustAreaSize) {
        adapter.setMode(1);
        adapter.notifyDataSetChanged();
        if (isAdjustAreaSize) {
            adjustGridHeight();
        }
    }

    /**
     * Removal mode needs at least one user, so with an empty list the grid stays in normal mode.
     */
    private void enterRemoveMode() {
        if (users != null && users.size() > 0) {
            adapter.setMode(2);
            adapter.notifyDataSetChanged();
        }
    }

    public abstract void onUsersSelected(List<UserVO> users);

    /**
     * Both GlobalCache collections are cleared first, so handlePickResult reads only picks made in
     * this session. The picker gets the current users plus an entry for the signed-in user that
     * carries only the id, under request code 10003.
     */
    private void startUserPicker() {
        GlobalCache.connections.clear();
        GlobalCache.cache.clear();
        List<UserVO> userVOLists = new ArrayList<UserVO>();
        userVOLists.addAll(users);
        UserVO me = new UserVO();
        me.setId(userId);
        userVOLists.add(me);
        ActivityLauncher.chooseMembers(this, false, 10003, userVOLists);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 10003:       //处理用户多选结果
                    handlePickResult();
                    break;
            }
        }
    }

    /**
     * The selection arrives through GlobalCache.connections, not the result Intent. It is
     * converted, both caches are cleared, and the list is passed to onUsersSelected; an empty
     * selection does nothing.
     */
    private void handlePickResult() {
        if (GlobalCache.connections.size() != 0) {
            List<UserVO> userList = toUserVOs(GlobalCache.connections);
            GlobalCache.connections.clear();
            GlobalCache.cache.clear();
            onUsersSelected(userList);
        }
    }

    /**
     * Uses the alias name unless it is blank, and falls back to the plain name otherwise. A null
     * input gives null, so toUserVOs can hold null entries.
     */
    public static UserVO toUserVO(ConnectionVO vo) {
        UserVO user = null;
        if (vo != null) {
            user = new UserVO();
            user.setId(vo.getId());
            user.setName(StringUtils.isBlank(vo.getAliasName()) ? vo.getName() : vo.getAliasName());
            user.setPinyin(vo.getPinyin());
            user.setAvatar(vo.getAvatar());
        }
        return user;
    }

    public static List<UserVO> toUserVOs(List<ConnectionVO> vos) {
        List<UserVO> users = null;
        if (vos != null) {
            users = new ArrayList<UserVO>(vos.size());
            for (ConnectionVO vo : vos) {
                users.add(toUserVO(vo));
            }
        }
        return users;
    }

    /**
     * Returns null, not an empty list, for a null or empty input, so callers must check for null.
     */
    public ArrayList<String> extractIds(List<UserVO> users) {
        ArrayList<String> list = null;
        if (users != null && users.size() != 0) {
            list = new ArrayList<String>();
            for (UserVO user : users) {
                list.add(user.getId());
            }
        }
        return list;
    }

    /**
     * Saves the current users, even an empty list, into pageExtra2 and merges the page under the
     * subclass key, which is what parsePageData reads on the next visit. Nothing is saved when
     * there is no page or users is null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (pageInfo != null) {
            boolean isNeedUpdate = true;

            UserList uplist = UserList.create();
            uplist.setUsers(users);
            isNeedUpdate = true;
            if (null == uplist.getUsers()) {
                isNeedUpdate = false;
            }

            if (isNeedUpdate) {
                pageInfo.setPageExtra2(UserList.toJson(uplist));
                UserPageManager.mergeUserPage(this, applyContentInsets(), pageInfo);
            }
        }
    }

    public void setUsers(List<UserVO> users) {
        this.users = users;
    }

    /**
     * Appends to the current list without redrawing, so users must be non-null and the caller
     * refreshes the grid afterwards.
     */
    public void addUsers(List<UserVO> users) {
        this.users.addAll(users);
    }

    /**
     * The loading layout and status text stay visible; only the spinner hides, and the message
     * changes to the failure text.
     */
    public void showLoadFailed() {
        progressBar.setVisibility(View.GONE);
        statusText.setText("网络异常,加载失败");
    }

    public abstract void showLoading();

    /**
     * Subclass-supplied key of the user page, used both to load the cached list in onCreate and to
     * save it in onDestroy.
     */
    public abstract String applyContentInsets();

    public abstract int getTitleResId();

    public abstract int getHintResId();
}
