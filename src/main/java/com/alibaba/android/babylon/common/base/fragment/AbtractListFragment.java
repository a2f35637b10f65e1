/*
 * Base for pull-to-refresh list screens that load data page by page from a remote API.
 * onActivityCreated wires the PullToRefreshListView, footers, adapter and listeners. refresh
 * starts over with a new PageState and calls loadFirstPage, while reaching the end of the list
 * calls loadMore, which advances the page and calls loadNextPage. Subclasses send requests with a
 * ListCallback or ActivityListCallback. Their onSuccess hands data to handleResult and then shows
 * or hides the loading footer, and their onPostExecute ends the refresh and clears the busy state.
 * The shared requestIdle flag makes refresh and loadMore start nothing while a request is pending,
 * and the tag on loadingFooter records whether more pages may be loaded.
 */
package com.alibaba.android.babylon.common.base.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.widget.FixedViewFlipper;
import com.alibaba.android.babylon.widget.refresh.PullToRefreshBase;
import com.alibaba.android.babylon.widget.refresh.PullToRefreshListView;
import com.selrovel.openapi.model.ResultCursorList;
import com.selrovel.openapi.model.ResultList;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import unnamed.Logger2;
import unnamed.SelrovelApiCallback;
import unnamed.PageState;
import unnamed.ScrollStateListener;

public abstract class AbtractListFragment<T extends ListAdapter> extends FragmentBase {

    /**
     * False from the moment refresh, loadMore or retryLoad starts a request until a callback's
     * onPostExecute sets it back; while false, refresh and loadMore do nothing.
     */
    public boolean requestIdle = true;
    /**
     * Rows per page for each new PageState; isLastPage compares result sizes against paging's page
     * size, not against this field.
     */
    protected int pageSize = 20;

    /**
     * Created anew by refresh and resetList and advanced by loadMore; it stays null until one of
     * those or getRequestOffset runs.
     */
    protected PageState paging;

    /**
     * Creates the paging state lazily, so a subclass can ask for an offset before the first
     * refresh.
     */
    public int getRequestOffset() {
        if (paging == null) {
            paging = new PageState(pageSize);
        }
        return paging.getOffset();
    }

    /**
     * Only PageState objects created after this call use the new size; the current paging keeps
     * its old one.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * Incremented on every refresh that actually starts; ListCallback.onPostExecute allows the
     * cached fallback only while it is at most 1.
     */
    public long refreshCount = 0;
    /**
     * Set true on pull-to-refresh; it is not read anywhere in this class.
     */
    public boolean forceRefresh = true;
    /** Cleared by a list when it reloads from its cache (MomentFragment.setShowAll). */
    protected boolean refreshing;

    protected PullToRefreshListView refreshListView;
    public ListView listView;
    /**
     * Added as a list footer; its tag holds the Boolean that canLoadMore reads, and that tag is
     * null before the first result.
     */
    protected FixedViewFlipper loadingFooter;
    /**
     * Swapped in for loadingFooter by showErrorFooter; its tag records whether it is currently
     * attached.
     */
    private LinearLayout errorFooter;
    private TextView errorText;

