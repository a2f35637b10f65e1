package unnamed;

import android.util.StateSet;
import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 状态动画驱动类，根据view的状态来驱动对应动画的显示。
 */
final class StateAnimationDriver {
    /**
     * 动画监听器
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (runningAnimation == animation) {
                // 如果某个动画被主动或者被动地停止了，那么就会调用到这里
                // 这时我们应该更新正在运行的动画（为null），以便于下个动画的执行
                runningAnimation = null;
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * 动画和状态一一对应的组合
     */
    static class StateTuple {
        final int[] states;
        final Animation animation;

        private StateTuple(int[] specs, Animation animation) {
            states = specs;
            this.animation = animation;
        }
    }


    private final ArrayList<StateTuple> tuples = new ArrayList<StateTuple>();

    private WeakReference<View> viewRef;

    // 当前激活的状态元组
    private StateTuple activeTuple = null;

    // 当前正在运行的动画
    private Animation runningAnimation = null;


    public void addState(int[] specs, Animation animation) {
        StateTuple tuple = new StateTuple(specs, animation);
        animation.setAnimationListener(animationListener);
        tuples.add(tuple);
    }

    View getView() {
        return viewRef == null ? null : viewRef.get();
    }


    void setView(View view) {
        View current = getView();
        if (current != view) {
            // 先停止执行以前view的动画驱动
            if (current != null) {
                reset();
            }
            if (view != null) {
                viewRef = new WeakReference<>(view);
            }
        }
    }

    /*
    * 动画停止
    * 设置当前视图的所有动画为null，如果当前视图的动画就是自己的队列里面的，就做一下清理工作
    *  */
    private void reset() {
        View view = getView();
        int size = tuples.size();
        for (int i = 0; i < size; i++) {
            Animation anim = tuples.get(i).animation;
            if (view.getAnimation() == anim) {
                view.clearAnimation();
            }
        }
        viewRef = null;
        activeTuple = null;
        runningAnimation = null;
    }

    void updateState(int[] state) {
        StateTuple match = null;

        int count = tuples.size();
        for (int i = 0; i < count; i++) {
            StateTuple tuple = tuples.get(i);
            if (StateSet.stateSetMatches(tuple.states, state)) {
                match = tuple;
                break;
            }
        }

        if (match != activeTuple) {
            if (activeTuple != null) {
                stopAnimation();
            }
            activeTuple = match;
            final View view = getView();
            if (match != null && view != null && view.getVisibility() == View.VISIBLE) {
                startAnimation(match);
            }
        }
    }

    private void startAnimation(StateTuple match) {
        runningAnimation = match.animation;
        View view = getView();
        if (view != null) {
            view.startAnimation(runningAnimation);
        }
    }

    private void stopAnimation() {
        if (runningAnimation != null) {
            View view = getView();
            if (view != null && view.getAnimation() == runningAnimation) {
                view.clearAnimation();
            }
            runningAnimation = null;
        }
    }

    /*
    * 取消正在运行的当前view的动画，如果有的话
    *  */
    public void cancelAnimation() {
        if (runningAnimation != null) {
            View view = getView();
            if (view != null && view.getAnimation() == runningAnimation) {
                view.clearAnimation();
            }
        }
    }

}
