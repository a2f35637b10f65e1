/*
 * Recycles media samples for subclasses that create and free the concrete type. allocSample reuses
 * a released sample when one is pooled and otherwise creates one and counts it. onSampleReleased
 * puts samples back, and detachSample stops counting one. _SampleCount tracks samples created and
 * not detached, whether pooled or in use.
 */
package com.duanqu.qupai.media;

import java.util.ArrayList;

import unnamed.Logger3;

abstract public class SamplePool<T extends MediaSample>
	implements MediaSample.Alloc, MediaSample.Group
{
	private static final String TAG = "SamplePool";
	
	private final ArrayList<T> _Pool = new ArrayList<T>();
	private int _SampleCount;
	
	public void clear()
	{
		synchronized (_Pool) {
			for ( T item : _Pool ) {
				freeSample(item);
			}
			_Pool.clear();
			// Only pooled samples are freed here; samples still in use are not freed, and the
			// count restarts at 0.
			_SampleCount = 0;
		}
	}
	
	abstract protected T createSample();
	abstract protected void freeSample(T sample);
	
	@Override
	public T allocSample()
	{
		T sample;
		
		synchronized (_Pool) {
			if ( _Pool.isEmpty() ) {
				++ _SampleCount;
				sample = createSample();
				Logger3.verbose(TAG, "allocating new sample " + _SampleCount + " " + sample);
			} else {
				// Reuses the most recently released sample.
				sample = _Pool.remove(_Pool.size() - 1);
			}
		}
		
		// Acquired outside the lock; only the pool list and count need guarding.
		sample.acquire();
		
		return sample;
	}

	@Override
	public void onSampleReleased(MediaSample sample)
	{
		synchronized (_Pool) {
			_Pool.add((T) sample);
		}
	}

	@Override
	public void detachSample(MediaSample sample) throws UnsupportedOperationException
	{
		synchronized (_Pool) {
			// a detached sample no longer counts toward the pool
			-- _SampleCount;
		}
	}
}
