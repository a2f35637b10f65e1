/*
 * Shows the signed-in user's friends in one list and lets the user pick exactly one, then acts on
 * that pick according to the launching Intent's action. The plain choose action returns the
 * friend's id, name and avatar as a result. The other handled actions add the friend to the launch
 * extras bundle and open a confirm or repeat dialog activity. The list merges a star-friend
 * adapter above an adapter of friend ids taken from FriendsCache, and each id is resolved to a
 * ConnectionVO through an LRU cache in findFriend. Typing in the search box swaps the id list for
 * filtered results, and clearing it restores the full list. On first load, or when no friend sync
 * time is recorded, a background sync runs behind a progress dialog, and the list is rebuilt when
 * the "first_load_friend_success" event arrives.
 */
package com.alibaba.android.babylon.biz.friend.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.im.chat.presenter.ConfimDialogActivity;
import com.alibaba.android.babylon.biz.im.chat.presenter.RepeatConfimActivity;
import com.alibaba.android.babylon.biz.im.chat.presenter.RepeatDialogActivity;
import com.alibaba.android.babylon.biz.login.LoginActivity;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.android.babylon.model.SessionModel;
import com.alibaba.android.babylon.model.ShareEnum;
import com.alibaba.android.babylon.widget.HorizontalListView;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;
import com.alibaba.android.babylon.widget.LetterListView;
import com.alibaba.android.babylon.widget.refresh.PullToRefreshBase;
import com.alibaba.android.babylon.widget.refresh.PullToRefreshListView;
import com.selrovel.openapi.model.ConnectionVO;
import com.selrovel.openapi.model.UserVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.ActivityTracker;
import unnamed.AvatarListAdapter;
import unnamed.CommandCenter;
import unnamed.CommandHandlerBase;
import unnamed.ContactListAdapter;
import unnamed.DisplayUtils;
import unnamed.FriendsCache;
import unnamed.GlobalCache;
import unnamed.ImageLoaderManager;
import unnamed.InflatingLayout;
import unnamed.KeywordFilter;
import unnamed.SelrovelCacheHelper;
import unnamed.ListItemAdapter;
import unnamed.MergeAdapter;
import unnamed.SessionDbHelper;
import unnamed.SimpleTextWatcher;
import unnamed.StringUtils;
import unnamed.ThreadPools;
import unnamed.UserSession;

/**
 * Needs a signed-in user. Without a uid, onCreate opens login and finishes, and none of the view
 * fields below is set.
 */
public class ChooseSinglePeopleActivity extends BaseActionbarActivity {

    private PullToRefreshListView refreshListView;
    private ListView listView;

    private ContactListAdapter starFriendAdapter;
    private FriendListAdapter friendAdapter;
    private MergeAdapter compositeAdapter;

    private ViewFlipper viewFlipper;

    /**
     * Ids shown by friendAdapter. This is the full cached id list when the search box is blank, or
     * the filter's result otherwise, and refreshList reads it on every rebuild.
     */
    private List<String> userIds;

    /**
     * Maps an index letter to the merged-adapter position of the first entry under that letter,
     * with the star section counted but header views not counted. The letter bar and the row
     * labels in FriendListAdapter both read it.
     */
    private Map<String, Integer> letterPositions;
    private HorizontalListView horizontalListView;
    private AvatarListAdapter horizontalAdapter;
    private LinearLayout groupLayout;

    /**
     * Floating letter bubble added directly to the WindowManager rather than to the layout, which
     * is why onDestroy removes it.
     */
    private TextView letterOverlay;
    private HideOverlayTask hideOverlayTask;
    private Handler handler;

    private LetterListView letterListView;

    private EditText searchInput;
    private ImageButton clearButton;

