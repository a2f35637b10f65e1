// Stand-in for the user-tracking SDK's com.taobao.statistic.CT (the maker's SDK, not fetched): the
// kind of control a tracked click or selection was on.
package com.taobao.statistic;

public enum CT {
    Button
}
