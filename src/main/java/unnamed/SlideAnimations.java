/*
 * Provides two 320 ms slide animations created once when the class loads. bottomToTop moves a view
 * from one own height below into its resting place; topToBottom moves it from rest to one own
 * height below. Each getter returns the same instance every time, so all callers share its state
 * and listener.
 */
package unnamed;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class SlideAnimations {
    private static final Animation bottomToTopAnimation;

    private static final Animation topToBottomAnimation;

    static {
        // RELATIVE_TO_SELF with 1.0 means a full view height, so the y offset runs from 1.0 to
        // 0.0.
        bottomToTopAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        bottomToTopAnimation.setDuration(320);

        topToBottomAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        topToBottomAnimation.setDuration(320);
    }

    public static Animation getBottomToTop() {
        return bottomToTopAnimation;
    }

    public static Animation getTopToBottom() {
        return topToBottomAnimation;
    }
}
