/*
 * Holds a size*20 byte buffer with twenty boolean flags and a count of 20.
 */
package unnamed;

public class SlidingWindow {

    public byte[] window = null;
    public boolean[] flags = new boolean[20];
    public int count = 20;

    public SlidingWindow(int size) {
        this.window = new byte[size*20];
    }

}
