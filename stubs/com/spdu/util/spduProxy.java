// Stand-in for the network library's class com.spdu.util.spduProxy (the maker's library, not
// fetched; the lower-case name is its own): a proxy to reach servers through: its kind and address.
package com.spdu.util;

import java.net.SocketAddress;

public class spduProxy {

    public enum spduProxyType {
        HTTP
    }

    private final spduProxyType type;
    private final SocketAddress address;
    private final int flags;

    public spduProxy(spduProxyType type, SocketAddress address, int flags) {
        this.type = type;
        this.address = address;
        this.flags = flags;
    }

    public spduProxyType getType() {
        return type;
    }

    public SocketAddress getAddress() {
        return address;
    }
}
