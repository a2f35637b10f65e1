/*
 * Shows one user's event posts as a paged list. newInstance stores the uid in the arguments.
 * initViewComponents copies it into uid, which getEventId, both page requests and the adapter
 * read, so it must run before them. A pull-up requests the first page with a fresh timestamp, and
 * a pull-down requests the following page from nextCursor. Results go to firstPageLoader or
 * nextPageLoader respectively. The feed adapter is built once and reused.
 */
package com.alibaba.android.babylon.biz.event.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;

import com.alibaba.android.babylon.R;
import com.selrovel.sdk.android.Selrovel;

import unnamed.FeedAdapter;
import unnamed.NetworkUtils3;
import unnamed.ToastUtils;

public class UserEventPostFragment extends BaseEventFlowFragment {
    private String uid;

    @Override
    protected ListAdapter createAdapter(){
        return getFeedAdapter();
    }

    public UserEventPostFragment(){
        // Registers the simple class name, "UserEventPostFragment", as this fragment's name.
        setFragmentName(UserEventPostFragment.class.getSimpleName());
    }

    public static Fragment newInstance(String uid){
        Fragment fragment = new UserEventPostFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uid_key", uid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getEventId(){
        // Concatenates uid with a fixed suffix, so uid "42" gives "42user_event_flow"; a null uid
        // yields "nulluser_event_flow".
        return uid + "user_event_flow";
    }

    @Override
    protected void initViewComponents() {
        // getArguments() is null unless the fragment came from newInstance, so a bare constructor
        // call makes this line throw.
        uid = getArguments().getString("uid_key");
    }

    @Override
    protected void setupEmptyView() {
        // getResources() throws once the fragment is detached, so the toast is only shown while
        // the fragment is added. The message is n9 when a network is available and l2 otherwise.
        if(isAdded()) {
            if (NetworkUtils3.isNetworkAvailable(hostActivity)) {
                ToastUtils.showToast(hostActivity, getResources().getString(R.string.n9));
            } else {
                ToastUtils.showToast(hostActivity, getResources().getString(R.string.l2));
            }
        }
    }

    @Override
    protected int getLayoutId(){
        return R.layout.h9;
    }

    @Override
    protected void onPullUpStart() {
        // The first page always starts at cursor 0. latestCursor is reset to the current epoch
        // milliseconds and sent as its decimal string.
        long cursor = 0L;
        latestCursor = System.currentTimeMillis();
        Selrovel.getFeedService().getUserPostsFlow(String.valueOf(latestCursor), uid, cursor, getPageSize(),
                firstPageLoader);
    }

    @Override
    protected void onPullDownStart() {
        // Reuses the latestCursor set by the most recent pull-up, together with nextCursor, so
        // later pages are requested against the same timestamp as the first.
        Selrovel.getFeedService().getUserPostsFlow(String.valueOf(latestCursor), uid, this.nextCursor, getPageSize(),
                nextPageLoader);
    }

    protected FeedAdapter getFeedAdapter() {
        // The adapter is created lazily once and then returned on every call. listView must
        // already exist when this first runs, since the adapter is attached to it here.
        if (feedAdapter == null) {
            feedAdapter = new FeedAdapter(hostActivity,"fromUserEventPostList",uid,"fromEvent");
            feedAdapter.setListView(listView);
        }
        return feedAdapter;
    }


}
