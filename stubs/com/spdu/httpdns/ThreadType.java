// Stand-in for the network library's enum com.spdu.httpdns.ThreadType (the maker's library, not
// fetched): which background job a resolver task runs.
package com.spdu.httpdns;

public enum ThreadType {
    HTTPDNSREQUEST,
    SYSTEMDNSTEST,
    SYSTEMHTTPTEST
}
