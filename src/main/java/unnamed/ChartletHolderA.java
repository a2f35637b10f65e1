/*
 * ChartletHolder subclass whose constructor only calls the superclass constructor.
 */
package unnamed;

public class ChartletHolderA extends ChartletHolder {

    public ChartletHolderA() {
        super();
    }

}
