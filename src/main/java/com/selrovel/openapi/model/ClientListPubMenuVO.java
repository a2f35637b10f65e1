/*
 * Serializable page of ClientPubMenuVO values plus a long cursor; the cursor is primitive, so it
 * reads 0 until set, while values stays null.
 */
package com.selrovel.openapi.model;

import java.io.Serializable;
import java.util.List;

public class ClientListPubMenuVO implements Serializable {

    private static final long serialVersionUID = 3974834574200262947L;
    private long nextCursor;
    private List<ClientPubMenuVO> values;

    public long getNextCursor() {
        return nextCursor;
    }

    public void setNextCursor(long nextCursor) {
        this.nextCursor = nextCursor;
    }

    public List<ClientPubMenuVO> getValues() {
        return values;
    }

    public void setValues(List<ClientPubMenuVO> values) {
        this.values = values;
    }

}
