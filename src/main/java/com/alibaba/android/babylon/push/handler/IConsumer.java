/*
 * Contract for the objects ConsumerFactory returns: the work is started through the single
 * no-argument handler().
 */
package com.alibaba.android.babylon.push.handler;

public interface IConsumer {

    void handler();

}
