package unnamed;

/**
 * Told when the search input changes. The filter may be null, in which case the listener reads
 * the current keyword itself.
 */
public interface ResultListener {

    void onResultChanged(String filter);
}
