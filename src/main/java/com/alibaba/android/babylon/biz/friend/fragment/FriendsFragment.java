/*
 * Shows the signed-in user's friend list as a tab. The list is a pull-to-refresh ListView whose
 * MergeAdapter joins groupAdapter, starAdapter and contactAdapter in that order, below two
 * clickable header views, with a side letter index that jumps to each letter's first row. Data is
 * read from FriendsCache on ThreadPools pool threads into the fields friends, starFriends,
 * friendUids and letterPositions, then handed to the adapters through handler posts on the main
 * thread. A full sync through FriendsCache.syncFriendsWithCallback ends in reloadAllAsync, and
 * CommandCenter events plus a broadcast receiver trigger the same reloads or badge updates. Typing
 * into the search box swaps the rows for KeywordFilter results, while a long press stores
 * selectedUid and selectedFriend for the context-menu actions to read.
 */
package com.alibaba.android.babylon.biz.friend.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.friend.activity.DynamicSettingActivity;
import com.alibaba.android.babylon.biz.friend.activity.FriendsInforActivity;
import com.alibaba.android.babylon.biz.friend.activity.FriendsRequestActivity;
import com.alibaba.android.babylon.biz.friend.activity.GroupListActivity;
import com.alibaba.android.babylon.biz.friend.activity.SearchActivity;
import com.alibaba.android.babylon.biz.home.BaseTabFragment;
import com.alibaba.android.babylon.biz.localsearch.activity.LocalSearchActivity;
import com.alibaba.android.babylon.model.SessionModel;
import com.alibaba.android.babylon.push.common.NotificationManage;
import com.alibaba.android.babylon.push.common.NotificationType;
import com.alibaba.android.babylon.push.receiver.MessageReceiverListener;
import com.alibaba.android.babylon.push.receiver.PublishMessageReceiver;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;
import com.alibaba.android.babylon.widget.LetterListView;
import com.alibaba.android.babylon.widget.refresh.PullToRefreshBase;
import com.alibaba.android.babylon.widget.refresh.PullToRefreshListView;
import com.selrovel.openapi.model.ConnectionVO;
import com.selrovel.openapi.model.FriendNotificationVO;
import com.selrovel.openapi.model.UserProfileVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.spi.http.Callback;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivityResultListener;
import unnamed.CommandCenter;
import unnamed.CommandHandlerBase;
import unnamed.ContactListAdapter;
import unnamed.ContactProfileUpdater;
import unnamed.DialogHelper;
import unnamed.DisplayUtils;
import unnamed.FriendContactDao;
import unnamed.FriendsCache;
import unnamed.FriendsHeaderAdapter;
import unnamed.GlobalCache;
import unnamed.ImageLoaderManager;
import unnamed.InflatingLayout;
import unnamed.KeywordFilter;
import unnamed.SelrovelApiCallback;
import unnamed.SelrovelCacheHelper;
import unnamed.ListItemAdapter;
import unnamed.MergeAdapter;
import unnamed.PreferenceUtils;
import unnamed.SessionDbHelper;
import unnamed.SimpleTextWatcher;
import unnamed.StringUtils;
import unnamed.ThreadPools;
import unnamed.UserSession;
import unnamed.StatsTracker;

public class FriendsFragment extends BaseTabFragment implements ActivityResultListener {

    /*---- Constant members defined here ----*/
    private final String TAG = FriendsFragment.class.getSimpleName();

    /*---- Context-related members defined here ----*/
    protected CommandCenter eventBroadcaster;

    /*---- UI-related members defined here ----*/
    private PullToRefreshListView pullToRefreshList;
    /**
     * Inner ListView of pullToRefreshList. Header views and the footer are added to it directly,
     * and its header count is added to letter positions when jumping.
     */
    private ListView listView;
    private LetterListView letterListView;
    private View emptyFooter;
    private InflatingLayout newFriendsHeader;
    private InflatingLayout groupHeader;
    private EditText searchEdit;
    private ImageButton clearButton;
    private ViewFlipper viewFlipper;
    private Dialog inputDialog;
    private ProgressDialog syncDialog;
    private TextView letterHint;
    /**
     * Maps an index letter to the row offset of its first friend, as read from
     * FriendsCache.getGroupIdMap once the extra "count" entry is moved into friendCount. Volatile
     * because loadLocalData replaces it on a pool thread while the letter listener and
     * ContactAdapter read it on the main thread.
     */
    private volatile Map<String, Integer> letterPositions = new HashMap<String, Integer>();

    /*---- Adapter-related members defined here ----*/
    private ContactListAdapter starAdapter;
    private FriendsHeaderAdapter groupAdapter;
    private ContactAdapter contactAdapter;
    /**
     * Rows appear in the order adapters are added: groupAdapter rows first, then starAdapter, then
     * contactAdapter. The letter jump and the letter-heading test in ContactAdapter both count on
     * that order.
     */
    private MergeAdapter concatAdapter;

