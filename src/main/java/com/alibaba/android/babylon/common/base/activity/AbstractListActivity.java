/*
 * Base screen for paged lists with pull-to-refresh. onCreate wires a PullToRefreshListView so that
 * pulling calls refresh, which resets the PageState and asks the subclass for the first page
 * through loadData. Reaching the last item calls loadMore, which advances the page and asks for
 * the next one through onDataRequested. The subclass sends its request with a PageLoadCallback or
 * RefreshLoadCallback; on success these pass the data to handleResult, then hide or show the
 * loading footer depending on whether the page was short. The shared loadingIdle flag lets only
 * one request start at a time, and the callbacks' onPostExecute sets it back. The list swaps
 * between a loading footer and a retry footer, and contentFlipper switches between the list, the
 * empty view and the initial view.
 */
package com.alibaba.android.babylon.common.base.activity;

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

import java.util.List;

import unnamed.Logger2;
import unnamed.SelrovelApiCallback;
import unnamed.PageState;
import unnamed.ScrollStateListener;

/**
 * 支持上拉加载、下拉刷新的ListViewActivity。
 * 具体的列表页面继承于该Activity并实现抽象方法：下拉刷新时调用loadData加载第一页，
 * 滑到底部时调用onDataRequested加载下一页。
 *
 * @param <T> 列表使用的Adapter类型
 */
public abstract class AbstractListActivity<T extends ListAdapter> extends BaseActionbarActivity {
    /**
     * refreshListView wraps listView; onCreate sets listView to its inner refreshable view.
     */
    public PullToRefreshListView refreshListView;
    public ListView listView;
    protected FixedViewFlipper contentFlipper;
    public FixedViewFlipper footerFlipper;
    /**
     * True when no request is in flight. refresh, loadMore and onErrorRetry only start a request
     * while it is true, and they clear it when they do. The callbacks' onPostExecute, and
     * RefreshLoadCallback.onTicketCanceled, set it back to true.
     */
    public boolean loadingIdle = true;

    protected ImageButton retryButton;
    /**
     * Paging position. Every refresh replaces it with a fresh PageState, loadMore advances it, and
     * loadMore or getOffset create it lazily if it is still null.
     */
    protected PageState pager;

    /**
     * Page size given to each new PageState; change it before the first refresh for it to take
     * effect.
     */
    protected int pageSize = 20;
    /**
     * Counts refresh calls; RefreshLoadCallback reads it to replay cached data only around the
     * first refresh.
     */
    protected long refreshCount = 0;

    protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions count header views, so with one header the first data row is position 1.
            // Header and footer rows are ignored, and the raw position is passed on unchanged, so
            // subclasses must subtract getHeaderViewsCount when indexing their data.
            if ((position >= listView.getHeaderViewsCount()) &&
                    (position < (listView.getCount() - listView.getFooterViewsCount()))) {
                onItemClick2(parent, view, position);
            }
        }
    };

    protected abstract void onItemClick2(AdapterView adapterView, View view, int position);

    /**
     * Loads the first page; called on refresh.
     */
    protected abstract void loadData();

    protected abstract int getLayoutId();

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    /**
     * Loads the page described by pager. loadMore calls it after advancing the page; onErrorRetry
     * calls it without advancing, so a failed page is requested again.
     */
    protected abstract void onDataRequested();


    /**
     * Called right after setContentView and before the list is looked up, so it can find any view
     * from getLayoutId's layout.
     */
    protected abstract void bindViews();

    /**
     * May return null, in which case no adapter is set here. onCreate calls it twice, so it should
     * return the same instance each time.
     */
    protected abstract ListAdapter getAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        bindViews();

        // getLayoutId's layout must contain a PullToRefreshListView with getRefreshListId's id, or
        // this cast or the next call fails.
        refreshListView = (PullToRefreshListView) findViewById(getRefreshListId());
        listView = refreshListView.getRefreshableView();
        listView.setScrollingCacheEnabled(false);
        listView.setOnItemClickListener(itemClickListener);

        // onListViewCreated runs before initFooter and setAdapter, so overrides can still add
        // header views. ListView on platform versions before 4.4 only accepts header and footer
        // views before the adapter is set.
        onListViewCreated();
        initFooter();

        if (getAdapter() != null) {
            listView.setAdapter(getAdapter());
        }

        // Fires when the last item becomes visible. The next page is requested while the loading
        // footer counts as shown, which includes the time before any result, when its tag is still
        // null.
        refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnResetListener() {
            @Override
            public void onReset() {
                if (isFooterShown()) {
                    loadMore();
                }
            }
        });
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // Scroll-state changes go to the optional external ScrollStateListener, while per-scroll
        // callbacks go to the overridable onListScroll hook.
        refreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                AbstractListActivity.this.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });

        contentFlipper = (FixedViewFlipper) findViewById(R.id.jp);
        // Starts on child 2; finishLoad later switches to child 0 when the list has data rows, or
        // to child 1 when it has none.
        contentFlipper.setDisplayedChild(2);

        retryButton = (ImageButton) findViewById(R.id.ma);
        // The retry button is optional in the layout. Clicking it reruns refresh and returns the
        // content flipper to child 2, the child onCreate starts on.
        if (retryButton != null) {
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refresh();
                    contentFlipper.setDisplayedChild(2);
                }
            });
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Forwards detachment to both flippers; either may still be null if onCreate did not get
        // that far.
        if (contentFlipper != null) {
            contentFlipper.onDetachedFromWindow();
        }
        if (footerFlipper != null) {
            footerFlipper.onDetachedFromWindow();
        }
        super.onDetachedFromWindow();
    }

    protected void onListViewCreated() {
    }

    /**
     * Row swapped in for footerFlipper after a network failure; its tag records whether it is
     * currently attached to the list.
     */
    private LinearLayout errorFooter;

    private TextView errorText;

    protected void initFooter() {
        // The loading footer is added as non-selectable, so it never produces item clicks. Its
        // tag, read by isFooterShown, starts as null, which counts as shown.
        footerFlipper = (FixedViewFlipper) View.inflate(this, R.layout.jb, null);
        footerFlipper.setDisplayedChild(0);
        listView.addFooterView(footerFlipper, null, false);

        // errorFooter is only inflated here, not attached; showErrorFooter attaches it. Clicking
        // it calls onErrorRetry.
        errorFooter = (LinearLayout) View.inflate(this, R.layout.j_, null);
        errorText = (TextView) errorFooter.findViewById(R.id.a72);

        errorFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onErrorRetry();
            }
        });
    }

    /**
     * Hides the loading footer and tags it false, so the last-item listener stops calling
     * loadMore; the view stays attached to the list.
     */
    protected void hideFooter() {
        footerFlipper.setVisibility(View.GONE);
        footerFlipper.setTag(false);
    }

    protected boolean isFooterShown() {
        Object o = footerFlipper.getTag();
        // A missing tag counts as shown, so paging stays enabled until a result marks the last
        // page.
        return o == null || (Boolean) o;
    }

    protected void showFooter() {

        // If the error footer is attached, it is detached, and the loading footer that
        // showErrorFooter removed is attached again before being made visible.
        if (errorFooter != null) {
            Boolean errorShow = (Boolean) errorFooter.getTag();
            if (errorShow != null && errorShow) {
                listView.removeFooterView(errorFooter);
                errorFooter.setVisibility(View.GONE);
                errorFooter.setTag(false);
                listView.addFooterView(footerFlipper, null, false);
            }
        }
        footerFlipper.setVisibility(View.VISIBLE);
        footerFlipper.setTag(true);
    }

    protected void showErrorFooter() {
        if (errorFooter != null) {
            Boolean errorShow = (Boolean) errorFooter.getTag();
            // Swaps the footers only once; while the error footer is already attached, further
            // calls do nothing. The loading footer's tag is left as it was.
            if (errorShow == null || !errorShow) {
                footerFlipper.setVisibility(View.GONE);
                listView.removeFooterView(footerFlipper);
                listView.addFooterView(errorFooter, null, false);

                errorFooter.setTag(true);
                errorFooter.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Callback for page requests. It delivers data to handleResult, decides from the result's size
     * whether more pages exist, and on a network failure swaps in the error footer so the user can
     * retry the page.
     */
    public abstract class PageLoadCallback<T2> extends SelrovelApiCallback<T2> {
        public abstract void handleResult(T2 result);

        public PageLoadCallback(Activity activity) {
            super(activity);
        }

        /**
         * A result is the last page when it is shorter than the page size minus a margin. With
         * page size 20, a ResultList or List of fewer than 18 items is last, and so is a
         * ResultCursorList of 11 items or fewer. Any other result type never counts as last, so
         * the footer stays shown. The outer pager must be non-null here.
         */
        public boolean isLastPage(T2 result) {
            if (result instanceof ResultList) {
                ResultList rl = (ResultList) result;
                if (rl.getValues().size() < pager.getPageSize() - 2) {
                    return true;
                }
                return false;
            } else if (result instanceof ResultCursorList) {
                ResultCursorList rl = (ResultCursorList) result;
                if (rl.getValues().size() <= pager.getPageSize() - 9) {
                    return true;
                }
                return false;
            } else if (result instanceof List) {
                List rl = (List) result;
                if (rl.size() < pager.getPageSize() - 2) {
                    return true;
                }
                return false;
            }
            return false;
        }

        public void onSuccess(T2 result) {
            // handleResult runs before the footer update; afterwards the item click listener is
            // set on the list again.
            handleResult(result);
            if (isLastPage(result)) {
                hideFooter();
            } else {
                showFooter();
            }
            listView.setOnItemClickListener(itemClickListener);
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }

        @Override
        public void onPostExecute() {
            // finishLoad picks the list or the empty view from the current row count and ends the
            // pull state. loadingIdle is then reset so the next request can start. Unlike
            // RefreshLoadCallback, this override does not call super.onPostExecute.
            finishLoad();
            loadingIdle = true;
        }

        @Override
        public void onServiceException(ServiceException exception) {
            // One specific error code logs the user out and shows a long toast. Any other service
            // error clears the ETag flag and sets it again only for etag_not_modified, so the flag
            // reflects just the latest error.
            if ("10032".equals(exception.getError())) {
                logout();
                if (context != null) {
                    Toast.makeText(context, "你所使用的版本现在仅用于内部测试，感谢您一直给予我们的帮助。请去m.download.example下载正式版的点点虫", Toast.LENGTH_LONG).show();
                }
            } else {
                isServiceExceptionCauseByETag.set(false);
                if ("etag_not_modified".equals(exception.getError())) {
                    isServiceExceptionCauseByETag.set(true);
                } else {
                    // Other errors are logged as field:message; pairs; for example, two items give
                    // "name:empty;age:bad;". When there are no items, the error description is
                    // logged instead.
                    ServiceException.ErrorItem[] error_items = exception.getError_items();
                    StringBuilder stb = new StringBuilder();
                    if (error_items != null) {
                        for (ServiceException.ErrorItem item : error_items) {
                            stb.append(item.getField()).append(":").append(item.getMsg()).append(";");
                        }
                    } else {
                        stb.append(exception.getError_description());
                    }
                    Logger2.info(context.getClass().getSimpleName(), stb.toString());
                }
            }
        }

        @Override
        public void onNetworkException(NetworkException exception) {
            // A network failure on a page request swaps in the error footer; clicking it calls
            // onErrorRetry, which requests the same page again.
            showErrorFooter();
            Logger2.info("RefreshCallback", String.format("networkException message:%s，url:%s, method:%s",
                    exception.getMessage(), exception.getUrl(), exception.getMethod()));
        }
    }

    /**
     * Callback for refreshes. It uses the same result handling and last-page test as
     * PageLoadCallback, but it also calls the base onPostExecute and can replay cached data when
     * the server reports the ETag unchanged. It does not show the error footer on a network
     * failure.
     */
    public abstract class RefreshLoadCallback<T2> extends SelrovelApiCallback<T2> {

        public RefreshLoadCallback(Activity activity) {
            super(activity);
        }

        public abstract void handleResult(T2 result);

        public boolean isLastPage(T2 result) {
            if (result instanceof ResultList) {
                ResultList rl = (ResultList) result;
                if (rl.getValues().size() < pager.getPageSize() - 2) {
                    return true;
                }
                return false;
            } else if (result instanceof ResultCursorList) {
                ResultCursorList rl = (ResultCursorList) result;
                if (rl.getValues().size() <= pager.getPageSize() - 9) {
                    return true;
                }
                return false;
            } else if (result instanceof List) {
                List rl = (List) result;
                if (rl.size() < pager.getPageSize() - 2) {
                    return true;
                }
                return false;
            }
            return false;
        }

        public void onSuccess(T2 result) {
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
            // On the first refresh an unchanged ETag means the cached data is shown
            if (isServiceExceptionCauseByETag() && refreshCount <= 1) {
                // Replays the cached value through onSuccess, so the list and footer are filled
                // just as for a fresh result.
                onSuccess((T2) load().getValue());
            }

            finishLoad();
            loadingIdle = true;
            super.onPostExecute();
        }

        /**
         * Lets subclasses run the base onPostExecute without this class's ETag replay, finishLoad
         * call and loadingIdle reset.
         */
        public void callSuperPostExecute() {
            super.onPostExecute();
        }

        @Override
        public void onServiceException(ServiceException exception) {
            if ("10032".equals(exception.getError())) {
                logout();
                if (context != null) {
                    Toast.makeText(context, "你所使用的版本现在仅用于内部测试，感谢您一直给予我们的帮助。请去m.download.example下载正式版的点点虫", Toast.LENGTH_LONG).show();
                }
            } else {
                isServiceExceptionCauseByETag.set(false);
                if ("etag_not_modified".equals(exception.getError())) {
                    isServiceExceptionCauseByETag.set(true);
                } else {
                    ServiceException.ErrorItem[] error_items = exception.getError_items();
                    StringBuilder stb = new StringBuilder();
                    if (error_items != null) {
                        for (ServiceException.ErrorItem item : error_items) {
                            stb.append(item.getField()).append(":").append(item.getMsg()).append(";");
                        }
                    } else {
                        stb.append(exception.getError_description());
                    }
                    Logger2.info(context.getClass().getSimpleName(), stb.toString());
                }
            }
        }

        @Override
        public void onNetworkException(NetworkException exception) {
            Logger2.info("RefreshCallback", String.format("networkException message:%s，url:%s, method:%s",
                    exception.getMessage(), exception.getUrl(), exception.getMethod()));
        }

        @Override
        protected void onTicketCanceled() {
            super.onTicketCanceled();
            loadingIdle = true;
        }
    }

    protected void finishLoad() {
        // Counts data rows only. For example, a count of 5 with one header and one footer gives 3
        // data rows and shows child 0; with no data rows, child 1 is shown. onRefreshComplete then
        // ends the pull-to-refresh state.
        if (listView.getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount() > 0) {
            contentFlipper.setDisplayedChild(0);
        } else {
            contentFlipper.setDisplayedChild(1);
        }
        refreshListView.onRefreshComplete();
    }

    protected void refresh() {
        // Ignored while a load is running. Each refresh starts a new PageState at pageSize and
        // increments refreshCount before calling loadData.
        if (loadingIdle) {
            loadingIdle = false;
            pager = new PageState(pageSize);
            refreshCount++;
            loadData();
        }
    }

    public void loadMore() {
        if (loadingIdle) {
            loadingIdle = false;
            if (pager != null) {
                // Advances one page and derives the offset from it; for example, moving to page 3
                // with page size 20 gives offset 60. If no refresh has created a pager yet, a new
                // one is used without advancing.
                pager.setCurrentPage(pager.getCurrentPage() + 1);
                pager.setOffset(pager.getCurrentPage() * pager.getPageSize());
            } else {
                pager = new PageState(pageSize);
            }
            onDataRequested();
        }
    }

    private ScrollStateListener scrollListener;

    public void setScrollListener(ScrollStateListener scrollStateChangedListener) {
        this.scrollListener = scrollStateChangedListener;
    }

    protected void onListScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    protected void onErrorRetry() {
        // Retries the current page without advancing pager, after restoring the loading footer.
        if (loadingIdle) {
            loadingIdle = false;
            showFooter();
            onDataRequested();
        }
    }

    /**
     * Subclasses override this when their layout uses a different id for the
     * PullToRefreshListView.
     */
    protected int getRefreshListId() {
        return R.id.ea;
    }

    public ListView getListView() {
        return listView;
    }

    public int getOffset() {
        // Creates the pager lazily, so an offset is available before the first refresh.
        if (pager == null) {
            pager = new PageState(pageSize);
        }
        return pager.getOffset();
    }

    /**
     * Can be attached to any view to jump the list back to its first position.
     */
    protected View.OnClickListener scrollToTopListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listView.setSelection(0);
        }
    };
}
