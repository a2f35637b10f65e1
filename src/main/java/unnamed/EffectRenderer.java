/*
 * Contract for drawing effects into a container's canvas and for supplying the factory that builds
 * each effect's animation.
 */
package unnamed;

import android.graphics.Canvas;
import android.view.ViewGroup;

public interface EffectRenderer<T> {

    public void draw(ViewGroup container, Canvas canvas);

    public EffectAnimationFactory getAnimationFactory();
}