    protected CommandCenter eventBus;
    private ProgressDialog progressDialog;
    /**
     * Created on the first search and reused for every later one.
     */
    private KeywordFilter friendSearcher = null;
    /**
     * Resolves friend ids to ConnectionVO. loadFriendData replaces it with a new cache sized 10,
     * and findFriend creates one sized 100 if a lookup happens before any load.
     */
    private LruCache<String, ConnectionVO> friendCache;
    /**
     * A blank box restores the full id list, the letter bar, the header and the star section. Any
     * other text hides them and filters by the trimmed text, and the results come back through the
     * KeywordFilter callback in searchFriends.
     */
    private TextWatcher searchWatcher = new SimpleTextWatcher() {

        @Override
        public void afterTextChanged(Editable editable) {
            String searchText = searchInput.getText().toString();
            if (StringUtils.isBlank(searchText)) {
                clearButton.setVisibility(View.GONE);
                userIds = FriendsCache.getCachedFriendIds();
                if (headerView != null) {
                    headerView.setVisibility(View.VISIBLE);
                }
                letterListView.setVisibility(View.VISIBLE);
                // The star section is switched off while searching so only matching ids appear.
                // Switching it back on here puts the stars back above the full list.
                compositeAdapter.setAdapterActive(starFriendAdapter, true);
                refreshList();
            } else {
                clearButton.setVisibility(View.VISIBLE);
                letterListView.setVisibility(View.GONE);
                if (headerView != null) {
                    headerView.setVisibility(View.GONE);
                }
                compositeAdapter.setAdapterActive(starFriendAdapter, false);
                searchFriends(searchText.trim());
            }
        }
    };

