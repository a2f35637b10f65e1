/*
 * Shows the signed-in user's moment feed as a list, with profile, post-entry and remind headers
 * above it. The list is filled first from the local feed cache and then from the feed service, one
 * page at a time. onActivityCreated wires everything up: two page callbacks, a broadcast receiver
 * for comment and emotion changes, command-bus handlers for post sending, deletion and profile
 * edits, and a remind-cache observer. Three stores are kept in step: the adapter's item list, the
 * OfflineFeedCache feedStore and the cached ResultCursorList. Several handlers call
 * persistFeedList after changing the items, and nextCursor carries the paging position from one
 * response to the next.
 */
package com.alibaba.android.babylon.biz.moment.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.activity.EventPostListActivity;
import com.alibaba.android.babylon.biz.friend.activity.FriendsInforActivity;
import com.alibaba.android.babylon.biz.moment.activity.CreateFeedActivity;
import com.alibaba.android.babylon.biz.moment.activity.DetailActivity;
import com.alibaba.android.babylon.biz.notification.activity.NotificationActivity;
import com.alibaba.android.babylon.biz.profile.activity.ProfileActivity;
import com.alibaba.android.babylon.biz.moment.utils.MomentConsts;
import com.alibaba.android.babylon.biz.profile.widget.ProfileCoverView;
import com.alibaba.android.babylon.common.base.fragment.AbtractListFragment;
import com.alibaba.android.babylon.push.common.RemindTypeEnum;
import com.alibaba.android.babylon.widget.CircularRemoteImageView;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;
import com.alibaba.fastjson.JSONObject;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.PostVO;
import com.selrovel.openapi.model.ResultCursorList;
import com.selrovel.openapi.model.UserPageVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.StatsTracker;
import com.alibaba.android.babylon.common.offline.TaskCategory;
import unnamed.SelrovelCacheHelper;
import unnamed.RemindCache;
import unnamed.CommandHandlerBase;
import unnamed.CommandCenter;
import unnamed.BackgroundExecutor;
import unnamed.PreferenceUtils;
import unnamed.RemindModel;
import unnamed.ImagePickerUtils;
import unnamed.FeedOfflineHelper;
import unnamed.NetworkUtils3;
import unnamed.ListUtils2;
import unnamed.UserSession;
import unnamed.SelrovelApiCallback;
import unnamed.PostTypes;
import unnamed.TranscodeServiceManager;
import unnamed.EmptyStateAdapter2;
import unnamed.FeedUpdater;
import unnamed.FeedAdapter2;
import unnamed.CommentNotifier;
import unnamed.Refreshable;
import unnamed.ScrollStateListener;
import unnamed.ImageLoaderManager;
import unnamed.InflatingLayout;
import unnamed.OfflineFeedCache;
import unnamed.PostEntryHeaderFactory;

/**
 * As a CoverChangeListener it starts the camera, album and crop requests for the profile cover,
 * and their results come back through onActivityResult. As a Refreshable it reloads from the first
 * page through refresh2.
 */
public class MomentFragment extends AbtractListFragment<FeedAdapter2> implements ProfileCoverView.CoverChangeListener,Refreshable{

	
	/**
	 * Null until the cache or the user service supplies it, which is why several handlers check it
	 * before touching the post count.
	 */
	private UserPageVO userPage;
	
	/**
	 * Each non-empty page is merged into this cache newest-first ("desc"), and sent or deleted
	 * posts are added to or removed from it by id.
	 */
	final OfflineFeedCache feedStore = new OfflineFeedCache(false);
	
	private ProfileCoverView coverView;
	private CircularRemoteImageView avatarImage;
	private TextView nameView;
	private TextView postCountView;
	private LWUserAvatarImage remindAvatar;
	private TextView remindText;
	private RemindModel remindInfo;
	private EmptyStateAdapter2 emptyView;
	private ViewGroup stickyHeader;
	
	/**
	 * Set from the session in onActivityCreated. It keys the user-page lookups, the remind queries
	 * and the show-all preference.
	 */
	private String userId=null;
	/**
	 * Written on a background thread in loadLocalFeeds and read on the handler's thread in the
	 * Runnable posted right after.
	 */
	private ResultCursorList<FeedVO> feedCursor;
	
	private PostEntryHeaderFactory headerFactory;
	private InflatingLayout entryHeader;
	private InflatingLayout profileHeader;
	private InflatingLayout remindHeader;
	
