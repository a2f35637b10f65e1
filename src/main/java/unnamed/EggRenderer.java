/*
 * Plays a group of animated image or GIF effects over a container. show picks a group for the
 * given arguments through selectGroup, splits its effects into once and cycle lists, starts every
 * once effect plus a first round of cycle effects, and invalidates the container. Each draw paints
 * the live AnimatedDrawables and drops finished ones. Every sixth frame, while the group's total
 * duration lasts, draw spawns another round of cycle effects, then invalidates again so drawing
 * continues. One shared AnimationListener counts started and ended animations and reports group
 * start and end; stop cancels and resets everything.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.alibaba.android.babylon.common.eggs.EggType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import pl.droidsonroids.gif.GifDrawable;

public abstract class EggRenderer<T> implements EffectRenderer<T> {

    /**
     * Null until show finds a group; draw reads its duration and gap without a null check.
     */
    private EffectGroup currentGroup;
    private int frameCounter;
    protected Random random = new Random();
    private T lastArgs = null;
    private long lastStartMillis = 0;
    private boolean stopped = false;
    private EffectGroupListener listener;
    /**
     * Animations started but not yet ended; when this falls to zero the group ends.
     */
    private int activeAnimations = 0;
    private boolean animating = false;
    /**
     * Multiplier applied to each decoded drawable's bounds, derived in setDecodeOptions; 1.0 means
     * no scaling.
     */
    private float densityScale = 1.0f;

    private BitmapFactory.Options decodeOptions = null;

    private final Animation.AnimationListener endListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            // Only the first start after a reset fires onGroupStart. animating then stays true
            // until the count reaches zero or reset runs.
            if (!animating) {
                // Group start animating
                animating = true;
                if (null != listener) {
                    listener.onGroupStart(currentGroup);
                }
            }
            activeAnimations++;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // At zero the group ends, and reset clears every list and the cache, including
            // drawables still held by draw's list.
            activeAnimations--;
            if (activeAnimations <= 0) {
                if(null != listener) {
                    listener.onGroupEnd(currentGroup);
                }
                animating = false;
                reset();
            }
        }
    };

    /**
     * Synchronized lists, because draw, show, stop and the animation callbacks all change them.
     */
    private volatile List<AnimatedDrawable> drawables = Collections
	    .synchronizedList(new ArrayList<AnimatedDrawable>());
    private volatile Map<String, Drawable> drawableCache = Collections
	    .synchronizedMap(new HashMap<String, Drawable>());
    private volatile List<EggEffect> cycleEffects = Collections
	    .synchronizedList(new ArrayList<EggEffect>());
    private volatile List<EggEffect> onceEffects = Collections
	    .synchronizedList(new ArrayList<EggEffect>());

    /**
     *
     * @param container 动画的容器
     * @param canvas
     */
    @Override
    public void draw(ViewGroup container, Canvas canvas) {
	if (null == drawables || drawables.size() == 0) {
	    return;
	}

	// Walks backward so remove(i) does not shift entries not yet visited. The i < size check
	// covers the list shrinking mid-loop, for example when an animation ending inside
	// drawable.draw triggers reset.
	for (int i = drawables.size() - 1; i >= 0; i--) {
	    if (!this.isRunning()) {
		return;
	    }

	    if (i < drawables.size()) {
		AnimatedDrawable drawable = drawables.get(i);
		if (drawable.isFinished()) {
		    drawables.remove(i);
		} else {
		    drawable.draw(canvas);
		}
	    }
	}

	long elapsed = System.currentTimeMillis() - lastStartMillis;
	// Spawns a round on frames 0, 6, 12 and so on while elapsed time is within the total duration
	// (5000 ms by default). After that, only the animations already running finish.
	if (0 == frameCounter % 6 && elapsed <= currentGroup.getTotalDuration()) {
	    playCycleEffects(container, currentGroup.getGap());
	}
	frameCounter++;
	// Re-invalidating keeps draw being called; drawing stops only once the list is empty or stop
	// has run.
	container.invalidate();
    }

    public void show(ViewGroup container, T args) {
	if (null == container) {
	    return;
	}

	if (null == args) {
	    return;
	}

	// Identical arguments while animating are ignored; sameness is decided by equals.
	if (isAnimating() && args.equals(lastArgs)) {
	    return;
	}

	// Get displayed group
	EffectGroup preGroup = currentGroup;

	// Select new group
	EffectGroup nextGroup = selectGroup(args);
	if (nextGroup != null) {
	    if (isAnimating()) {
		// A group with the same id as the one playing keeps playing. A different group stops the
		// current one first, which fires onGroupCancel.
		if (null != preGroup
			&& preGroup.getGroupId() == nextGroup.getGroupId()) {
		    return;
		} else {
		    this.stop(container);
		}
	    }

	    currentGroup = nextGroup;
	    stopped = false;

	    lastArgs = args;
	    lastStartMillis = System.currentTimeMillis();
	    // Order matters: currentGroup must be set before scheduleEffects reads it, and
	    // lastStartMillis opens the duration window that draw checks.
	    this.scheduleEffects();
	    this.playOnceEffects(container);
	    this.playCycleEffects(container, currentGroup.getGap());
	    container.invalidate();
	}
    }

    public void stop(ViewGroup container) {
	    // Makes draw return at once. It stays true until the next show that finds a group.
	    stopped = true;

	    if (drawables != null && drawables.size() > 0) {
		    for (AnimatedDrawable drawable : drawables) {
		        drawable.reset();
		    }
	    }

	    if (null != listener) {
	        listener.onGroupCancel(currentGroup);
	    }

	    reset();
    }

    private void reset() {
        animating = false;
        activeAnimations = 0;
        frameCounter = 0;
        drawables.clear();
        drawableCache.clear();
        cycleEffects.clear();
        onceEffects.clear();
    }

    protected boolean isRunning() {
	    return !stopped;
    }

    public void scheduleEffects() {
        EggEffect effect = null;
        // Only appends to both lists; reset is what empties them.
        for (int i = 0; i < currentGroup.getEffectCount(); i++) {
            effect = currentGroup.getEffect(i);
            if (null != effect) {
                if (effect.isCycle()) {
                    cycleEffects.add(effect);
                } else {
                    onceEffects.add(effect);
                }
            }
        }
    }

    private void playOnceEffects(ViewGroup container) {
        Resources resources = container.getResources();
        EggEffect effect = null;
        int size = onceEffects.size();

        for (int i = 0; i < size; i++) {
            effect = onceEffects.get(i);
            this.playEffect(resources, effect);
        }
    }

    private void playCycleEffects(ViewGroup container, int counter) {
        Resources resources = container.getResources();
        int size = cycleEffects.size();

        if (size > 0) {
            for (int i = 0; i < counter; i++) {
                // Picks with replacement, so one effect may play several times per round. With a
                // gap of 3 and 2 cycle effects, 3 animations are spawned.
                int index = random.nextInt(size);
                EggEffect effect = cycleEffects.get(index);
                this.playEffect(resources, effect);
            }
        }
    }

    private void playEffect(Resources resources, EggEffect effect) {
        final String path = effect.getResource();
        Drawable mDrawable = null;

        // Only cycle effects reuse a decoded drawable by path, so several running animations may
        // share one Drawable instance; once effects decode fresh each time.
        if (effect.isCycle()) {
            mDrawable = drawableCache.get(path);
        }
        if (null == mDrawable) {
            if (effect.getEggType() == EggType.Gif) {
                try {
                    mDrawable = new GifDrawable(path, decodeOptions);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } else if (effect.getEggType() == EggType.Image) {
                mDrawable = Drawable.createFromPath(path);
            }
            // A failed decode, or a type that is neither Gif nor Image, skips the effect without
            // any callback.
            if (null == mDrawable) {
                return;
            }

            // Scale the intrinsic size by the density factor
            int intrinsicWidth = mDrawable.getIntrinsicWidth();
            int intrinsicHeight = mDrawable.getIntrinsicHeight();
            // Bounds use the scaled size: an intrinsic 100x50 with densityScale 2.0 gives bounds
            // 200x100.
            intrinsicWidth = (int) (intrinsicWidth * densityScale);
            intrinsicHeight = (int) (intrinsicHeight * densityScale);
            mDrawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);

            if (effect.isCycle()) {
                drawableCache.put(path, mDrawable);
            }
        }
        
        // The factory receives the unscaled intrinsic size, not the scaled bounds set above.
        int originW = mDrawable.getIntrinsicWidth();
        int originH = mDrawable.getIntrinsicHeight();
        Animation animation = null;
        try {
            if (null != this.getAnimationFactory()) {
                animation = this.getAnimationFactory().createAnimation(
                        originW,
                        originH,
                        effect);
            }

            if (null != animation) {
                // Effects with children get a chain listener; all others report straight to
                // endListener.
                if (null != effect.getChildren()
                        && effect.getChildren().size() > 0) {
                    animation.setAnimationListener(createChainListener(resources,
                            effect.getChildren()));
                } else {
                    animation.setAnimationListener(endListener);
                }
                AnimatedDrawable animateDrawable = new AnimatedDrawable(
                        mDrawable, animation);
                drawables.add(animateDrawable);

                animateDrawable.start();

            }
        } catch (Throwable t) {
        }
    }

    private Animation.AnimationListener createChainListener(
            final Resources resources, final ArrayList<EggEffect> nextEffects) {
        // Forwards start and end to endListener so chained effects count toward the group. The
        // children are spawned first; the end is passed on only when none was spawned.
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                endListener.onAnimationStart(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The size before and after spawning tells whether any child started. If one did,
                // this end is counted down without the zero check, so the group cannot end between
                // parent and child. Example: count 1, parent ends, child added, count 0; the
                // child's start raises it to 1, and the child's end drops it to 0 and ends the
                // group.
                int before = drawables.size();
                for (EggEffect effect : nextEffects) {
                    playEffect(resources, effect);
                }
                if (drawables.size() > before) {
                    activeAnimations--;
                } else {
                    endListener.onAnimationEnd(animation);
                }
            }
        };
    }

    public void setListener(EffectGroupListener groupListener) {
        this.listener = groupListener;
    }

    public boolean isAnimating() {
        return this.animating;
    }

    public void setDecodeOptions(BitmapFactory.Options options) {
        this.decodeOptions = options;

        densityScale = 1.0f;
        // Null options or a zero density keep 1.0. Otherwise the scale is the squared
        // target/source ratio times 2: inDensity 160 and inTargetDensity 320 give 2, then 4, then
        // 8. A non-positive result falls back to 1.0.
        if(null!=options &&options.inDensity != 0 && options.inTargetDensity != 0){
            densityScale = (1.0f * options.inTargetDensity / options.inDensity);
            densityScale = densityScale*densityScale * 2;
            if(densityScale <=0){
                densityScale =1.0f;
            }
        }
    }

    /**
     * Returning null means nothing to show, and show then leaves the current state unchanged.
     */
    protected abstract EffectGroup selectGroup(T actions);
}
