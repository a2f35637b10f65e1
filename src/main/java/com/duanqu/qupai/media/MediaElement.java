/*
 * Lifecycle contract for pipeline elements: prepare, start, flush, stop and release, plus the ID
 * used with the session. onMessage comes from MessageTarget.
 */
package com.duanqu.qupai.media;

import com.duanqu.jni.MessageTarget;

public interface MediaElement extends MessageTarget {
    int prepare(MediaSession session);
    boolean start(MediaSession session, boolean no_frame);
    void flush(MediaSession session);
    void stop(MediaSession session);
    void release();

    void setID(int value);
    int getID();
}
