package com.alibaba.doraemon.threadpool;

import android.os.Handler;

import java.util.concurrent.Callable;

/**
 * A task that also receives its own result: when call() returns, handleMessage runs on the main
 * thread with the result in Message.obj.
 */
public interface ProgressCallable<V> extends Callable<V>, Handler.Callback {
}
