/*
 * Plays an opening curtain by running two animations loaded from resources: one on the top curtain
 * view and one on the bottom curtain view. Fill-after keeps both views where their animations end.
 * When the up animation finishes, both curtains and the branding view (if the layout has one) are
 * hidden. open starts the pair only while animating is false, and sets that flag on its first run.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 *窗帘动画
 */
public class CurtainAnimator  {

    private boolean animating;

    private final View topCurtain;

    private final View brandingView;

    private final View bottomCurtain;

    private final Animation upAnimation;

    private final Animation downAnimation;

    private final Animation.AnimationListener animationListener ;

    /**
     * @param root 父容器
     */
    public CurtainAnimator(View root){


        // The listener is built before the view fields are assigned, but it reads them only when
        // an animation ends, after the constructor has returned.
        animationListener=new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topCurtain.setVisibility(View.GONE);
                bottomCurtain.setVisibility(View.GONE);
                // findViewById returns null when the layout has no branding view, so hiding it is
                // optional.
                if(brandingView != null){
                    brandingView.setVisibility(View.GONE);
                }
            }
        };

        this.topCurtain = root.findViewById(R2.Ids.camera_curtain_up);
        this.bottomCurtain = root.findViewById(R2.Ids.camera_curtain_down);

        Context context = root.getContext();
        /**
         * loadAnimation()从包含在资源文件（即XML文件）中的一个动画对象（可以是ScaleAnimation，TranslateAnimation，RotateAnimation，AlphaAnimation）实例化一个动画对象。
         */
        this.upAnimation = AnimationUtils.loadAnimation(context, R2.Animations.translate_up);
        this.downAnimation = AnimationUtils.loadAnimation(context, R2.Animations.translate_down);

        // Without fill-after, each curtain would snap back to its start position until the end
        // callback hides it.
        this.upAnimation.setFillEnabled(true);
        this.upAnimation.setFillAfter(true);
        this.downAnimation.setFillEnabled(true);
        this.downAnimation.setFillAfter(true);

        this.brandingView = root.findViewById(R2.Ids.branding);

        // Only the up animation gets the listener, so hiding all three views depends on the up
        // animation ending.
        this.upAnimation.setAnimationListener(animationListener);

    }

    /**
     * 启动动画
     */
    public void open(){
        /**
         * 如果false，运行动画
         */
        if(!animating){
            animating = true;

            topCurtain.startAnimation(upAnimation);
            bottomCurtain.startAnimation(downAnimation);
        }
    }


    public void reset(){
    }
}
