/*
 * Shows the user's favorite events as a pull-to-refresh list, filled first from the local cache
 * and then from the network. onActivityCreated builds two page callbacks, finds the views, sets up
 * an EventListUpdater and starts loading. loadFirstPage stamps requestTime and replaces the list
 * through loadMoreCallback, while loadNextPage appends through refreshCallback using the same
 * timestamp. First-page results and updater changes are written back to SelrovelCacheHelper under
 * getDataType(). A long-press context menu offers share, pin/unpin and remove, all acting on
 * selectedEvent, and subclasses can change the cache key, data type, pinning and request through
 * the protected hooks.
 */
package com.alibaba.android.babylon.biz.event.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.activity.EventPostListActivity;
import com.alibaba.android.babylon.common.base.fragment.AbtractListFragment;
import com.alibaba.android.babylon.model.SelrovelDataType;
import com.selrovel.openapi.model.EventVO;
import com.selrovel.openapi.model.ResultList;
import com.selrovel.openapi.model.UserVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import java.util.List;

import unnamed.ActivityResultListener;
import unnamed.CommandRequest;
import unnamed.EventActionBar;
import unnamed.EventAdapter;
import unnamed.EventListUpdater;
import unnamed.SelrovelApiCallback;
import unnamed.SelrovelCacheHelper;
import unnamed.Logger2;
import unnamed.MainHandler;
import unnamed.MessageSender;
import unnamed.PageState;
import unnamed.ShareDialog;
import unnamed.ShareInfoUtils;
import unnamed.ThreadPools;
import unnamed.UserSession;
import unnamed.StatsTracker;
import unnamed.XiaoquFlagStore;

