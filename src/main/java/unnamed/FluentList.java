/*
 * Wraps a caller-supplied List so each List method forwards to it, and adds chainable append plus
 * static helpers that map, filter, search and fold lists. The constructor keeps the given list
 * itself, so changes through the wrapper show in the caller's list and the other way round. Most
 * helpers copy results into fresh ArrayLists wrapped in new FluentList instances, and answer null
 * or false rather than throwing when source or callback is null.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class FluentList<T> implements List<T> {

    /**
     * Backing list for every delegated call; it is the instance passed to the constructor, not a
     * copy.
     */
    private List<T> items;

    public FluentList(List<T> items) {
        this.items = items;
    }

    @Override
    public void add(int location, T object) {
        items.add(location, object);
    }

    @Override
    public boolean add(T object) {
        return items.add(object);
    }

    /**
     * Adds to the end through add(T) and returns this wrapper so calls chain, as in
     * list.append(a).append(b); the boolean from add is dropped.
     */
    public FluentList<T> append(T object) {

        add(object);
        return this;
    }

    @Override
    public boolean addAll(
            int location,
            Collection<? extends T> collection) {
        return items.addAll(location, collection);
    }

    @Override
    public boolean addAll(Collection<? extends T> collection) {
        return items.addAll(collection);
    }

    @Override
    public void clear() {
        items.clear();
    }

    @Override
    public boolean contains(Object object) {
        return items.contains(object);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        return items.containsAll(collection);
    }

    @Override
    public T get(int location) {
        return items.get(location);
    }

    @Override
    public int indexOf(Object object) {
        return items.indexOf(object);
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }

    @Override
    public int lastIndexOf(Object object) {
        return items.lastIndexOf(object);
    }

    @Override
    public ListIterator<T> listIterator() {
        return items.listIterator();
    }

    @Override
    public ListIterator<T> listIterator(int location) {
        return items.listIterator(location);
    }

    @Override
    public T remove(int location) {
        return items.remove(location);
    }

    @Override
    public boolean remove(Object object) {
        return items.remove(object);
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        return items.removeAll(collection);
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        return items.retainAll(collection);
    }

    @Override
    public T set(int location, T object) {
        return items.set(location, object);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public List<T> subList(int start, int end) {
        return items.subList(start, end);
    }

    @Override
    public Object[] toArray() {
        return items.toArray();
    }

    @Override
    public <T1> T1[] toArray(T1[] array) {
        return items.toArray(array);
    }

    public <TResult> FluentList<TResult> map(Converter2<T, TResult> converter) {
        return map(this, converter);
    }

    /**
     * Returns null when source or converter is null; otherwise converts each item once in
     * iteration order, so three items give a new three-item list in the same order, null results
     * included.
     */
    public static <TSource, TResult> FluentList<TResult> map(List<TSource> source, Converter2<TSource, TResult> converter) {

        FluentList<TResult> result = null;
        if (source != null && converter != null) {

            List<TResult> results = new ArrayList<>();
            for (TSource item : source) {
                TResult r = converter.convert(item);
                results.add(r);
            }

            result = new FluentList<>(results);
        }

        return result;
    }

    /**
     * Views the array as a fixed-size list, so the result keeps the array's order and length.
     */
    public static <TSource, TResult> FluentList<TResult> mapArray(TSource[] source, Converter2<TSource, TResult> converter) {
        return map(Arrays.asList(source), converter);
    }

    public void forEachItem(IntentConsumer<T> action) {
        forEachItem(this, action);
    }

    public static <T> void forEachItem(List<T> source, IntentConsumer<T> action) {

        if (source != null && action != null) {
            for (T item : source) {
                action.accept(item);
            }
        }
    }

    public static <T> void forEachItem(Collection<T> source, IntentConsumer<T> action) {
        forEachItem(asList(source), action);
    }

    /**
     * A List, or null, comes back as the same reference; any other collection, such as a set, is
     * copied into an ArrayList in iteration order, which lets the Collection overloads reuse the
     * List ones.
     */
    public static <T> List<T> asList(Collection<T> collection) {
        List<T> list;
        if (collection == null || collection instanceof List) {
            list = (List<T>) collection;
        } else {
            list = new ArrayList<>(collection);
        }
        return list;
    }

    /**
     * With a null predicate the result wraps source itself, so later changes to one show in the
     * other; otherwise only items passing the predicate are copied, in order.
     */
    public static <T> FluentList<T> filter(List<T> source, Predicate<T> predicate) {

        FluentList<T> result;
        if (source == null) {
            result = null;
        } else if (predicate == null) {
            result = new FluentList<>(source);
        } else {
            List<T> results = new ArrayList<>();
            for (T item : source) {
                if (predicate.test(item)) {
                    results.add(item);
                }
            }

            result = new FluentList<>(results);
        }

        return result;
    }

    public static <T> FluentList<T> filter(Collection<T> source, Predicate<T> predicate) {
        return filter(asList(source), predicate);
    }

    /**
     * Stops at the first match; a null source, null predicate or no match all give null, which a
     * matching null item cannot be told apart from.
     */
    public static <T> T first(Iterable<T> source, Predicate<T> predicate) {

        T found = null;

        if (source != null) {
            if (predicate == null) {
                found = null;
            } else {
                for (T item : source) {
                    if (predicate.test(item)) {
                        found = item;
                        break;
                    }
                }
            }
        }

        return found;
    }

    /**
     * Keeps the items for which the predicate is false; a null predicate again wraps source
     * unchanged.
     */
    public static <T> FluentList<T> reject(List<T> source, Predicate<T> predicate) {

        FluentList<T> result;
        if (source == null) {
            result = null;
        } else if (predicate == null) {
            result = new FluentList<>(source);
        } else {
            List<T> results = new ArrayList<>();
            for (T item : source) {
                if (!predicate.test(item)) {
                    results.add(item);
                }
            }

            result = new FluentList<>(results);
        }

        return result;

    }

    public static <T> boolean any(Collection<T> source, Predicate<T> predicate) {

        boolean found = false;

        if (source != null && predicate != null) {

            for (T item : source) {
                if (predicate.test(item)) {
                    found = true;
                    break;
                }
            }
        }

        return found;
    }

    public T aggregate(BinaryOperator<T> aggregate) {
        return aggregate(this, aggregate);
    }

    /**
     * Folds left to right, passing each item first and the running result second, which is null on
     * the first call. Null source or operator, or an empty list, give null.
     */
    public static <T> T aggregate(List<T> source, BinaryOperator<T> aggregate) {

        T result = null;
        if (aggregate == null || source == null) {
            result = null;
        } else {
            for (T item : source) {
                result = aggregate.combine(item, result);
            }
        }
        return result;
    }

    /**
     * For [a, b, c] with separator "," the fold gives a, then a,b, then a,b,c; a single item comes
     * back alone, and an empty or null list gives null.
     */
    public static String join(List<String> source, final String separator) {
        return aggregate(source,
                new BinaryOperator<String>() {
                    @Override
                    public String combine(String source, String previous) {
                        return previous != null ? (previous + separator + source) : source;
                    }
                });
    }

    /**
     * Returns a new mutable list on each call, so callers can append to it.
     */
    public static <T> FluentList<T> empty() {
        return new FluentList<>(new ArrayList<T>());
    }
}
