package unnamed;

/**
 * 列表过滤条件，供 {@link FluentList} 的 filter / first / reject / any 使用。
 */
public interface Predicate<T> {
    boolean test(T item);
}
