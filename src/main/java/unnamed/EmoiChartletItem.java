/*
 * Marker item type that makes the adapter show the chartlet layout.
 */
package unnamed;

public class EmoiChartletItem extends EmoiItem {
}
