/*
 * Shows a paged list of event notifications, or the apply requests of one event when the launching
 * intent carries a non-empty eventId, and every fetch, cache read, cache write and cache clear
 * follows that same choice. onActivityCreated reads the intent, builds a refresh callback that
 * replaces the list and caches it and a load-more callback that appends, optionally shows cached
 * items, then requests the first page. The isRecent flag is set from the intent, passed to the
 * server on the first request and cleared by later paging, and while it is true the footer is not
 * updated. Taps route to other screens by resource type, a long press offers deleting one item,
 * and a pull-refresh deletes all event notifications remotely and empties the list, cache and
 * badge count. A CommandCenter handler that marks accepted invites is registered under this class
 * name and dropped in onDestroy.
 */
package com.alibaba.android.babylon.biz.notification.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.activity.EventDetailActivity;
import com.alibaba.android.babylon.biz.event.activity.EventPostListActivity;
import com.alibaba.android.babylon.biz.notification.activity.NotificationActivity;
import com.alibaba.android.babylon.biz.notification.common.EventNotificationTypeEnum;
import com.alibaba.android.babylon.biz.notification.common.NotificationVOExtensionKeyEnum;
import com.alibaba.android.babylon.common.base.fragment.AbtractListFragment;
import com.alibaba.android.babylon.model.SelrovelDataType;
import com.alibaba.android.babylon.push.common.NotificationManage;
import com.alibaba.android.babylon.push.common.NotificationType;
import com.alibaba.android.babylon.push.common.RemindTypeEnum;
import com.alibaba.android.babylon.widget.FixedViewFlipper;
import com.selrovel.openapi.model.EventNotificationVO;
import com.selrovel.openapi.model.NotificationResultList;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import java.util.List;
import java.util.Map;

import unnamed.CommandCenter;
import unnamed.CommandHandlerBase;
import unnamed.EventActionBar;
import unnamed.EventNotificationAdapter;
import unnamed.SelrovelApiCallback;
import unnamed.SelrovelCacheHelper;
import unnamed.RemindCache;
import unnamed.UserSession;
import unnamed.StatsTracker;

public class EventNotificationFragment extends AbtractListFragment<EventNotificationAdapter> {

    /**
     * Concrete adapter, assigned in createAdapter3 so the callbacks and handlers below can use its
     * typed item list.
     */
    EventNotificationAdapter adapter;
    private ProgressBar progressBar;

    private TextView statusText;

    /**
     * True when the screen was opened for recent notifications; it is sent as the recent flag of
     * getEventNotifications, and while it is true the callbacks skip footer updates and
     * deleteNotification skips onRefreshComplete.
     */
    boolean isRecent = false;

    /**
     * Lets the first request made through fetchPage(offset, limit, callback) keep isRecent; every
     * later call through that overload clears it.
     */
    private boolean firstLoad = true;

    private String eventId;
    private CommandCenter eventBus;

    private AbtractListFragment<EventNotificationAdapter>.ActivityListCallback<NotificationResultList<EventNotificationVO>> loadMoreCallback;

    private AbtractListFragment<EventNotificationAdapter>.ListCallback<NotificationResultList<EventNotificationVO>> refreshCallback;
    /**
     * Adapter index of the long-pressed row, with header rows subtracted, read later by
     * deleteNotification; -1 until the first long press.
     */
    private int selectedPosition = -1;

