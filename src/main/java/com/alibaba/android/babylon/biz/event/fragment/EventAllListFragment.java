/*
 * Supplies the followed-events list by specialising EventFavoriteFragment. It adds its own data
 * type and cache key, and a fetch that applies a type filter when one is stored. It also enables
 * pin-to-top and shows a followed-events empty message after each refresh.
 */
package com.alibaba.android.babylon.biz.event.fragment;

import android.text.TextUtils;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.model.SelrovelDataType;
import com.selrovel.openapi.model.EventVO;
import com.selrovel.openapi.model.ResultList;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import unnamed.XiaoquFlagStore;

public class EventAllListFragment extends EventFavoriteFragment {

    @Override
    public SelrovelDataType getDataType() {
        return SelrovelDataType.EVENT_ATTENTION;
    }

    @Override
    protected String getCacheKey() {
        return this.getClass().getName();
    }

    @Override
    protected ServiceTicket fetchFavoriteEvents(int offset, int size, Callback<ResultList<EventVO>> callback) {
        // With no stored type flag the request uses the overload without a type argument;
        // otherwise the flag is passed as a filter.
        String type = XiaoquFlagStore.getXiaoquFlag("type");
        if (TextUtils.isEmpty(type)) {
            return Selrovel.getEventService().getFavoriteEvents(offset, size, requestTime, 1, callback);
        }
        return Selrovel.getEventService().getFavoriteEvents(offset, size, requestTime, type, 1, callback);
    }

    @Override
    protected boolean canSetTop() {
        return true;
    }

    @Override
    public void onRefreshComplete() {
        super.onRefreshComplete();
        emptyHelper.setState(R.drawable.a4u, R.string.event_attention_empty);
    }

}
