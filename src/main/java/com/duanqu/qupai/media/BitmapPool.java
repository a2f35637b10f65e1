/*
 * Pools ARGB bitmap samples of one size; initialize empties the pool before storing new
 * dimensions, and freed samples have their bitmaps recycled.
 */
package com.duanqu.qupai.media;

public class BitmapPool extends SamplePool<BitmapSample> {

    private int _Width;
    private int _Height;

    public BitmapPool() {

    }

    @Override
    protected BitmapSample createSample() {

        return new BitmapSample(this, _Width, _Height);
    }

    @Override
    protected void freeSample(BitmapSample sample) {

        sample.recycle();
    }

    public void initialize(int width, int height) {

        clear();

        _Width = width;
        _Height = height;
    }
}