    @Override
    protected ListAdapter createAdapter() {
        return createAdapter3();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Intent intent = getActivity().getIntent();
        // A missing or empty eventId selects the general event notification feed; otherwise loads
        // and cache access target this event's apply requests.
        eventId = intent.getStringExtra("eventId");
        super.onActivityCreated(savedInstanceState);
        listView.setSelector(R.drawable.e_);
        listView.setBackgroundResource(R.color.b4);
        // The long-click listener works out the data index and opens the context menu itself, so
        // the list must also be registered for context menus.
        listView.setOnItemLongClickListener(itemLongClickListener);
        registerForContextMenu(listView);
        // Paging callback: new values are appended after the existing items, and the footer is
        // shown or hidden only when not in recent mode.
        loadMoreCallback = new ActivityListCallback<NotificationResultList<EventNotificationVO>>(getActivity()) {
            @Override
            public void onSuccess(NotificationResultList<EventNotificationVO> result) {
                onPageLoaded(result);
            }


            public void onPageLoaded(NotificationResultList<EventNotificationVO> result) {
                handleResult(result);
                if (!isRecent) {
                    onResultLoaded(result);
                }
            }

            @Override
            public void handleResult(NotificationResultList<EventNotificationVO> result) {
                adapter.appendItems(result.getValues());
            }
        };

        // First-page callback: the list is replaced and saved to cache, then the remind badge
        // count is reset; on network or service failure the footer is hidden so no load-more row
        // stays visible.
        refreshCallback = new ListCallback<NotificationResultList<EventNotificationVO>>(getActivity()) {

            @Override
            public void onSuccess(NotificationResultList<EventNotificationVO> result) {
                onPageLoaded(result);
            }

            public void onPageLoaded(NotificationResultList<EventNotificationVO> result) {
                handleResult(result);
                if (!isRecent) {
                    onResultLoaded(result);
                }
                updateRemindBadge();
            }

            @Override
            public void handleResult(NotificationResultList<EventNotificationVO> result) {
                adapter.setItems(result.getValues());
                saveToCache(result.getValues());
            }

            @Override
            public void onNetworkException(NetworkException e) {
                super.onNetworkException(e);
                hideFooter2();
            }

            @Override
            public void onServiceException(ServiceException e) {
                super.onServiceException(e);
                hideFooter2();
            }

        };
        // Status text and progress bar are looked up in the host activity's layout, not in the
        // fragment root.
        statusText = (TextView) getActivity().findViewById(R.id.ye);
        progressBar = (ProgressBar) getActivity().findViewById(R.id.yf);

        // cancel notification
        NotificationManage.getInstance(getActivity()).cancel(NotificationType.SYSTEM_NOTIFICATION_ID);

        new EventActionBar(getActivity(), rootView).showMessageState();


        // The extra defaults to true, so an intent without it opens in recent mode: the status
        // text is set, the progress bar is hidden and no cached list is shown. Otherwise the
        // cached list is displayed until the refresh result replaces it.
        if (intent.getBooleanExtra("isRecent", true)) {
            isRecent = true;
            statusText.setText(getActivity().getString(R.string.r3));
            progressBar.setVisibility(View.GONE);
        } else {
            isRecent = false;
            loadCachedNotifications();
        }

        // Called only after isRecent and any cached items are in place, so the first request uses
        // the chosen mode.
        refresh();

        registerEventListeners();
    }

    /**
     * With a page size of 20, a result of 12 values hides the footer, while exactly 20 values
     * shows it even though the next page may turn out empty.
     */
    private void onResultLoaded(NotificationResultList<EventNotificationVO> result) {
        // If we didn't get a full page, we have reached the end and the
        // footer is hidden.
        if (isLastPage(result)) {
            hideFooter2();
        } else {
            showFooter();
        }
    }

    private boolean isLastPage(NotificationResultList<EventNotificationVO> result) {
        // A null result counts as the last page.
        return result == null || result.getValues().size() < paging.getPageSize();
    }

    final void hideFooter2() {
        hideFooter();
        // Footer dividers are turned off as well so no divider line remains under the last row.
        listView.setFooterDividersEnabled(false);
    }

    /**
     * Returns true only when a non-empty cached list was placed in the adapter; an empty or
     * missing cache leaves the list untouched.
     */
    private boolean loadCachedNotifications() {
        boolean loadCached = false;
        List<EventNotificationVO> cachedNotification;
        if (TextUtils.isEmpty(eventId)) {
            cachedNotification = SelrovelCacheHelper.getInstance().getEventNotifications();
        } else {
            cachedNotification = SelrovelCacheHelper.getInstance().getEventApplyRequests(eventId);
        }
        if (cachedNotification != null && cachedNotification.size() > 0) {
            adapter.setItems(cachedNotification);
            loadCached = true;
            resetList();
        }
        return loadCached;
    }

