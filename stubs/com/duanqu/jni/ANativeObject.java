/*
 * Stand-in for the video SDK's JNI base class (com.duanqu.jni, shipped with its native media
 * library, which this host does not have). It only holds the handle that the native side of a
 * media object would set; the subclasses' own native methods need that library.
 */
package com.duanqu.jni;

public abstract class ANativeObject {
    /** Handle of the native peer; 0 while none exists. */
    protected long _Handle;

    public long getHandle() {
        return _Handle;
    }
}
