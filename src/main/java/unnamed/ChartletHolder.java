package unnamed;

/**
 * Base of the view holders that the chartlet (sticker) grids keep in each cell's tag; the adapters
 * tell cell kinds apart by the holder's class.
 */
public class ChartletHolder {

    public ChartletHolder() {
    }
}
