package unnamed;

/**
 * Single refresh2 callback; what it refreshes is up to the implementer.
 */
public interface Refreshable {

    public void refresh2();
}
