/*
 * ChartletHolder subclass whose constructor only calls the superclass constructor.
 */
package unnamed;

public class ChartletHolderB extends ChartletHolder {

    public ChartletHolderB() {
        super();
    }

}
