package com.alibaba.android.babylon.story.square;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.home.BaseTabFragment;
import com.alibaba.android.babylon.biz.web.CommonWebViewActivity;
import com.alibaba.android.babylon.model.SceneStorySnipModel;
import com.alibaba.android.babylon.story.helper.LocationHelper;
import com.alibaba.android.babylon.story.player.ui.StoryVideoActivity;
import com.alibaba.android.babylon.story.widget.CircleImageView;
import com.alibaba.android.babylon.widget.refresh.PullToRefreshBase;
import com.alibaba.android.babylon.widget.refresh.PullToRefreshListView;
import com.selrovel.openapi.model.FriendAndFollowVO;
import com.selrovel.openapi.model.SceneStoryVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import unnamed.CommandCenter;
import unnamed.CommandHandlerBase;
import unnamed.ContentFragmentErrorAction;
import unnamed.ContentFragmentFailureAction;
import unnamed.ContentFragmentListAction;
import unnamed.ContentFragmentSetListAction;
import unnamed.ContentFragmentShowListAction;
import unnamed.ContentFragmentAppendListAction;
import unnamed.ContentFragmentVoidAction;
import unnamed.FragmentThrowableAction;
import unnamed.FragmentRefreshAction;
import unnamed.FragmentListAction;
import unnamed.FragmentErrorAction;
import unnamed.StoryContentIntentConsumer;
import unnamed.SnipModelFilterFunc;
import unnamed.UriRouter;
import unnamed.DisplayUtils;
import unnamed.StringUtils;
import unnamed.ReadSnipRegistry;
import unnamed.StoryVideoController;
import unnamed.StoryReadTracker;
import unnamed.StoryListAdapter2;
import unnamed.StoryDataSource;
import unnamed.StoryDataSourceImpl;
import unnamed.DateFormatter;
import unnamed.NetworkUtils3;
import unnamed.StatusBarUtils;
import unnamed.ToastUtils;
import unnamed.Refreshable;
import unnamed.DismissListener;
import unnamed.ImageLoader;
import unnamed.StatsTracker;

