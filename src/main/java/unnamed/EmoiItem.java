package unnamed;

/**
 * Base of the entries the chartlet (sticker) panels list: a package cover (EmoiPackageItem), a
 * sticker (EmoiDetailItem), and the chartlet and footer cells. Adapters pick the cell by subclass.
 */
public class EmoiItem {
}
