package com.duanqu.qupai.media;

import unnamed.TestAssertions;

/**
 * Abstract base class for a sample that belongs to a {@link Group}.
 */
public abstract class MediaSample {

    /**
     * Owner of samples, notified when a sample is released or detached.
     */
    public interface Group {
        public void onSampleReleased(MediaSample sample);

        /**
         * Detach sample resource.
         *
         * @param   sample
         * @throws  UnsupportedOperationException if not support
         *          to detach current sample.
         */
        public void detachSample(MediaSample sample) throws UnsupportedOperationException;
    }

    public interface Alloc {
        public MediaSample allocSample();
    }

    public MediaSample(Group group) {
        _Group = group;
    }

    public long getTimestamp() {
        return _Timestamp;
    }

    public void setTimestamp(long timestamp) {
        _Timestamp = timestamp;
    }

    /**
     * acquire and release must alternate. Acquiring twice or releasing an unacquired sample fails
     * the assertion.
     */
    public void acquire() {
        synchronized(this) {
            TestAssertions.assertFalse(_Acquired);
            _Acquired = true;
        }
    }

    /**
     * The group is told outside the lock, so its callback never runs while this sample's monitor
     * is held.
     */
    public void release() {
        synchronized(this) {
            TestAssertions.assertTrue(_Acquired);
            _Acquired = false;
        }
        _Group.onSampleReleased(this);
    }

    public void detach() {
        // The group may throw UnsupportedOperationException if it cannot detach this sample.
        _Group.detachSample(this);
    }

    public abstract Object getPayload();

    private final Group _Group;
    private long _Timestamp;
    private boolean _Acquired;
}
