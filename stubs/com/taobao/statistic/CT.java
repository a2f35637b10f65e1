// Stand-in for the user tracking SDK (com.taobao.statistic, not served): kinds of control a click
// is reported on.
package com.taobao.statistic;

public enum CT {
    Button
}
