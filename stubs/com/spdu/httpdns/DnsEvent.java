// Stand-in for the network library's class com.spdu.httpdns.DnsEvent (the maker's library, not
// fetched): an event of the DNS resolver: its kind, the answer's time to live and notes about it.
package com.spdu.httpdns;

import java.util.EventObject;

public class DnsEvent extends EventObject {

    private MessageType messageType;
    private final long ttl;
    private String userData;

    public DnsEvent(Object source, MessageType messageType, long ttl) {
        super(source);
        this.messageType = messageType;
        this.ttl = ttl;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public long getTtl() {
        return ttl;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    /** Adds to the notes. */
    public void appendUserData(String more) {
        userData = userData == null ? more : userData + more;
    }
}
