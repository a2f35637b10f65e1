/*
 * Shows a full-window popup whose bottom panel slides up while a backdrop view fades in, and plays
 * the reverse before closing. The constructor sets up touch handling, so lifting a finger above
 * the panel's top edge starts the closing animation. showWithAnimation adds the window first and
 * waits for the next pre-draw pass, so the panel has a measured height to slide from.
 * dismissWithAnimation runs both 300 ms animators together, then calls the optional listener and
 * dismiss once they end.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

public class BottomSheetPopup extends PopupWindow {
    private View contentView;
    private View bottomView;
    private View backgroundView;

    @SuppressWarnings("deprecation")
	public BottomSheetPopup(View contentView, View bottomView, View backgroundView, int width, int height) {
        super(contentView, width, height, false);
        this.contentView = contentView;
        this.bottomView = bottomView;
        this.backgroundView = backgroundView;
        setupTouchDismiss();
    }
    
    private void setupTouchDismiss() {
        setFocusable(true);
        // On older platform releases, PopupWindow reacts to outside touches and the back key only
        // when a background drawable is set, which is why an empty bitmap drawable is used here.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The panel's top edge is compared with the lift point. For example, with the top
                // at 800 px, lifting at y = 500 starts the dismiss, while lifting at y = 900 does
                // nothing.
                int top = bottomView.getTop();
                int y = (int) event.getY();
                
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        dismissWithAnimation(null);
                    }
                }
                
                // Returning true consumes every touch on the content view, including DOWN, so the
                // UP event of the same gesture still arrives here.
                return true;
            }
        });
    }
    
    public void showWithAnimation(View parent) {
        showAtLocation(parent, Gravity.FILL, 0, 0);
        
        bottomView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself so the slide-in starts on the first draw only.
                // getHeight() is read here because before layout it would be 0 and the panel would
                // not move.
                bottomView.getViewTreeObserver().removeOnPreDrawListener(this);
                final AnimatorSet set = new AnimatorSet();
                // The panel starts its own height below its resting place, for example at
                // translationY 600 for a 600 px panel, and rises to 0.
                Animator bottomAnim = ObjectAnimator.ofFloat(bottomView, "translationY",
                        bottomView.getHeight(), 0).setDuration(300);
                Animator backgroundAnim = ObjectAnimator.ofFloat(backgroundView, "alpha",
                        0f, 1f).setDuration(300);
                
                set.playTogether(bottomAnim, backgroundAnim);
                set.start();
                return true;
            }
        });
    }
    
    public void dismissWithAnimation(final PopupWindow.OnDismissListener listener) {
        final AnimatorSet set = new AnimatorSet();
        Animator bottomAnim = ObjectAnimator.ofFloat(bottomView, "translationY", 0,
                bottomView.getHeight()).setDuration(300);
        Animator backgroundAnim = ObjectAnimator.ofFloat(backgroundView, "alpha",
                1f, 0f).setDuration(300);
        
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {}
            
            @Override
            public void onAnimationRepeat(Animator arg0) {}
            
            @Override
            public void onAnimationEnd(Animator arg0) {
                if (listener != null) {
                    listener.onDismiss();
                }
                
                dismiss();
            }
            
            // A cancelled set neither notifies the listener nor dismisses the window; only a
            // normal end closes it.
            @Override
            public void onAnimationCancel(Animator arg0) {}
        });
        
        set.playTogether(bottomAnim, backgroundAnim);
        set.start();
    }
}
