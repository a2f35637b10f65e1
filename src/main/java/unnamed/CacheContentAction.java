/*
 * Forwards each DiscoverContent the remote stream emits to RemoteContentSource.onContentLoaded,
 * which runs the new-moment check as a side step before the content reaches subscribers.
 */
package unnamed;

import rx.functions.Action1;

final class CacheContentAction implements Action1 {

    private final RemoteContentSource source;

    private CacheContentAction(RemoteContentSource source) {
        this.source = source;
    }

    public static Action1 create(RemoteContentSource source) {
        return new CacheContentAction(source);
    }

    @Override
    public void call(Object value) {
        // The cast assumes the stream emits only DiscoverContent.
        source.onContentLoaded((DiscoverContent) value);
    }
}
