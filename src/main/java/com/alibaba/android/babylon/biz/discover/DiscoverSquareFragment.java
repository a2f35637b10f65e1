/*
 * Builds a discover tab made of two horizontal lists (stories and event categories), three entry
 * buttons, each with a reminder marker, and a pull-to-refresh container. onActivityCreated creates
 * a presenter that gets this view, one RemindStore and two loaders. The presenter answers through
 * showStories, showEvents and onDataLoaded. Pull-to-refresh calls presenter.refresh(), refresh2
 * calls presenter.loadStories(), and every resume hands a DiscoverRefreshTask to ResumeTasks.
 * Clicking an entry button opens a routed path, hides that entry's marker and clears the matching
 * reminded flag in the presenter. updateVisibility later redraws all three markers from those
 * flags.
 */
package com.alibaba.android.babylon.biz.discover;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.discover.datasource.RemindStore;
import com.alibaba.android.babylon.biz.home.BaseTabFragment;
import com.alibaba.android.babylon.biz.web.CommonWebViewActivity;
import com.alibaba.android.babylon.story.player.ui.StoryVideoActivity;
import com.alibaba.android.babylon.widget.refresh.PullToRefreshBase;
import com.alibaba.android.babylon.widget.refresh.PullToRefreshScrollView;
import com.selrovel.event.model.EventCategoryVO;
import com.selrovel.openapi.model.SceneStoryVO;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import unnamed.DiscoverContract;
import unnamed.DiscoverPresenterImpl;
import unnamed.DiscoverRefreshTask;
import unnamed.ContentLoader;
import unnamed.EventCategoryAdapter;
import unnamed.UriRouter;
import unnamed.ItemSizeUtils;
import unnamed.LocalContentSource;
import unnamed.RemindStoreImpl;
import unnamed.RemoteContentLoader;
import unnamed.RemoteContentSource;
import unnamed.Refreshable;
import unnamed.DismissListener;
import unnamed.ResumeTasks;
import unnamed.SpaceItemDecoration;
import unnamed.StoryAdapter;
import unnamed.StringUtils;
import unnamed.Subscribable;
import unnamed.StatsTracker;

