/*
 * Stand-in for the video SDK's JNI message callback (com.duanqu.jni): the native side posts
 * (what, arg) pairs to a Java object through it.
 */
package com.duanqu.jni;

public interface MessageTarget {
    void onMessage(int what, int arg);
}
