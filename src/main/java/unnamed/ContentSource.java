/*
 * Supplies discover content as an observable stream that subscribers start by subscribing.
 */
package unnamed;

import rx.Observable;

public interface ContentSource {
    Observable<DiscoverContent> load();
}
