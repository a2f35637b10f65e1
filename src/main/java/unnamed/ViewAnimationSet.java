/*
 * Groups ViewPropertyAnimatorCompat animators so they start and cancel together. Any duration or
 * interpolator set on the group is applied to every animator at start. Per-view callbacks are
 * folded into a single start and a single end call on the group's listener, each passed a null
 * view. While the group runs, add and the setters are ignored. running clears when every animator
 * has ended or when cancel is called.
 */
package unnamed;

import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;

public class ViewAnimationSet {
    
    
    
    private final ArrayList<ViewPropertyAnimatorCompat> animators =
            new ArrayList<ViewPropertyAnimatorCompat>();
    
    /**
     * A value of -1 leaves each animator's own duration in place.
     */
    private long duration = -1;
    
    private Interpolator interpolator;
    
    private boolean running;
    
    private ViewPropertyAnimatorListener listener;
    
    private final ViewPropertyAnimatorListenerAdapter listenerAdapter =
            new ViewPropertyAnimatorListenerAdapter(){

                private boolean started = false;

                private int endCount = 0;

                @Override
                public void onAnimationStart(View view) {

                    // Only the first view's start is forwarded, so the listener sees one start for
                    // the whole group.
                    if(!started){
                        started = true;
                        if(listener != null){
                            listener.onAnimationStart(null);
                        }
                    }

                }

                void reset(){
                    endCount = 0;
                    started = false;
                    resetRunning();
                }

                @Override
                public void onAnimationEnd(View view) {

                    ++endCount;
                    // The group ends when the end count reaches the number of animators. For
                    // example, with 3 animators, the third end fires the listener and resets.
                    if(endCount == animators.size()){
                        if(listener != null){
                            listener.onAnimationEnd(null);
                        }
                        // Clearing the counters and running allows start to be called again later.
                        reset();
                    }
                }
            };
    
    
    public ViewAnimationSet add(ViewPropertyAnimatorCompat animator){

        if(!running){
            animators.add(animator);
        }
        return this;
    }
    public ViewAnimationSet addSequential(ViewPropertyAnimatorCompat a,
            ViewPropertyAnimatorCompat b){
        
        animators.add(a);
        // a's duration is read now, so a group-wide duration applied later changes a's length but
        // not b's start delay.
        b.setStartDelay(a.getDuration());
        animators.add(b);
        return this;
    }
    
    public void start(){
        if(!running) {
            for (ViewPropertyAnimatorCompat animator : animators) {
                if (duration >= 0) {
                    animator.setDuration(duration);
                }
                if (interpolator != null) {
                    animator.setInterpolator(interpolator);
                }
                // Without a listener the adapter is never attached, so running is cleared only by
                // cancel.
                if (listener != null) {
                    animator.setListener(listenerAdapter);
                }
                animator.start();
            }
            running = true;
        }
    }


    private void resetRunning(){
        running = false;
    }
    public void cancel(){
        if(running) {
            for (ViewPropertyAnimatorCompat animator : animators) {
                animator.cancel();
            }
            // Clearing running here allows the group to be restarted or reconfigured after a
            // cancel.
            running = false;
        }
    }
    
    public ViewAnimationSet setDuration(long duration){
        if(!running) {
            this.duration = duration;
        }
        return this;
    }
    
    public ViewAnimationSet setInterpolator(Interpolator interpolator){
        if(!running) {
            this.interpolator = interpolator;
        }
        return this;
    }
    
    public ViewAnimationSet setListener(ViewPropertyAnimatorListener listener){
        if(!running){
            this.listener = listener;
        }
        return this;
    }
}
