/*
 * Animation factory for eggs that fall from above the screen along a randomized path. Only
 * top-to-bottom is built, and the other three directions return null. All randomness comes from
 * the Random passed in.
 */
package unnamed;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;

import java.util.Random;

public class RandomFallEffect extends EffectAnimationFactory {

    private Random random;
    private int duration = 2500;

    private int screenWidth = 0;
    private int screenHeight = 0;

    private View topReferenceView = null;
    private View bottomReferenceView = null;
    private float scale = 1.0f;

    public RandomFallEffect(int screenWidth, int screenHeight, Random random) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.random = random;
    }

    /**
     * Start x is random in [0, screenWidth), so screenWidth must be positive, and start y is four
     * drawable heights above the top. End x moves right by 10 plus the drawable width plus a sixth
     * to a half of the screen width, then is negated half the time. Width 1080, fromX 300, span
     * 1080/3 = 360 and a 60 px drawable give 730 or -730. An effect duration of 0 or less falls
     * back to 2500 ms. The fall lasts one to two times the duration, 2500 to 4999 ms by default.
     */
    @Override
    protected Animation createTopToBottomAnimation(int drawableWidth, int drawableHeight,
                                                   EggEffect effect) {
        int duration = effect.getDuration() <= 0 ? this.duration : effect.getDuration();
        int fromX = random.nextInt(screenWidth);
        int fromY = -4*drawableHeight;
        int span = screenWidth/(random.nextInt(5) + 2);
        int toX = fromX + 10 + drawableWidth + span;
        if (random.nextBoolean())
        	toX = -toX;
        int toY = screenHeight;
        
        // false lets each child keep its own interpolator, so only the translation accelerates.
        AnimationSet animationSet = new AnimationSet(false);
        int degree = random.nextInt(45);
        int direction = random.nextBoolean() ? 1 : -1;
        Animation rotateAnimation = new RotateAnimation(0, direction*degree, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(2);
        animationSet.addAnimation(rotateAnimation);
        Animation tran = new BezierTranslateAnimation(Animation.ABSOLUTE, fromX, Animation.ABSOLUTE, toX, Animation.ABSOLUTE, fromY, Animation.ABSOLUTE, toY);
        tran.setDuration(random.nextInt(duration) + duration);
        tran.setInterpolator(new AccelerateInterpolator());
        tran.setRepeatCount(0);
		tran.initialize(fromX, 0, 0, 0);
		animationSet.addAnimation(tran);
		return animationSet;
    }

    @Override
    public void bindViews(View topReferenceView, View bottomReferenceView) {
        this.topReferenceView = topReferenceView;
        this.bottomReferenceView = bottomReferenceView;
    }

    @Override
    protected Animation createBottomToTopAnimation(int drawableWidth, int drawableHeight, EggEffect effect) {
        return null;
    }

    @Override
    protected Animation createLeftToRightAnimation(int drawableWidth, int drawableHeight, EggEffect effect) {
        return null;
    }

    @Override
    protected Animation createRightToLeftAnimation(int drawableWidth, int drawableHeight, EggEffect effect) {
        return null;
    }
}
