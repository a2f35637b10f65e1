/*
 * Holds one bubble option as two integers, a size and a background size, both set at construction
 * and read only through getters.
 */
package unnamed;

public class BubbleSize {
    private int size;
    // 背景图标大小
    private int backgroundSize;

    public BubbleSize(int size, int bgSize) {
        this.size = size;
        backgroundSize = bgSize;
    }

    public int getSize() {
        return size;
    }

    public int getBackgroundSize() {
        return backgroundSize;
    }
}
