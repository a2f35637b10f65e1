/*
 * Shows friend recommendations for the signed-in user in a list, filled from a local cache or from
 * one network page of up to 20 entries. onActivityCreated sets things up in this order: header,
 * result callback, context menu, first load, then message handlers. loadFriends reads the per-user
 * last-load timestamp. It uses the network when that is over two days old and the cache otherwise.
 * Network results come back through loadCallback, which rewrites the cache, and a network failure
 * reloads from the cache. Ignoring an entry, or a friend_accept or add_friend message about a
 * listed user, changes the adapter's items and rewrites the cache from them.
 */
package com.alibaba.android.babylon.biz.friend.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.friend.activity.FriendsInforActivity;
import com.alibaba.android.babylon.common.base.fragment.AbtractListFragment;
import com.selrovel.openapi.model.ResultList;
import com.selrovel.openapi.model.SystemRecommendFriendVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.CommandCenter;
import unnamed.CommandHandlerBase;
import unnamed.SelrovelApiCallback;
import unnamed.SelrovelCacheHelper;
import unnamed.PreferenceUtils;
import unnamed.RecommendListAdapter;
import unnamed.SourceLabels;
import unnamed.UserSession;
import unnamed.StatsTracker;

@SuppressWarnings("rawtypes")
public class SystemRecommendFragment extends AbtractListFragment<RecommendListAdapter> {

	/**
	 * Created lazily by getAdapter, which createAdapter returns; every other method here reads the
	 * field directly.
	 */
	RecommendListAdapter adapter;
	/**
	 * Built in onActivityCreated and passed to each request that loadFirstPage makes.
	 */
	private ListCallback<ResultList<SystemRecommendFriendVO>> loadCallback;
	private TextView headerTitleView;
	
	/**
	 * Set by registerMessageHandlers; onDestroy uses it to drop the handlers registered under the
	 * host activity's class name.
	 */
	protected CommandCenter messageDispatcher;
	
