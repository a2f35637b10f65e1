package unnamed;

/**
 * Single-method callback; implementers decide what refresh reloads.
 */
public interface Refreshable {
    void refresh();
}
