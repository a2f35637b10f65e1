// Stand-in for the network library's enum com.spdu.httpdns.NetworkType (the maker's library, not
// fetched): the kind of network the device is on.
package com.spdu.httpdns;

public enum NetworkType {
    HTTPDNS_NOTCONNECT,
    HTTPDNS_WIFI,
    HTTPDNS_MOBILE,
    HTTPDNS_CONNECTNOTYPE
}