public class EventFavoriteFragment extends AbtractListFragment<EventAdapter> implements
		ActivityResultListener {

	/**
	 * Used by loadNextPage(). Appends the returned values.
	 */
	private AbtractListFragment<EventAdapter>.ActivityListCallback<ResultList<EventVO>> refreshCallback;
	/**
	 * Used by loadFirstPage(). Replaces the whole adapter list with the returned values and writes
	 * them to the cache.
	 */
	private AbtractListFragment<EventAdapter>.ListCallback<ResultList<EventVO>> loadMoreCallback;
	/** 刷新状态 */
	private int refreshStatus = 0;

	/**
	 * Event picked from the context menu. It is set when the menu is built and again when an item
	 * is chosen, and the pin callbacks read it when the server answers.
	 */
	private EventVO selectedEvent;

	/**
	 * Shows the error state inside loadingView when a network failure leaves the list empty.
	 */
	protected EventActionBar emptyHelper;

	/**
	 * Created lazily by ensureAdapter. All list callbacks and updater listeners read and change it
	 * through this field.
	 */
	EventAdapter adapter;

	private boolean initialized = false;

	private Handler handler = new Handler();

	/**
	 * Keeps the adapter's list and the cache in step. It is set up in initLoader and refreshed in
	 * onDestroyView.
	 */
	protected EventListUpdater loader;

	/**
	 * Time of the latest first-page request. It is null until loadFirstPage runs, and loadNextPage
	 * reuses it unchanged, so later pages are requested against the same moment.
	 */
	protected Long requestTime;

	/**
	 * Made visible to show the empty or error state, and hidden by the update listener once the
	 * list has items.
	 */
	View loadingView;

	/**
	 * Placeholder shown from initData until cached data arrives or the first-page request
	 * finishes. hideEmptyView only ever hides it.
	 */
	private View emptyView;

	@Override
	protected ListAdapter createAdapter() {
		// Reuses the lazily created adapter, so the list and the callbacks share one instance.
		return ensureAdapter();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set before initData, so the PageState built there and each request use 20 items.
		setPageSize(20);

		hideFooter();
		setupListDividers();

		// Unlike loadMoreCallback, this append path neither writes the cache nor touches the
		// empty-state views.
		refreshCallback = new ActivityListCallback<ResultList<EventVO>>(
				getActivity()) {

			@Override
			public void handleResult(ResultList<EventVO> r) {
				appendEvents(r);
			}

			public void appendEvents(ResultList<EventVO> r) {
				adapter.appendItems(r.getValues());
			};

		};

		loadMoreCallback = new ListCallback<ResultList<EventVO>>(
				getActivity()) {

			@Override
			public void handleResult(ResultList<EventVO> r) {
				setEvents(r);
			}

			public void setEvents(ResultList<EventVO> r) {
				adapter.replaceItems(r.getValues());
				// A non-null but empty page clears the cached data type and shows the empty state.
				// A null values list falls to the else branch and is handed to saveEvents as is.
				if (r.getValues() != null && r.getValues().size() == 0) {
					SelrovelCacheHelper.getInstance().clearDataType(
							getDataType());
					showEmptyView();
				} else {
					SelrovelCacheHelper.getInstance().saveEvents(getDataType(),
							r.getValues());
				}
			};

			@Override
			public void onServiceException(ServiceException ex) {
				super.onServiceException(ex);
				// The placeholder is always hidden, but the empty state appears only if nothing is
				// left to show, so earlier items stay on screen after a failed refresh.
				hideEmptyView();
				if (adapter.getCount() <= 0) {
					showEmptyView();
				}
			}

			@Override
			public void onNetworkException(NetworkException ex) {
				super.onNetworkException(ex);
				hideEmptyView();
				// If items are present, a network failure leaves them visible; if there are none,
				// the error state is shown inside loadingView.
				if (adapter.getCount() <= 0) {
					loadingView.setVisibility(View.VISIBLE);
					emptyHelper.showErrorState();
				}
			}

			@Override
			public void onPostExecute() {
				super.onPostExecute();
				// Hides the initial placeholder in the post-execute step of the first-page
				// request.
				hideEmptyView();
			}
		};

		// The callbacks above exist before initData calls refresh(). Views are looked up first
		// because initLoader and initData both use loadingView, and initData also uses emptyView.
		initViews();
		initLoader();
		initData();
		
		// Context menu entries are built per row in onCreateContextMenu. initialized is set last,
		// after loading has started.
		registerForContextMenu(listView);
		initialized = true;
	}

	/**
	 * The empty state reuses loadingView, not emptyView.
	 */
	protected void showEmptyView() {
		loadingView.setVisibility(View.VISIBLE);
	}

	private void setupListDividers() {
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
	}

	protected void initViews() {
		emptyHelper = new EventActionBar(hostActivity, rootView);
		loadingView = rootView.findViewById(R.id.y9);
		emptyView = rootView.findViewById(R.id.jr);
	}

	protected String getCacheKey() {
		// Uses the class name as the key, so a subclass gets its own updater cache entry without
		// overriding this.
		return getClass().getName();
	}

	/**
	 * The cache listener persists changes off the main thread through the async pool. The update
	 * listener refreshes the adapter, ends pull-to-refresh and picks the empty state or the list.
	 * canSetTop() is passed so pinning follows the same switch as the menu.
	 */
	protected void initLoader() {
		this.loader = new EventListUpdater(getCacheKey(),
				new EventListUpdater.OnListCacheListener() {
					
					@Override
					public void onCacheUpdated(final List<EventVO> data) {
						ThreadPools.getAsyncPool().execute(new Runnable() {
							
							@Override
							public void run() {
								// An empty list clears the stored data type instead of saving an
								// empty one.
								if (data.size() == 0) {
									SelrovelCacheHelper.getInstance().clearDataType(getDataType());
								} else {
									SelrovelCacheHelper.getInstance().saveEvents(getDataType(), data);
								}
							}
						});
						
					}
				}, new EventListUpdater.OnListUpdatedListener() {

					@Override
					public void onListChanged(List<EventVO> data) {
						adapter.notifyDataSetChanged();
						onRefreshComplete();

						if (adapter.getCount() <= 0) {
							showEmptyView();
						} else {
							loadingView.setVisibility(View.GONE);
						}
					}
				}, canSetTop());
		// Binds the updater to this list view and the current adapter.
		loader.registerListeners(listView, adapter);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// This list is captured here and reused in the server callbacks, which save it to the
		// cache after changing pin state.
		final List<EventVO> list = adapter.getItems();
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// Menu positions count header rows, so the headers are subtracted. Out-of-range indexes
		// skip every action but still reach super.
		final int index = info.position - listView.getHeaderViewsCount();
		if (0 <= index && index < list.size()) {
			selectedEvent = list.get(index);
			switch (item.getItemId()) {
			case ITEM_ID_SHARE: {
				StatsTracker.clickButtonWithArgs("event_list_zhaduicard",
						new String[] { "event_id=" + selectedEvent.getId() });
				shareEvent(selectedEvent);
				break;
			}
			// The menu title tells pin from unpin: onCreateContextMenu uses R.string.ko for an
			// unpinned event and R.string.kl for a pinned one, so one item id serves both.
			case ITEM_ID_TOP: {
				// 置顶/取消置顶
				if (item.getTitle().equals(getString(R.string.ko))) {
					// 去置顶
					Selrovel.getEventService().setToTop(
							selectedEvent.getId(),
							true,
							new SelrovelApiCallback<Callback.Void>(getSafeContext(),
									true, getString(R.string.a5p),
									getString(R.string.a5t)) {
								@Override
								public void onSuccess(Callback.Void data) {
									// On success, the event is flagged, the whole list is cached
									// and adapter.moveEvent is given the event's index and 0.
									selectedEvent.setTop(true);
									StatsTracker.clickButton("event_top");
									SelrovelCacheHelper.getInstance().saveEvents(
											getDataType(), list);
									adapter.moveEvent(index, 0);
								}
							});
				} else {
					// 取消置顶
					Selrovel.getEventService().setToTop(
							selectedEvent.getId(),
							false,
							new SelrovelApiCallback<Callback.Void>(getSafeContext(),
									true, getString(R.string.a5p),
									getString(R.string.a5t)) {
								@Override
								public void onSuccess(Callback.Void data) {
									// The target is found before selectedEvent is unflagged, as
									// the index of the first unpinned event. Example: with events
									// pinned at 0 and 1 and index 0 being unpinned,
									// firstNotTopedEvent is 2 and moveEvent gets target 1. If
									// every event is pinned, it stays 0 and the target is 0.
									int firstNotTopedEvent = 0;
									for (EventVO _event : list) {
										if (!_event.isTop()) {
											firstNotTopedEvent = list
													.indexOf(_event);
											break;
										}
									}
									selectedEvent.setTop(false);
									SelrovelCacheHelper.getInstance().saveEvents(
											getDataType(), list);

									if (firstNotTopedEvent != 0) {
										adapter.moveEvent(index,
												firstNotTopedEvent - 1);
									} else {
										adapter.moveEvent(index,
												firstNotTopedEvent);
									}

								}
							});
				}

				break;
			}

			case ITEM_ID_REMOVE: {

				// The request's success handler is empty. The event_deleted command with the event
				// id is sent to the main handler right after the request is issued, without
				// waiting for its result.
				Selrovel.getEventService().removeFavorite(selectedEvent.getId(),
						new SelrovelApiCallback<Callback.Void>(hostActivity) {
							@Override
							public void onSuccess(Callback.Void data) {

							}
						});
				MessageSender.send(MainHandler.getInstance(),
						new CommandRequest(
								"event_deleted",
								MapTool.create()
										.put("eventId",
												selectedEvent.getId()).value()));
				break;
			}
			default:
				break;
			}
		}

		// Every path, handled or not, returns the base implementation's result.
		return super.onContextItemSelected(item);
	}
	
	private void shareEvent(EventVO event) {

		// Opens the share dialog with its default share targets and the share info built from the
		// event.
		ShareDialog shareControler = new ShareDialog(hostActivity);
		shareControler.setShareUnits(shareControler.getDefaultShareUnits());
		shareControler.show(ShareInfoUtils.buildEventShareInfo(event));

	}
	

	/** 右键菜单标记：分享 */
	static final int ITEM_ID_SHARE = 2;
	/** 右键菜单标记：置顶 */
	static final int ITEM_ID_TOP = 1;
	/** 右键菜单标记：删除 */
	static final int ITEM_ID_REMOVE = 3;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Uses the same header adjustment as onContextItemSelected; rows outside the item range
		// get no entries.
		int index = info.position - listView.getHeaderViewsCount();
		if (0 <= index && index < adapter.getItems().size()) {
			final List<EventVO> list = adapter.getItems();
			selectedEvent = list.get(index);

			// Pin entries appear only when canSetTop() is true, and it returns false in this
			// class.
			if (canSetTop()) {
				boolean isTop = selectedEvent.isTop();
				if (!isTop) {
					menu.add(0, ITEM_ID_TOP, 0, R.string.ko);
				} else {
					// 取消置顶
					menu.add(0, ITEM_ID_TOP, 0, R.string.kl);
				}
			}

			// Sharing is offered only for open type 1. Removal is offered only when the current
			// user did not create the event.
			if (selectedEvent.getOpenType() == 1) {
				menu.add(0, ITEM_ID_SHARE, 1, R.string.km);
			}
			if (!isOwnEvent(selectedEvent.getCreator())) {
				menu.add(0, ITEM_ID_REMOVE, 2, R.string.mh);
			}
		}
	}

	private boolean isOwnEvent(UserVO user) {
		// A null creator counts as not the user's own, so the remove entry is shown for it.
		return user == null ? false : user.getId().equals(
				UserSession.getInstance().getUid());
	}

	protected boolean canSetTop() {
		return false;
	}

	private void initData() {
		// Starts with the placeholder visible and the empty state hidden. Cache loading may hide
		// the placeholder before the network refresh runs.
		loadingView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		// Paging starts fresh with the configured page size before any load.
		paging = new PageState(pageSize);

		// 先从缓存加载
		loadCachedEvents();
		// 再加载网络，异步加载网络最新动态
		refresh();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Null checks cover a view torn down before these were set. The updater is refreshed and
		// the adapter's receiver is unregistered.
		if (loader != null) {
			loader.refresh();
		}
		if (adapter != null) {
			adapter.unregisterReceiver();
		}
	}

	protected boolean loadCachedEvents() {
		// A null cache result still reaches setItems. The placeholder is hidden only for a
		// non-empty list, and onRefreshComplete then sets pull-to-refresh from the row count.
		List<EventVO> events = SelrovelCacheHelper.getInstance().getEvents(
				getDataType());
		adapter.setItems(events);
		if (events != null && events.size() > 0) {
			hideEmptyView();
		}
		onRefreshComplete();
		return true;
	}

	final void hideEmptyView() {
		if (emptyView.getVisibility() != View.GONE) {
			emptyView.setVisibility(View.GONE);
		}
	}

	protected ServiceTicket fetchFavoriteEvents(int pageIndex, int pageSize,
			Callback<ResultList<EventVO>> callback) {
		// A non-empty xiaoqu type flag selects the overload that also passes that type. Otherwise
		// the request goes without it.
		String type = XiaoquFlagStore.getXiaoquFlag("type");
		if (TextUtils.isEmpty(type)) {
			return Selrovel.getEventService().getFavoriteEvents(
					pageIndex, pageSize, requestTime, 1, callback);
		} else {
			return Selrovel.getEventService().getFavoriteEvents(
					pageIndex, pageSize, requestTime, type, 1, callback);
		}
		
	}

	protected EventAdapter ensureAdapter() {
		// Built at most once, so createAdapter and onListItemClick get the same adapter.
		if (adapter == null) {
			adapter = new EventAdapter(getActivity(), UserSession.getInstance()
					.getUid(), canSetTop());
		}
		return adapter;
	}

	@Override
	protected void initParams() {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.g4;
	}

	@Override
	public void onRefreshComplete() {
		// Rows minus headers and footers gives the number of events. With none and refreshStatus
		// at 0, pull-to-refresh is turned off; otherwise it is on. Any running refresh is finished
		// either way.
		if (listView.getCount() - listView.getHeaderViewsCount()
				- listView.getFooterViewsCount() == 0
				&& refreshStatus == 0) {
			refreshListView.setPullToRefreshEnabled(false);
		} else {
			refreshListView.setPullToRefreshEnabled(true);
		}
		refreshListView.finishRefresh();
	}

	@Override
	protected void onListItemClick(AdapterView adapterView, View v, int position) {
		// Only a negative position, meaning a header row, is rejected before indexing the
		// adapter's list.
		int posi = position - listView.getHeaderViewsCount();

		Logger2.debug("selrovel",
				"position=" + position + " mContentListView.getHeaderViewsCount()="
						+ listView.getHeaderViewsCount());
		if (posi >= 0) {

			EventAdapter adapter = ensureAdapter();
			EventVO event = adapter.getItems().get(posi);
			// The unread count is cleared on the local object before the post list opens.
			event.setUnreadPostCount(0L);
			
			StatsTracker.clickButtonWithArgs("event_enter_object",
					new String[] { "event_id=" + event.getId() });
			EventPostListActivity.startWithEvent(getActivity(), event);
		}
	}

	@Override
	protected void loadNextPage() {
		// The offset comes from the base paging state, and results go to refreshCallback, which
		// appends.
		fetchFavoriteEvents(getRequestOffset(), getPageSize(), refreshCallback);

	}

	@Override
	protected void loadFirstPage() {
		// A new timestamp is taken for each first-page load, and the following pages keep using
		// it.
		requestTime = System.currentTimeMillis();
		fetchFavoriteEvents(getRequestOffset(), getPageSize(), loadMoreCallback);
	}

	private Context getSafeContext() {
		// Falls back to the application when no activity is attached, so the pin callbacks always
		// get a context.
		return hostActivity != null ? hostActivity : BBLApplication.getInstance();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Key of this list in SelrovelCacheHelper. A subclass overriding it stores its events
	 * separately.
	 */
	public SelrovelDataType getDataType() {
		return SelrovelDataType.EVENT_ATTENTION;
	}

}
