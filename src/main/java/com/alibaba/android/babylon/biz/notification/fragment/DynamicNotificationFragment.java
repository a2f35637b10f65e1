/*
 * Shows the user's post notifications in a list fragment, loading a first page from the
 * notification service and appending later pages by offset. onActivityCreated sets up two
 * callbacks that share the adapter: the refresh callback replaces the items, caches them and
 * resets the unread count, while the load-more callback only appends. The isRecent flag starts
 * from the "isRecent" intent extra and picks whether requests ask for recent items only; later
 * first-page loads and a footer tap set it to false. A long-press stores a row index that the
 * delete action uses after a confirm dialog, and pull-to-refresh deletes every post notification
 * on the server and clears the list, the cache and the unread count.
 */
package com.alibaba.android.babylon.biz.notification.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.activity.EventPostListActivity;
import com.alibaba.android.babylon.biz.friend.activity.FriendsInforActivity;
import com.alibaba.android.babylon.biz.moment.activity.DetailActivity;
import com.alibaba.android.babylon.biz.notification.activity.NotificationActivity;
import com.alibaba.android.babylon.common.base.fragment.AbtractListFragment;
import com.alibaba.android.babylon.model.SelrovelDataType;
import com.alibaba.android.babylon.push.common.NotificationManage;
import com.alibaba.android.babylon.push.common.NotificationType;
import com.alibaba.android.babylon.push.common.RemindTypeEnum;
import com.alibaba.android.babylon.widget.FixedViewFlipper;
import com.selrovel.openapi.model.NotificationResultList;
import com.selrovel.openapi.model.NotificationVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import java.util.List;

import unnamed.EventActionBar;
import unnamed.GeneralNotificationAdapter;
import unnamed.SelrovelApiCallback;
import unnamed.SelrovelCacheHelper;
import unnamed.RemindCache;
import unnamed.UserSession;

public class DynamicNotificationFragment extends AbtractListFragment<GeneralNotificationAdapter> {

	/**
	 * While true, results do not update the footer and deleting a row skips onRefreshComplete.
	 */
	boolean						isRecent		= false;

	/**
	 * The same instance that createAdapter2 returns; every callback and click handler reads and
	 * changes its item list.
	 */
	GeneralNotificationAdapter	adapter;

	private TextView					hintView;

	private ProgressBar				progressBar;

	/**
	 * Lets the first call to the three-argument requestNotifications keep the isRecent value taken
	 * from the intent; every later call sets isRecent to false.
	 */
	private boolean					firstRequest	= true;

	/**
	 * Index into the adapter's items for the last long-pressed row, with header rows excluded;
	 * deleteNotification removes the item at this index once the dialog is confirmed.
	 */
	private int						longClickPosition	= -1;

