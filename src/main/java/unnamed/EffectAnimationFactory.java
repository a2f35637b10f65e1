/*
 * Builds the animation for one effect. createAnimation reads the effect's animation type and
 * dispatches to one of four direction-specific builders that subclasses must supply. bindViews
 * hands a subclass the owner and content views.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.alibaba.android.babylon.common.eggs.view.AnimationType;

public abstract class EffectAnimationFactory {
    public abstract void bindViews(View ownerView, View contentView);

    /**
     * drawableWidth and drawableHeight are the drawable's intrinsic size. Returns null for a null
     * effect or a type outside the four cases, and EggRenderer.playEffect then skips the effect.
     */
    public Animation createAnimation(int drawableWidth, int drawableHeight, EggEffect effect) {
        Animation anim = null;
        if (null != effect) {
            AnimationType type = effect.getAnimationType();
            // Switching on a null enum would throw, but EggEffect starts as TopToBottom and its
            // setter assigns a non-null type in every branch.
            switch (type) {
                case LeftToRight:
                    anim = createLeftToRightAnimation(drawableWidth, drawableHeight, effect);
                    break;

                case RightToLeft:
                    anim = createRightToLeftAnimation(drawableWidth, drawableHeight, effect);
                    break;

                case BottomToTop:
                    anim = createBottomToTopAnimation(drawableWidth, drawableHeight, effect);
                    break;

                case TopToBottom:
                    anim = createTopToBottomAnimation(drawableWidth, drawableHeight, effect);
                    break;

                default:
                    break;
            }
        }

        return anim;
    }
    protected abstract Animation createLeftToRightAnimation(int drawableWidth, int drawableHeight,
                                                            EggEffect effect);

    protected abstract Animation createRightToLeftAnimation(int drawableWidth, int drawableHeight,
                                                            EggEffect effect);

    protected abstract Animation createBottomToTopAnimation(int drawableWidth, int drawableHeight,
                                                            EggEffect effect);

    protected abstract Animation createTopToBottomAnimation(int drawableWidth, int drawableHeight,
                                                            EggEffect effect);

}
