/*
 * Carries a vignette start and end value, fixed at construction and read only through the two
 * getters. BaseFilterRenderer stores one per filter index from 1 to 7 and passes it to
 * prepareFilter.
 */
package unnamed;

import java.nio.Buffer;

public class VignetteParams {
    private float vignetteStart;
    private float vignetteEnd;
    private Buffer buffer;

    public VignetteParams(float vignetteStart, float vignetteEnd, Buffer buffer) {
        this.vignetteStart = vignetteStart;
        this.vignetteEnd = vignetteEnd;
        this.buffer = buffer;
    }

    public float getVignetteStart() {
        return vignetteStart;
    }

    public float getVignetteEnd() {
        return vignetteEnd;
    }
}