    private ServiceTicket fetchPage(int offset, int limit,
                                    Callback<NotificationResultList<EventNotificationVO>> callback) {
        // Example: opened in recent mode, the first request is sent with recent true; any later
        // call through this overload clears isRecent first and asks for the full feed.
        if (firstLoad) {
            firstLoad = false;
        } else {
            isRecent = false;
        }
        return requestNotifications(offset, limit, callback);
    }

    /**
     * Sends the request with the current isRecent value and leaves firstLoad unchanged.
     */
    private ServiceTicket fetchPage(int offset, int limit, boolean aIsRecent,
                                    Callback<NotificationResultList<EventNotificationVO>> callback) {
        return requestNotifications(offset, limit, callback);
    }


    private ServiceTicket requestNotifications(int offset, int limit,
                                               Callback<NotificationResultList<EventNotificationVO>> callback) {
        ServiceTicket t;
        // The apply-request endpoint takes the eventId but no recent flag, so isRecent only
        // affects the general feed.
        if (TextUtils.isEmpty(eventId)) {
            t = Selrovel.getEventService().getEventNotifications(offset, limit, isRecent, callback);
        } else {
            t = Selrovel.getEventService().getEventApplyRequestList(offset, limit, eventId, callback);
        }
        return t;
    }

    protected EventNotificationAdapter createAdapter3() {
        adapter = new EventNotificationAdapter(getActivity());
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
    protected void onListItemClick(AdapterView l, View v, int position) {
        final EventNotificationVO eventInfoVO = (EventNotificationVO) l.getItemAtPosition(position);
        // Rows without an item, such as the footer, return null from getItemAtPosition and are
        // ignored.
        if (eventInfoVO != null) {
            openNotification(eventInfoVO);
        }
    }

    @Override
    protected void onFooterItemClick(AdapterView l, View v, int position) {
        // A footer tap leaves recent mode so that this and all later pages come from the full
        // feed, and shows the progress bar while loading.
        isRecent = false;
        progressBar.setVisibility(View.VISIBLE);
        loadNextPage2();
    }

    /**
     * 打开通知
     */
    private void openNotification(EventNotificationVO notification) {
        // The adapter is redrawn before dispatching; the type checks then run in order, and a type
        // matching none of them does nothing.
        adapter.notifyDataSetChanged();
        Map<String, Object> extension = notification.getExtension();
        // Invite-like types open the event's post list and need an EVENTID extension; comment-like
        // types need both POSTID and PUBLISHERID, and if either is missing nothing opens.
        if (isInviteType(notification)) {
            Object mValue = extension.get(NotificationVOExtensionKeyEnum.EVENTID.getValue());
            if (mValue != null) {
                String value = String.valueOf(mValue);
                EventPostListActivity.start(getActivity(), value);
            }
        } else if (isCommentType(notification)) {
            Object mPostId = extension.get(NotificationVOExtensionKeyEnum.POSTID.getValue());
            Object mPublisherId = extension.get(NotificationVOExtensionKeyEnum.PUBLISHERID.getValue());
            if (mPostId != null && mPublisherId != null) {
                String postId = String.valueOf(mPostId);
                String publisherId = String.valueOf(mPublisherId);
                EventDetailActivity.start(getActivity(), postId, publisherId);
            }
        } else if (EventNotificationTypeEnum.APPLY_FOR.getValue().equals(notification.getResourceType())) {
            NotificationActivity.openEvent(getActivity(), notification);
        } else if (isKnockSet(notification)) {
            StatsTracker.clickButton("event_who_wants_knock_me");
        } else if (isKnockHasSet(notification)) {
            StatsTracker.clickButton("event_people_i_want_kncok");
        }
    }

    private boolean isKnockHasSet(EventNotificationVO notification) {
        return EventNotificationTypeEnum.EVENT_KNOCK_HAS_SET.getValue().equals(notification.getResourceType());
    }

    private boolean isKnockSet(EventNotificationVO notification) {
        return EventNotificationTypeEnum.EVENT_KNOCK_SET.getValue().equals(notification.getResourceType());
    }

    private boolean isInviteType(EventNotificationVO notification) {
        return EventNotificationTypeEnum.INVITE.getValue().equals(notification.getResourceType()) ||
                EventNotificationTypeEnum.APPLY_FOR_SUB.getValue().equals(
                        notification.getResourceType()) ||
                EventNotificationTypeEnum.EVENT_DEPUTY.getValue().equals(notification.getResourceType());
    }

    private boolean isCommentType(EventNotificationVO notification) {
        return EventNotificationTypeEnum.AT_REMIND.getValue().equals(notification.getResourceType()) ||
                EventNotificationTypeEnum.COMMENT_AT.getValue().equals(
                        notification.getResourceType()) ||
                EventNotificationTypeEnum.CIRCUSEE.getValue().equals(
                        notification.getResourceType()) ||
                EventNotificationTypeEnum.COMMENT.getValue().equals(notification.getResourceType());
    }

    @Override
    protected void loadFirstPage() {
        // The first page always goes through the firstLoad-aware overload with the refresh
        // callback.
        fetchPage(-1, getPageSize(), refreshCallback);
    }

    @Override
    protected void loadNextPage() {
        // Later pages use the overload that keeps isRecent and firstLoad as they are.
        fetchPage(getRequestOffset(), getPageSize(), isRecent, loadMoreCallback);
    }

    @Override
    public int getRequestOffset() {
        // The offset is the number of items already held, so with 20 items loaded the next request
        // starts at 20; local deletions lower it.
        return adapter.getItems().size();
    }

    private void loadNextPage2() {
        fetchPage(getRequestOffset(), getPageSize(), false, loadMoreCallback);
    }

    @Override
    protected void initFooters() {
        // Child 0 of the flipper is displayed at first, and the footer is added as selectable so
        // taps on it can reach onFooterItemClick.
        loadingFooter = (FixedViewFlipper) View.inflate(
                getActivity(), R.layout.jb, null);
        loadingFooter.setDisplayedChild(0);
        listView.addFooterView(loadingFooter, null, true);
    }

    private void registerEventListeners() {
        eventBus = CommandCenter.getInstance();
        // The handler's category is this class name, which onDestroy passes to clearCategory to
        // remove it.
        eventBus.registerHandler("event_invite_pass",
                new CommandHandlerBase(EventNotificationFragment.class.getName()) {
                    @Override
                    public void execute(Map<String, Object> q, Bundle result) {
                        List<EventNotificationVO> data = adapter.getItems();
                        String mEventId = (String) q.get("eventId");
                        // Nothing happens without a non-empty eventId in the command or when the
                        // list is empty.
                        if (TextUtils.isEmpty(mEventId) || data == null || data.size() <= 0) {
                            return;
                        }

                        // mark the first notification of the accepted event
                        for (EventNotificationVO notificationVO : data) {
                            // String.valueOf turns a missing EVENTID extension into "null", so
                            // such items never match a real event id.
                            String eventId = String.valueOf(notificationVO.getExtension()
                                    .get(NotificationVOExtensionKeyEnum.EVENTID.getValue()));
                            if (mEventId.equals(eventId)) {
                                // Only the first matching item is marked accepted, and the loop
                                // stops after one redraw.
                                notificationVO.getExtension().put(
                                        NotificationVOExtensionKeyEnum.ACCEPTED.getValue(), "true");
                                adapter.notifyDataSetChanged();
                                return;
                            }
                        }
                    }


                });
    }

    //handle context menu

    protected AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Example: with one header row, a long press at position 4 selects index 3; if the
            // adapter holds 3 items, that row is the footer.
            selectedPosition = position - listView.getHeaderViewsCount();
            if (selectedPosition >= adapter.getItems().size()) {
                // The footer row has no data, so no menu is shown for it.
                return true;
            }
            listView.showContextMenu();
            return true;
        }
    };

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item 1 asks to confirm a delete and item 2 only closes the menu; any other id is passed
        // to the superclass.
        menu.add(0, 1, 0, R.string.i6);
        menu.add(0, 2, 0, R.string.a);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                showDeleteConfirm();
                break;
            case 2:
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    private void showDeleteConfirm() {
        // The cast requires the fragment to be hosted by NotificationActivity, whose confirm
        // dialog is used here.
        NotificationActivity activity = (NotificationActivity) getActivity();
        String title = activity.getString(R.string.i9);
        String yes = activity.getString(R.string.uc);
        String no = activity.getString(R.string.a);
        activity.showConfirmDialog(null, title, yes, no, new NotificationActivity.DialogActionListener() {
            @Override
            public void onConfirm() {
                deleteNotification();
            }
        });
    }

    private void deleteNotification() {
        // Reads the item at selectedPosition, so that index must still match the adapter's list
        // when the dialog is confirmed.
        EventNotificationVO notification = adapter.getItems().get(selectedPosition);
        String id = notification.getId();
        // The result handler does nothing, and the row below is removed locally right after the
        // request is sent, whatever the server answers.
        Selrovel.getNotificationService().deleteOneNotification(id, new SelrovelApiCallback() {
            @Override
            public void onSuccess(Object o) {
                Boolean result = (Boolean) o;
                onDeleteResult(result);
            }

            @Override
            public void onServiceException(ServiceException e) {
                super.onServiceException(e);
            }

            public void onDeleteResult(Boolean result) {
            }

        });
        adapter.getItems().remove(selectedPosition);
        adapter.notifyDataSetChanged();


        // Outside recent mode the pull-refresh state is completed after a delete.
        if (!isRecent) {
            onRefreshComplete();
        }
    }

    @Override
    public void onPullRefresh() {
        String type = "event";
        // Asks the server to delete all notifications of type "event", then, without waiting for
        // the reply, empties the local list, ends the refresh and clears the cache and badge.
        Selrovel.getNotificationService()
                .deleteAllNotification(type, new SelrovelApiCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        Boolean result = (Boolean) o;
                        onDeleteResult(result);
                    }

                    public void onDeleteResult(Boolean result) {
                    }
                });

        adapter.getItems().clear();
        adapter.notifyDataSetChanged();
        onRefreshComplete();
        clearCache();
    }

    private void saveToCache(List<EventNotificationVO> notificationVOs) {
        // The cache slot follows the same eventId rule as loading, so a per-event screen never
        // overwrites the general feed cache.
        if (TextUtils.isEmpty(eventId)) {
            SelrovelCacheHelper.getInstance().saveEventNotifications(notificationVOs);
        } else {
            SelrovelCacheHelper.getInstance().saveEventApplyRequests(notificationVOs, eventId);
        }
    }


    private void clearCache() {
        if (TextUtils.isEmpty(eventId)) {
            SelrovelCacheHelper.getInstance().clearDataType(SelrovelDataType.EVENT_NOTIFICATION);
        } else {
            SelrovelCacheHelper.getInstance().clearDataType(SelrovelDataType.EVENT_APPLY_REQUEST_LIST);
        }
        // Clearing the cache also resets the event remind count.
        updateRemindBadge();
    }

    final void updateRemindBadge() {
        final Context context = this.getActivity();
        // The count is reset for the current session user and the EVENT remind type.
        final String uid = UserSession.getInstance().getUid();
        final String remindType = RemindTypeEnum.EVENT.getValue();
        RemindCache.resetCount(context, uid, remindType, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // eventBus is only assigned in onActivityCreated, so it is null if the fragment is
        // destroyed before that ran.
        if (eventBus != null) {
            eventBus.clearCategory(getClass().getName());
        }
    }

    @Override
    public int getExtraItemCount() {
        // Reports the adapter's row count as the extra item count.
        return adapter.getCount();
    }
}
