package com.alibaba.android.babylon.biz.friend.activity;

import android.app.Activity;
import android.view.View;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.AbstractListActivity;
import com.selrovel.openapi.model.ConnectionVO;

import java.util.List;

import unnamed.ConnectionListAdapter;

class SearchActivity$3 extends AbstractListActivity<ConnectionListAdapter>.RefreshLoadCallback<List<ConnectionVO>> {
    final SearchActivity outer;

    SearchActivity$3(SearchActivity outer, Activity activity) {
        outer.super(activity);
        this.outer = outer;
    }

    @Override
    public void handleResult(List<ConnectionVO> result) {
        // Shows the first page. A non-null empty result falls back to the mobile-number lookup,
        // while null still goes to setItems. The keyboard is hidden either way.
        if (result == null || result.size() >= 1) {
            this.outer.findViewById(R.id.adu).setVisibility(View.GONE);
            this.outer.emptyImage.setVisibility(View.GONE);
            this.outer.findViewById(R.id.adv).setVisibility(View.VISIBLE);
            this.outer.adapter.setItems(result);
            this.outer.listView.setSelection(0);
        } else {
            this.outer.searchByMobile();
        }
        this.outer.hideKeyboard();
    }

    @Override
    public void onPostExecute() {
        super.onPostExecute();
    }
}