	/**
	 * Cursor from the last response or cached list. loadNextPage asks for the page that follows
	 * it.
	 */
	long nextCursor=0;
	/**
	 * Latest dynamic remind count. It decides which flag NotificationActivity gets, and it is
	 * written back to RemindCache after a delay.
	 */
	private int unreadCount = 0;
	
	/**
	 * Bound to the looper of the thread that constructs the fragment. It brings background cache
	 * reads back to that thread.
	 */
	private Handler handler=new Handler();

	/**
	 * Sent with every getMainFeeds request. setShowAll also stores it per user.
	 */
	public Boolean showAll = false;
	public FeedVO lastFeed = null;
	protected CommandCenter taskBus;

	/**
	 * Created lazily by getFeedAdapter. Callbacks and handlers use this field directly, so
	 * getFeedAdapter must have run before they fire.
	 */
	FeedAdapter2 feedAdapter;

	/**
	 * One callback appends a page after nextCursor; the other replaces the whole list.
	 */
	private AbtractListFragment<FeedAdapter2>.ListCallback<ResultCursorList<FeedVO>> firstPageCallback;
	private AbtractListFragment<FeedAdapter2>.ActivityListCallback<ResultCursorList<FeedVO>> morePageCallback;

	@Override
	protected int getLayoutId() {
		return R.layout.dynamic_layout;
	}

	@Override
	public ListAdapter createAdapter() {
		return getFeedAdapter();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initListView reads headerFactory, so it has to be built before anything that creates the
		// list headers.
		headerFactory = new PostEntryHeaderFactory(getActivity(), userId);
		super.onActivityCreated(savedInstanceState);
		
		// Any Throwable while registering is swallowed, so the fragment still works but gets no
		// live comment or emotion updates.
		try {
			IntentFilter backFilter = new IntentFilter();
			backFilter.addAction("post.album.comment.changed");
			backFilter.addAction("post.detail.comment.changed");

			hostActivity.registerReceiver(feedChangeReceiver, backFilter);
		} catch (Throwable e) {

		}

		userId = UserSession.getInstance().getUid();
		taskBus = CommandCenter.getInstance();
		firstPageCallback = new ListCallback<ResultCursorList<FeedVO>>(getActivity()) {

			@Override
			public void handleResult(ResultCursorList<FeedVO> result) {
				handleFirstPage(result);
			}

			// Merges into feedStore and appends to the adapter only when the page is non-empty.
			// nextCursor is taken from every response, even an empty one. Example: a response with
			// 0 values and next cursor 500 leaves the list as it is, and the following request
			// starts at 500.
			public void handleFirstPage(ResultCursorList<FeedVO> result) {
				final List<FeedVO> feeds = result.getValues();
				if(feeds!=null&&feeds.size()>0){
					feedStore.mergeInto(feeds, "desc", false);
				}
				if (feeds != null && feeds.size() > 0 ) {
					feedAdapter.appendItems(feeds);
				}
				nextCursor = result.getNextCursor();
			}

		};
		morePageCallback = new ActivityListCallback<ResultCursorList<FeedVO>>(getActivity()) {

			@Override
			public void handleResult(ResultCursorList<FeedVO> result) {
				handleRefreshPage(result);
			}

			// A non-empty page replaces the list, swaps the feed adapter back in if the
			// empty-state adapter was showing, scrolls to the top and hides the refresh button and
			// the no-results view. An empty page clears the list only when no pull-to-refresh is
			// in progress, and shows the refresh button and the no-results view.
			public void handleRefreshPage(ResultCursorList<FeedVO> result) {
				List<FeedVO> feeds = result.getValues();
				if(feeds!=null&&feeds.size()>0){
					feedStore.mergeInto(feeds, "desc", false);
				}
				if (feeds != null && feeds.size() > 0) {
					applyAdapter(getFeedAdapter());
					feedAdapter.replaceItems(feeds);
					listView.setSelection(0);
					rootView.findViewById(R.id.refreshButton).setVisibility(View.GONE);
					rootView.findViewById(R.id.no_results).setVisibility(View.GONE);
				} else {
					if(!refreshListView.isRefreshing()){
						feedAdapter.replaceItems(feeds);
						listView.setSelection(0);
					}
					rootView.findViewById(R.id.refreshButton).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.no_results).setVisibility(View.VISIBLE);
				}
				// The whole response is cached, whether empty or not; loadLocalFeeds and
				// persistFeedList later read it as the stored first page.
				SelrovelCacheHelper.getInstance().saveFeeds(result);
				nextCursor = result.getNextCursor();
				feedAdapter.notifyDataSetChanged();
			}

			@Override
			public void onPostExecute() {
				super.onPostExecute();
				if(isServiceExceptionCauseByETag()){
					if(pageIndex>=3){
						pageIndex=0;
						remove();
					}
				}
			}
		};
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setHeaderDividersEnabled(true);
		listView.setFooterDividersEnabled(true);
		listView.setSelector(R.drawable.list_view_none_select_bg);
		
