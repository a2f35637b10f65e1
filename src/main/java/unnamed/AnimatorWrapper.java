/*
 * Wraps an AnimatorImpl behind one public animator type, so callers use the same API whatever
 * implementation backs it. Nearly every method forwards straight to the impl. The two listener
 * methods instead wrap the caller's listener in an impl-level adapter that passes this wrapper
 * back as the animation argument. The impl is set once through the package-private constructor and
 * stays fixed for the wrapper's life; AnimatorFactory is the hook for producing such instances.
 */
package unnamed;

import android.view.animation.Interpolator;

public class AnimatorWrapper {
	
	public static interface AnimatorUpdateListener {
		
		void onAnimationUpdate(AnimatorWrapper animation);
		
	}
	
	public static interface AnimatorListener {
		
		public abstract void onAnimationEnd(AnimatorWrapper animation);
		public abstract void onAnimationCancel(AnimatorWrapper animation);
		public abstract void onAnimationStart(AnimatorWrapper animation);
		
	}
	
	/**
	 * Implements all three callbacks as no-ops, so a subclass overrides only the ones it needs.
	 * The protected constructor keeps outside code from creating it except through a subclass.
	 */
	public static class AnimatorListenerAdapter2 implements AnimatorListener{

		protected AnimatorListenerAdapter2() {
		}

		
		@Override
		public void onAnimationEnd(AnimatorWrapper animation) {
		}
		
		@Override
		public void onAnimationCancel(AnimatorWrapper animation) {
		}
		
		@Override
		public void onAnimationStart(AnimatorWrapper animation) {
		}
	}
	
	interface AnimatorFactory {
		
		AnimatorWrapper create();
		
	}
	
	/**
	 * Backend contract that the wrapper delegates to. Its listeners carry no animation argument;
	 * the wrapper supplies that itself.
	 */
	abstract static class AnimatorImpl {
		
		interface ImplListener {
			
			public abstract void onAnimationEnd();
			public abstract void onAnimationCancel();
			public abstract void onAnimationStart();
		}
		
		interface ImplUpdateListener {
			
			public abstract void onUpdate();
		}
		
		
		abstract void start();
		abstract long getDuration();
		abstract int getAnimatedIntValue();
		abstract float getAnimatedFloatValue();
		abstract float getAnimatedFraction();
		abstract void addUpdateListener(ImplUpdateListener updateListener);
		abstract void addListener(ImplListener listener);
		abstract void cancel();
		abstract boolean isRunning();
		abstract void setInterpolator(Interpolator value);
		abstract void setDuration(int duration);
		abstract void setIntValues(int start, int end);
		abstract void setFloatValues(float start, float end);
	}
	
	
	
private final AnimatorImpl impl;
	
	AnimatorWrapper(AnimatorImpl impl) {
		this.impl = impl;
	}
	
	public void start() {
		impl.start();
	}
	
	public boolean isRunning() {
		return impl.isRunning();
	}
	
	public void setInterpolator(Interpolator interpolator) {
		impl.setInterpolator(interpolator);
	}
	
	public void addUpdateListener(final AnimatorUpdateListener updateListener) {
		if (updateListener != null) {
			// The anonymous adapter captures both the caller's listener and this wrapper, so each
			// update reports the wrapper rather than the impl.
			impl.addUpdateListener(new AnimatorImpl.ImplUpdateListener(){

				@Override
				public void onUpdate() {
					updateListener.onAnimationUpdate(AnimatorWrapper.this);
				}});
		} else {
			// A null listener is passed on unchanged, and the impl decides what null means.
			impl.addUpdateListener(null);
		}
	}
	
	public void addListener(final AnimatorListener listener) {
		if (listener != null) {
			// Same adapter pattern as for updates: every lifecycle callback receives
			// AnimatorWrapper.this.
			impl.addListener(new AnimatorImpl.ImplListener(){

				@Override
				public void onAnimationEnd() {
					listener.onAnimationEnd(AnimatorWrapper.this);
				}

				@Override
				public void onAnimationCancel() {
					listener.onAnimationCancel(AnimatorWrapper.this);
				}

				@Override
				public void onAnimationStart() {
					listener.onAnimationStart(AnimatorWrapper.this);
				}});
		} else {
			impl.addListener(null);
		}
	}
	
	public void setIntValues(int start, int end) {
		impl.setIntValues(start, end);
	}
	
	public int getAnimatedIntValue() {
		return impl.getAnimatedIntValue();
	}
	
	public void setFloatValues(float start, float end) {
		impl.setFloatValues(start, end);
	}
	
	public float getAnimatedFloatValue() {
		return impl.getAnimatedFloatValue();
	}
	
	public void setDuration(int duration) {
		impl.setDuration(duration);
	}
	
	public void cancel() {
		impl.cancel();
	}
	
	public float getAnimatedFraction() {
		return impl.getAnimatedFraction();
	}

	public long getDuration() {
		return impl.getDuration();
	}
}