    /*---- Data-related members defined here ----*/
    private List<ConnectionVO> friends;
    /**
     * Friends of group 1 from FriendsCache.getFriendsByGroup, filled by loadStarFriends and shown
     * through groupAdapter.
     */
    private List<ConnectionVO> starFriends;
    /**
     * Ids shown by contactAdapter. They are the cached friend ids while the search box is blank,
     * otherwise the ids last delivered by the KeywordFilter callback.
     */
    private List<String> friendUids;
    /**
     * Created on the first search and reused for every later keyword.
     */
    private KeywordFilter searchTask;
    private PublishMessageReceiver messageReceiver;
    /**
     * Pending request count for the badges. It comes from preferences keyed by the current uid,
     * from the receiver's "friends_count" extra, or from the size of the cached request list.
     */
    private Integer newRequestCount = 0;
    private String contactSource;
    /**
     * True when the long-pressed row's view is tagged with a ContactListAdapter.ContactHolder. It
     * selects the unmark item instead of the mark item in the context menu.
     */
    private boolean isStarView;
    /**
     * Reset to null on every long press and set only when that press resolves a ConnectionVO.
     * markStar, showAliasDialog and updateAlias read it.
     */
    private ConnectionVO selectedFriend = null;
    private String selectedUid;
    /**
     * Taken from the "count" entry of the group id map. loadLocalData caps the LRU cache size with
     * it.
     */
    private int friendCount = 0;
    private Handler handler;
    /**
     * Runnable that hides letterHint. A single instance is kept so the pending run can be removed
     * before a new one is posted.
     */
    private HideLetterTask hideLetterTask;

    /**
     * LRU cache of friend connections, keyed by user id
     */
    private LruCache<String, ConnectionVO> connectionCache;

