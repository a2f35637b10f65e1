package com.selrovel.openapi.model;

import java.util.List;

/**
 * A page of notifications.
 */
public class NotificationResultList<T> extends ResultList<T> {

    private static final long serialVersionUID = -1707389006606815874L;

    @Override
    public NotificationResultList<T> setValues(List<T> values) {
        super.setValues(values);
        return this;
    }

    @Override
    public NotificationResultList<T> setTotalCount(long totalCount) {
        super.setTotalCount(totalCount);
        return this;
    }
}
