/*
 * Declares a callback that releases a value of type T; each implementation decides what releasing
 * means.
 */
package com.alibaba.doraemon.image.memory.references;

public interface ResourceReleaser<T> {
    void release(T value);
}