    /*---- Event handling-related members defined here ----*/
    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // emptyFooter is the only footer this fragment adds, so a count of 1 means a search
            // left it attached. It is removed before the sync so the refreshed list has no search
            // footer.
            if (listView.getFooterViewsCount() == 1) {
                listView.removeFooterView(emptyFooter);
            }
            syncFriends("刷新好友列表信息失败!");
        }
    };

    private PullToRefreshBase.OnRefreshListener syncRefreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Used during the first sync and while a search is active. A pull only ends the
            // refresh animation and fetches nothing.
            pullToRefreshList.onRefreshComplete();
        }
    };

    public FriendsFragment() {
        setFragmentName(FriendsFragment.class.getSimpleName());
    }

    /*---- Lifecycle callbacks defined here ----*/
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The base call runs first; rootView and hostActivity used below are inherited from
        // BaseTabFragment.
        super.onActivityCreated(savedInstanceState);

        rootView.findViewById(R.id.st).setVisibility(View.GONE);

        // Pull-to-refresh list view
        pullToRefreshList = (PullToRefreshListView) rootView.findViewById(R.id.kx);
        listView = pullToRefreshList.getRefreshableView();
        pullToRefreshList.setOnRefreshListener(refreshListener);

        // Register context menu and item click listeners
        listView.setOnCreateContextMenuListener(contextMenuListener);
        listView.setOnItemLongClickListener(itemLongClickListener);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
                // The image loader is paused while the list is being touched or flung and resumed
                // once it settles, so avatar loads wait until rows stop moving.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    ImageLoaderManager.getImageLoader().setPaused(
                            false);
                } else {
                    ImageLoaderManager.getImageLoader().setPaused(
                            true);
                }
            }

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
        listView.setScrollingCacheEnabled(false);

        FriendContactDao.countGroupMappings();

        // Built here on the main thread, so each handler.post made from a pool thread later runs
        // its UI work on the main thread.
        handler = new Handler();

        // Concat adapter
        concatAdapter = new MergeAdapter();

        // Group adapter
        groupAdapter = new FriendsHeaderAdapter(getActivity());
        // The group adapter is added first so its rows lead the list. onTouchingLetterChanged adds
        // groupAdapter.getCount to every letter offset for this reason.
        concatAdapter.addAdapter(groupAdapter);

        starAdapter = new ContactListAdapter(getActivity());
        concatAdapter.addAdapter(starAdapter);

        // Contacts list adapter
        contactAdapter = new ContactAdapter(getActivity());
        concatAdapter.addAdapter(contactAdapter);

        // Both headers and the footer view are created before listView.setAdapter below, as older
        // ListView versions require headers to be added first. The headers sit above every adapter
        // row.
        initNewFriendsHeader();
        initGroupHeader();
        initEmptyFooter();

        // Set adapter
        listView.setAdapter(concatAdapter);
        letterListView = (LetterListView) rootView.findViewById(R.id.ke);
        letterListView.setOnTouchingLetterChangedListener(new LetterSelectListener());
        // The letter hint is shown on each letter touch and hidden 1500 ms later by this task.
        hideLetterTask = new HideLetterTask();
        letterHint = (TextView) rootView.findViewById(R.id.kd);

        // Register event receivers and handlers
        registerMessageReceiver();
        // Registers the CommandCenter handlers. It must run after the adapters exist, because the
        // handlers write to starAdapter and the other adapters.
        registerEventHandlers();

        // Register search widget(s)
        clearButton = (ImageButton) rootView.findViewById(R.id.sr);
        searchEdit = (EditText) rootView.findViewById(R.id.ku);
        searchEdit.addTextChangedListener(searchWatcher);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read before clearing so a non-empty keyword can be logged.
                // setText("") fires searchWatcher, which restores the normal list.
                String searchText = searchEdit.getText().toString();
                searchEdit.setText("");
                if(!TextUtils.isEmpty(searchText)){
                    StatsTracker.clickButtonWithArgs("search_out_contacts",new String[]{"kw="+searchText});
                }
            }
        });

        // Update UI
        updateUiAfterLoad();

        viewFlipper = (ViewFlipper) rootView.findViewById(R.id.jp);
        // Child 1 stays on screen until data is ready. reloadFriends, and syncFriends when it
        // reports data, switch to child 0.
        viewFlipper.setDisplayedChild(1);


        // On the first load a full sync runs, optionally with a progress dialog. Otherwise cached
        // data is loaded and loadData(true) still ends in a sync.
        if (FriendsCache.isFirstLoad) {
            // Show data loading dialog
            boolean isShow = getArguments().getBoolean("isShowDialog", false);
            // Requires arguments to have been set on the fragment. The dialog appears only when
            // the caller passed "isShowDialog" as true.
            if (isShow) {
                syncDialog = ProgressDialog.show(hostActivity, "提示", "好友数据同步中",
                        true, true, null);

                // The dialog can still be cancelled with back, but not by a touch outside. It is
                // dismissed from the LoadCompleteCallback in syncFriends.
                syncDialog.setCanceledOnTouchOutside(false);
            }

            // Pulling does nothing during the first sync. The sync callback puts refreshListener
            // back once the search box is blank.
            pullToRefreshList.setOnRefreshListener(syncRefreshListener);

            // Sync friend data
            syncFriends("");
        } else {
            // Load cached data
            loadData(true);
        }

        // for Local search function
        if (LocalSearchActivity.isEnabled()) {
            // With local search enabled, a click on this view or focus on the search edit opens
            // LocalSearchActivity instead of filtering in place. The view is looked up in the host
            // activity and may be absent.
            View searchBoxRootView = hostActivity.findViewById(R.id.sq);
            if (searchBoxRootView != null) {
                searchBoxRootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LocalSearchActivity.start(hostActivity);
                    }
                });
            }
            searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Focus is dropped before the activity starts, so the edit does not keep
                        // focus after the user returns.
                        searchEdit.clearFocus();
                        LocalSearchActivity.start(hostActivity);
                    }
                }
            });
        }

    }

    /**
     * Opens FriendsRequestActivity with request code 10033. When the stored count for the current
     * uid is above zero, it first zeroes the stored value and the field, clears the cached
     * requests, hides both badges and broadcasts an intent so the host can update its tab.
     */
    private void openNewFriendsRequests() {
        newRequestCount = PreferenceUtils.getInstance().getIntWithDefault("new_friends_request_count-" + UserSession.getInstance().getUid(), 0);

        if (newRequestCount > 0) {
            newRequestCount = 0;
            PreferenceUtils.getInstance().putInt2("new_friends_request_count-" + UserSession.getInstance().getUid(), 0);
            SelrovelCacheHelper.getInstance().clearFriendRequests();
            refreshRequestBadgeCount();
            showNewRequestBadge(false);

            Intent broadCastIntent = new Intent("com.selrovel.android.hide.tab.friends");
            getActivity().sendBroadcast(broadCastIntent);
        }
        FriendsRequestActivity.startForResult(getActivity(), 10033);
    }

    /**
     * Adds the first header, which opens the request screen on click. Its badge is shown when any
     * cached FriendNotificationVO exists, and hidden when the cache returns null or an empty list.
     */
    private void initNewFriendsHeader() {
        newFriendsHeader = new InflatingLayout(getActivity(), R.layout.ns,
                R.id.agy);

        List<FriendNotificationVO> friendNotifications = SelrovelCacheHelper.getInstance().getFriendRequests();
        if (friendNotifications == null || friendNotifications.size() == 0) {
            showNewRequestBadge(false);
        } else {
            showNewRequestBadge(true);
        }
        listView.addHeaderView(newFriendsHeader, null, true);
        newFriendsHeader.setVisibility(View.VISIBLE);

        newFriendsHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openNewFriendsRequests();
            }
        });
    }

    /**
     * Toggles only the badge inside newFriendsHeader. refreshRequestBadgeCount also handles the
     * copy found through the activity.
     */
    private void showNewRequestBadge(boolean hasRequest) {
        if (hasRequest) {
            newFriendsHeader.findViewById(R.id.agz).setVisibility(View.VISIBLE);
        } else {
            newFriendsHeader.findViewById(R.id.agz).setVisibility(View.GONE);
        }
    }

    /**
     * Group list header
     */
    private void initGroupHeader() {
        // Adds the second header below the new-friends header. Clicking it opens
        // GroupListActivity.
        groupHeader = new InflatingLayout(getActivity(), R.layout.nr,
                R.id.agx);
        listView.addHeaderView(groupHeader, null, true);
        TextView text = (TextView) groupHeader.findViewById(R.id.rh);
        text.setText(getActivity().getString(R.string.om));
        groupHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GroupListActivity.start(getActivity());
            }
        });
    }

    /**
     * Uses the same row layout as ContactAdapter with its letter and divider hidden. A click opens
     * SearchActivity with the current search text, and searchWatcher attaches this footer only
     * while the text is non-blank.
     */
    private void initEmptyFooter() {
        emptyFooter = getActivity().getLayoutInflater().inflate(
                R.layout.kw, null);
        emptyFooter.findViewById(R.id.l0).setVisibility(View.GONE);
        emptyFooter.findViewById(R.id.qn).setVisibility(View.GONE);
        LWUserAvatarImage mLWSearchUserIcon = (LWUserAvatarImage) emptyFooter.findViewById(R.id.rp);
        mLWSearchUserIcon.setImageDrawable(getResources().getDrawable(R.drawable.a8g));

        TextView vUserName = (TextView) emptyFooter
                .findViewById(R.id.qp);
        vUserName.setText(R.string.o3);
        emptyFooter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SearchActivity.launchWithText(getActivity(), searchEdit
                        .getText().toString());
            }
        });
    }


    /**
     * Request count display
     */
    private void refreshRequestBadgeCount() {
        // Updates two badge views: the one in newFriendsHeader and the first match under the same
        // ids in the activity's view tree. Any Throwable, such as a null activity or a missing
        // view, ends the update silently.
        try {
            TextView friendCountTV01 = (TextView) newFriendsHeader.findViewById(R.id.agz);
            TextView friendCountTV02 = (TextView) getActivity().findViewById(R.id.agy).findViewById(R.id.agz);
            if (newRequestCount > 0) {
                friendCountTV01.setVisibility(View.VISIBLE);
                friendCountTV01.setText(String.valueOf(newRequestCount));
                friendCountTV02.setVisibility(View.VISIBLE);
                friendCountTV02.setText(String.valueOf(newRequestCount));
            } else {
                friendCountTV01.setVisibility(View.GONE);
                friendCountTV02.setVisibility(View.GONE);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Search friends
     *
     * @param keyword
     */
    private void searchFriends(String keyword) {
        // The filter callback replaces friendUids with the matched ids and rebuilds the contact
        // rows. Ids that match nothing simply give an empty list.
        if (searchTask == null) {
            KeywordFilter.FilterCallback searchCallback = new KeywordFilter.FilterCallback() {
                @Override
                public void onFiltered(List<String> users) {
                    friendUids = users;
                    refreshAdapter();
                }
            };
            searchTask = new KeywordFilter(searchCallback);
        }
        searchTask.filter(keyword);
    }

    /*---- Broadcast handlers defined here ----*/
    private void registerEventHandlers() {
        // Every handler is registered under the host activity's class name. onDestroy removes them
        // all together through clearCategory with that same name.
        eventBroadcaster = CommandCenter.getInstance();
        eventBroadcaster.registerHandler("remove_friend",
                new CommandHandlerBase(getActivity().getClass().getName()) {
                    @Override
                    public void execute(Map<String, Object> parameters,
                                        Bundle extraBundle) {
                        syncFriends("");
                    }
                });
        eventBroadcaster.registerHandler(
                "update_star_friends_status",
                new CommandHandlerBase(getActivity().getClass().getName()) {
                    @Override
                    public void execute(Map<String, Object> parameters,
                                        Bundle extraBundle) {
                        // Puts all friends into starAdapter and reloads the letter map. The
                        // "count" entry is read into friendCount and removed so only letters stay
                        // as keys.
                        List<ConnectionVO> starFriends = FriendsCache.getAllFriends();
                        starAdapter.setItems(starFriends);
                        starAdapter.notifyDataSetChanged();
                        letterPositions = FriendsCache
                                .getGroupIdMap(UserSession.getInstance()
                                        .getUid());
                        friendCount = letterPositions.get("count");
                        letterPositions.remove("count");
                    }
                });
        eventBroadcaster
                .registerHandler(
                        "update_group_mapping_status",
                        new CommandHandlerBase(getActivity().getClass()
                                .getName()) {
                            @Override
                            public void execute(
                                    Map<String, Object> parameters,
                                    Bundle extraBundle) {
                                reloadGroupsAsync();
                            }
                        });
        eventBroadcaster.registerHandler(
                "update_ui_for_friend_sync",
                new CommandHandlerBase(getActivity().getClass().getName()) {
                    @Override
                    public void execute(Map<String, Object> parameters,
                                        Bundle extraBundle) {
                        reloadAllAsync();
                    }
                });
        eventBroadcaster.registerHandler(
                "friend_accept",
                new CommandHandlerBase(getActivity().getClass().getName()) {
                    @Override
                    public void execute(Map<String, Object> parameters,
                                        Bundle extraBundle) {
                        // Acts only when the event carries a "uid". The badge count is recomputed
                        // from the cached request list, and a null list counts as zero.
                        if (parameters != null
                                && parameters.get("uid") != null) {
                            List<FriendNotificationVO> FriendNotifications = SelrovelCacheHelper
                                    .getInstance().getFriendRequests();
                            newRequestCount = FriendNotifications != null ? FriendNotifications
                                    .size() : 0;
                            refreshRequestBadgeCount();
                            if (newRequestCount == 0) {
                                showNewRequestBadge(false);
                            } else {
                                showNewRequestBadge(true);
                            }
                        }
                    }
                });
        eventBroadcaster.registerHandler("alias_modified",
                new CommandHandlerBase(getActivity().getClass().getName()) {
                    @Override
                    public void execute(Map<String, Object> parameters,
                                        Bundle extraBundle) {
                        reloadDataAsync();
                        reloadStarFriendsAsync();
                        reloadGroupsAsync();
                    }
                });
    }

    private void registerMessageReceiver() {
        // Listens for the "new.friends" broadcast. A "friends_count" extra above zero shows and
        // fills the badges, while zero or less hides the header badge.
        messageReceiver = new PublishMessageReceiver();
        messageReceiver.setmMessageReceiverListener(new MessageReceiverListener() {
            @Override
            public void handler(Map<String, Object> parameters) {
                if (parameters.containsKey("friends_count")) {
                    newRequestCount = (Integer) parameters.get("friends_count");
                    if (newRequestCount > 0) {
                        showNewRequestBadge(true);
                        refreshRequestBadgeCount();
                    } else {
                        showNewRequestBadge(false);
                    }
                }
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selrovel.android.new.friends");
        getActivity().registerReceiver(messageReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The badge count is reread from preferences on every resume, so changes made on other
        // screens appear here.
        newRequestCount = PreferenceUtils.getInstance().getIntWithDefault("new_friends_request_count-" + UserSession.getInstance().getUid(), 0);
        refreshRequestBadgeCount();

        // Both global caches are emptied on every resume.
        GlobalCache.connections.clear();

        GlobalCache.cache.clear();
    }

    /**
     * Moves reloadFriends onto a pool thread. With needRefresh true, a network sync follows the
     * cache load.
     */
    private void loadData(final boolean needRefresh) {
        ThreadPools.getAsyncPool().execute(new Runnable() {
            @Override
            public void run() {
                reloadFriends(needRefresh);
            }
        });
    }

    /**
     * Runs on the calling thread, a pool thread when reached from loadData. Cache reads happen
     * there, UI updates are posted to the main thread, and syncFriends is called right after
     * posting.
     */
    public void reloadFriends(boolean needRefresh) {
        loadAllData();

        handler.post(new Runnable() {
            @Override
            public void run() {
                viewFlipper.setDisplayedChild(0);
                updateUiAfterLoad();
            }
        });

        if (needRefresh) {
            syncFriends("");
        }
    }

    private void updateUiAfterLoad() {
        // Adapters are touched only when there is at least one friend id. A null or empty
        // friendUids leaves the list as it was.
        if (friendUids != null && friendUids.size() > 0) {
            refreshGroupAdapter();
            refreshStarAdapter();
            refreshAdapter();
            updateTitle();
        }
    }

    /**
     * Reloading helpers
     */
    private void reloadDataAsync() {
        // Reloads ids and the letter map off the main thread, then rebuilds contact rows and the
        // title on the main thread.
        ThreadPools.getAsyncPool().execute(new Runnable() {
            @Override
            public void run() {
                loadLocalData();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshList();
                        updateTitle();
                    }
                });
            }
        });
    }

    private void loadLocalData() {
        // Expects the map to carry a "count" entry. Cache size is the friend count capped at 200:
        // 150 friends give 150 entries, 350 friends give 200.
        Map<String, Integer> positions = FriendsCache.getGroupIdMap(UserSession.getInstance().getUid());
        friendCount = positions.get("count");
        positions.remove("count");
        letterPositions = positions;
        int cacheSize = friendCount <= 200 ? friendCount : 200;
        friendUids = FriendsCache.getCachedFriendIds();
        connectionCache = FriendsCache.getFriendLruCache(Integer.valueOf(cacheSize));
    }

    /**
     * Loads every friend into the friends field and hands that list to starAdapter once back on
     * the main thread.
     */
    private void reloadStarFriendsAsync() {
        ThreadPools.getAsyncPool().execute(new Runnable() {
            @Override
            public void run() {
                loadFriends();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshStarAdapter();
                    }
                });
            }
        });
    }

    /**
     * Loads group-1 friends into starFriends and hands them to groupAdapter once back on the main
     * thread.
     */
    private void reloadGroupsAsync() {
        ThreadPools.getAsyncPool().execute(new Runnable() {
            @Override
            public void run() {
                loadStarFriends();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshGroupAdapter();
                    }
                });
            }
        });
    }

    private void refreshList() {
        refreshAdapter();
    }

    private void refreshGroupAdapter() {
        groupAdapter.setItems(starFriends);
    }

    private void refreshStarAdapter() {
        starAdapter.setItems(friends);
    }

    /**
     * Ids and the letter map are loaded first, then all friends, then group-1 friends. The
     * main-thread post in reloadFriends reads all three results.
     */
    private void loadAllData() {
        loadLocalData();
        loadFriends();
        loadStarFriends();
    }

    private void loadFriends() {
        friends = FriendsCache.getAllFriends();
    }

    private void loadStarFriends() {
        starFriends = FriendsCache.getFriendsByGroup(1);
    }

    /**
     * Synchronize friends list
     */
    public void syncFriends(String message) {
        SelrovelCacheHelper.getInstance().saveLastSyncFriendsTried("N");
        // The first callback fires with the sync outcome and the second when loading completes.
        // Both run UI code, so they assume the sync library calls back on the main thread.
        FriendsCache.syncFriendsWithCallback(getActivity(),
                new FriendsCache.ResultCallback() {
                    @Override
                    public void onResult(boolean hasError, boolean hasData) {
                        // The flipper shows the list only when data came back, but the three
                        // reloads run either way. The normal pull listener is restored only if no
                        // search is active.
                        if (hasData) {
                            viewFlipper.setDisplayedChild(0);
                        }
                        reloadAllAsync();
                        if (StringUtils.isBlank(searchEdit.getText().toString())) {
                            pullToRefreshList.setOnRefreshListener(refreshListener);
                        }
                        pullToRefreshList.onRefreshComplete();
                    }

                }, new FriendsCache.LoadCompleteCallback() {
                    @Override
                    public void onComplete() {
                        // syncDialog exists only when a first load asked for it. The null check
                        // covers every other sync.
                        if (syncDialog != null) {
                            syncDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Starts three separate pool tasks. Their main-thread posts may run in any order, since each
     * touches a different adapter.
     */
    private void reloadAllAsync() {
        // Reload data
        reloadDataAsync();

        // Separately load star friends
        reloadStarFriendsAsync();

        // Separately load group names
        reloadGroupsAsync();
    }

    /**
     * Force the adapter to rebuild
     */
    public void refreshAdapter() {
        // Skipped when contactAdapter is not yet built. The item click listener is attached here,
        // so rows are not clickable before the first refresh.
        if (contactAdapter != null) {
            contactAdapter.setItems(friendUids);
            listView.setOnItemClickListener(itemClickListener);
        }
    }

    /**
     * Only a chat session with this user leads to any work. The server call clears the
     * conversation while a pool task marks the local session and refreshes the unread total.
     */
    private void clearSessionForUser(final String strUid) {
        final String mCurrentUserId = UserSession.getInstance().getUid();
        SessionModel sessionModel = SessionDbHelper.queryByOtouid(mCurrentUserId, SessionModel.SessionType.Chat, strUid);
        if (sessionModel != null) {
            final int unreadCount = sessionModel.getUnreadCount();
            final String dataId = sessionModel.getDataId();
            Selrovel.getMessageService().clearConversation(sessionModel.getDataId(), true,
                    new SelrovelApiCallback(getSafeContext(), false, getString(
                            R.string.a5p), getString(R.string.a5t)) {

                        @Override
                        public void onSuccess(Object result) {
                            handleResult((Callback.Void) result);
                        }

                        public void handleResult(Callback.Void result) {
                        }

                    });
            ThreadPools.getAsyncPool().execute(new Runnable() {
                @Override
                public void run() {
                    SessionDbHelper.updateDataStatus(getSafeContext(), mCurrentUserId, "0",
                            SessionModel.SessionType.Chat, dataId);
                    SessionDbHelper.notifyChanged(getSafeContext(), true);
                    // The unread total is recounted and broadcast, and the session notification is
                    // cancelled, only if this session had unread messages.
                    if (unreadCount > 0) {
                        int totalCount = SessionDbHelper.queryUnreadCount(getSafeContext(), UserSession.getInstance().getUid());
                        Intent broadCastIntent = new Intent("com.selrovel.android.session.count");
                        broadCastIntent.putExtra("reset_session_tab_count", totalCount);
                        getSafeContext().sendBroadcast(broadCastIntent);
                        NotificationManage.getInstance(hostActivity).cancel(NotificationType.SESSION_NOTIFICATION_ID);
                    }
                }
            });
        }
    }

    /**
     * Falls back to the application context once the host activity is gone, so background work can
     * still reach the session database.
     */
    private Context getSafeContext() {
        return hostActivity != null ? hostActivity : BBLApplication.getInstance();
    }

    /**
     * Context menu; item ids match those added in contextMenuListener
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item ids match those added in contextMenuListener. Id 6 also scrolls to the top, and
        // unknown ids go to the base class.
        switch (item.getItemId()) {
            case 2:
                showDeleteDialog();
                break;
            case 3:
                showDeleteDialog();
                break;
            case 5:
                showAliasDialog();
                break;
            case 6: {
                markStar(true);
                listView.setSelection(0);
                return true;
            }
            case 7: {
                markStar(false);
                return true;
            }
            case 8:
                DynamicSettingActivity.start(getActivity(), selectedUid);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    private void markStar(final boolean star) {
        // Calls the server first. The cached ConnectionVO, the rows and the title are updated only
        // after success.
        Selrovel.getRelationshipService().markFriendStar(selectedUid, star,
                new SelrovelApiCallback(getActivity(), true, getString(R.string.a5p),
                        getString(R.string.a5t)) {
                    @Override
                    public void onSuccess(Object result) {
                        handleResult((Callback.Void) result);
                    }

                    public void handleResult(Callback.Void result) {
                        // Uses selectedFriend as set by the last long press, so it must still
                        // point to the friend selectedUid names.
                        ConnectionVO connectionVO = selectedFriend;
                        connectionVO.setStar(star);
                        FriendsCache.cacheFriend(connectionVO);
                        reloadDataAsync();
                        reloadStarFriendsAsync();
                        updateTitle();
                        if (star) {
                            StatsTracker.clickButton("contact_star_success");
                        } else {
                            StatsTracker.clickButton("contact_delete_star_success");

                        }
                    }
                });
    }

    /**
     * A null activity skips the update, and any Throwable from setting the title is ignored.
     */
    private void updateTitle() {
        if (getActivity() != null) {
            try {
                getActivity().setTitle(getTabTitle(getActivity()));
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public CharSequence getTabTitle(Context context) {
        if (context == null) return null;
        // The count comes from contactAdapter, so during a search it is the number of matches.
        // With 10000 or more, the digits inside the brackets are drawn at 80% size: a 2-char tab
        // text and 12345 give a 9-char title with the span over offsets 3 to 8.
        int mSize = contactAdapter.getCount();
        if (mSize >= 10000) {
            String mTabText = context.getString(R.string.b9);
            String mTitle = mTabText + "(" + mSize + ")";
            SpannableStringBuilder mBuilder = new SpannableStringBuilder(mTitle);
            mBuilder.setSpan(new RelativeSizeSpan(0.8f), mTabText.length() + 1, mTitle.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            return mBuilder;
        } else {
            if (mSize > 0) {
                return context.getString(R.string.b9) + "(" + mSize + ")";
            } else {
                return context.getString(R.string.b9);
            }
        }

    }

    private void showAliasDialog() {
        // Prefills the dialog with the alias when it is not blank, otherwise with the name.
        String name = !StringUtils.isBlank(selectedFriend.getAliasName()) ? selectedFriend.getAliasName() : selectedFriend.getName();
        final String displayName = name;
        inputDialog = DialogHelper.showInputDialog(getActivity(),
                getString(R.string.z9),
                getString(R.string.z_),
                name,
                getString(R.string.he), 15, new DialogHelper.InputDialogListener() {

                    @Override
                    public void onInput(String result) {
                        // Entering the prefilled value unchanged shows a toast and keeps the
                        // dialog open. Any other value is sent to the server and closes the
                        // dialog.
                        if (result.equals(displayName)) {
                            Toast.makeText(getActivity(), R.string.nc, Toast.LENGTH_SHORT).show();
                        } else {
                            updateAlias(result);
                            inputDialog.dismiss();
                        }
                    }
                }, new DialogHelper.InputDialogListener() {

                    @Override
                    public void onInput(String result) {
                        inputDialog.cancel();
                    }
                });
    }

    private void updateAlias(final String alias) {
        // On success, the alias returned by the server, not the typed one, is stored on
        // selectedFriend. The profile update is then passed on through ContactProfileUpdater.
        Selrovel.getInternalService().updateAliasName(selectedUid, alias,
                new SelrovelApiCallback(getActivity(), true, getString(R.string.a5p),
                        getString(R.string.a5t)) {
                    @Override
                    public void onSuccess(Object result) {
                        handleResult((UserProfileVO) result);
                    }

                    public void handleResult(UserProfileVO userProfile) {
                        Toast.makeText(getActivity(), getString(R.string.kv), Toast.LENGTH_SHORT).show();
                        String resultAlias = userProfile.getAliasName();
                        selectedFriend.setAliasName(resultAlias);
                        ContactProfileUpdater.updateUserProfile(hostActivity, selectedUid, userProfile);
                        StatsTracker.clickButton("contact_remark_success");
                    }
                });

    }

    private void showDeleteDialog() {
        String infor = "";
        // The friend-removal message is chosen when a uid is selected. The address-book message
        // applies only when selectedUid is empty and contactSource is set.
        if(!TextUtils.isEmpty(selectedUid)){
            infor = "确认要解除好友关系吗？";
        }else if(!TextUtils.isEmpty(contactSource)){
            infor = "确认要从通讯录移除吗？";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
        builder.setMessage(infor);
        builder.setNegativeButton(getString(R.string.hi),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative button does the removal, and the positive button only
                        // dismisses. Removal deletes the friend through FriendsCache and then
                        // clears the chat session with that user.
                        if(!TextUtils.isEmpty(selectedUid)){
                            FriendsCache.removeFriend(getActivity(),
                                    selectedUid,
                                    new FriendsCache.ResultCallback() {

                                        @Override
                                        public void onResult(boolean hasError, boolean hasData) {
                                        }
                                    });
                            clearSessionForUser(selectedUid);
                        }
                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton(getString(R.string.a),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * Search text watcher(s)
     */
    private TextWatcher searchWatcher = new SimpleTextWatcher() {

        @Override
        public void afterTextChanged(Editable e) {
            // Blank text, including spaces only, restores the normal list: headers, the letter
            // index, starAdapter rows, the pull listener and the cached ids. Other text hides
            // those views, adds the footer, and filters on the trimmed text.
            String searchText = searchEdit.getText().toString();
            if (StringUtils.isBlank(searchText)) {
                listView.setHeaderDividersEnabled(true);
                clearButton.setVisibility(View.GONE);
                newFriendsHeader.setVisibility(View.VISIBLE);
                groupHeader.setVisibility(View.VISIBLE);
                letterListView.setVisibility(View.VISIBLE);
                // Checks the footer count so emptyFooter is never added twice or removed when
                // absent.
                if (listView.getFooterViewsCount() == 1) {
                    listView.removeFooterView(emptyFooter);
                }
                // Star rows are dropped from the merged list during a search, leaving group rows
                // and matched ids.
                concatAdapter.setAdapterActive(starAdapter, true);
                pullToRefreshList.setOnRefreshListener(refreshListener);
                friendUids = FriendsCache.getCachedFriendIds();
                refreshAdapter();
            } else {
                listView.setHeaderDividersEnabled(false);
                clearButton.setVisibility(View.VISIBLE);
                newFriendsHeader.setVisibility(View.GONE);
                groupHeader.setVisibility(View.GONE);
                letterListView.setVisibility(View.GONE);
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(emptyFooter);
                }
                concatAdapter.setAdapterActive(starAdapter, false);
                pullToRefreshList.setOnRefreshListener(syncRefreshListener);
                searchFriends(searchText.trim());
                StatsTracker.clickButton("search_in_contacts");
            }
        }
    };

    /**
     * This callback is used whenever one item is selected
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
            try {
                String uid;
                // Rows may hold either a ConnectionVO or a plain id string, and both lead to the
                // same profile screen. Header rows or a failed cast are ignored through the catch.
                if (adapterView.getItemAtPosition(position) instanceof ConnectionVO) {
                    ConnectionVO uservo = (ConnectionVO) adapterView.getItemAtPosition(position);
                    uid = uservo.getId();
                } else {
                    uid = (String) adapterView.getItemAtPosition(position);
                }
                FriendsInforActivity.launch(getActivity(), uid);
            } catch (Throwable ignored) {
            }
        }
    };

    /**
     * This callback is used whenever one item is long clicked
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long arg3) {
            // Clearing selectedFriend first keeps a press on a row that cannot be resolved from
            // reusing the last friend. The menu opens only once a ConnectionVO is found.
            selectedFriend = null;
            Object viewData = adapterView.getItemAtPosition(position);
            if (viewData != null) {
                ConnectionVO uservo = null;
                if (viewData instanceof ConnectionVO) {
                    uservo = (ConnectionVO) adapterView.getItemAtPosition(position);
                    selectedUid = uservo.getId();
                } else {
                    // Id rows are looked up through getCachedConnection. A failure there leaves
                    // uservo null and no menu appears.
                    selectedUid = (String) viewData;
                    try{
                        uservo = getCachedConnection(selectedUid);
                    }catch(Throwable ignored){
                    }
                }
                if (uservo != null) {
                    selectedFriend = uservo;
                    isStarView = view.getTag() instanceof ContactListAdapter.ContactHolder;
                    listView.showContextMenu();
                }
            }
            return true;
        }
    };

    /**
     * This callback will fire up a context menu
     */
    View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // Items are added only while a uid is selected. A row from starAdapter gets the unmark
            // item, and any other row gets the mark item only if the friend is not yet starred.
            if (!TextUtils.isEmpty(selectedUid)) {
                menu.add(0, 2, 0, "解除好友关系");
                menu.add(0, 5, 0, "备注好友");
                if (isStarView) {
                    menu.add(0, 7, 0, "取消星标好友");
                } else {
                    if (!selectedFriend.isStar()) {
                        menu.add(0, 6, 0, "标为星标好友");
                    }
                }
                menu.add(0, 8, 0,
                        getResources().getString(R.string.iw));
            }
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the handlers registered under this activity's class name and unregisters the
        // receiver from registerMessageReceiver, so neither outlives the fragment.
        eventBroadcaster.clearCategory(getActivity().getClass().getName());
        getActivity().unregisterReceiver(messageReceiver);
    }

    /**
     * Looks in the LRU cache first and falls back to FriendsCache.getFriend. Only a non-null id
     * with a found friend is stored, and the cache is created with capacity 200 if loadLocalData
     * has not yet built it.
     */
    private ConnectionVO getCachedConnection(String userId) {
        if (connectionCache == null) {
            connectionCache = FriendsCache.getFriendLruCache(Integer.valueOf(200));
        }
        ConnectionVO friend = connectionCache.get(userId);
        if (friend == null) {
            friend = FriendsCache.getFriend(userId);
            if (userId != null && friend != null) {
                connectionCache.put(userId, friend);
            }
        }
        return friend;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.he;
    }

    /**
     * Posted with a delay after each letter touch; running it hides the floating letter hint.
     */
    class HideLetterTask implements Runnable {
        private HideLetterTask() {
        }

        @Override
        public void run() {
            letterHint.setVisibility(View.GONE);
        }
    }

    class LetterSelectListener implements LetterListView.LetterTouchListener {
        private LetterSelectListener() {
        }

        @Override
        public void onTouchingLetterChanged(String letter) {
            // A letter with no friends does nothing. Otherwise the target row is its offset plus
            // the group rows plus the header views: offset 5, 3 group rows and 2 headers select
            // position 10.
            if(letterPositions == null || letterPositions.get(letter)==null){
              return;
            }
            int position = letterPositions.get(letter);
            letterHint.setText(letter);
            if (groupAdapter != null) {
                position = position + groupAdapter.getCount();
            }
            position = position + listView.getHeaderViewsCount();
            listView.clearFocus();
            listView.setSelection(position);
            letterHint.setVisibility(View.VISIBLE);
            // Removing the pending hide first means the hint stays up for 1500 ms after the last
            // touch, not the first.
            handler.removeCallbacks(hideLetterTask);
            handler.postDelayed(hideLetterTask, 1500);
        }
    }

    /**
     * Rows are built from the id list in items, and each id is resolved to a ConnectionVO through
     * getCachedConnection at bind time.
     */
    class ContactAdapter extends ListItemAdapter<String> {

        public ContactAdapter(Activity context) {
            super(context);
        }

        /**
         * The function gets one view for the list item with a given index.
         */
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            View row = convertView;
            final ContactViewHolder holder;
            // A new row is inflated and given a holder only when no view is recycled. Otherwise
            // the holder stored in the tag is reused.
            if (row == null) {
                row = activity.getLayoutInflater().inflate(R.layout.kw, null);
                holder = new ContactViewHolder();
                holder.letter = ((TextView) row.findViewById(R.id.l0));
                holder.divider = row.findViewById(R.id.qn);
                holder.avatar = ((LWUserAvatarImage) row
                        .findViewById(R.id.rp));
                holder.nameText = ((TextView) row.findViewById(R.id.qp));
                row.setTag(holder);
            } else {
                holder = (ContactViewHolder) row.getTag();
            }

            final String uid = items.get(position);
            final ConnectionVO connectionVO = getCachedConnection(uid);

            if (viewKeyMap != null) {
                // The letter view's hash code keys the uid being bound to this row. isViewStale
                // compares that entry with the resolved friend before the row is filled.
                viewKeyMap.put(holder.letter.hashCode(), uid);
            }
            // A row whose id resolves to no friend is left unfilled and keeps whatever it showed
            // before.
            if (holder.letter != null
                    && !isViewStale(connectionVO, holder.letter)) {
                holder.avatar.loadAvatar(connectionVO.getAvatar());
                String name = !StringUtils.isBlank(connectionVO.getAliasName()) ? connectionVO.getAliasName() : connectionVO.getName();
                holder.nameText.setText(StringUtils.truncateWithDots(14, name));
                String searchText = searchEdit.getText().toString();
                String currentAlpha = connectionVO.getAlpha();
                // A letter heading appears only with a blank search and only on the first friend
                // of that letter. Example: with 4 star rows and letterPositions of "B" equal to 9,
                // the row at position 5 with alpha "B" gets the heading, since 5 + 4 = 9.
                if (StringUtils.isBlank(searchText)
                        && !StringUtils.isBlank(currentAlpha)
                        && (letterPositions != null && letterPositions.get(currentAlpha) != null)
                        && (starAdapter != null && (position + starAdapter.getCount()) == letterPositions.get(currentAlpha))) {
                    holder.letter.setVisibility(View.VISIBLE);
                    holder.letter.setText(currentAlpha);
                    holder.divider.setVisibility(View.VISIBLE);
                } else {
                    holder.letter.setVisibility(View.GONE);
                    holder.divider.setVisibility(View.GONE);
                }
                // The key is removed once the row is filled, so the map holds entries only for
                // rows being bound.
                if (viewKeyMap != null) {
                    viewKeyMap.remove(holder.letter.hashCode());
                }
            }
            return row;
        }

        /**
         * Treats a row as stale when the friend is null or the id stored for this view differs
         * from the friend's id.
         */
        private boolean isViewStale(ConnectionVO displayUser, View holder) {
            if (displayUser != null) {
                final String current = viewKeyMap.get(holder.hashCode());
                if (TextUtils.equals(displayUser.getId(), current)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Holds the four child views of a contact row so a recycled row skips findViewById.
     */
    class ContactViewHolder {
        View divider;
        TextView letter;
        LWUserAvatarImage avatar;
        TextView nameText;

    }

    /**
     * Synchronized map from a letter view's hash code to the uid being bound into that row.
     * ContactAdapter uses it for its stale-row check.
     */
    private final Map<Integer, String> viewKeyMap = Collections.synchronizedMap(new HashMap<Integer, String>());

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void hideKeyboard() {
        DisplayUtils.hideSoftInput(getActivity(), searchEdit);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
