/*
 * Native-object audio link whose release does nothing and whose duration reads as 0.
 */
package com.duanqu.qupai.media;

import com.duanqu.jni.ANativeObject;

public class NativeAudioLink extends ANativeObject {

    public void release() {
    }

    public long getDuration() {
        return 0;
    }
}
