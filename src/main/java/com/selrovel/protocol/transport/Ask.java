/*
 * Bundles a request with the driver that should get its reply and a timeout, and records the
 * wall-clock time the bundle was made.
 */
package com.selrovel.protocol.transport;

import com.selrovel.protocol.ReplyOnDriver;
import com.selrovel.protocol.Request;

import java.util.concurrent.TimeUnit;

public class Ask {
    private final Request request;
    private final ReplyOnDriver replyOnDriver;
    private final long timeout;
    private final TimeUnit timeunit;
    /**
     * The value is in epoch milliseconds, while timeout is expressed in timeunit, so a deadline
     * check must convert one of them first.
     */
    private final long askTime;

    public Ask(Request request, ReplyOnDriver replyOnDriver, long timeout, TimeUnit timeunit) {
        this.request = request;
        this.replyOnDriver = replyOnDriver;
        this.timeout = timeout;
        this.timeunit = timeunit;
        // The time is taken at construction, so an Ask's age counts from when it was built rather
        // than from when it was sent.
        this.askTime = System.currentTimeMillis();
    }

    public Request getRequest() {
        return request;
    }

    public ReplyOnDriver getReplyOnDriver() {
        return replyOnDriver;
    }

    public long getTimeout() {
        return timeout;
    }

    public TimeUnit getTimeunit() {
        return timeunit;
    }

    public long getAskTime() {
        return askTime;
    }
}
