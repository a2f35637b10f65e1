package unnamed;

/**
 * Converter object from TFrom to TTo
 */
public interface Converter2<TFrom, TTo> {
    /**
     * Handling of a null value is left to each implementation.
     */
    TTo convert(TFrom value);
}
