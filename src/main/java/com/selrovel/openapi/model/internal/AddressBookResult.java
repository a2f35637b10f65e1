package com.selrovel.openapi.model.internal;

import java.io.Serializable;
import java.util.List;


public class AddressBookResult implements Serializable {

    private static final long serialVersionUID = 1L;

    protected long nextCursor;
    protected List<MatchItem> values;

    public long getNextCursor() {
        return nextCursor;
    }

    public void setNextCursor(long nextCursor) {
        this.nextCursor = nextCursor;
    }

    public List<MatchItem> getValues() {
        return values;
    }

    public void setValues(List<MatchItem> values) {
        this.values = values;
    }
}