		// Image loading pauses whenever the list is moving and resumes only at SCROLL_STATE_IDLE,
		// which keeps decoding off the scroll.
		setScrollStateListener(new ScrollStateListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					ImageLoaderManager.getImageLoader().setPaused(false);
				} else {
					ImageLoaderManager.getImageLoader().setPaused(true);
				}

			}
		});

		hideFooter();

		if (contentFlipper != null) {
			contentFlipper.setBackgroundResource(R.color.v2_body_background);
		}

		// Offline: shows the refresh button and no-results view and hides the empty-tip image and
		// its two text lines. Online: the reverse.
		if(!NetworkUtils3.isNetworkAvailable(hostActivity)){
			rootView.findViewById(R.id.refreshButton).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.no_results).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.no_result_iv).setVisibility(View.GONE);
			rootView.findViewById(R.id.no_results_1).setVisibility(View.GONE);
			rootView.findViewById(R.id.no_results_2).setVisibility(View.GONE);
		}else{
			rootView.findViewById(R.id.refreshButton).setVisibility(View.GONE);
			rootView.findViewById(R.id.no_results).setVisibility(View.GONE);
			rootView.findViewById(R.id.no_result_iv).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.no_results_1).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.no_results_2).setVisibility(View.VISIBLE);
		}
		// Must be set before any loading, because loadFirstPage and loadNextPage read it through
		// getPageSize.
		setPageSize(20);
		registerTaskHandlers();
		getActivity().getWindow().setBackgroundDrawable(null);
		// Reloads feedStore before loadLocalFeeds merges the cached page into it.
		feedStore.reloadPostFeeds(getSafeContext());
		loadLocalFeeds();
		
		fetchUserPage();

		// After registration, refreshReceiver calls refreshRemind on every remind-cache change.
		// The direct call below covers the current state.
		RemindCache.registerObserver(getActivity(), RemindCache.class, refreshReceiver);
		refreshRemind();
	}
	
	/**
	 * Shows the session's cover only when the loaded page belongs to the signed-in user. Otherwise
	 * the cover view is left untouched.
	 */
	private void updateCover() {
		if (userPage != null && TextUtils.equals(userId, userPage.getId())) {
			String coverUrl = UserSession.getInstance().getUserCover();
			coverView.showCover(coverUrl);
		}
	}

	/**
	 * Requires userPage to be non-null. The alias wins over the name when it is non-empty, and the
	 * post-count label is hidden at zero. The avatar opens ProfileActivity only on the user's own
	 * page; otherwise the cover is made non-clickable.
	 */
	private void updateProfileHeader() {
		updateCover();
		avatarImage.loadImage(userPage.getAvatarBig());
		if(!TextUtils.isEmpty(userPage.getAliasName())){
			nameView.setText(userPage.getAliasName());
		}else{
			nameView.setText(userPage.getName());
		}
		
		if (userPage.getPostCount() > 0) {
			postCountView.setVisibility(View.VISIBLE);
			postCountView.setText(userPage.getPostCount() + "个分享");
		} else {
			postCountView.setVisibility(View.GONE);
		}
		if(userId.equals(userPage.getId())){
			avatarImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					ProfileActivity.launch(getActivity(), userId);
				}
			});
		}else{
			coverView.setClickable(false);
		}
		
	}

	/**
	 * Adds the remind header to the list, after the profile and post-entry headers. A click opens
	 * NotificationActivity with true when unread reminds exist and with false otherwise.
	 */
	private void initRemindHeader() {
		remindHeader = new InflatingLayout(getActivity(),
				R.layout.remind_header, R.id.ll_dynamic_remind_header);
		listView.addHeaderView(remindHeader, null, true);
		
		remindText = (TextView) remindHeader
				.findViewById(R.id.tv_text);
		remindAvatar = (LWUserAvatarImage) remindHeader
				.findViewById(R.id.last_remind_avatar);
		remindHeader.setGravity(Gravity.CENTER);
		remindHeader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(unreadCount >0){
					NotificationActivity.launch(getSafeContext(),true,2);
				}else{
					NotificationActivity.launch(getSafeContext(),false,2);
				}
			}
		});

	}
	
	@Override
	public void onPause() {
		super.onPause();

	}
	
	/**
	 * Reads the cached page off the main thread, then on the handler's thread sets nextCursor,
	 * merges and shows the feeds, re-applies the feed adapter and updates the cover. refreshRemind
	 * runs whether or not the cache held anything.
	 */
	private void loadLocalFeeds(){
		BackgroundExecutor.getExecutor().execute(new Runnable() {
			public void run() {
				feedCursor=SelrovelCacheHelper.getInstance().getFeeds();
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if(feedCursor!=null){
							final List<FeedVO> feeds = feedCursor
									.getValues();
							nextCursor=feedCursor.getNextCursor();
							if(feeds!=null&&feeds.size()>0){
								feedStore.mergeInto(feeds, "desc", false);
								feedAdapter.setItems(feeds);
								applyAdapter(getFeedAdapter());
								updateCover();
							}
						}
						refreshRemind();
					}
				});
			}
		});
	}
	@Override
	protected void initListView() {
		initProfileHeader();
		
        entryHeader = headerFactory.createHeader(createFeedClickListener, false);
		listView.addHeaderView(entryHeader, null, true);
		initRemindHeader();
	}

	/**
	 * Ends the refresh state, which may swap in the empty-state adapter, and redraws the cover.
	 */
	public void refreshAll() {
		onRefreshComplete();
		updateCover();
	}

	/**
	 * A tab refresh reloads the moments from the first page.
	 */
	@Override
	public void refresh2() {
		refresh();
	}
	
	@Override
	public void onRefreshComplete() {
		if(getFeedAdapter().getItems() == null || getFeedAdapter().getItems().size() == 0) {
			showEmptyState();
		}
		contentFlipper.setDisplayedChild(0);
		refreshListView.onRefreshComplete();
	}
	
	/**
	 * The empty-state adapter is built once and reused on later empty refreshes.
	 */
	private void showEmptyState() {
		if(emptyView == null) {
			emptyView = new EmptyStateAdapter2(hostActivity,
					R.drawable.icon_empty_tip_1, getResources().getString(
							R.string.home_no_result_1), getResources()
							.getString(R.string.home_no_result_2));
		}
		applyAdapter(emptyView);
		hideFooter();
	}
	
	/**
	 * Swaps adapters only when the list's adapter is a HeaderViewListAdapter wrapping a different
	 * class, so passing the adapter already shown does nothing. Example: the empty state is
	 * showing and feeds arrive, so EmptyStateAdapter2 differs from FeedAdapter2 and the feed
	 * adapter is set. After a swap it reloads the header avatar images.
	 */
	private void applyAdapter(BaseAdapter adapter) {
		if(adapter != null || listView.getAdapter() == null) {
			if(listView.getAdapter() instanceof HeaderViewListAdapter) {
				if(((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter().
						getClass() != adapter.getClass()) {
					listView.setAdapter(adapter);
					if(avatarImage != null && userPage != null) {
						avatarImage.loadImage(userPage.getAvatarBig());
					}
					if(remindAvatar != null && remindInfo != null) {
						remindAvatar.loadAvatar(remindInfo.getLastUserAvatar());
					}
				}
			}
		}
	}

	/**
	 * Every feed request goes through getMainFeeds with the fixed post types, the given cursor and
	 * page size, true, and the current showAll. It returns the service ticket.
	 */
	private ServiceTicket fetchFeeds(final long tmpCursor, int pageSize,
			Callback<ResultCursorList<FeedVO>> callback) {
		return Selrovel.getFeedService().getMainFeeds(PostTypes.postTypes,
				tmpCursor, pageSize,true, showAll, callback);
	}

	/**
	 * Builds the adapter on first use, tagged "fromHome" and bound to the list view. Later calls
	 * return the same instance.
	 */
	public FeedAdapter2 getFeedAdapter() {
		if (feedAdapter == null) {
			feedAdapter = new FeedAdapter2(getActivity(), "fromHome");
			feedAdapter.setListView(listView);
		}
		return feedAdapter;
	}

	/**
	 * Shared by the post-entry header and the sticky header. It opens the create-feed screen and
	 * records the click.
	 */
	private View.OnClickListener createFeedClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CreateFeedActivity.startFeed(getActivity());
			StatsTracker.clickButton("story_pictext_post_click");
		}
	};

	@Override
	protected void loadNextPage() {
		// loadNextPage uses firstPageCallback, which appends a page after nextCursor.
		// loadFirstPage uses morePageCallback, which replaces the list.
		fetchFeeds(nextCursor, getPageSize(), firstPageCallback);
	}

	@Override
	protected void loadFirstPage() {
		final long tmpCursor = 0;
		Map<String, String> eTagParams = new HashMap<String, String>();
		eTagParams.put("cursor", String.valueOf(tmpCursor));
		morePageCallback.setETagParams(eTagParams);
		fetchFeeds(tmpCursor, getPageSize(), morePageCallback);
	}
	
	@SuppressLint("NewApi")
	public void setShowAll(boolean isAll) {
		showAll = isAll;
		refreshing = false;
		PreferenceUtils.getInstance().putBoolean2(userId+"_isStartHome",isAll);

		loadLocalFeeds();
		scrollToTop();
	}
	
	@Override
	protected void onListItemClick(AdapterView adapterView, View view, int position) {
		FeedVO feedVo = (FeedVO) adapterView.getItemAtPosition(position);
		if (feedVo != null && !FeedOfflineHelper.isOffline(feedVo)) {
			if(feedVo.getExtension()!= null && MomentConsts.ExtensionTypeEnum.pheromone.toString().equals(feedVo.getExtension().get("type"))){
				JSONObject contentMap = (JSONObject) feedVo.getExtension().get("content");
				String type = (String)contentMap.get("type");
				JSONObject jsonObject = contentMap.getJSONObject("data");
				if(MomentConsts.PheromoneTypeEnum.event_checkin.toString().equals(type)||MomentConsts.PheromoneTypeEnum.event_create.toString().equals(type)){
					EventPostListActivity.start(getActivity(), (String) jsonObject.get("eventId"));
				}else if(MomentConsts.PheromoneTypeEnum.friend.toString().equals(type)){
					// friend feeds open nothing
				}else if(MomentConsts.PheromoneTypeEnum.user_registe.toString().equals(type)||MomentConsts.PheromoneTypeEnum.user_modify_name.toString().equals(type)||MomentConsts.PheromoneTypeEnum.user_modify_avatar.toString().equals(type)||MomentConsts.PheromoneTypeEnum.friend_addressbook.toString().equals(type)||MomentConsts.PheromoneTypeEnum.friend_taobao.toString().equals(type)){
					FriendsInforActivity.launch(getActivity(), feedVo.getPublisher().getId());
				}
				
			}else{
				boolean isOfflineFeed = FeedOfflineHelper.isOffline(feedVo);
				if(!isOfflineFeed){
					DetailActivity.launchForResult(getActivity(), feedVo,10021);
				}
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case 273 : {
				if (data != null) {
					String video = data.getStringExtra("video");
					String thumb = data.getStringExtra("thumb");
					int duration = data.getIntExtra("duration", 0);
					boolean isVideoGuide = data.getBooleanExtra("isVideoGuide", false);
					CreateFeedActivity.startVideoFeed(getActivity(), null, video, thumb, duration,isVideoGuide);
				} else {
					TranscodeServiceManager.getInstance().releaseService(getActivity());
				}
			} break;
			case 10034:{
				String postId=data.getStringExtra("postId");
				int newCommentCount=data.getIntExtra("newCommentCount", 0);
				if(postId!=null&&newCommentCount>0){
					int position=feedAdapter.indexOfPost(postId);
					if(position!=-1){
						List<FeedVO> list=feedAdapter.getItems();
						FeedVO feedVO = list.get(position);
						feedVO.setCommentCount(newCommentCount);
						feedAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
			case 10008:
			case 10009:{
				coverView.handleImageResult(requestCode, data);
			}break;
			case 10020:{
				coverView.handleCropResult(data);
			} break;
		}
	}
	
	/**
	 * Fills the header at once from the cached page, then, only when a network is available,
	 * fetches a fresh page. A non-null result replaces it, shows its cover, is saved and redraws
	 * the header.
	 */
	private void fetchUserPage() {
		userPage = SelrovelCacheHelper.getInstance().getUserPage(userId);
		if (userPage != null) {
			updateProfileHeader();
		}
		if(!NetworkUtils3.isNetworkAvailable(hostActivity)){
			return;	
		}
		Selrovel.getUserService().getUserPage(userId,new SelrovelApiCallback() {

			@Override
			public void onSuccess(Object result) {
				handleUserPage((UserPageVO) result);
			}

			public void handleUserPage(UserPageVO result) {
				if (result != null) {
					userPage = result;
					coverView.showCoverForUser(userPage.getUserCoverPic(),userPage.getId());
					SelrovelCacheHelper.getInstance().saveUserPage(userPage);
					updateProfileHeader();
				}
			}
		});
	}
	
	/**
	 * Registers this fragment as the cover listener. The sticky header is built into a separate
	 * container outside the list and shares the create-feed listener.
	 */
	private void initProfileHeader(){
		profileHeader = new InflatingLayout(getActivity(),
				R.layout.profile_header, R.id.profile_header_id);
		coverView = (ProfileCoverView) profileHeader.findViewById(R.id.profile_cover_view);
		coverView.setChangeCoverListenenr(this);
		avatarImage = (CircularRemoteImageView) profileHeader.findViewById(R.id.fl_avatar);
		nameView = (TextView) profileHeader.findViewById(R.id.profile_name);
		postCountView = (TextView) profileHeader.findViewById(R.id.tv_post_count);
		
		listView.addHeaderView(profileHeader, null, true);
		stickyHeader = headerFactory.createStickyHeader((ViewGroup)rootView.findViewById(R.id.dynamic_listview_stick), createFeedClickListener);
	}
	
	@Override
	protected void initParams() {
	}
	
	/**
	 * Every handler is registered under this class's name, so clearCategory in onDestroy removes
	 * them together.
	 */
	private void registerTaskHandlers(){
		taskBus.registerHandler(
				"sendTask" + ":onTaskSendPrepare", new CommandHandlerBase(MomentFragment.class.getName()) {
			@Override
			public void execute(Map<String, Object> parameters,
									  Bundle extras) {
				// For POST tasks, a non-event feed is put at the top of the list, stored in
				// feedStore and persisted before sending finishes. Feeds with extension type
				// "event" are skipped.
				final TaskCategory category = (TaskCategory) parameters.get("category");
				if(category == TaskCategory.POST) {
					final FeedVO result = (FeedVO) parameters.get("result");
					// send new dynamic
					if(result == null || result.getExtension() == null || !"event".equals(result.getExtension().get("type"))) {
						if(result != null) {
							feedAdapter.getItems().add(0, result);
							feedAdapter.notifyDataSetChanged();
							feedStore.setSingleFeed(result);
							persistFeedList(feedAdapter.getItems());
							applyAdapter(getFeedAdapter());
						}
					}
				}
			}
		});
		
		taskBus.registerHandler(
				"sendTask" + ":onTaskSendSuccess", new CommandHandlerBase(MomentFragment.class.getName()) {
			@Override
			public void execute(Map<String, Object> parameters,
									  Bundle extras) {
				final TaskCategory category = (TaskCategory) parameters.get("category");
				if(category == TaskCategory.POST) {
					final FeedVO result = (FeedVO) parameters.get("result");
					if(result == null || result.getExtension() == null || !"event".equals(result.getExtension().get("type"))) {
						// The id from the parameters names the item shown while sending. It is
						// dropped from feedStore, the views tagged with it switch from failure
						// text to trash button, and FeedUpdater replaces the item with the server
						// result. The post count then goes up by one and is saved.
						final String oldId = String.valueOf(parameters.get("id"));
						feedStore.removeFeed(oldId);
						
						View view = listView.findViewWithTag("feedFailDesc"+oldId);
						if(view != null){
							view.setVisibility(View.GONE);
						}
						View trashView = listView.findViewWithTag("trashViewTag"+oldId);
						if(trashView != null){
							trashView.setVisibility(View.VISIBLE);
						}
						
						FeedUpdater.refreshFeedItem(getActivity(), listView, feedAdapter, result, oldId);
						if(userPage != null) {
							userPage.setPostCount(userPage.getPostCount() + 1);
							SelrovelCacheHelper.getInstance().saveUserPage(userPage);
							postCountView.setText(userPage.getPostCount() + "个分享");
						}
						persistFeedList(feedAdapter.getItems());
					}
				}
			}
		});
		
		taskBus.registerHandler(
				"sendTask" + ":onTaskSendFailed", new CommandHandlerBase(MomentFragment.class.getName()) {
					@Override
					public void execute(Map<String, Object> parameters,
							Bundle extras) {
						TaskCategory category = (TaskCategory) parameters.get("category");
						if(category == TaskCategory.POST) {
							// Redraws the post's view and marks its feed as send-failed. Nothing
							// is persisted here.
							final String oldId = String.valueOf(parameters.get("id"));
							FeedAdapter2.refreshPostView(hostActivity, listView, oldId);
							
							FeedVO feedVo = feedAdapter.getFeedById(oldId);
							if (oldId != null) {
								FeedOfflineHelper.setSendFailed(true, feedVo);
							}
						}
					}
				});
		
		taskBus.registerHandler(
				"sendTask" + ":onTaskSendFailedForResubmit", new CommandHandlerBase(MomentFragment.class.getName()) {
					@Override
					public void execute(Map<String, Object> parameters,
							Bundle extras) {
						TaskCategory category = (TaskCategory) parameters.get("category");
						if(category == TaskCategory.POST) {
							// Removes the item with this id from the list and persists the list;
							// an id not in the list changes nothing.
							String id = (String) parameters.get("id");
							if (id != null) {
								int position = feedAdapter.indexOfPost(id);
								if (position != -1) {
									feedAdapter.getItems().remove(position);
									feedAdapter.notifyDataSetChanged();
									persistFeedList(feedAdapter.getItems());
								}
							}
						}
					}
				});
		
		taskBus.registerHandler(
				"delete_post", new CommandHandlerBase(MomentFragment.class.getName()) {
			@Override
			public void execute(Map<String, Object> parameters, Bundle extras) {
				// Finds the post by id through a Comparable that returns 0 only on a match. The
				// post count drops by one whenever userPage is loaded, even if the post was not in
				// the list. onRefreshComplete shows the empty state when the last item is gone.
				if(parameters.get("postId") != null) {

					final String postId = (String) parameters.get("postId");
					feedStore.removeFeed(postId);
					int position = ListUtils2.indexOf(feedAdapter.getItems(),new Comparable<FeedVO>() {
					
						@Override
						public int compareTo(FeedVO another) {
							return another.getId().equals(postId) ? 0 : -1;
						}
					}) ;
					if(position != -1) {
						feedAdapter.getItems().remove(position);
						feedAdapter.notifyDataSetChanged();
						persistFeedList(feedAdapter.getItems());
					}
					if(userPage != null) {
						userPage.setPostCount(userPage.getPostCount() - 1);
						SelrovelCacheHelper.getInstance().saveUserPage(userPage);
						postCountView.setText(userPage.getPostCount() + "个分享");
					}
					onRefreshComplete();
				}
			}
		});
		
		taskBus.registerHandler(
				"update_dynamic_item", new CommandHandlerBase(MomentFragment.class.getName()) {
					@Override
					public void execute(Map<String, Object> parameters, Bundle extras) {
						// Copies the comment count, emotion count and emotions from the PostVO
						// onto the matching feed, then persists the list.
						if(parameters.get("postVO") != null) {
							PostVO mPostVO = (PostVO) parameters.get("postVO");
							if(mPostVO!=null) {
								int position = feedAdapter.indexOfPost(mPostVO.getId());
								if(position != -1) {
									List<FeedVO> list = feedAdapter.getItems();
									FeedVO feedVO = list.get(position);
									feedVO.setCommentCount(mPostVO.getCommentCount());
									feedVO.setEmotionCount(mPostVO.getEmotionCount());
									feedVO.setEmotions(mPostVO.getEmotions());
									persistFeedList(feedAdapter.getItems());
								}
							}
						}
					}
				});
				
		
		taskBus.registerHandler(
				"profile_modified", new CommandHandlerBase(MomentFragment.class.getName()) {
					@Override
					public void execute(Map<String, Object> parameters, Bundle extras) {
						
						// Refetches the user page with no network check. A non-null result is
						// saved, its cover shown and the header redrawn.
						Selrovel.getUserService().getUserPage(userId,new SelrovelApiCallback() {

							@Override
							public void onSuccess(Object result) {
								handleUserPage((UserPageVO) result);
							}

							public void handleUserPage(UserPageVO result) {
								if (result != null) {
									userPage = result;
									SelrovelCacheHelper.getInstance().saveUserPage(userPage);
									coverView.showCoverForUser(userPage.getUserCoverPic(),userPage.getId());
									updateProfileHeader();
								}
							}
						});
						
					}
				});
		
		taskBus.registerHandler(
				"alias_modified", new CommandHandlerBase(MomentFragment.class.getName()) {
					@Override
					public void execute(Map<String, Object> parameters, Bundle extras) {
						// Replaces the list with the cached page and scrolls to the top; nothing
						// changes when no page is cached.
						final ResultCursorList<FeedVO> result = SelrovelCacheHelper.getInstance().getFeeds();
						if (result != null) {
							final List<FeedVO> feeds = result.getValues();
							feedAdapter.replaceItems(feeds);
							listView.setSelection(0);
						}
					}
				});
		
		taskBus.registerHandler("share_to_post_success",
				new CommandHandlerBase(MomentFragment.class.getName()) {
					@Override
					public void execute(Map<String, Object> parameters, Bundle extras) {
						// A shared feed goes to the top of the list without being persisted.
						// onRefreshComplete then leaves the empty state if it was showing.
						List<FeedVO> list = feedAdapter.getItems();
						FeedVO feed = (FeedVO) parameters.get("feed");
						if(feed != null) {
							list.add(0, feed);
							feedAdapter.notifyDataSetChanged();
							onRefreshComplete();
						}
					}
				});
	}

	/**
	 * Writes only when a cached response already exists. It keeps that response's cursor and swaps
	 * in the given values. Example: before any page has been cached, nothing is written.
	 */
	private void persistFeedList(List<FeedVO> mList) {
		ResultCursorList<FeedVO> result=SelrovelCacheHelper.getInstance().getFeeds();
		if (result != null) {
			result.setValues(mList);
			SelrovelCacheHelper.getInstance().saveFeeds(result);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		taskBus.clearCategory(getClass().getName());

		try {
			hostActivity.unregisterReceiver(feedChangeReceiver);
			RemindCache.unregisterObserver(getActivity(), refreshReceiver);
		} catch (Throwable e) {

		}
	}

	/**
	 * A change carrying a comment updates the comment count and persists only when the adapter
	 * reports a change. Any other parsed change updates the emotion count without persisting.
	 */
	BroadcastReceiver feedChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				CommentNotifier.CommentNotifierVO vo = CommentNotifier
						.parseCommentChange(intent);

				if (vo != null) {

					if (vo.commentVO != null) {

						boolean result = feedAdapter.updateCommentCount(
								listView, vo);
						if (result) {
							persistFeedList(feedAdapter.getItems());
						}
					} else {
						feedAdapter.updateEmotionCount(listView, vo);
					}
				}
			}
		}
	};
	
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			refreshRemind();
		}
	};

	/**
	 * A count above 99 shows as "99+" followed by the unit string. Example: 150 gives "99+" plus
	 * the unit, and 5 gives "5" plus the unit. With no remind record, the header is hidden.
	 */
	private void refreshRemind() {
		remindInfo = RemindCache.query(getSafeContext(),userId, RemindTypeEnum.DYNAMIC.getValue());
		
		//更新提醒状态
		if (remindInfo != null) {
			unreadCount = remindInfo.getRemindCount();
			if(unreadCount >0) {
				remindHeader.setVisibility(View.VISIBLE);
				
				if(unreadCount > 99){
					remindText.setText("99+"+ getSafeContext().getString(R.string.new_notice_unit));
				}else {
					remindText.setText(unreadCount + getSafeContext().getString(R.string.new_notice_unit));
					
				}
				
				remindAvatar.loadAvatar(remindInfo.getLastUserAvatar());
			}else {
				remindHeader.setVisibility(View.GONE);
			}

			//延迟更新提醒数据状态
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					RemindCache.updateStatus(hostActivity, UserSession.getInstance().getUid(),
							RemindTypeEnum.DYNAMIC.getValue(), "N", unreadCount, true);
					
				}
			}, 500);

		} else {
			remindHeader.setVisibility(View.GONE);
		}
	}

	private Context getSafeContext() {
		// Falls back to the application context when the fragment has no host activity, so
		// callbacks that run after detach still get a Context.
		return hostActivity != null ? hostActivity : BBLApplication.getInstance();
	}
	
	@Override
	protected void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The sticky header appears once the first visible position is past 1, counting the
		// headers added in initListView, and is made INVISIBLE otherwise.
		if(firstVisibleItem > 1) {
			if(stickyHeader.getVisibility() != View.VISIBLE) {
				stickyHeader.setVisibility(View.VISIBLE);
			}
		} else {
			stickyHeader.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public Uri getCoverUri() {
		// Camera capture with code 10008. The result reaches coverView.handleImageResult through
		// onActivityResult.
		return ImagePickerUtils.captureImage(this,10008);
	}

	@Override
	public void onCoverCleared() {
		// Opens the album with code 10009, which onActivityResult sends to
		// coverView.handleImageResult as well.
		ImagePickerUtils.openAlbum(this, 10009);
	}

	@Override
	public void onCoverSelected(Uri uri, String mOldPath) {
		// Starts a crop with code 10020 and the sizes 100 by 100. onActivityResult hands the
		// result to coverView.handleCropResult.
		ImagePickerUtils.cropImage(this, uri, false, 10020, mOldPath, 100, 100);
	}	
}
