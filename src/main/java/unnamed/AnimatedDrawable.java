package unnamed;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

/**
 * <code>AnimatedDrawable</code> is a {@link android.graphics.drawable.Drawable}
 * wrapper to make it use an {@link android.view.animation.Animation} to create an animation.
 * 
 * @see WrapperDrawable
 */
public class AnimatedDrawable extends WrapperDrawable {

	private Animation animation;
	private Transformation transformation = new Transformation();

	/**
	 * Creates a new <code>AnimatedDrawable</code> with an {@link android.view.animation.Animation}.
	 * 
	 * @param target
	 *            the drawable to apply the animation's matrix transformation to
	 * @param animation
	 *            the animation to use for transformation
	 */
	public AnimatedDrawable(final Drawable target, final Animation animation) {
		super(target);
		this.animation = animation;
	}

	/**
	 * startNow sets the start time. The animation only advances when draw pulls a transformation.
	 */
	public void start() {
	    if(null != animation){
	        animation.startNow();
	    }
	}

	public void reset() {
	    if(null != animation){
	        animation.reset();
	    }
	}
	
	/**
     * @see android.view.animation.Animation#hasEnded()
     * @return current status of its inner animation
     */
	public boolean isFinished() {
	    // With no animation it counts as finished, so the renderer drops it on the next frame.
	    return null == animation || animation.hasEnded();
	}
	
	@Override
	public void draw(final Canvas canvas) {
		Drawable target = this.getDrawable();
		if (target == null) { // We need to check this here since we've exposed
								// #getDrawable()
			return;
		}

		// Save and restore keep this animation's matrix from leaking into drawables drawn after
		// it.
		int saveCount = canvas.save();

		if (animation != null) {
			// Time comes from the animation clock, the same time base that startNow uses.
			animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation);
			canvas.concat(transformation.getMatrix());
		}

		target.draw(canvas);

		canvas.restoreToCount(saveCount);
	}
}
