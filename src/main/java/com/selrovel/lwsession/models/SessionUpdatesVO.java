package com.selrovel.lwsession.models;

import java.io.Serializable;
import java.util.List;


public class SessionUpdatesVO implements Serializable {

    private static final long serialVersionUID = 1L;

    protected List<SessionInfo> values;
    protected long next;

    public List<SessionInfo> getValues() {
        return values;
    }

    public void setValues(List<SessionInfo> values) {
        this.values = values;
    }

    public long getNext() {
        return next;
    }

    public void setNext(long next) {
        this.next = next;
    }
}
