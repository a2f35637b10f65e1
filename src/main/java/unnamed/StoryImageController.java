/*
 * Shows one story image and plays an animator on it once the image has loaded. setImageUrl starts
 * the load. Every load outcome dispatches 2100, and a completed load for the still-current URL
 * starts a fresh animator holder. When that animator runs to its end without being cancelled and
 * an image is still set, 2001 is dispatched. The holder hides a platform difference: from KitKat
 * it pauses and resumes the set directly, and before that it cancels the set and later restarts it
 * at the saved play time.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.tools.FailReason;

/**
 * 图片详情区
 */
public class StoryImageController extends FragmentDelegate {

    private ImageView imageView;
    private String currentUrl;
    /**
     * Only resumeAnimation reads this flag. startAnimation plays a new animation regardless of it.
     */
    private boolean animationEnabled = true;

    /**
     * At most one holder is live at a time, because startAnimation cancels the previous one before
     * replacing it.
     */
    private AnimatorHolder currentAnimator;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageView = (ImageView) view.findViewById(R.id.la);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (currentUrl != null) {
            pauseAnimation();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (currentUrl != null) {
            resumeAnimation();
        }
    }

    /**
     * 获取bitmap
     */
    public Bitmap getBitmap() {
        // Returns null before the view exists, when no drawable is set, or when the drawable is
        // not a BitmapDrawable.
        Bitmap bitmap = null;
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            }
        }
        return bitmap;
    }

    /**
     * 填充需要显示的图片的url
     */
    public void setImageUrl(String url) {
        // True only when a different image was already showing, in which case the old bitmap stays
        // until the new one arrives. For the first image, or the same URL again, the view's
        // animation and bitmap are cleared first.
        boolean needFade = currentUrl != null && !currentUrl.equals(url);

        currentUrl = url;
        if (imageView != null) {
            if (!needFade) {
                imageView.clearAnimation();
                imageView.setImageBitmap(null);
            }

            // 加载图片
            imageView.setVisibility(View.VISIBLE);
            // The listener compares the loaded URI with currentUrl. A load that finishes after
            // another setImageUrl or after clearImage therefore starts no animation.
            ImageLoader.getInstance(getContext()).displayImage(url, imageView, null, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onProgressUpdate(String s, int i) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    dispatchMessage(obtainMessage(2100));
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // Sent before the URL check, so it goes out even for a URL that has since been
                    // replaced.
                    dispatchMessage(obtainMessage(2100));
                    // 加载完成以后再播放动画
                    if (currentUrl != null && currentUrl.equals(s)) {
                        startAnimation(view);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    dispatchMessage(obtainMessage(2100));
                }
            });
        }
    }

    /**
     * 设置动画是否可以播放
     *
     * @param enable true 可以播放动画
     */
    public void setAnimationEnabled(boolean enable) {
        this.animationEnabled = enable;
    }

    /**
     * 移除图片
     */
    public void clearImage() {
        // With the URL set to null, a pending load no longer starts an animation, and a running
        // animation no longer reports its end.
        currentUrl = null;
        // The view is hidden only if it was visible. The holder in currentAnimator is left as it
        // is.
        if (imageView != null && imageView.getVisibility() == View.VISIBLE) {
            imageView.clearAnimation();
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * 暂停动画
     */
    public void pauseAnimation() {
        if (currentAnimator != null) {
            currentAnimator.pause();
        }
    }

    /**
     * 恢复播放动画
     */
    public void resumeAnimation() {
        if (animationEnabled && currentAnimator != null) {
            currentAnimator.resume();
        }
    }

    /**
     * 预加载下一张图片
     *
     * @param url 图片url
     */
    public void preloadImage(String url) {
        // No view and a null listener are passed, so nothing is shown and no message follows.
        ImageLoader.getInstance(getContext()).displayImage(url, (ImageLoadingListener) null);
    }

    private void startAnimation(View view) {
        // 设置当前动画
        if (view != null) {
            if (currentAnimator != null) {
                currentAnimator.cancel();
                currentAnimator = null;
            }

            AnimatorHolder animatorAdapter = null;
            // AnimatorSet.pause and resume exist only from API 19 (KitKat), so older devices use
            // the holder that imitates them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                animatorAdapter = new ResumableAnimatorHolder();
            } else {
                animatorAdapter = new LegacyAnimatorHolder();
            }
            animatorAdapter.setTarget(view);
            animatorAdapter.start();

            currentAnimator = animatorAdapter;
        }
    }


    abstract class AnimatorHolder implements Animator.AnimatorListener {

        AnimatorSet animatorSet;
        boolean cancelled;

        AnimatorHolder() {
            // Each holder loads its own copy of the animator resource, so a cancelled holder
            // shares no state with the one that replaces it.
            animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.k);
            animatorSet.addListener(this);
        }

        public abstract void resume();

        public abstract void pause();

        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // The platform calls onAnimationEnd after a cancel as well, so the cancelled flag
            // keeps cancels from sending 2001. A null URL means the image was cleared.
            if (!cancelled && currentUrl != null) {
                dispatchMessage(obtainMessage(2001, 1, 0));
                StatsTracker.clickButton("LWStoryPlayerViewController_24hours_snip_click");
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }

        public void cancel() {
            cancelled = true;
            animatorSet.cancel();
        }

        public void start() {
            // Reset here so that a set restarted after a cancel reports its end again.
            cancelled = false;
            animatorSet.start();
        }

        public void setTarget(View view) {
            animatorSet.setTarget(view);
        }
    }

    /**
     * Relies on the set's own pause and resume. A paused set keeps its position and does not end.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    class ResumableAnimatorHolder extends AnimatorHolder {

        @Override
        public void resume() {
            animatorSet.resume();
        }

        @Override
        public void pause() {
            animatorSet.pause();
        }
    }

    class LegacyAnimatorHolder extends AnimatorHolder {

        /**
         * Play time in milliseconds, read at pause, restored on resume, then reset to 0. For
         * example, pausing at 700 ms means resume restarts the set and moves each child to 700 ms.
         */
        private long pausedPlayTime;

        @Override
        public void resume() {
            // 低版本不支持暂停动画，重新开始动画后快进到之前播放到的时间
            // start() clears the flag that pause set, so the end of the resumed play is reported.
            start();
            for (Animator animator : animatorSet.getChildAnimations()) {
                ((ObjectAnimator) animator).setCurrentPlayTime(pausedPlayTime);
            }
            pausedPlayTime = 0;
        }

        @Override
        public void pause() {
            // The time is read from the first child only, so all children are assumed to share one
            // timeline. It is read before the cancel, after which it reads as zero.
            ObjectAnimator animator = (ObjectAnimator) animatorSet.getChildAnimations().get(0);
            pausedPlayTime = animator.getCurrentPlayTime();
            // 暂停动画; cancel() sets the flag, so the end callback of this cancel sends nothing.
            cancel();
        }
    }
}
