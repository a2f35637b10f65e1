/*
 * Matches a ResolveInfo whose resolved intent filter declares the given data path; UriRouter uses
 * it to narrow activity matches for a route.
 */
package unnamed;

import android.content.pm.ResolveInfo;

final class DataPathFilter implements Predicate {
    private final String path;

    private DataPathFilter(String path) {
        this.path = path;
    }

    public static Predicate of(String path) {
        return new DataPathFilter(path);
    }

    @Override
    public boolean test(Object o) {
        return ((ResolveInfo) o).filter.hasDataPath(path);
    }
}
