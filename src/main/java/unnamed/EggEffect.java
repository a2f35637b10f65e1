/*
 * Describes one effect: a resource path, whether it repeats as a cycle effect or plays once, its
 * image type, its animation direction, and an optional list of child effects to play when it ends.
 * A new effect is an Image moving TopToBottom, with duration and lastShown at -1.
 */
package unnamed;

import com.alibaba.android.babylon.common.eggs.EggType;
import com.alibaba.android.babylon.common.eggs.view.AnimationType;

import java.util.ArrayList;

public class EggEffect {
    private String resource = null;
    private EggType eggType;
    private boolean cycle = false;

    private int duration;
    private long lastShown;

    private AnimationType animationType;
    private boolean played;
    private ArrayList<EggEffect> children;
    public boolean consumed;
    private int repeatCount;
    private int order;

    public EggEffect(final String res, final boolean cycle) {
        eggType = EggType.Image;
        resource = res;
        this.cycle = cycle;
        animationType = AnimationType.TopToBottom;
        // -1 marks lastShown and duration as not set.
        lastShown = -1;
        duration = -1;
        played = false;
        consumed = false;

        repeatCount = 0;
        order = 0;
    }

    public boolean isCycle() {
        return cycle;
    }

    public void setAnimationType(int type) {
        // Codes 1 to 4 map to TopToBottom, LeftToRight, RightToLeft and BottomToTop. Any other
        // value falls back to TopToBottom, so the type is never null.
        switch (type) {
            case 1:
                this.animationType = AnimationType.TopToBottom;
                break;

            case 2:
                this.animationType = AnimationType.LeftToRight;
                break;

            case 3:
                this.animationType = AnimationType.RightToLeft;
                break;

            case 4:
                this.animationType = AnimationType.BottomToTop;
                break;

            default:
                this.animationType = AnimationType.TopToBottom;
                break;
        }
    }

    public AnimationType getAnimationType() {
        return animationType;
    }

    public EggType getEggType() {
        return eggType;
    }

    public String getResource() {
        return resource;
    }


    /**
     * May be null; EggRenderer checks for null and for an empty list before chaining.
     */
    public ArrayList<EggEffect> getChildren() {
        return this.children;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return this.duration;
    }
}