	@Override
	protected ListAdapter createAdapter() {
		return getAdapter();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		listView.setSelector(R.drawable.e_);
		listView.setBackgroundResource(R.color.b4);
		
		// Only one page is ever fetched: pull-to-refresh is off, the loading footer is removed and
		// loadNextPage does nothing, so 20 is the most the network can return.
		refreshListView.setPullToRefreshEnabled(false);
		listView.removeFooterView(loadingFooter);
		setPageSize(20);
		
		initHeader();
		
		// Any recommendation replaces the list, rewrites the cache and stamps the load time (one
		// alone showed as none before). An empty result shows an empty list and leaves the cache
		// and timestamp as they were.
		loadCallback = new ListCallback<ResultList<SystemRecommendFriendVO>>(getActivity()) {

			@Override
			public void handleResult(ResultList<SystemRecommendFriendVO> rt) {
				onResultLoaded(rt);
			}

			public void onResultLoaded(ResultList<SystemRecommendFriendVO> resultList) {
				if(resultList.getTotalCount() > 0) {
					adapter.replaceItems(resultList.getValues());
					SelrovelCacheHelper.getInstance().clearSystemRecommendFriends();
					SelrovelCacheHelper.getInstance().saveSystemRecommendFriends(resultList.getValues());
					// The key carries the user id, so each account keeps its own two-day window,
					// which loadFriends reads.
					PreferenceUtils.getInstance().putLong2("last_load_system_recommend_friend_time" + UserSession.getInstance().getUid(), System.currentTimeMillis());
				} else {				
					List<SystemRecommendFriendVO> emptyList = new ArrayList<SystemRecommendFriendVO>();
					adapter.replaceItems(emptyList);
				}
			}

			@Override
			public void onNetworkException(NetworkException ne) {
				super.onNetworkException(ne);
				// fall back to the cached list
				loadFriends(true);
			}
			
		};
		// The menu has a single item with id 0, which onContextItemSelected treats as ignoring
		// that recommendation.
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				menu.add(0, 0, 0, "忽略");
			}
		});
		
		// Runs before the handlers are registered; false lets the two-day age check choose between
		// network and cache.
		loadFriends(false);
		registerMessageHandlers();
		
		showEmptyState();
		
		// Both flags are keyed by user id and cleared once this screen opens; commit writes them
		// synchronously.
		SharedPreferences.Editor edetor = PreferenceUtils.getInstance().getEditor();
		edetor.putBoolean("first_join_system_recommend_friend" + UserSession.getInstance().getUid(), false);
		edetor.putBoolean("has_new_system_recommend_friend" + UserSession.getInstance().getUid(), false);
		edetor.commit();
	}
	
	/**
	 * Sets up the empty-list view: hides one view, sets the message text and shows a button that
	 * finishes the host activity with RESULT_OK, leaving the caller to act on that result.
	 */
	private void showEmptyState() {
		rootView.findViewById(R.id.ma).setVisibility(View.GONE);
		((TextView)rootView.findViewById(R.id.h0)).setText("暂时没有新的好友推荐");
		Button scanBtn = (Button) rootView.findViewById(R.id.ya);
		scanBtn.setText("去手机联系人看看");
		scanBtn.setVisibility(View.VISIBLE);
		scanBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		});
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
		// The row id is used as the position in the adapter's items. The friend at that position is
		// captured here, so the success callback removes that friend even if the list changed meanwhile.
		final int index = (int) menuInfo.id;
		switch (item.getItemId()) {

		case 0:
			// Row ids at or past the list size are ignored, so a stale id does nothing instead of
			// throwing.
			if(index < adapter.getItems().size()) {
				final SystemRecommendFriendVO ignored = adapter.getItems().get(index);
				Selrovel.getRelationshipService().ignoreSystemRecommendFriend(ignored.getId(), new SelrovelApiCallback() {

					@Override
					public void onSuccess(Object rt) {
						onIgnored((Callback.Void) rt);
					}

					public void onIgnored(Callback.Void rt) {
						// The cache is rewritten from the remaining items, so a later load from
						// cache no longer shows the ignored friend.
						adapter.getItems().remove(ignored);
						SelrovelCacheHelper.getInstance().clearSystemRecommendFriends();
						SelrovelCacheHelper.getInstance().saveSystemRecommendFriends(adapter.getItems());
						adapter.notifyDataSetChanged();
						// onRefreshComplete runs here only when this removal leaves the list
						// empty.
						if(adapter.getItems().size() == 0) {
							onRefreshComplete();
						}
					}
				});
			}
			break;
		}

		// The base handler runs for every item, including the ignore item handled above, and its
		// result is returned.
		return super.onContextItemSelected(item);
	}

	/**
	 * Uses the network when the last successful load is more than two days (172,800,000 ms) old
	 * and forceCache is false; otherwise shows the cached list. With no stored timestamp the
	 * default 0 makes any current time stale, so a first visit fetches. Example: loaded at T and
	 * reopened at T + 3 days refreshes; reopened at T + 1 day, or called with forceCache true
	 * after a network failure, shows the cache.
	 */
	private void loadFriends(boolean forceCache) {
		long lastLoadTime = PreferenceUtils.getInstance().getLong("last_load_system_recommend_friend_time" + UserSession.getInstance().getUid(), 0);
		long present = System.currentTimeMillis();
		long twoDays = 2 * 24 * 60 * 60 * 1000L;
		List<SystemRecommendFriendVO> friends = SelrovelCacheHelper.getInstance().getSystemRecommendFriends();
		if(present > lastLoadTime + twoDays && !forceCache) {
			if(friends.size() > 0) {
				// The stale cache is dropped before refresh is requested; loadCallback writes the
				// new list back on success.
				SelrovelCacheHelper.getInstance().clearSystemRecommendFriends();
			}
			refresh();
		} else {
			adapter.replaceItems(friends);
			onRefreshComplete();
		}
	}
	
	/**
	 * Centres the title and makes a tap on it scroll to the top. Shows the title bar and segment
	 * and makes the back button finish the host. Hides add-friends with INVISIBLE, which keeps its
	 * space, and manage with GONE, which does not.
	 */
	private void initHeader() {
		
		headerTitleView = (TextView) rootView.findViewById(R.id.m1);
        headerTitleView.setGravity(Gravity.CENTER);
		headerTitleView.setText(R.string.a53);
		headerTitleView.setOnClickListener(new View.OnClickListener(){
	    	@Override public void onClick(View view){
	    		listView.setSelection(0);
	    	}
	    });
		
		View titleBar = rootView.findViewById(R.id.s0);
		titleBar.setVisibility(View.VISIBLE);
		
		View segment = rootView.findViewById(R.id.rx);
		segment.setVisibility(View.VISIBLE);
		ImageButton backBtn = (ImageButton) rootView.findViewById(R.id.ry);
		backBtn.setImageResource(R.drawable.w);
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		ImageButton addFriendsBtn = (ImageButton) rootView.findViewById(R.id.s3);
		Button manageBtn = (Button) rootView.findViewById(R.id.s2);
		addFriendsBtn.setVisibility(View.INVISIBLE);
		manageBtn.setVisibility(View.GONE);
	}
	
	/**
	 * Asks the relationship service for the current user's recommendations starting at cursor, at
	 * most limit entries; loadFirstPage ignores the returned ticket.
	 */
	private ServiceTicket requestRecommendFriends(int cursor, int limit, Callback<ResultList<SystemRecommendFriendVO>> callback) {
		return Selrovel.getRelationshipService().getSystemRecommendFriends(UserSession.getInstance().getUid(), cursor, limit, callback);
	}
	
	protected RecommendListAdapter getAdapter() {
		if(adapter == null) {
			adapter = new RecommendListAdapter(getActivity());
		}
		return adapter;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.e_;
	}

	@Override
	protected void initParams() {

	}

	@Override
	protected void onListItemClick(AdapterView parent, View view, int position) {
        // Opens the tapped recommendation's profile with source label sourceCode10, then records a
        // click event carrying its id.
        final SystemRecommendFriendVO friendVO = (SystemRecommendFriendVO) parent.getItemAtPosition(position);
        FriendsInforActivity.launchWithSource(hostActivity, friendVO.getId(), SourceLabels.sourceCode10);

		StatsTracker.clickButtonWithArgs("mayknow_user_click", new String[] {"lw_uid=" + friendVO.getId()});
	}

	/**
	 * Empty because only the first page is ever loaded.
	 */
	@Override
	protected void loadNextPage() {
	}

	@Override
	protected void loadFirstPage() {
		requestRecommendFriends(0,  getPageSize(), loadCallback);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		messageDispatcher.clearCategory(getActivity().getClass().getName());
	}
	
	private void registerMessageHandlers() {
		messageDispatcher = CommandCenter.getInstance();
		// One handler serves both friend_accept and add_friend. data must carry a non-null uid,
		// and status defaults to build when absent. The first listed recommendation with that id
		// gets the status and the cache is rewritten; the adapter refreshes only on a match.
		CommandHandlerBase iHandler = new CommandHandlerBase(getActivity().getClass().getName()) {

			@Override
			public void execute(Map<String, Object> data, Bundle bundle) {
				if(data != null) {
					Map<String, Object> map = data;
					String uid = map.get("uid").toString();
					String status = "build";
					if(map.get("status") != null) {
						status = map.get("status").toString();
					}
					if(!TextUtils.isEmpty(uid)) {
						// Holds the item list's monitor while scanning and writing, excluding
						// other code that locks the same list.
						synchronized (adapter.getItems()) {
							boolean flag = false;
							for(SystemRecommendFriendVO notify : adapter.getItems()) {
								if(notify.getId().equals(uid)) {
									notify.setStatus(status);
									flag = true;
									SelrovelCacheHelper.getInstance().clearSystemRecommendFriends();
									SelrovelCacheHelper.getInstance().saveSystemRecommendFriends(adapter.getItems());
									break;
								}
							}
						
							if(flag) {
								adapter.notifyDataSetChanged();
							}
						}
					}
				}	

			}

		};
		messageDispatcher.registerHandler("friend_accept", iHandler);
		messageDispatcher.registerHandler("add_friend", iHandler);
	}
}