    private Bundle shareBundle;
    private UserVO selectedUser;
    private InflatingLayout headerView;
    /**
     * Rows arrive either as ConnectionVO from the star adapter or as id strings from
     * friendAdapter, so the clicked item is first turned into a ConnectionVO. The alias, when not
     * blank, is used as the shown name instead of the plain name.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ConnectionVO member;
            if (parent.getItemAtPosition(position) instanceof ConnectionVO) {
                member = (ConnectionVO) parent.getItemAtPosition(position);
            } else {
                String fid = (String) parent.getItemAtPosition(position);
                member = findFriend(fid);
            }
            String displayName;
            if (!StringUtils.isBlank(member.getAliasName())) {
                displayName = member.getAliasName();
            } else {
                displayName = member.getName();
            }

            // The plain choose action hands the pick back to the caller as uid, name and avatar
            // extras and closes. Each other listed action instead writes into shareBundle and
            // opens a follow-up activity while this screen stays open. An action matching none of
            // the branches does nothing on click.
            if ("com.selrovel.choose.single.people".equals(getIntent().getAction())) {
                Intent i = new Intent();
                i.putExtra("uid", member.getId());
                i.putExtra("name", displayName);
                i.putExtra("avatar", member.getAvatar());
                setResult(Activity.RESULT_OK, i);
                finish();
            } else if ("com.selrovel.choose.single.people.introduce.friend".equals(getIntent().getAction())) {
                // The name-card branch adds name and avatar on top of title, receiver and UserVO,
                // unlike the news branch below.
                shareBundle.putString("sessionTitle", displayName);
                shareBundle.putString("receiverId", member.getId());
                shareBundle.putSerializable("userVO", toUserVO(member));
                shareBundle.putString("name", displayName);
                shareBundle.putString("avatar", member.getAvatar());
                RepeatConfimActivity.start(ChooseSinglePeopleActivity.this, shareBundle, "com.selrovel.namecard.repeat.confim.from.choose.single");
            } else if ("com.selrovel.choose.single.people.news.repeat.friend".equals(getIntent().getAction())) {
                shareBundle.putString("sessionTitle", displayName);
                shareBundle.putString("receiverId", member.getId());
                shareBundle.putSerializable("userVO", toUserVO(member));
                RepeatDialogActivity.start(ChooseSinglePeopleActivity.this, shareBundle, "com.selrovel.sms.repeat.dialog", ShareEnum.SMS.toString());
            }  else if ("com.selrovel.choose.single.people.image.repeat.friend".equals(getIntent().getAction())) {
                // The image, magic face, content, image send, event card and dynamic image
                // branches only add the UserVO. They differ solely in the dialog action passed to
                // ConfimDialogActivity.
                selectedUser = toUserVO(member);
                shareBundle.putSerializable("userVO", selectedUser);
                ConfimDialogActivity.start(ChooseSinglePeopleActivity.this, shareBundle, "com.selrovel.image.repeat.confim.dialog", "single");
            } else if ("com.selrovel.choose.single.people.magicface.repeat.friend".equals(getIntent().getAction())) {
                selectedUser = toUserVO(member);
                shareBundle.putSerializable("userVO", selectedUser);
                ConfimDialogActivity.start(ChooseSinglePeopleActivity.this, shareBundle, "com.selrovel.magicface.repeat.confim.dialog", "single");
            } else if ("com.selrovel.choose.single.people.content.repeat.friend".equals(getIntent().getAction())) {
                selectedUser = toUserVO(member);
                shareBundle.putSerializable("userVO", selectedUser);
                ConfimDialogActivity.start(ChooseSinglePeopleActivity.this, shareBundle, "com.selrovel.content.repeat.confim.dialog", "single");
            } else if ("com.selrovel.choose.single.people.image.action.send.friend".equals(getIntent().getAction())) {
                selectedUser = toUserVO(member);
                shareBundle.putSerializable("userVO", selectedUser);
                ConfimDialogActivity.start(ChooseSinglePeopleActivity.this, shareBundle, "com.selrovel.image.action.send.confirm.dialog", "single");
            } else if ("com.selrovel.recent.im.share.sdk.choose".equals(getIntent().getAction())) {
                // Looks up an existing one-to-one chat between the current user and the chosen
                // friend so the dialog can reuse its session id. When there is none, "sessionId"
                // is not written here.
                selectedUser = toUserVO(member);
                String currentUid = UserSession.getInstance().getUid();
                SessionModel sessMod = SessionDbHelper.queryByOtouid(currentUid, SessionModel.SessionType.Chat, selectedUser.getId());
                shareBundle.putString("sessionTitle", displayName);
                shareBundle.putString("receiverId", member.getId());
                if (sessMod != null) {
                    shareBundle.putString("sessionId", sessMod.getDataId());
                }
                shareBundle.putSerializable("userVO", selectedUser);
                // Renames several launch extras into the keys the dialog reads, for example
                // "content" becomes "description" and "contentUrl" becomes "link".
                copyShareExtras(shareBundle,getIntent());
                // Forwarding to friends opens the confirm dialog. Any other shareType, including a
                // missing one, opens the repeat dialog for a result.
                String shareType = getIntent().getExtras().getString("shareType");
                if (ShareEnum.TURN2FRIENDS.toString().equals(shareType)) {
                    ConfimDialogActivity.start(ChooseSinglePeopleActivity.this, shareBundle, "com.selrovel.recent.im.share.sdk.froward.confirm.dialog", "single");

                }else {
                //其他的分享方式
                    RepeatDialogActivity.startForResult(ChooseSinglePeopleActivity.this, shareBundle, "com.selrovel.recent.im.share.sdk.dialog", ShareEnum.SMS.toString());
                }
            } else if ("com.selrovel.choose.single.people.eventcard.repeat.friend".equals(getIntent().getAction())) {
                selectedUser = toUserVO(member);
                shareBundle.putSerializable("userVO", selectedUser);
                ConfimDialogActivity.start(ChooseSinglePeopleActivity.this, shareBundle, "com.selrovel.recent.im.eventcard.repeat.friend.dialog", "single");
            } else if ("com.selrovel.im.lbs.repeat.single_friend".equals(getIntent().getAction())) {
                // Like the name-card branch, this one adds name and avatar, but it opens the
                // dialog through startLbs.
                shareBundle.putString("sessionTitle", displayName);
                shareBundle.putString("receiverId", member.getId());
                shareBundle.putSerializable("userVO", toUserVO(member));
                shareBundle.putString("name", displayName);
                shareBundle.putString("avatar", member.getAvatar());
                ConfimDialogActivity.startLbs(ChooseSinglePeopleActivity.this, shareBundle, "com.selrovel.recent.im.share.sdk.lbsfroward.confirm.dialog", "single");
            } else if ("com.selrovel.choose.single.people.dynamic.image.repeat.friend".equals(getIntent().getAction())) {
                selectedUser = toUserVO(member);
                shareBundle.putSerializable("userVO", selectedUser);
                ConfimDialogActivity.start(ChooseSinglePeopleActivity.this, shareBundle, "com.selrovel.dynamic.image.repeat.confim.dialog", "single");
            }
        }
    };

    /**
     * The Intent carries only the action, so it depends on an intent filter to reach this
     * activity. The same action later selects the click and header behaviour, and param becomes
     * the extras read as shareBundle.
     */
    public static void launch(Activity activity, Bundle param, String action) {
        Intent i = new Intent(action);
        i.putExtras(param);
        activity.startActivity(i);
    }

