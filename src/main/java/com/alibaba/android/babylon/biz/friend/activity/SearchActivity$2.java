package com.alibaba.android.babylon.biz.friend.activity;

import android.app.Activity;

import com.alibaba.android.babylon.common.base.activity.AbstractListActivity;
import com.selrovel.openapi.model.ConnectionVO;

import java.util.List;

import unnamed.ConnectionListAdapter;

class SearchActivity$2 extends AbstractListActivity<ConnectionListAdapter>.PageLoadCallback<List<ConnectionVO>> {
    final SearchActivity outer;

    SearchActivity$2(SearchActivity outer, Activity activity) {
        outer.super(activity);
        this.outer = outer;
    }

    /**
     * Appends each further page of search results to the shared adapter.
     */
    @Override
    public void handleResult(List<ConnectionVO> result) {
        this.outer.adapter.appendItems(result);
    }
}