	/** item长按监听 */
	protected AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Subtracts the header rows so the index addresses adapter items; with one header,
			// list position 3 becomes item 2.
			longClickPosition = position - listView.getHeaderViewsCount();
			if (longClickPosition >= adapter.getItems().size()) {
				// The footer row has no data, so no menu is shown for it.
				return true;
			}
			// Opens the menu that onCreateContextMenu builds for this row.
			listView.showContextMenu();
			return true;
		}
	};
	
	@Override
	protected ListAdapter createAdapter() {
		// Goes through createAdapter2 so the adapter field holds the same instance the list shows.
		return createAdapter2();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		listView.setSelector(R.drawable.e_);
		listView.setBackgroundResource(R.color.b4);

		listView.setOnItemLongClickListener(itemLongClickListener);
		registerForContextMenu(listView);

		// Load-more results are appended after the current items; they are not cached and do not
		// reset the unread count.
		loadMoreCallback = new ActivityListCallback<NotificationResultList<NotificationVO>>(getActivity()) {

            @Override
            public void onSuccess(NotificationResultList<NotificationVO> result) {
                onResult(result);

            }

            public void onResult(NotificationResultList<NotificationVO> result) {
                handleResult(result);
                if (!isRecent) {
                    updateFooter(result);
                }
            }

            @Override
            public void handleResult(NotificationResultList<NotificationVO> result) {
                adapter.appendItems(result.getValues());
            }
        };

        // Refresh results replace the whole list and are saved as the cached copy that a
        // non-recent open shows first; the dynamic unread count is then reset.
        refreshCallback = new ListCallback<NotificationResultList<NotificationVO>>(getActivity()) {

            @Override
            public void onSuccess(NotificationResultList<NotificationVO> result) {
                onResult(result);

            }

            public void onResult(NotificationResultList<NotificationVO> result) {
                handleResult(result);
                if (!isRecent) {
                    updateFooter(result);
                }
                markDynamicRead();
            }

            @Override
            public void handleResult(NotificationResultList<NotificationVO> result) {
                adapter.setItems(result.getValues());

                cacheNotifications(result.getValues());
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                super.onNetworkException(exception);
                // On a network or service failure the loading footer is hidden, so the list stops
                // showing a pending load.
                showEndOfList();
            }

            @Override
            public void onServiceException(ServiceException exception) {
                super.onServiceException(exception);
                showEndOfList();
            }
        };

        // These views are looked up in the host activity's layout, not in this fragment's root
        // view.
        hintView = (TextView) getActivity().findViewById(R.id.ye);
        progressBar = (ProgressBar) getActivity().findViewById(R.id.yf);

        // Cancels the status-bar notification that has the system notification id when this screen
        // opens.
        NotificationManage.getInstance(getActivity()).cancel(NotificationType.SYSTEM_NOTIFICATION_ID);
        new EventActionBar(getActivity(), rootView).showMessageState();
        // A missing extra defaults to true, so only an explicit false skips the hint text and
        // shows the cached list before the network answers.
        if (getActivity().getIntent().getBooleanExtra("isRecent", true)) {
            isRecent = true;
            hintView.setText(getActivity().getString(R.string.r3));

            progressBar.setVisibility(View.GONE);
        } else {
            isRecent = false;
            // The cached list appears at once and is replaced when the refresh result arrives.
            loadCachedNotifications();
        }

        refresh();

        // Resets the dynamic unread count 500 ms after setup, whether or not the first request has
        // succeeded.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RemindCache.resetCount(hostActivity, UserSession.getInstance().getUid(), RemindTypeEnum.DYNAMIC.getValue(), true);
            }
        }, 500);

	}

	private void updateFooter(NotificationResultList<NotificationVO> result) {
        if (isLastPage(result)) {
            // 数据加载完毕，删除过渡view
            showEndOfList();
        } else {
            showFooter();
        }
    }

    private boolean isLastPage(NotificationResultList<NotificationVO> result) {
		// A page shorter than the page size marks the end; with a page size of 20, 12 results mean
		// there are no more pages. A null result also counts as the last page.
		return result == null || result.getValues().size() < paging.getPageSize();
	}

	final void showEndOfList() {
		hideFooter();
		listView.setFooterDividersEnabled(false);
	}

	private void cacheNotifications(List<NotificationVO> list) {
		// Saves through the cache helper; loadCachedNotifications reads the list back with
		// getSystemNotifications.
		SelrovelCacheHelper.getInstance().saveSystemNotifications(list);
	}

	private void clearSystemNotifications() {
		// Drops the cached list for this data type and resets the unread count; runs after a
		// delete-all.
		SelrovelCacheHelper.getInstance().clearDataType(SelrovelDataType.SYSTEM_NOFIFICATION);
		markDynamicRead();
	}

	final void markDynamicRead() {
		// Resets the dynamic remind count for the current user, the same call that the delayed
		// task in onActivityCreated makes.
		RemindCache.resetCount(hostActivity, UserSession.getInstance().getUid(), RemindTypeEnum.DYNAMIC.getValue(), true);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private boolean loadCachedNotifications() {
		List<NotificationVO> notifications = SelrovelCacheHelper.getInstance().getSystemNotifications();
		// A null or empty cache leaves the adapter untouched and returns false; otherwise the
		// cached items are shown and true is returned.
		if (notifications != null && notifications.size() > 0) {
			adapter.setItems(notifications);
			resetList();
			return true;
		}
		return false;
	}

	private ServiceTicket requestNotifications(int offset, int requestSize, Callback<NotificationResultList<NotificationVO>> callback) {
		// Used for first-page loads: the first call keeps isRecent from the intent, and each later
		// call sets it to false before sending.
		if (firstRequest)
			firstRequest = false;
		else
			isRecent = false;

		// Both overloads pass "post" as the notification kind, the same kind that
		// deleteAllNotification clears on pull-to-refresh.
		return Selrovel.getNotificationService().getNotifications(offset, requestSize, isRecent, "post", callback);
	}

	private ServiceTicket requestNotifications(int offset, int requestSize, boolean isRecent, Callback<NotificationResultList<NotificationVO>> callback) {
		// Sends the given isRecent without touching the field or firstRequest; next-page and
		// footer loads use this overload.
		return Selrovel.getNotificationService().getNotifications(offset, requestSize, isRecent, "post", callback);
	}

	protected GeneralNotificationAdapter createAdapter2() {
		adapter = new GeneralNotificationAdapter(getActivity());
		return adapter;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.j4;
	}

	@Override
	protected void initParams() {
	}

	@Override
	protected void onFooterItemClick(AdapterView adapterView, View view, int pos) {
		// A footer tap switches the fragment to full mode, so later results update the footer and
		// deletions call onRefreshComplete.
		isRecent = false;
		progressBar.setVisibility(View.VISIBLE);
		loadNewerNotifications();
	}

	@Override
	protected void onListItemClick(AdapterView adapterView, View view, int pos) {
		// getItemAtPosition lets the list view account for header rows; a null item, such as one
		// from a non-data row, does nothing.
		NotificationVO vo = (NotificationVO) adapterView.getItemAtPosition(pos);
		if (vo != null) {
			openNotification(vo);
		}
	}

	private void openNotification(NotificationVO vo) {
		adapter.notifyDataSetChanged();
		// Event and user resources carry a single id. Any other type must be "postId,publisherId":
		// "p1,u2" opens post p1 by u2, and a string with any other number of commas opens nothing.
		if ("event".equals(vo.getResourceType())) {
			EventPostListActivity.start(getActivity(), vo.getResourceItem());
		} else if ("user".equals(vo.getResourceType())) {
			FriendsInforActivity.launch(getActivity(), vo.getResourceItem());
		} else {
			String[] items = vo.getResourceItem().split(",");
			if (items.length == 2) {
				String postId = items[0];
				String publisher = items[1];
				DetailActivity.launch(getActivity(), postId, publisher);
			}
		}
	}

	@Override
	protected void loadFirstPage() {
		// The first page is requested with offset -1, and its callback replaces the list.
		requestNotifications(-1, getPageSize(), refreshCallback);
	}

	@Override
	protected void loadNextPage() {
		// The next page starts at the current item count and keeps the current isRecent value.
		requestNotifications(getRequestOffset(), getPageSize(), isRecent, loadMoreCallback);
	}

	protected ListCallback<NotificationResultList<NotificationVO>>		refreshCallback;

	protected ActivityListCallback<NotificationResultList<NotificationVO>>	loadMoreCallback;

	@Override
	public int getRequestOffset() {
		// The offset equals the number of loaded items: with 40 items loaded, the next request
		// starts at 40.
		return adapter.getItems().size();
	}

	@Override
	public int getExtraItemCount() {
		return adapter.getCount();
	}

	@Override
	protected void initFooters() {
		// The flipper footer starts on child 0 and is added as selectable, so the list reports
		// clicks on it.
		loadingFooter = (FixedViewFlipper) View.inflate(getActivity(), R.layout.jb, null);
		loadingFooter.setDisplayedChild(0);
		listView.addFooterView(loadingFooter, null, true);
	}

	private void loadNewerNotifications() {
		// Unlike loadNextPage, this always sends isRecent as false.
		requestNotifications(getRequestOffset(), getPageSize(), false, loadMoreCallback);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Item id 1 opens the delete confirm and id 2 only closes the menu; onContextItemSelected
		// switches on these ids.
		menu.add(0, 1, 0, R.string.i6);
		menu.add(0, 2, 0, R.string.a);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case 1:
			showDeleteConfirm();
			break;
		case 2:
			// Id 2 is consumed with no action, so the menu just closes.
			break;
		default:
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	private void showDeleteConfirm() {
		// Casts the host to NotificationActivity, which supplies the confirm dialog, so this
		// fragment needs that activity as its host.
		final NotificationActivity activity = (NotificationActivity) getActivity();
		final String content = activity.getString(R.string.i9);
		final String confirmText = activity.getString(R.string.uc);
		final String cancelText = activity.getString(R.string.a);
		activity.showConfirmDialog(null, content, confirmText, cancelText, new NotificationActivity.DialogActionListener() {
			@Override
			public void onConfirm() {
				deleteNotification();
			}
		});
	}

	private void deleteNotification() {
		// Reads the item at the index the long-press listener stored.
		NotificationVO vo = adapter.getItems().get(longClickPosition);
		String id = vo.getId();
		Selrovel.getNotificationService().deleteOneNotification(id, new SelrovelApiCallback() {
			@Override
			public void onSuccess(Object result) {
				onDeleted((Boolean) result);
			}

			public void onDeleted(Boolean result) {

			}

			@Override
			public void onServiceException(ServiceException e) {
			}
		});

		// The row is removed locally right away without waiting for the server reply; the delete
		// callbacks do nothing with the result.
		adapter.getItems().remove(longClickPosition);
		adapter.notifyDataSetChanged();
		if (!isRecent) {
			onRefreshComplete();
		}
	}

	@Override
	public void onPullRefresh() {
		// Asks the server to delete all "post" notifications, then, without waiting for the reply,
		// empties the list, ends the refresh and clears the local cache and unread count.
		Selrovel.getNotificationService().deleteAllNotification("post", new SelrovelApiCallback() {
			@Override
			public void onSuccess(Object result) {
				onDeleted((Boolean) result);
			}

			public void onDeleted(Boolean result) {

			}
		});

		adapter.getItems().clear();
		adapter.notifyDataSetChanged();
		onRefreshComplete();
		clearSystemNotifications();
	}
}
