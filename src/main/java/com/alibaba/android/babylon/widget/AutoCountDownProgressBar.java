package com.alibaba.android.babylon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import com.alibaba.android.babylon.R;

/**
 * A simple progress bar whose fill grows with a scale animation until it
 * covers the whole track when the remaining time has passed.
 *
 */
public class AutoCountDownProgressBar extends LinearLayout {

    private View progressFill;
    private View progressTrack;

    public AutoCountDownProgressBar(Context context){
        super(context);
        initViews();
    }

    public AutoCountDownProgressBar(Context context, AttributeSet attr){
        super(context, attr);
        initViews();
    }

    private void initViews(){
        inflate(getContext(), R.layout.by, this);
        progressFill = findViewById(R.id.n6);
        progressTrack = findViewById(R.id.n5);
    }

    /**
     * Sets the current progress and animates the fill over the remaining duration.
     *
     * @param duration
     * @param remainDuration
     */
    public void updateProgress(int duration, int remainDuration){
        // Ignores calls where duration is not positive or remainDuration falls outside
        // 0..duration.
        if(duration <= 0 || remainDuration < 0 || remainDuration > duration){
            return;
        }
        clearAnimation();
        int totalWidth = progressTrack.getWidth();
        float percentage = 1f - ((float) remainDuration) / duration;
        // Example: a 300 px track with duration 10000 and remain 2500 gives 0.75, so target = 225
        // + 1 = 226 and scale = 300 / 226 ≈ 1.33 over 2500 ms. The +1 keeps targetWidth at least
        // 1, so the scale division below never divides by zero.
        int targetWidth = Math.round(((float) totalWidth) * percentage) + 1;
        LayoutParams params = new LayoutParams(targetWidth, ViewGroup.LayoutParams.MATCH_PARENT);

        progressFill.setLayoutParams(params);
        float scale = ((float) totalWidth) / targetWidth;
        Animation anim = new ScaleAnimation(1, scale, 1, 1);
        anim.setDuration(remainDuration);
        // Holds the fill at full track width after the animation ends.
        anim.setFillAfter(true);
        anim.setFillEnabled(true);
        progressFill.startAnimation(anim);
    }

    @Override
    public void clearAnimation(){
        // The fill child carries the running animation, so clearing only this layout would leave
        // it going.
        progressFill.clearAnimation();
        super.clearAnimation();
    }
}
