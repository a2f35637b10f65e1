/*
 * Callback contract for anything that accepts a delivered Message.
 */
package com.alibaba.android.babylon.push.message;

public interface Receiver {
    void received(Message message);
}
