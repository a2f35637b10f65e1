/*
 * Supplies two boxed Double values through separate getters.
 */
package unnamed;

public interface SnipRangeSource {
    Double getFirstValue();

    Double getSecondValue();
}