public class DiscoverSquareFragment extends BaseTabFragment
		implements DiscoverContract.DiscoverView,
		Refreshable, DismissListener {
	private View storyEntry;
	private View eventEntry;
	private View recommendEntry;
	private View storyButton;
	private View eventButton;
	private View moreButton;
	private RecyclerView storyList;
	private RecyclerView eventList;
	private PullToRefreshScrollView refreshLayout;
	private DiscoverContract.DiscoverPresenter presenter;
	private StoryAdapter storyAdapter;
	private EventCategoryAdapter eventAdapter;

	/**
	 * Shared by the three entry buttons in bindListeners; it picks the handler by view id, and any
	 * other id does nothing.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.a92:
					onStoryClick(v.getContext());
					break;
				case R.id.a97:
					onEventClick(v.getContext());
					break;
				case R.id.a9b:
					onMoreClick(v.getContext());
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Order matters: the refresh listener bound in bindListeners calls presenter, and
		// bindListeners and both list setups use the views that findViews stores in fields.
		initPresenter();
		findViews();
		bindListeners();
		setupStoryList();
		setupEventList();
	}

	private void initPresenter() {
		// The same RemindStore instance goes to both RemoteContentSource objects and to the
		// presenter, so reminder state read by the sources and set through the presenter lives in
		// one store.
		RemindStore remindStore = new RemindStoreImpl();
		// The refresher reads only the remote source, while the story loader is given both a local
		// and a remote source. Both get Schedulers.io() for background work and the Android
		// main-thread scheduler.
		Subscribable contentRefresher = new RemoteContentLoader(
				Schedulers.io(),
				AndroidSchedulers.mainThread(),
				new RemoteContentSource(remindStore)
		);
		Subscribable storyLoader = new ContentLoader(
				Schedulers.io(),
				AndroidSchedulers.mainThread(),
				new LocalContentSource(),
				new RemoteContentSource(remindStore)
		);
		// Argument order is view, remind store, story loader, then refresher.
		presenter = new DiscoverPresenterImpl(this, remindStore, storyLoader, contentRefresher);
	}

	private void findViews() {
		refreshLayout = (PullToRefreshScrollView) rootView.findViewById(R.id.a9e);
		storyEntry = rootView.findViewById(R.id.a94);
		eventEntry = rootView.findViewById(R.id.a99);
		recommendEntry = rootView.findViewById(R.id.a9d);
		storyButton = rootView.findViewById(R.id.a92);
		eventButton = rootView.findViewById(R.id.a97);
		moreButton = rootView.findViewById(R.id.a9b);
		storyList = (RecyclerView) rootView.findViewById(R.id.a95);
		eventList = (RecyclerView) rootView.findViewById(R.id.a9_);
	}

	private void bindListeners() {
		storyButton.setOnClickListener(clickListener);
		eventButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
		refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				presenter.refresh();
			}
		});
	}

	private void setupStoryList() {
		final LinearLayoutManager horizontalLayout = new LinearLayoutManager(getContext());
		horizontalLayout.b(LinearLayoutManager.HORIZONTAL);
		storyAdapter = new StoryAdapter(getActivity());
		storyAdapter.setOnStoryClickListener(new StoryAdapter.OnStoryClickListener() {
			@Override
			public void onStoryClick(SceneStoryVO story) {
				// When the snip thumbnail URL is blank, the cover image URL is passed to the
				// player instead.
				String imgUrl = story.getSnipThumbnailUrl();
				StoryVideoActivity.launchFromBalloon(
						getActivity(),
						story.getId(),
						StringUtils.isBlank(imgUrl) ? story.getCoverImgUrl() : imgUrl,
						story.getBalloonVO()
				);
			}
		});
		storyList.setAdapter(storyAdapter);
		storyList.setLayoutManager(horizontalLayout);
		storyList.a(new SpaceItemDecoration(10f));
		// The layout params are read, changed and set back so the fixed row height from
		// ItemSizeUtils actually takes effect.
		ViewGroup.LayoutParams layoutParams = storyList.getLayoutParams();
		layoutParams.height = ItemSizeUtils.getStoryRowHeight(getActivity());
		storyList.setLayoutParams(layoutParams);
	}

	private void setupEventList() {
		final LinearLayoutManager horizontalLayout = new LinearLayoutManager(getContext());
		horizontalLayout.b(LinearLayoutManager.HORIZONTAL);
		eventAdapter = new EventCategoryAdapter(getActivity());
		eventAdapter.setOnEventClickListener(new EventCategoryAdapter.OnEventClickListener() {
			@Override
			public void onEventClick(EventCategoryVO category) {
				String url = "http://tms.market.example/markets/events/eventlist";
				// The category name is Uri-encoded because it can hold spaces or symbols, e.g.
				// "Music & Art" becomes "Music%20%26%20Art". The id and the current millisecond
				// timestamp go in as they are, so each click builds a different URL.
				url += String.format("?_pro_=true&showtabbar=false&showmenu=false&title=%s&&id=%s&&_timestamp=%s",
						Uri.encode(category.getName()), category.getId(), System.currentTimeMillis());
				CommonWebViewActivity.start(DiscoverSquareFragment.this.getActivity(), url);
			}
		});
		eventList.setAdapter(eventAdapter);
		eventList.setLayoutManager(horizontalLayout);
		eventList.a(new SpaceItemDecoration(15f));
		ViewGroup.LayoutParams layoutParams = eventList.getLayoutParams();
		// Same read, change and set-back step as the story row, with the event row height.
		layoutParams.height = ItemSizeUtils.getEventRowHeight(getActivity());
		eventList.setLayoutParams(layoutParams);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, with a task built for this fragment instance.
		ResumeTasks.runOnResume(getActivity(), DiscoverRefreshTask.create(this));
	}

	private void updateVisibility() {
		// INVISIBLE rather than GONE keeps each marker's space, so the entries do not shift when
		// markers toggle.
		storyEntry.setVisibility(presenter.isStoryReminded() ? View.VISIBLE : View.INVISIBLE);
		eventEntry.setVisibility(presenter.isEventReminded() ? View.VISIBLE : View.INVISIBLE);
		recommendEntry.setVisibility(presenter.isMomentReminded() ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.discover_content_fragment;
	}

	@Override
	public void refresh2() {
		// Reloads stories only, through the presenter.
		presenter.loadStories();
	}

	@Override
	public void onDismiss() {

	}

	@Override
	public CharSequence getTabTitle(Context context) {
		return context.getString(R.string.a55);
	}

	private void onStoryClick(Context context) {
		UriRouter.openPath(context, R.string.bf);
		// The marker is hidden at once and the flag is cleared, so a later updateVisibility keeps
		// it hidden.
		storyEntry.setVisibility(View.INVISIBLE);
		presenter.setStoryReminded(false);
		StatsTracker.clickButton("story_main");
	}

	private void onEventClick(Context context) {
		UriRouter.openPath(context, R.string.we);
		StatsTracker.clickButton("event_enter_main");
		eventEntry.setVisibility(View.INVISIBLE);
		presenter.setEventReminded(false);
	}

	private void onMoreClick(Context context) {
		UriRouter.openPath(context, R.string.wb);
		recommendEntry.setVisibility(View.INVISIBLE);
		presenter.setMomentReminded(false);
	}

	@Override
	public void onDataLoaded() {
		// Stops the pull-to-refresh indicator once the presenter reports that loading ended.
		refreshLayout.onRefreshComplete();
	}

	@Override
	public void showStories(List<SceneStoryVO> content) {
		storyAdapter.setStories(content);
		storyAdapter.f();
	}

	@Override
	public void showEvents(List<EventCategoryVO> events) {
		eventAdapter.setEvents(events);
		eventAdapter.f();
	}

	// Static accessor for refreshing the reminder markers from outside the fragment
	public static void updateFragmentVisibility(DiscoverSquareFragment fragment) {
		// Requires that onActivityCreated has already run, because updateVisibility uses the entry
		// views and the presenter that it sets up.
		fragment.updateVisibility();
	}
}