    /**
     * Same as launch, but the caller receives this screen's result under requestCode.
     */
    public static void launchForResult(Activity activity, Bundle param, String action, int requestCode) {
        Intent i = new Intent(action);
        i.putExtras(param);
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String uid = UserSession.getInstance().getUid();
        // Without a signed-in uid nothing is set up: login opens and this screen finishes at once.
        if (TextUtils.isEmpty(uid)) {
            LoginActivity.start(this);
            finish();
        } else {
            setContentView(R.layout.e4);
            this.findViewById(R.id.st).setVisibility(View.GONE);
            // init title
            initTitle();
            refreshListView = (PullToRefreshListView) findViewById(R.id.kx);
            listView = refreshListView.getRefreshableView();
            listView.setScrollingCacheEnabled(false);
            // Image loading is paused while the list moves and resumed only once scrolling is
            // idle.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        ImageLoaderManager.getImageLoader().setPaused(false);
                    } else {
                        ImageLoaderManager.getImageLoader().setPaused(true);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
            // Pull-to-refresh loads nothing here. It only ends the refreshing state immediately.
            refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshListView.onRefreshComplete();
                }
            });

            // Share flows get a header row that leads to group choice. The plain choose action has
            // no header, so headerView stays null there.
            if (!"com.selrovel.choose.single.people".equals(getIntent().getAction())) {
                applyContentInsets();
            }

            // The star adapter is added before the friend adapter, so star rows take merged
            // positions 0 to count-1 and friend rows follow. getView relies on that offset when it
            // compares positions with letterPositions.
            compositeAdapter = new MergeAdapter();

            starFriendAdapter = new ContactListAdapter(this);
            starFriendAdapter.setShowArrow(false);
            compositeAdapter.addAdapter(starFriendAdapter);

            friendAdapter = new FriendListAdapter(this);
            compositeAdapter.addAdapter(friendAdapter);

            listView.setAdapter(compositeAdapter);

            listView.setOnItemClickListener(itemClickListener);

            viewFlipper = (ViewFlipper) findViewById(R.id.jp);
            // Child 2 is shown until refreshList finds rows. refreshList uses child 0 for the
            // list, 1 for an empty list with no search, and 2 for no results or no ids.
            viewFlipper.setDisplayedChild(2);

            horizontalListView = (HorizontalListView) findViewById(R.id.listview);
            horizontalListView.setSpacing(5);
            groupLayout = (LinearLayout) findViewById(R.id.rm);
            horizontalAdapter = new AvatarListAdapter(this);
            horizontalListView.setAdapter(horizontalAdapter);

            loadMemberGroups();

            // A last sync time of 0 counts as never synced, and that forces the sync below even
            // when the cache is not on its first load.
            boolean needSync = SelrovelCacheHelper.getInstance().getLastSyncFriendsTime() == 0L;

            // When the cache is already loaded, the list is filled now. Otherwise it waits for the
            // first_load_friend_success handler registered below.
            if (!FriendsCache.isFirstLoad) {
                // load friends data from the cache
                refreshData();
            }
            letterListView = (LetterListView) findViewById(R.id.ke);
            letterListView.setOnTouchingLetterChangedListener(new LetterChangeListener());
            handler = new Handler();
            hideOverlayTask = new HideOverlayTask();
            initLetterOverlay();
            clearButton = (ImageButton) findViewById(R.id.sr);
            searchInput = (EditText) findViewById(R.id.ku);
            searchInput.addTextChangedListener(searchWatcher);
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchInput.setText("");
                }
            });
            // The click handlers write into this bundle before passing it on to the next activity.
            if (getIntent() != null) {
                shareBundle = getIntent().getExtras();
            }

            ActivityTracker.addTrackedActivity(this);

            // The back key can cancel the dialog but touching outside cannot. Cancelling does not
            // stop the sync, and the event handler still refreshes when the sync finishes.
            if (FriendsCache.isFirstLoad || needSync) {
                progressDialog = ProgressDialog.show(this, "提示", "好友数据同步中", true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {

                    }
                });
                progressDialog.setCanceledOnTouchOutside(false);
                ThreadPools.getAsyncPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        SelrovelCacheHelper.getInstance().saveLastSyncFriendsTried("N");
                        FriendsCache.syncFriends(getApplicationContext(), null);
                    }
                });
            }
            eventBus = CommandCenter.getInstance();
            // Registered on every successful onCreate, not only when a sync was started. The
            // handler dismisses the dialog if one was shown and rebuilds the list from the freshly
            // synced cache.
            eventBus.registerHandler("first_load_friend_success", new CommandHandlerBase(getClass().getName()) {
                @Override
                public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    //第一次同步好友缓存数据成功后，刷新好友列表数据
                    refreshData();
                }
            });
        }
    }

    /**
     * Adds a clickable header row above the list that sends shareBundle to GroupActivity, so the
     * content can go to a group instead of one friend. The group action is chosen from this
     * screen's own action. Because it is a header view, list positions shift by one, and
     * setSelection and refreshList both subtract or add getHeaderViewsCount.
     */
    private void applyContentInsets() {
        headerView = new InflatingLayout(this, R.layout.m2, R.id.rg);
        listView.addHeaderView(headerView, null, true);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.findViewById(R.id.jl).getLayoutParams();
        // Sets a 20 dp right margin on the header's child view, converted to pixels for this
        // screen's density.
        lp.rightMargin = DisplayUtils.dipToPx(this, 20.0F);

        TextView text = (TextView) headerView.findViewById(R.id.rh);
        text.setText(getString(R.string.a3p));

        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("com.selrovel.choose.single.people.image.repeat.friend".equals(getIntent().getAction())) {
                    GroupActivity.launch(ChooseSinglePeopleActivity.this, shareBundle, "com.selrovel.image.repeat.group");
                } else if ("com.selrovel.choose.single.people.content.repeat.friend".equals(getIntent().getAction())) {
                    GroupActivity.launch(ChooseSinglePeopleActivity.this, shareBundle, "com.selrovel.content.repeat.group");
                } else if ("com.selrovel.choose.single.people.introduce.friend".equals(getIntent().getAction())) {
                    GroupActivity.launch(ChooseSinglePeopleActivity.this, shareBundle, "com.selrovel.namecard.repeat.group");
                } else if ("com.selrovel.choose.single.people.image.action.send.friend".equals(getIntent().getAction())) {
                    GroupActivity.launch(ChooseSinglePeopleActivity.this, shareBundle, "com.selrovel.image.action.send.group");
                } else if ("com.selrovel.choose.single.people.magicface.repeat.friend".equals(getIntent().getAction())) {
                    GroupActivity.launch(ChooseSinglePeopleActivity.this, shareBundle, "com.selrovel.magicface.repeat.group");
                } else if ("com.selrovel.choose.single.people.news.repeat.friend".equals(getIntent().getAction())) {
                    GroupActivity.launch(ChooseSinglePeopleActivity.this, shareBundle, "com.selrovel.news.repeat.group");
                } else if ("com.selrovel.recent.im.share.sdk.choose".equals(getIntent().getAction())){
                	// As in the share SDK click branch, the launch extras are renamed into the
                	// keys the next screen reads before it opens.
                	copyShareExtras(shareBundle,getIntent());
                    GroupActivity.launch(ChooseSinglePeopleActivity.this, shareBundle, "com.selrovel.recent.im.share.sdk.group");
                } else if ("com.selrovel.choose.single.people.eventcard.repeat.friend".equals(getIntent().getAction())) {
                    GroupActivity.launch(ChooseSinglePeopleActivity.this, shareBundle, "com.selrovel.eventcard.repeat.group");
                } else if ("com.selrovel.im.lbs.repeat.single_friend".equals(getIntent().getAction())) {
                    // Only this group flow is started for a result. onActivityResult watches for
                    // request code 10 and closes this screen when it returns OK.
                    GroupActivity.launchForResult(ChooseSinglePeopleActivity.this, shareBundle, "com.selrovel.im.lbs.repeat.group", 10);
                } else if ("com.selrovel.choose.single.people.dynamic.image.repeat.friend".equals(getIntent().getAction())) {
                    GroupActivity.launch(ChooseSinglePeopleActivity.this, shareBundle, "com.selrovel.dynamic.image.action.send.group");
                }
            }
        });
    }

    /**
     * Each call filters by name, and the callback replaces userIds and rebuilds the list. The
     * results therefore stay until the search box is blank again.
     */
    private void searchFriends(String name) {
        if (friendSearcher == null) {
            KeywordFilter.FilterCallback searchCallback = new KeywordFilter.FilterCallback() {
                @Override
                public void onFiltered(List<String> users) {
                    userIds = users;
                    refreshList();
                }
            };
            this.friendSearcher = new KeywordFilter(searchCallback);
        }
        this.friendSearcher.filter(name);
    }

    private void initTitle() {
        setTitle(R.string.gj);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The overlay lives in the window manager, outside the view tree, so it is removed here.
        // The null check covers the login path, where it was never added.
        if (letterOverlay != null) {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeViewImmediate(letterOverlay);
        }
        ActivityTracker.removeTrackedActivity(this);
    }

    /**
     * Copies launch extras into bundle under the keys the next screens read, renaming "content" to
     * "description" and "contentUrl" to "link". A missing string key is written as null, and a
     * missing "reqeustTYPE" becomes 0.
     */
    private void copyShareExtras(Bundle bundle,Intent intent) {
        bundle.putString("title",intent.getExtras().getString("title"));
        bundle.putString("description",intent.getExtras().getString("content"));
        bundle.putString("picUrl",intent.getExtras().getString("picUrl"));
        bundle.putString("source",intent.getExtras().getString("source"));
        bundle.putString("link",intent.getExtras().getString("contentUrl"));
        bundle.putString("clientId",intent.getExtras().getString("clientId"));
        bundle.putString("clientSecret",intent.getExtras().getString("clientSecret"));
        bundle.putString("shareType", intent.getExtras().getString("shareType"));
        bundle.putInt("reqeustTYPE", intent.getExtras().getInt("reqeustTYPE"));
        bundle.putString("conversationId", intent.getExtras().getString("conversationId"));
        bundle.putString("messageId", intent.getExtras().getString("messageId"));
        bundle.putString("msgownUid", intent.getExtras().getString("msgownUid"));
        bundle.putString("uuid", intent.getExtras().getString("uuid"));
        bundle.putString("shareTo", intent.getExtras().getString("shareTo"));
        bundle.putString("shareFrom", intent.getExtras().getString("shareFrom"));
        bundle.putString("shareKey", intent.getExtras().getString("shareKey"));
        bundle.putSerializable("shareTaskLister", intent.getSerializableExtra("shareTaskLister"));
    }

    /**
     * Renders each friend id as a row, resolving it through findFriend on every bind. Rows are
     * recycled, with a ViewHolder kept in the view tag.
     */
    class FriendListAdapter extends ListItemAdapter<String> {

        public FriendListAdapter(Activity context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder;

            if (row == null) {
                row = activity.getLayoutInflater().inflate(R.layout.e5, null);
                holder = new ViewHolder();
                holder.label = (TextView) row.findViewById(R.id.l0);
                holder.divider = row.findViewById(R.id.qn);
                holder.avatarView = (LWUserAvatarImage) row.findViewById(R.id.rp);
                holder.nameView = (TextView) row.findViewById(R.id.qp);
                holder.checkBox = (CheckBox) row.findViewById(R.id.ro);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            String fid = items.get(position);
            ConnectionVO friend = findFriend(fid);
            holder.avatarView.loadAvatar(friend.getAvatar());

            String currentAlpha = friend.getAlpha();
            String searchText = searchInput.getText().toString();
            // A letter label appears only on the first row of its letter group, and only when not
            // searching. The row's merged position is its index plus the star count, compared with
            // the letter's start. For example, with 3 star friends and "B" starting at 7, friend
            // index 4 gets the B label.
            if (StringUtils.isBlank(searchText)
                    && !StringUtils.isBlank(currentAlpha)
                    && (position + starFriendAdapter.getCount() == letterPositions.get(currentAlpha))) {
                holder.label.setVisibility(View.VISIBLE);
                holder.label.setText(currentAlpha);
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.label.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
            }

            // Hidden because this screen picks a single friend; the row layout is shared with a
            // checkbox variant.
            holder.checkBox.setVisibility(View.GONE);

            String name;
            if (!StringUtils.isBlank(friend.getAliasName())) {
                name = friend.getAliasName();
            } else {
                name = friend.getName();
            }

            // Long names are shortened with dots to a limit of 14.
            holder.nameView.setText(StringUtils.truncateWithDots(14, name));

            return row;
        }

        class ViewHolder {
            TextView label;
            View divider;
            LWUserAvatarImage avatarView;
            TextView nameView;
            CheckBox checkBox;
        }

    }

    /**
     * Reloads ids, letter positions and the friend cache from FriendsCache, then rebuilds both
     * adapters. The first-load event handler and onCreate both call it.
     */
    public void refreshData() {
        loadFriendData();
        refreshList();
    }

    private void loadFriendData() {
        // The "count" entry is removed so it is never treated as a letter by the index bar or the
        // row labels.
        letterPositions = FriendsCache.getGroupIdMap(UserSession.getInstance().getUid());
        letterPositions.remove("count");
        userIds = FriendsCache.getCachedFriendIds();
        // Replaces any earlier cache, so lookups after a reload start from FriendsCache again.
        friendCache = FriendsCache.getFriendLruCache(10);
    }

    private void refreshList() {
        // Both adapters are refilled only when there is at least one id. With no ids at all, child
        // 2 is shown, even when the search box is empty.
        if (userIds != null && userIds.size() > 0) {
            List<ConnectionVO> starFriends = FriendsCache.getAllFriends();
            starFriendAdapter.replaceItems(starFriends);
            friendAdapter.replaceItems(userIds);

            // Counts only adapter rows. For example, a list with one header and no rows gives 1 -
            // 1 - 0 = 0, which leads to one of the empty states.
            if (listView.getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount() > 0) {
                viewFlipper.setDisplayedChild(0);
            } else {
                if (TextUtils.isEmpty(searchInput.getText())) {
                    // no friends
                    viewFlipper.setDisplayedChild(1);
                } else {
                    // no results
                    viewFlipper.setDisplayedChild(2);
                }
            }
        } else {
            viewFlipper.setDisplayedChild(2);
        }
    }

    /**
     * Builds the horizontal avatar strip from GlobalCache keys by stripping "member" to get uids.
     * For example, key "member42" yields uid "42".
     */
    private void loadMemberGroups() {
        updateGroupBar();
        List<String> uids = new ArrayList<String>(GlobalCache.cache.size());
        for (Map.Entry<String, String> entry : GlobalCache.cache.entrySet()) {
            uids.add(entry.getKey().replace("member", ""));
        }
        horizontalAdapter.addUsers(FriendsCache.getFriendsByUids(uids), true);
    }

    private void updateGroupBar() {
        if (!GlobalCache.cache.isEmpty()) {
            // The strip is hidden when the cache is empty or holds only the current user's own
            // member key. Any other entry is enough to show it.
            if ((GlobalCache.cache.size() == 1) && (GlobalCache.cache.containsKey("member" + UserSession.getInstance().getUid()))) {
                groupLayout.setVisibility(View.GONE);
            } else {
                groupLayout.setVisibility(View.VISIBLE);
            }
        } else {
            groupLayout.setVisibility(View.GONE);
        }
    }

    private void initLetterOverlay() {
        letterOverlay = (TextView) LayoutInflater.from(this).inflate(R.layout.lg, null);
        letterOverlay.setVisibility(View.INVISIBLE);
        // An application-type window that takes neither touch nor focus, so it floats over the
        // list without blocking the letter bar underneath.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(letterOverlay, lp);
    }

    /**
     * Jumps to the first row of the touched letter and shows that letter for 1.5 seconds. Letters
     * with no entry are ignored.
     */
    class LetterChangeListener implements LetterListView.LetterTouchListener {
        @Override
        public void onTouchingLetterChanged(String letter) {
            if (letterPositions != null) {
                if (letterPositions.get(letter) != null) {
                    int position = letterPositions.get(letter);
                    // letterPositions counts adapter rows only, so header rows are added to reach
                    // the right list row.
                    listView.setSelection(position + listView.getHeaderViewsCount());
                    letterOverlay.setText(letter);
                    letterOverlay.setVisibility(View.VISIBLE);
                    // Cancelling the pending hide first makes each new letter restart the 1500 ms
                    // delay rather than vanish early.
                    handler.removeCallbacks(hideOverlayTask);
                    handler.postDelayed(hideOverlayTask, 1500);
                }
            }
        }
    }

    class HideOverlayTask implements Runnable {
        @Override
        public void run() {
            // Posted by LetterChangeListener after the delay.
            letterOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the LRU cache first and falls back to FriendsCache.getFriend, storing the result.
     * Since getView calls this on every bind, rows bound again avoid a repeated lookup.
     */
    private ConnectionVO findFriend(String fid) {
        if (friendCache == null) {
            friendCache = FriendsCache.getFriendLruCache(100);
        }
        ConnectionVO friend = friendCache.get(fid);
        if (friend == null) {
            friend = FriendsCache.getFriend(fid);
            friendCache.put(fid, friend);
        }
        return friend;
    }

    /**
     * Builds the UserVO that the dialogs receive, using the alias when it is not blank and the
     * plain name otherwise, the same rule as the click handler.
     */
    private UserVO toUserVO(ConnectionVO connectionVO) {
        UserVO user = new UserVO();
        user.setId(connectionVO.getId());
        String name;

        if (!StringUtils.isBlank(connectionVO.getAliasName())) {
            name = connectionVO.getAliasName();
        } else {
            name = connectionVO.getName();
        }

        user.setName(name);
        user.setAvatar(connectionVO.getAvatar());
        return user;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10, from the LBS group picker, is handled. When it returns OK, this
        // screen closes too and reports OK to its own caller with "close" set to true.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10) {
                Intent it = new Intent();
                it.putExtra("close",true);
                setResult(Activity.RESULT_OK,it);
                finish();
            }
        }
    }
}
