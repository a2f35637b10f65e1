package com.selrovel.openapi.model.internal;

import java.io.Serializable;
import java.util.List;


public class ContactFriendResultVO implements Serializable {

    private static final long serialVersionUID = 1L;

    protected long nextCursor;
    protected List<ContactFriend> values;

    public long getNextCursor() {
        return nextCursor;
    }

    public void setNextCursor(long nextCursor) {
        this.nextCursor = nextCursor;
    }

    public List<ContactFriend> getValues() {
        return values;
    }

    public void setValues(List<ContactFriend> values) {
        this.values = values;
    }
}
