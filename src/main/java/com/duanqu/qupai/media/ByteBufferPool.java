/*
 * Pools fixed-size byte-buffer samples, heap or direct. initialize empties the pool only when the
 * size or kind changes, so repeat calls keep pooled samples. Freed buffers are simply left to
 * garbage collection.
 */
package com.duanqu.qupai.media;

public class ByteBufferPool extends SamplePool<ByteBufferSample> {

    private int _SampleSize;
    private boolean _DirectBuffer;

    public ByteBufferPool() {

    }

    public void initialize(int size, boolean directBuffer) {

        if (_SampleSize != size || _DirectBuffer != directBuffer) {
            _SampleSize = size;
            _DirectBuffer = directBuffer;

            clear();
        }
    }

    @Override
    protected ByteBufferSample createSample() {

        return new ByteBufferSample(this, _SampleSize, _DirectBuffer);
    }

    @Override
    protected void freeSample(ByteBufferSample sample) {
        // do nothing
    }
}
