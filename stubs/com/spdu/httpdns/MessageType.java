// Stand-in for the network library's enum com.spdu.httpdns.MessageType (the maker's library, not
// fetched): what a DNS event reports.
package com.spdu.httpdns;

public enum MessageType {
    DNSNONE,
    DNSFAIL,
    RESLOVERROR
}
