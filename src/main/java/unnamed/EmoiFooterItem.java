/*
 * Marker item type for which the adapter inflates the footer layout.
 */
package unnamed;

public class EmoiFooterItem extends EmoiItem {
}