public class StoryContentFragment extends BaseTabFragment implements View.OnClickListener
        , Refreshable, DismissListener {
    private StoryDataSource repository;
    private CompositeSubscription subscriptions;

    private PullToRefreshListView refreshListView;
    private ListView listView;
    private LinearLayout headerView;
    private LinearLayout footerView;
    private TextView emptyView;

    private LinearLayout storyContainer;
    private RecyclerView storyRecycler;
    private StoryListAdapter storyAdapter;

    private LinearLayout featuredContainer;
    private RecyclerView recomRecycler;
    private TextView featuredTitle;
    private StoryListAdapter2 featuredAdapter;

    private FriendListAdapter friendAdapter;
    private LocationHelper locationHelper;
    private StoryReadTracker readRecord;

    private long lastLocationTime = 0;
    private long lastRefreshTime = 0;
    private List<SceneStoryVO> storyList = new ArrayList<SceneStoryVO>();
    private List<SceneStoryVO> featuredList = new ArrayList<SceneStoryVO>();
    private List<FriendAndFollowVO> friendList = new ArrayList<FriendAndFollowVO>();
    private boolean isLoadingNearby = false;
    private boolean isLoadingFriends = false;
    private ImageView sendStatusIcon;
    private CommandCenter eventBus;
    private Handler handler = new Handler();

    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshContent();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.p5;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        locationHelper = LocationHelper.getInstance(getActivity());
        locationHelper.requestLocation();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        StatusBarUtils.applyStatusBarPadding(getActivity(),
                rootView.findViewById(R.id.ub));

        repository = new StoryDataSourceImpl(getActivity());
        subscriptions = new CompositeSubscription();
        readRecord = new StoryReadTracker(getActivity());

        refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.ao8);
        listView = refreshListView.getRefreshableView();

        // Set a listener to be invoked when the list should be refreshed.
        refreshListView.setOnRefreshListener(refreshListener);

        LayoutInflater headerInflater = getActivity().getLayoutInflater();
        View listviewHeader = headerInflater.inflate(R.layout.p7, null);
        headerView = (LinearLayout) listviewHeader.findViewById(R.id.aoa);
        listView.addHeaderView(listviewHeader, null, false);

        sendStatusIcon = (ImageView) rootView.findViewById(R.id.g1);

        LayoutInflater footerInflater = getActivity().getLayoutInflater();
        View listViewFooter = footerInflater.inflate(R.layout.p6, null);
        footerView = (LinearLayout) listViewFooter.findViewById(R.id.ao9);
        listView.addFooterView(listViewFooter, null, false);
        emptyView = (TextView) listViewFooter.findViewById(R.id.ao_);

        // init adapter for list view
        friendAdapter = new FriendListAdapter(getContext(), friendList);
        listView.setAdapter(friendAdapter);

        // find views
        storyContainer = (LinearLayout) rootView.findViewById(R.id.aob);
        storyRecycler = (RecyclerView) listviewHeader.findViewById(R.id.aod);

        // init adapter and layoutmanager for recyclerView
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        storyRecycler.setLayoutManager(mLayoutManager);
        storyRecycler.setHasFixedSize(true);

        storyAdapter = new StoryListAdapter(getActivity(), storyList);
        storyRecycler.setAdapter(storyAdapter);

        featuredTitle = (TextView) rootView.findViewById(R.id.aof);
        featuredContainer = (LinearLayout) rootView.findViewById(R.id.aoe);
        recomRecycler = (RecyclerView) listviewHeader.findViewById(R.id.aog);
        LinearLayoutManager mLayoutManager2 = new LinearLayoutManager(getActivity());
        mLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        recomRecycler.setLayoutManager(mLayoutManager2);
        recomRecycler.setHasFixedSize(true);

        featuredAdapter = new StoryListAdapter2(getActivity(), featuredList);
        recomRecycler.setAdapter(featuredAdapter);
        featuredAdapter.setTitleView(featuredTitle);

        registerSnipListeners();

        // set listeners
        rootView.findViewById(R.id.aoc).setOnClickListener(this);
        rootView.findViewById(R.id.ao6).setOnClickListener(this);
        rootView.findViewById(R.id.ao7).setOnClickListener(this);
        rootView.findViewById(R.id.g1).setOnClickListener(this);

        // wait for cached data
        subscribeData();
    }

    private void subscribeData() {
        Subscription cacheStorySub = repository.getCachedStories()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ContentFragmentListAction.create(this),
                        ContentFragmentErrorAction.getInstance());

        Subscription friendSub = repository.getCachedFriendsAndFollows()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ContentFragmentShowListAction.create(this),
                        ContentFragmentFailureAction.getInstance());

        subscriptions.add(cacheStorySub);
        subscriptions.add(friendSub);
    }

    public void onCachedStories(List<SceneStoryVO> stories) {
        Activity activity = getActivity();
        if (null == activity || activity.isFinishing() || null == stories
                || stories.isEmpty()) {
            return;
        }

        if (storyAdapter.hasNoStories() && featuredAdapter.isEmpty()) {
            distributeStories(stories);
        }
    }

    public static void ignoreCacheError(Throwable throwable) {
        // ignore
    }

    public void onCachedFriends(List<FriendAndFollowVO> friends) {
        Activity activity = getActivity();
        if (null == activity || activity.isFinishing() || null == friends
                || friends.isEmpty()) {
            return;
        }

        if (friendAdapter.hasNoFriends()) {
            updateFriendList(friends);
        }
    }

    public static void ignoreFriendsError(Throwable throwable) {
        // ignore
    }

    public void startRefresh() {
        if (refreshListView != null) {
            refreshListView.setRefreshing(true);
            refreshContent();
        }
    }

    /**
     * do refresh stuff
     */
    private void refreshContent() {
        storyRecycler.getLayoutManager().smoothScrollToPosition(storyRecycler, null, 0);
        recomRecycler.getLayoutManager().smoothScrollToPosition(storyRecycler, null, 0);

        // refresh data
        if (!isLoadingFriends && !isLoadingNearby) {
            if (NetworkUtils3.isNetworkAvailable(getActivity())) {
                loadNearby(locationHelper.getLongitude(), locationHelper.getLatitude());
                loadFriends();
                loadSendStatus(false);
            } else {
                ToastUtils.showToast(getActivity(), R.string.tm);
            }
        }

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                refreshListView.onRefreshComplete();
            }
        }, 1000);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aoc:
                openRankList();
                break;
            case R.id.ao6:
                getActivity().finish();
                break;
            case R.id.ao7:
            case R.id.g1:
                openMyStories();
                break;
        }
    }

    private void loadFriends() {
        if (isLoadingFriends) {
            return;
        }

        isLoadingFriends = true;

        Subscription sub = repository.refreshFriendsAndFollows()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ContentFragmentAppendListAction.create(this),
                        FragmentThrowableAction.create(this),
                        FragmentRefreshAction.create(this));

        subscriptions.add(sub);
    }

    public void onFriendsLoaded(List<FriendAndFollowVO> friends) {
        if (!getActivity().isFinishing()) {
            friendList = friends;
            updateFriendList(friendList);
        }
    }

    public void onFriendsFailed(Throwable throwable) {
        isLoadingFriends = false;
    }

    public void onFriendsFinished() {
        isLoadingFriends = false;
        lastRefreshTime = System.currentTimeMillis();
    }

    private void loadNearby(Double longitude, Double latitude) {
        if (isLoadingNearby) {
            return;
        }

        isLoadingNearby = true;

        Subscription sub = repository.fetchNearbyStories(longitude, latitude)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(FragmentListAction.create(this),
                        FragmentErrorAction.create(this),
                        ContentFragmentVoidAction.create(this));

        subscriptions.add(sub);
    }

    public void onNearbyStories(List<SceneStoryVO> sceneStoryVOList) {
        Activity activity = getActivity();
        if (null == activity || activity.isFinishing()) {
            return;
        }

        distributeStories(sceneStoryVOList);
    }

    public void onNearbyFailed(Throwable throwable) {
        isLoadingNearby = false;
    }

    public void onNearbyFinished() {
        isLoadingNearby = false;
        lastLocationTime = System.currentTimeMillis();
    }

    private void distributeStories(List<SceneStoryVO> sceneStoryVOList) {
        storyList.clear();
        featuredList.clear();

        for (SceneStoryVO story : sceneStoryVOList) {
            if ("featured".equals(story.getGroup())) {
                featuredList.add(story);
            } else {
                storyList.add(story);
            }
        }

        storyAdapter.setStories(storyList);
        featuredAdapter.setStories(featuredList);

        storyContainer.setVisibility(storyList.isEmpty() ? View.GONE : View.VISIBLE);
        featuredContainer.setVisibility(featuredList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    class FriendListAdapter extends BaseAdapter {
        public class FriendViewHolder {
            public CircleImageView avatarView;
            public ImageView unreadDot;
            public TextView nameView;
            public TextView timeView;
        }

        private FriendViewHolder holder = null;
        private LayoutInflater inflater;
        private List<FriendAndFollowVO> friends;
        private int lastBoundPosition = -1;

        public FriendListAdapter(Context context, List<FriendAndFollowVO> followVOs) {
            inflater = LayoutInflater.from(context);
            friends = followVOs;
        }

        public int getCount() {
            return friends.size();
        }

        public void setFriends(List<FriendAndFollowVO> followList) {
            friends = followList;
            notifyDataSetChanged();
        }

        public FriendAndFollowVO getFriend(int position) {
            return friends.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public Object getItem(int position) {
            return getFriend(position);
        }

        public boolean hasNoFriends() {
            return friends.isEmpty();
        }

        public void markFriendRead(long uid, long stamp) {
            for (int i = 0; i < friends.size(); i++) {
                FriendAndFollowVO vo = friends.get(i);
                if (vo.getId() != null && uid == Long.valueOf(vo.getId())
                        && vo.getLastTime() <= stamp) {
                    vo.setLastTime(stamp);
                    notifyDataSetChanged();
                }
            }
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.p8,
                        null);
                holder = new FriendViewHolder();
                holder.avatarView = (CircleImageView) convertView
                        .findViewById(R.id.aoi);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.aok);
                holder.timeView = (TextView) convertView
                        .findViewById(R.id.aol);
                holder.unreadDot = (ImageView) convertView
                        .findViewById(R.id.aoj);
                convertView.setTag(holder);
            } else {
                holder = (FriendViewHolder) convertView.getTag();
            }

            final FriendAndFollowVO fwfVo = getFriend(position);

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StoryVideoActivity.launchWithFriend(getActivity(), fwfVo, fwfVo.getSnipThumbnailUrl());
                }
            });

            final String imgUrl = fwfVo.getSnipThumbnailUrl();
            if (imgUrl != null) {
                ImageLoader.getInstance(getActivity()).displayImage(imgUrl, holder.avatarView);
            }

            long lasttime;
            if (fwfVo.getLastTime() == null) {
                lasttime = 0;
            } else {
                lasttime = fwfVo.getLastTime();
            }
            holder.nameView.setText(fwfVo.getName());
            holder.timeView.setText(DateFormatter.formatRelativeDateTime(lasttime, false));

            if (lasttime <= readRecord.getUidTime(Long
                    .valueOf(fwfVo.getId()))) {
                holder.unreadDot.setVisibility(View.GONE);
            } else {
                holder.unreadDot.setVisibility(View.VISIBLE);
            }

            if (position > lastBoundPosition) {
                animateScaleIn(holder.avatarView);
                lastBoundPosition = position;
            }

            return convertView;
        }
    }

    private void updateFriendList(List<FriendAndFollowVO> friends) {
        friendAdapter.setFriends(friends);

        if (friends.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            int top = DisplayUtils.convertPxToDp(getActivity(), listView.getHeight() - headerView.getHeight());
            top += 30;
            if (top <= 100) top = 150;

            LinearLayout.LayoutParams tlayout = (LinearLayout.LayoutParams) emptyView.getLayoutParams();
            tlayout.setMargins(0, top / 2, 0, 0);
            emptyView.setLayoutParams(tlayout);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void openRankList() {
        StatsTracker.clickButton("24hours_rank_list_click");
        CommonWebViewActivity.startWithOptions(getActivity(), "http://story.example/h5/index.html#/", null, false, false);
    }

    private void openMyStories() {
        StatsTracker.clickButton("my_24hours_click");
        UriRouter.route(getActivity(), R.string.wh).navigate(StoryContentIntentConsumer.getInstance());
    }

    public static void putEditableExtra(Intent intent) {
        intent.putExtra("IS_READ_ONLY", false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (storyAdapter.hasNoStories() ||
                System.currentTimeMillis() - lastLocationTime > 3600 * 1000) {

            if (NetworkUtils3.isNetworkAvailable(getActivity())) {
                if (lastLocationTime == 0 || storyAdapter.hasNoStories() ||
                        System.currentTimeMillis() - lastLocationTime <= 3600 * 1000) {
                    loadNearby(locationHelper.getLongitude(), locationHelper.getLatitude());
                } else {
                    locationHelper.requestLocation(true, new LocationHelper.LocationCallback() {
                        @Override
                        public void onLocation(Double longitude, Double latitude) {
                            loadNearby(longitude, latitude);
                        }
                    });
                }
            } else {
                ToastUtils.showToast(getActivity(), R.string.tm);
            }
        }
        if (friendAdapter.hasNoFriends() ||
                System.currentTimeMillis() - lastRefreshTime > 5 * 60 * 1000) {
            loadFriends();
        }

        loadSendStatus(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        StoryVideoController.releaseInstance();
        StoryVideoController.clearExpiredCache(getActivity().getApplicationContext());
        eventBus.clearCategory(StoryContentFragment.class.getName());
        if (null != subscriptions) {
            subscriptions.unsubscribe();
        }
    }

    public class StoryListAdapter extends RecyclerView.Adapter<StoryListAdapter.StoryViewHolder> {
        public List<SceneStoryVO> stories = null;
        private Context context;
        private LayoutInflater inflater;
        private int lastBoundPosition = -1;

        public class StoryViewHolder extends RecyclerView.ViewHolder {
            public CircleImageView avatarView;
            public ImageView unreadDot;
            public TextView titleView;
            TextView labelView;
            public SceneStoryVO story;

            public StoryViewHolder(View itemView) {
                super(itemView);
                // find views
                titleView = (TextView) itemView.findViewById(R.id.aop);
                avatarView = (CircleImageView) itemView.findViewById(R.id.aon);
                unreadDot = (ImageView) itemView.findViewById(R.id.oc);
                labelView = (TextView) itemView.findViewById(R.id.aoo);

                bindClickListeners();
            }

            private void bindClickListeners() {
                avatarView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openStory();
                    }
                });
                unreadDot.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openStory();
                    }
                });
            }

            private void openStory() {
                String coverImg = story.getSnipThumbnailUrl();
                StoryVideoActivity.launchFromBalloon(getActivity(), story.getId(),
                        StringUtils.isBlank(coverImg) ? story.getCoverImgUrl() : coverImg,
                        story.getBalloonVO());
            }

            public void showLabel(int label) {
                switch (label) {
                    case 1:
                        labelView.setText(getText(R.string.by));
                        labelView.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        labelView.setText(getText(R.string.bz));
                        labelView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        labelView.setVisibility(View.GONE);
                }
            }
        }

        public StoryListAdapter(Context context, List<SceneStoryVO> storyVOs) {
            this.stories = storyVOs;
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
        }

        public void setStories(List<SceneStoryVO> storyVOs) {
            stories = storyVOs;
            notifyDataSetChanged();
        }

        @Override
        public StoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.p9, parent, false);
            return new StoryViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final StoryViewHolder holder, int position) {
            final SceneStoryVO data = stories.get(position);
            holder.story = data;

            // bind title, label and avatar
            holder.titleView.setText(data.getName());
            holder.showLabel(data.getLabel());
            String img = data.getSnipThumbnailUrl();
            if (img != null) {
                ImageLoader.getInstance(getActivity()).displayImage(data.getSnipThumbnailUrl(), holder.avatarView);
            } else {
                holder.avatarView.setImageDrawable(null);
            }

            if (data.getLastUpdateTime() <= readRecord.getStoryTime(data.getId())) {
                holder.unreadDot.setVisibility(View.GONE);
            } else {
                holder.unreadDot.setVisibility(View.VISIBLE);
            }

            if (position > lastBoundPosition) { // Only animate positions not bound before
                animateScaleIn(holder.avatarView);
                lastBoundPosition = position;
            }
        }

        @Override
        public int getItemCount() {
            return stories.size();
        }

        public boolean hasNoStories() {
            return stories.isEmpty();
        }

        public void markRead(long storyId, long stamp) {
            for (int i = 0; i < stories.size(); i++) {
                SceneStoryVO vo = stories.get(i);
                if (vo.getId() == storyId && vo.getLastUpdateTime() <= stamp) {
                    notifyItemChanged(i);
                }
            }
        }

        @Override
        public void onViewDetachedFromWindow(StoryViewHolder holder) {
            holder.avatarView.clearAnimation();
            super.onViewDetachedFromWindow(holder);
        }
    }

    private void registerSnipListeners() {
        eventBus = CommandCenter.getInstance();

        eventBus.registerHandler("SNIP_START_SENDING",
                new CommandHandlerBase(StoryContentFragment.class.getName()) {
                    @Override
                    public void execute(Map<String, Object> commandParams,
                                        Bundle extraBundle) {
                        loadSendStatus(true);
                    }
                });

        eventBus.registerHandler("SNIP_SEND_SUCCESS",
                new CommandHandlerBase(StoryContentFragment.class.getName()) {
                    @Override
                    public void execute(Map<String, Object> commandParams,
                                        Bundle extraBundle) {
                        loadSendStatus(true);
                    }
                });

        eventBus.registerHandler("SNIP_SEND_FAIL",
                new CommandHandlerBase(StoryContentFragment.class.getName()) {
                    @Override
                    public void execute(Map<String, Object> commandParams,
                                        Bundle extraBundle) {
                        showSendIcon(1);
                    }
                });

        eventBus.registerHandler("story_all_read",
                new CommandHandlerBase(StoryContentFragment.class.getName()) {
                    @Override
                    public void execute(Map<String, Object> commandParams, Bundle extraBundle) {
                        onStoryRead(commandParams);
                    }
                });
    }

    private void onStoryRead(Map<String, Object> data) {
        if (data == null || !data.containsKey("lastUpdateTime"))  return;

        Long storyId = (Long) data.get("storyId");
        Long uid = (Long) data.get("uid");
        Long stamp = (Long) data.get("lastUpdateTime");

        if (uid == null) {
            if (featuredAdapter.hasStory(storyId)) {
                featuredAdapter.removeStaleStory(storyId, stamp);
            } else {
                storyAdapter.markRead(storyId, stamp);
            }
        } else {
            friendAdapter.markFriendRead(uid, stamp);
        }
    }

    private void loadSendStatus(final boolean isShowSuccess) {
        Subscription su = repository.getStorySnips()
                .subscribeOn(Schedulers.io())
                .map(SnipModelFilterFunc.create(isShowSuccess))
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ContentFragmentSetListAction.create(this));

        subscriptions.add(su);
    }

    public static Integer resolveSendStatus(boolean isShowSuccess, SceneStorySnipModel model) {
        if (model.getSendStatus() == -1) {
            return Integer.valueOf(ReadSnipRegistry.isRead(model.getSnipId()) ? 2 : 1);
        } else {
            return Integer.valueOf(isShowSuccess ? 3 : 0);
        }
    }

    public void updateSendIcon(List<Integer> statusList) {
        if (statusList.contains(Integer.valueOf(1))) {
            showSendIcon(1);
        } else if (statusList.contains(Integer.valueOf(2))) {
            showSendIcon(2);
        } else if (statusList.contains(Integer.valueOf(3))) {
            showSendIcon(3);
        } else {
            showSendIcon(0);
        }
    }

    private void showSendIcon(int status) {
        if (status == 0) {
            sendStatusIcon.setVisibility(View.GONE);
        } else {
            sendStatusIcon.setVisibility(View.VISIBLE);
            sendStatusIcon.setAlpha(1.0f);
            sendStatusIcon.setImageLevel(status);
        }

        // fade out the icon after a successful send
        if (status == 3) {
            ObjectAnimator.ofFloat(sendStatusIcon, "alpha", 1.0f, 0.0f)
                    .setDuration(3000)
                    .start();
        }
    }

    private void animateScaleIn(ImageView view) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(600);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        ArrayList<Animator> animatorList = new ArrayList<Animator>();
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "ScaleX", 0f, 1f);
        animatorList.add(scaleXAnimator);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "ScaleY", 0f, 1f);
        animatorList.add(scaleYAnimator);

        animatorSet.playTogether(animatorList);
        animatorSet.start();
    }

    @Override
    public void refresh2() {
        startRefresh();
    }

    @Override
    public void onDismiss() {
        refresh2();
    }
}
