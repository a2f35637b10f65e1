/*
 * Lists events the user created, reusing EventFavoriteFragment's paging and refresh. It swaps in
 * the create data type, a cache key from its own class name, the created-events service call and a
 * created-events empty message.
 */
package com.alibaba.android.babylon.biz.event.fragment;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.model.SelrovelDataType;
import com.selrovel.openapi.model.EventVO;
import com.selrovel.openapi.model.ResultList;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

public class EventCreateListFragment extends EventFavoriteFragment {

    @Override
    public SelrovelDataType getDataType() {
        return SelrovelDataType.EVENT_CREATE;
    }

    @Override
    protected String getCacheKey() {
        // Using the class name keeps this list's cache apart from sibling subclasses.
        return this.getClass().getName();
    }

    @Override
    protected ServiceTicket fetchFavoriteEvents(int offset, int size, Callback<ResultList<EventVO>> callback) {
        return Selrovel.getEventService().getCreateEvents(offset, size, requestTime, 1, callback);
    }

    @Override
    public void onRefreshComplete() {
        super.onRefreshComplete();
        emptyHelper.setState(R.drawable.a4u, R.string.event_create_empty);
    }

}
