/*
 * Builds the form for creating an event: a title capped at 30 characters, a description capped at
 * 140, a category returned by EventCategorySetActivity, members chosen in ChoosePeopleActivity,
 * and visibility settings returned by the settings page. Selected members live in the static maps
 * of GlobalCache, which onResume reads to rebuild the avatar grid and onDestroy clears. Tapping
 * the right menu checks title, category and members, then calls addEvent. On success the activity
 * bumps a stored counter, posts a "created_event" command, optionally pushes three settings,
 * finishes, and opens the event's post list.
 */
package com.alibaba.android.babylon.biz.event.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.friend.activity.ChoosePeopleActivity;
import com.alibaba.android.babylon.biz.friend.activity.FriendsInforActivity;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.android.babylon.widget.SettingItemView;
import com.selrovel.openapi.model.ConnectionVO;
import com.selrovel.openapi.model.EventVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.MapTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import unnamed.AvatarListAdapter;
import unnamed.CommandRequest;
import unnamed.CreateEventResultCallback;
import unnamed.DisplayUtils;
import unnamed.EventGridHelper;
import unnamed.FriendsCache;
import unnamed.GlobalCache;
import unnamed.SelrovelApiCallback;
import unnamed.MainHandler;
import unnamed.MessageSender;
import unnamed.PreferenceUtils;
import unnamed.SimpleTextWatcher;
import unnamed.ToastUtils;
import unnamed.UriRouter;
import unnamed.UserSession;
import unnamed.StatsTracker;

/**
 * 创建活动
 */
public class CreateEventActivity extends BaseActionbarActivity {

    /**
     * Column count of the avatar grid, and the divisor applyContentInsets uses to count rows.
     */
    private static int maxColumns = 6;
    /**
     * Avatar height in dp; each grid row is sized as this plus 2 dp.
     */
    private static int avatarSize = 42;

    private EditText titleEditText;
    private EditText descriptionEditText;

    private GridView avatarGrid = null;
    private AvatarListAdapter avatarAdapter;

    /**
     * Set only from the request-code-1 result; categoryId 0 means nothing has been chosen yet, and
     * onRightMenuClick refuses to submit in that state.
     */
    private String categoryName = null;
    private long categoryId = 0;

    /**
     * Recomputed in createEvent from canPreview and canSearch just before the request is sent.
     */
    private boolean isPrivate = false;

    /**
     * These defaults match the fallbacks onActivityResult uses for missing extras, so an untouched
     * settings page leaves them unchanged.
     */
    private boolean canPreview = true;
    private boolean canSearch = true;
    private boolean needMasterAgree = false;
    private boolean isDirectJoin = true;

    /**
     * Raised when the settings page is opened; handleCreated reads it to decide whether to push
     * settings after creation, then lowers it.
     */
    private boolean needApplySettings = false;

    private SettingItemView memberSetting;
    private SettingItemView categorySetting;
    private SettingItemView settingItem;

    private RelativeLayout container;

