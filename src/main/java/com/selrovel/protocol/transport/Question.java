/*
 * A request waiting to be sent, with its message id and retry counters. isPing and isSubscribe
 * check the request's start line. getIdValue parses the id as a long, so a non-numeric id throws
 * when the queue compares entries. Equality and hash use only the id and request, so a Question
 * still matches its queued copy after retry() raises the count.
 */
package com.selrovel.protocol.transport;

import com.selrovel.protocol.Preconditions;
import com.selrovel.protocol.Request;

/**
 * @description 传送
 */
public class Question implements Entity{

    /**
     * Number of retries already made, raised by retry().
     */
    private int retryCount = 0;

    /**
     * Upper bound on retries; 0 means the request is never retried.
     */
    private int maxRetry = 0;

    private final String id;

    private Request request;

    public Question(String id, Request request, int maxRetry) {
        Preconditions.checkArgument(!Preconditions.isNullOrEmpty(id),
            "Question.id should not be null or empty");
        Preconditions.checkNotNull(request, "Question.request should not be null");
        this.id = id;
        this.request = request;
        this.maxRetry = maxRetry;
    }

    public Question(String id, Request request) {
        this(id, request, 0);
    }

    public String id() {
        return id;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void retry() {
        retryCount ++;
    }

    public Request request() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public boolean isPing() {
        return request.startLine().toString().equals("/!");
    }

    public boolean isSubscribe() {
        return request.startLine().toString().equals("/subscribe");
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    public void setMaxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    @Override
    public long getIdValue() {
        return Long.parseLong(id);
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Question question = (Question) o;

        if (!id.equals(question.id)) return false;
        if (!request.equals(question.request)) return false;

        return true;
    }

    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + request.hashCode();
        return result;
    }

    public String toString() {
        return "Question{" +
                "id='" + id + '\'' +
                ", request=" + request +
                '}';
    }
}