    /**
     * Routes a click by adapter position: header rows first, then footer rows, and everything else
     * to the abstract onListItemClick. It is set on the list again after each successful load and
     * in resetList.
     */
    protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (isHeaderPosition(position)) {
                onHeaderItemClick(adapterView, view, position);
            } else if (isFooterPosition(position)) {
                onFooterItemClick(adapterView, view, position);
            } else {
                onListItemClick(adapterView, view, position);
            }
        }
    };

    protected FixedViewFlipper contentFlipper;
    protected ImageButton refreshButton;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs before any view lookup, so subclasses can set fields such as pageSize before paging
        // or the footers are built.
        initParams();

        // rootView comes from FragmentBase.onCreateView, so this must run after the view has been
        // created.
        refreshListView = (PullToRefreshListView) rootView.findViewById(getRefreshViewId());
        listView = refreshListView.getRefreshableView();
        listView.setScrollingCacheEnabled(false);

        initListView();

        // Footers are added before setAdapter, because older ListView versions reject
        // addFooterView once an adapter is set.
        initFooters();
        listView.setAdapter(createAdapter());

        // Fires when the last item becomes visible; once a short page has hidden the footer,
        // canLoadMore stops further paging.
        refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnResetListener() {
            @Override
            public void onReset() {
                if (canLoadMore()) {
                    loadMore();
                }
            }
        });

        // The pull gesture marks the load as forced before page one is requested.
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                forceRefresh = true;
                refresh();
            }
        });

        refreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(absListView, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                onListScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });

        // The content flipper is optional in the layout. Child 2 is shown at start and again when
        // the refresh button is pressed, until onRefreshComplete picks child 0 or 1.
        contentFlipper = (FixedViewFlipper) rootView.findViewById(R.id.jp);
        if (contentFlipper != null) {
            contentFlipper.setDisplayedChild(2);
        }

        refreshButton = (ImageButton) rootView.findViewById(R.id.ma);
        if (refreshButton != null) {
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refresh();
                    // If a request is already pending, refresh does nothing, yet the flipper still
                    // switches to child 2.
                    contentFlipper.setDisplayedChild(2);
                }
            });
        }

        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Subclasses with another layout override this to point at their PullToRefreshListView.
     */
    protected int getRefreshViewId(){
        return R.id.ea;
    }

    @Override
    public void onDetach() {
        if (contentFlipper != null) {
            contentFlipper.onDetachedFromWindow();
        }
        if (loadingFooter != null) {
            loadingFooter.onDetachedFromWindow();
        }
        super.onDetach();
    }

    protected void initListView() {

    }

    protected void initFooters() {
        // Starts on child 0 and is added with isSelectable false, so it cannot be selected like a
        // data row.
        loadingFooter = (FixedViewFlipper) View.inflate(getActivity(), R.layout.jb, null);
        loadingFooter.setDisplayedChild(0);
        listView.addFooterView(loadingFooter, null, false);

        // Inflated but not added here; showErrorFooter attaches it on failure, and a click on it
        // retries the current page.
        errorFooter = (LinearLayout) View.inflate(getActivity(), R.layout.j_, null);
        errorText = (TextView) errorFooter.findViewById(R.id.a72);
        errorFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                retryLoad();
            }
        });
    }

    /**
     * A false tag makes canLoadMore return false, so reaching the end no longer calls loadMore
     * until showFooter sets the tag to true again.
     */
    protected void hideFooter() {
        loadingFooter.setVisibility(LinearLayout.GONE);
        loadingFooter.setTag(false);
    }

    /**
     * A null tag means no result has been handled yet and counts as true, so the very first
     * end-of-list event may load.
     */
    protected boolean canLoadMore() {
        Object object = loadingFooter.getTag();
        if (object == null) {
            return true;
        } else {
            return (Boolean) object;
        }
    }

    /**
     * If the error footer is attached, it is removed and loadingFooter is re-added, which reverses
     * showErrorFooter; the tag then allows further loads.
     */
    protected void showFooter() {
        loadingFooter.setVisibility(LinearLayout.VISIBLE);

        if (errorFooter != null) {
            Boolean errorShow = (Boolean) errorFooter.getTag();
            if (errorShow != null) {
                if (errorShow) {
                    listView.removeFooterView(errorFooter);
                    errorFooter.setVisibility(LinearLayout.GONE);
                    errorFooter.setTag(false);
                    listView.addFooterView(loadingFooter, null, false);
                }
            }
        }

        loadingFooter.setTag(true);
    }

    /**
     * Does nothing while the error footer is already attached (tag true), so repeated failures do
     * not add it twice.
     */
    protected void showErrorFooter() {
        if (errorFooter != null) {
            Boolean errorShow = (Boolean) errorFooter.getTag();
            if (errorShow == null || !errorShow) {
                loadingFooter.setVisibility(View.GONE);
                listView.removeFooterView(loadingFooter);
                listView.addFooterView(errorFooter, null, false);
                errorFooter.setTag(true);
                errorFooter.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * ListView.getCount includes header and footer rows. With 1 header, 20 items and 2 footers the
     * count is 23, so positions 21 and 22 are footers.
     */
    private boolean isFooterPosition(int position) {
        return position >= (listView.getCount() - listView.getFooterViewsCount());
    }

    /**
     * Header rows occupy positions 0 through getHeaderViewsCount() minus 1.
     */
    private boolean isHeaderPosition(int position) {
        return position < listView.getHeaderViewsCount();
    }

    /**
     * Only adapter rows are counted. With a total of 23, 1 header and 2 footers, 20 > 0 shows
     * child 0; with no data rows, child 1 is shown.
     */
    public void onRefreshComplete() {
        if (listView.getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount() > 0) {
            contentFlipper.setDisplayedChild(0);
        } else {
            contentFlipper.setDisplayedChild(1);
        }
        refreshListView.onRefreshComplete();
    }

    /**
     * Unlike refresh, this neither checks nor changes requestIdle and does not call loadFirstPage;
     * it only resets paging and the view state.
     */
    protected void resetList() {
        onRefreshComplete();
        listView.setOnItemClickListener(itemClickListener);
        paging = new PageState(pageSize);
    }

    protected abstract ListAdapter createAdapter();

    protected abstract void loadFirstPage();

    protected abstract void loadNextPage();

    public void refresh() {
        if (requestIdle) {
            requestIdle = false;
            // A fresh PageState resets the offset for page one before the subclass request is
            // sent.
            paging = new PageState(pageSize);

            refreshCount++;

            loadFirstPage();
        }
    }

    /**
     * With page size 20, a current page of 1 becomes 2 and the offset becomes 40. If paging was
     * never created, a new one is started instead of advancing.
     */
    protected void loadMore() {
        if (requestIdle) {
            requestIdle = false;
            if (paging != null) {
                paging.setCurrentPage(paging.getCurrentPage() + 1);
                paging.setOffset(paging.getCurrentPage() * paging.getPageSize());

            } else {
                paging = new PageState(pageSize);
            }

            loadNextPage();
        }
    }

    /**
     * Callback for list requests: the result goes through handleResult, then isLastPage sets the
     * footer state, and a not-modified answer can fall back to the stored value.
     */
    public abstract class ListCallback<T extends Object> extends SelrovelApiCallback<T> {

        public ListCallback() {
            super();
        }

        public ListCallback(Activity activity) {
            super(activity);
        }

        // A page noticeably shorter than the page size is taken as the last one
        public boolean isLastPage(T result) {
            // With page size 20, a ResultList of 17 or fewer values (below 18) or a
            // ResultCursorList of 11 or fewer ends paging; any other result type never does.
            if (result instanceof ResultList) {
                return ((ResultList) result).getValues().size() < paging.getPageSize() - 2;
            } else if (result instanceof ResultCursorList) {
                return ((ResultCursorList) result).getValues().size() <= paging.getPageSize() - 9;
            }
            return false;
        }

        @Override
        public void onSuccess(T result) {
            handleResult(result);

            if (isLastPage(result)) {
                hideFooter();
            } else {
                showFooter();
            }
            listView.setOnItemClickListener(itemClickListener);

        }

        @Override
        public void onPostExecute() {
            // On "not modified" the cached result is shown for the first load
            if (isServiceExceptionCauseByETag() && refreshCount <= 1l) {
                // onServiceException sets the flag read here, and a refreshCount of at most 1
                // limits this to the first refresh. The value from load() is passed to onSuccess
                // as if it had just arrived.
                if (load() != null) {
                    onSuccess((T) load().getValue());
                }
            }
            // Runs after success or failure to end the pull animation and pick the flipper child,
            // then frees requestIdle for the next request.
            onRefreshComplete();
            requestIdle = true;
        }

        @Override
        public void onServiceException(final ServiceException se) {

            // Error code 10032 logs the user out and shows a long toast when a context exists; the
            // ETag flag is left untouched.
            if ("10032".equals(se.getError())) {
                logout();
                if (context != null) {
                    Toast.makeText(context, "你所使用的版本现在仅用于内部测试，感谢您一直给予我们的帮助。请去m.app.example下载正式版的点点虫", Toast.LENGTH_LONG).show();
                }

            } else {
                // The flag is cleared first, so only a not-modified answer leaves it true for
                // onPostExecute.
                isServiceExceptionCauseByETag.set(false);
                if ("etag_not_modified".equals(se.getError())) {
                    isServiceExceptionCauseByETag.set(true);
                } else {
                    // Other errors are logged as field:message; pairs, or as the error description
                    // when there are no items.
                    ServiceException.ErrorItem[] error_items = se.getError_items();
                    StringBuilder stb = new StringBuilder();
                    if (error_items != null) {
                        for (final ServiceException.ErrorItem item : error_items) {
                            stb.append(item.getField()).append(":").append(item.getMsg()).append(";");
                        }
                    } else {
                        stb.append(se.getError_description());
                    }
                    Logger2.info(getClass().getSimpleName(), stb.toString());
                }
            }

        }

        /**
         * Network failures are ignored here; unlike ActivityListCallback, no error footer is
         * shown.
         */
        @Override
        public void onNetworkException(final NetworkException ne) {

        }

        public abstract void handleResult(T result);
    }

    /**
     * Same flow as ListCallback, but onPostExecute has no cached fallback and a network failure
     * swaps in the error footer.
     */
    public abstract class ActivityListCallback<T extends Object> extends SelrovelApiCallback<T> {
        /** Read and reset by the list that owns the callback (MomentFragment, on ETag-caused answers). */
        public int pageIndex;

        public ActivityListCallback(Activity activity) {
            super(activity);
        }

        // A page noticeably shorter than the page size is taken as the last one
        public boolean isLastPage(T result) {
            if (result instanceof ResultList) {
                return ((ResultList) result).getValues().size() < paging.getPageSize() - 2;
            } else if (result instanceof ResultCursorList) {
                return ((ResultCursorList) result).getValues().size() <= paging.getPageSize() - 9;
            }
            return false;
        }

        @Override
        public void onSuccess(T result) {
            handleResult(result);

            if (isLastPage(result)) {
                hideFooter();
            } else {
                showFooter();
            }
            listView.setOnItemClickListener(itemClickListener);
        }

        @Override
        public void onProgressUpdate(Integer... progresses) {

        }

        @Override
        public void onPostExecute() {
            onRefreshComplete();
            requestIdle = true;
        }

        @Override
        public void onServiceException(final ServiceException se) {
            if ("10032".equals(se.getError())) {
                logout();
                if (context != null) {
                    Toast.makeText(context, "你所使用的版本现在仅用于内部测试，感谢您一直给予我们的帮助。请去m.app.example下载正式版的点点虫", Toast.LENGTH_LONG).show();
                }

            } else {
                isServiceExceptionCauseByETag.set(false);
                if ("etag_not_modified".equals(se.getError())) {
                    isServiceExceptionCauseByETag.set(true);

                } else {

                    ServiceException.ErrorItem[] error_items = se.getError_items();
                    StringBuilder stb = new StringBuilder();
                    if (error_items != null) {
                        for (final ServiceException.ErrorItem item : error_items) {
                            stb.append(item.getField()).append(":").append(item.getMsg()).append(";");
                        }
                    } else {
                        stb.append(se.getError_description());
                    }
                    Logger2.info(context.getClass().getSimpleName(), stb.toString());
                }
            }

        }

        @Override
        public void onNetworkException(final NetworkException ne) {
            Logger2.debug("test", "NetworkException");
            // Replaces the loading footer; clicking the error footer then calls retryLoad.
            showErrorFooter();
        }

        public abstract void handleResult(T result);
    }


    /**
     * Called first in onActivityCreated, before the list or the footers exist.
     */
    protected abstract void initParams();

    protected abstract void onListItemClick(AdapterView<?> adapterView, View view, int position);

    public void scrollToTop() {
        listView.setSelection(0);
    }

    /**
     * Ready-made click listener for any view that should scroll the list back to position 0.
     */
    public View.OnClickListener scrollToTopListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            scrollToTop();
        }
    };

    protected void onHeaderItemClick(AdapterView<?> adapterView, View view, int position) {

    }

    protected void onFooterItemClick(AdapterView<?> adapterView, View view, int position) {

    }

    /**
     * Optional; receives scroll state changes forwarded from the list's scroll listener, while
     * onScroll goes to onListScroll.
     */
    private ScrollStateListener scrollListener;


    public void setScrollStateListener(ScrollStateListener scrollStateChangedListener) {
        scrollListener = scrollStateChangedListener;
    }

    protected void onListScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Reloads the current page by calling loadNextPage directly instead of loadMore, so paging is
     * not advanced again; requestIdle is not checked first.
     */
    protected void retryLoad() {
        showFooter();
        requestIdle = false;
        loadNextPage();
    }

    public void onPullRefresh() {

    }

    public ListView getListView() {
        return listView;
    }

    public int getExtraItemCount() {
        return 0;
    }
}