    public static void start(Context context) {
        Intent intent = new Intent(context, CreateEventActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eg);
        initTitle();

        container = (RelativeLayout) findViewById(R.id.t2);

        titleEditText = (EditText) findViewById(R.id.sw);
        titleEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                limitText(s, titleEditText, 30);
            }
        });
        titleEditText.setOnKeyListener(keyListener);
        titleEditText.requestFocus();
        // Optional "eventTitle" extra pre-fills the title; start() never sets it.
        Intent intent = getIntent();
        if (intent != null) {
            initialTitle = intent.getStringExtra("eventTitle");
            titleEditText.setText(initialTitle);
        }

        descriptionEditText = (EditText) findViewById(R.id.sy);
        descriptionEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                limitText(s, descriptionEditText, 140);
            }
        });
        descriptionEditText.setOnKeyListener(keyListener);

        memberSetting = (SettingItemView) findViewById(R.id.t1);
        memberSetting.setOnClickListener(memberClickListener);

        categorySetting = (SettingItemView) findViewById(R.id.sz);
        categorySetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is the one onActivityResult treats as a category pick; the
                // current name and id are passed along with the rest.
                EventCategorySetActivity.launch(CreateEventActivity.this,
                        1, categoryName, categoryId, Integer.valueOf(999));
            }
        });
        avatarAdapter = new AvatarListAdapter(this);
        avatarGrid = (GridView) findViewById(R.id.f7);
        avatarGrid.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Must match maxColumns, or the row count in applyContentInsets will not match what the
        // grid draws.
        avatarGrid.setNumColumns(maxColumns);
        avatarGrid.setVerticalSpacing(DisplayUtils.dpToPx(this, 4.0F));
        avatarGrid.setHorizontalSpacing(DisplayUtils.dpToPx(this, 4.0F));
        avatarGrid.setAdapter(avatarAdapter);
        avatarGrid.setOnItemClickListener(itemClickListener);

        settingItem = (SettingItemView) findViewById(R.id.t0);
        settingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raised before navigating, so the settings are applied after creation even if the
                // user returns without changing anything.
                needApplySettings = true;
                // Request code 2 is the branch onActivityResult reads as the settings-page fields.
                UriRouter.routeActivity(CreateEventActivity.this, R.string.ba, 2).navigate(CreateEventResultCallback.create(CreateEventActivity.this));
            }
        });
    }

    /**
     * Writes three current settings under the keys CreateEventSettingActivity reads in onCreate.
     * isDirectJoin is not passed; that page derives its own starting value from canSearch and
     * needMasterAgree.
     */
    public void putSettingExtras(Intent intent) {
        intent.putExtra("canPreview", canPreview);
        intent.putExtra("canSearch", canSearch);
        intent.putExtra("needMasterAgree", needMasterAgree);
    }

    /**
     * Trims in place when over the limit. For example, 33 characters with a limit of 30 deletes
     * indices 30 to 33, resets the text, puts the cursor at the end, and shows a toast 50 dp below
     * the top. setText makes the watcher fire again, but the second pass finds length equal to the
     * limit and does nothing, so there is no loop.
     */
    private void limitText(Editable s, EditText textView, int maxNumber) {
        int length = s.toString().length();
        if (length > maxNumber) {
            s.delete(maxNumber, length);
            textView.setText(s);
            textView.setSelection(maxNumber);
            Toast toast = Toast.makeText(this, "请不要超过" + maxNumber + "个字", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, DisplayUtils.dpToPx(this, 50.0F));
            toast.show();
        }
    }

    /**
     * Sizes the grid to the number of avatar rows, capped at 3. For example, 8 items give 8/6 = 1
     * with remainder 2, so 2 rows. The height is then 2 × 44 dp + 1 × 4 dp gap + 10 dp, about 102
     * dp, with each term rounded separately by dpToPx.
     */
    private void applyContentInsets() {
        int size = avatarAdapter.getCount();
        int lines = size % maxColumns;
        int count = size / maxColumns;
        count = lines != 0 ? count + 1 : count;

        if (count > 3) {
            count = 3;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) avatarGrid.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = DisplayUtils.dpToPx(this, avatarSize + 2) * count + (count - 1) * DisplayUtils.dpToPx(this, 4.0F) + DisplayUtils.dpToPx(this, 10.0F);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        int padding = DisplayUtils.dpToPx(this, 6.0F);
        avatarGrid.setPadding(padding, DisplayUtils.dpToPx(this, 4.0F), padding, padding);
        avatarGrid.setLayoutParams(params);

        container.setClickable(false);

        // The container is resized to the grid's height so the row wraps exactly around the
        // avatars; the cast assumes the container sits inside a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container.getLayoutParams();
        lp.height = params.height;
        container.setLayoutParams(lp);
    }

    private void initTitle() {
        setTitle(getString(R.string.a2v));
        setRightText(getString(R.string.hv));
    }

    /**
     * Checks run in order: a non-blank title, a chosen category, then at least one entry in
     * GlobalCache.cache. Each failure shows a toast and stops without sending anything.
     */
    @Override
    public void onRightMenuClick() {
        super.onRightMenuClick();

        if (TextUtils.isEmpty(titleEditText.getText().toString().trim())) {
            Toast.makeText(this, R.string.nd, Toast.LENGTH_SHORT).show();
            return;
        }

        if (categoryId == 0) {
            Toast.makeText(this, R.string.js, Toast.LENGTH_SHORT).show();
            return;
        }

        if (GlobalCache.cache.size() > 0) {
            // Ids come from GlobalCache.connections, not from cache. split drops the empty string
            // left by the final comma, so "a,b," gives [a, b]; with none chosen no id is sent.
            createEvent(GlobalCache.connections.size() > 0 ? Arrays.asList(buildWithIds().split(",")) : new ArrayList<String>());
        } else {
            Toast.makeText(this, "请选择好友...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The adapter is emptied and refilled on every resume, so changes made in the member chooser
     * appear when the user returns, without duplicates. The count shown is the size of cache,
     * which includes the current user once refreshMembers has seeded it.
     */
    @Override
    public void onResume() {
        super.onResume();
        avatarAdapter.getItems().clear();
        this.refreshMembers();
        memberSetting.setRightContentText(String.valueOf(GlobalCache.cache.size()));
        applyContentInsets();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 创建活动
     *
     * @param withIds 参与的好友
     */
    private void createEvent(List<String> withIds) {
        // Private only when both preview and search are off. For example, canPreview false and
        // canSearch true still gives a public event.
        isPrivate = !canPreview && !canSearch;

        if (isPrivate) {
            StatsTracker.clickButton("LWEventPostViewController_SetPrivate_Open_Click");
        }
        // Sends the title, "private" or "public", the member ids, the description, the category id
        // as a string, and 0 for private or 1 for public. The category is never 0 here because
        // onRightMenuClick rejects that first.
        Selrovel.getEventService().addEvent(titleEditText.getText().toString(),
                isPrivate ? "private" : "public",
                null, withIds, null,
                descriptionEditText.getText().toString(),
                null,
                categoryId == 0 ? null : String.valueOf(categoryId),
                isPrivate ? 0 : 1,
                createCallback);
    }

    /**
     * 更新活动某项设置
     *
     * @param eventId 活动id
     * @param settingIndex 哪项设置
     * @param value 设置的值是什么
     */
    private void updateEventSetting(String eventId, int settingIndex, boolean value) {
        // Sends one setting index and value per request; handleCreated issues three of these
        // independently, so each can succeed or fail on its own.
        Selrovel.getEventService().updateSetting(eventId, settingIndex, value, new SelrovelApiCallback() {
            @Override
            public void onSuccess(Object o) {
                handleUpdated((com.selrovel.sdk.android.spi.http.Callback.Void) o);
            }

            public void handleUpdated(com.selrovel.sdk.android.spi.http.Callback.Void result) {}
        });
    }

    /**
     * Cleared so the member selection in the shared static cache does not carry over to the next
     * event created.
     */
    @Override
    protected void onDestroy() {
        GlobalCache.connections.clear();
        GlobalCache.cache.clear();
        super.onDestroy();
    }

    /**
     * 创建活动请求回调
     */
    private SelrovelApiCallback<EventVO> createCallback = new SelrovelApiCallback(this, true, "提示", "正在创建...") {
        @Override
        public void onSuccess(Object o) {
            handleCreated((EventVO) o);
        }

        // Runs on a successful create. It hides the keyboard, shows a toast, and raises the
        // counter stored under the EventGridHelper key (for example, 4 becomes 5). It posts the
        // new event to MainHandler as "created_event", then, only if the settings page was opened,
        // pushes indices 8, 3 and 9 with canPreview, canSearch and isDirectJoin. Finally it closes
        // this screen and opens EventPostListActivity for the new event.
        public void handleCreated(EventVO result) {
            DisplayUtils.hideSoftInput(CreateEventActivity.this, titleEditText);
            ToastUtils.showToast(CreateEventActivity.this, CreateEventActivity.this.getString(R.string.hz));
            long favoriteCount = PreferenceUtils.getInstance().getLong(EventGridHelper.getFavoriteCountKey(), 0L);
            PreferenceUtils.getInstance().put(EventGridHelper.getFavoriteCountKey(), Long.valueOf(favoriteCount + 1L));
            MessageSender.send(MainHandler.getInstance(), new CommandRequest("created_event", MapTool.create()
                    .put("event", result)
                    .value()));

            if (needApplySettings) {
                needApplySettings = false;
                updateEventSetting(result.getId(), 8, canPreview);
                updateEventSetting(result.getId(), 3, canSearch);
                updateEventSetting(result.getId(), 9, isDirectJoin);
            }
            CreateEventActivity.this.finish();
            EventPostListActivity.startWithEvent(CreateEventActivity.this, result);
            StatsTracker.clickButton("event_add_success");
        }
    };

    /**
     * 创建活动存放好友ID
     *
     * @return 好友Ids
     */
    private String buildWithIds() {
        // Appends each id followed by a comma. For example, ids 7 and 9 give "7,9,".
        StringBuilder withs = new StringBuilder();
        for (ConnectionVO member : GlobalCache.connections) {
            withs.append(member.getId());
            withs.append(",");
        }
        return withs.toString();
    }

    /**
     * 刷新成员
     */
    private void refreshMembers() {
        // Keys in cache have the form "member" plus a uid, and the values are names. When nothing
        // has been chosen, the current user is seeded so the list is never empty.
        if (GlobalCache.cache.size() == 0) {
            GlobalCache.cache.put("member" + UserSession.getInstance().getUid(), UserSession.getInstance().getName());
        }

        List<String> uids = new ArrayList<String>(GlobalCache.cache.size());
        for (Map.Entry<String, String> entry : GlobalCache.cache.entrySet()) {
            // replace strips every occurrence of "member", not just the prefix.
            String uid = entry.getKey().replace("member", "");
            uids.add(uid);
        }

        // The grid order is the friends looked up from these uids, then the current user built
        // from the session, then a type-2 item that itemClickListener treats as the entry to the
        // member chooser.
        avatarAdapter.addUsers(FriendsCache.getFriendsByUids(uids), false);

        ConnectionVO connectionVO = new ConnectionVO();
        connectionVO.setId(UserSession.getInstance().getUid());
        connectionVO.setAvatar(UserSession.getInstance().getAvatar());
        avatarAdapter.addUser(connectionVO, false);
        avatarAdapter.addAvatarType(2, true);
    }

    /**
     * 处理选择类目和活动设置页的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled; a cancelled return keeps all current values. data is
        // dereferenced without a null check in both branches.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 1://选择类目
                    if (data.getExtras() != null) {
                        long selectedCategoryId = data.getExtras().getLong("selectedCategoryId");
                        // A returned id of 0 is ignored, so an earlier valid choice stays in
                        // place.
                        if (selectedCategoryId != 0) {
                            this.categoryId = selectedCategoryId;
                            String selectedCategory = data.getExtras().getString("selectedCategory");
                            categoryName = selectedCategory;
                            categorySetting.setRightContentText(selectedCategory);
                        }
                    }
                    break;

                case 2:
                    if (data.getExtras() != null) {//设置页的所有字段
                        canPreview = data.getBooleanExtra("canPreview", true);
                        canSearch = data.getBooleanExtra("canSearch", true);
                        needMasterAgree = data.getBooleanExtra("needMasterAgree", false);
                        isDirectJoin = data.getBooleanExtra("isDirectJoin", true);
                    }
                    break;
            }
        }
    }

    /**
     * Holds the "eventTitle" extra read in onCreate.
     */
    private String initialTitle;

    /**
     * 软键盘按键监听
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        // Returning true consumes the Enter key on both fields, so no newline is inserted and
        // focus stays on the same field. Any other key, or any other view, returns false and gets
        // normal handling.
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean result = true;
            switch (v.getId()) {
                case R.id.sw:
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        titleEditText.requestFocus();
                    } else {
                        result = false;
                    }
                    break;

                case R.id.sy:
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        descriptionEditText.requestFocus();
                    } else {
                        result = false;
                    }
                    break;

                default:
                    result = false;
                    break;
            }
            return result;
        }
    };

    /**
     * Type 1 opens the tapped friend's profile by connection id; type 2 opens the member chooser.
     * Other types are ignored.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            AvatarListAdapter.AvatarItem avatar = ((AvatarListAdapter.AvatarItem) avatarAdapter.getItem(position));

            switch (avatar.type) {
                case 1:
                    FriendsInforActivity.launch(CreateEventActivity.this, avatar.connection.getId());
                    break;

                case 2:
                    Intent intent = new Intent("com.alibaba.android.choosemembers.event");
                    intent.setClass(CreateEventActivity.this, ChoosePeopleActivity.class);
                    CreateEventActivity.this.startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Opens the same chooser as the grid's type-2 item. setClass makes the intent explicit, and
     * the action string travels with it to ChoosePeopleActivity.
     */
    private View.OnClickListener memberClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent("com.alibaba.android.choosemembers.event");
            intent.setClass(CreateEventActivity.this, ChoosePeopleActivity.class);
            CreateEventActivity.this.startActivity(intent);
        }
    };
}
