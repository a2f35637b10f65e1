package com.selrovel.idl.client;

import java.util.ArrayList;
import java.util.List;

/**
 * The filters of one call: the before-filters run on the bare request, the after-filters once the
 * arguments are packed into its body; each list in the order it was added.
 */
public class RequestFilterChain {

    private final List<RequestFilter> before = new ArrayList<RequestFilter>();
    private final List<RequestFilter> after = new ArrayList<RequestFilter>();

    public void addBefore(RequestFilter filter) {
        before.add(filter);
    }

    public void addAfter(RequestFilter filter) {
        after.add(filter);
    }

    public void filterBefore(RequestContext context) {
        for (RequestFilter filter : before) {
            filter.filter(context);
        }
    }

    public void filterAfter(RequestContext context) {
        for (RequestFilter filter : after) {
            filter.filter(context);
        }
    }
}
