// Stand-in for the network library's class com.spdu.util.SpduEvent (the maker's library, not
// fetched): an event of its network client.
package com.spdu.util;

import java.util.EventObject;

public class SpduEvent extends EventObject {

    public SpduEvent(Object source) {
        super(source);
    }
}
