package unnamed;

/**
 * Merges two values of type T into one value of the same type.
 */
public interface BinaryOperator<T> {
    T combine(T n1, T n2);
}
