package unnamed;

import rx.functions.Action1;

/**
 * Passes each emitted value to the presenter's onContentLoaded. The cast assumes the stream
 * emits only DiscoverContent.
 */
final class ContentResultAction implements Action1 {

    private final DiscoverPresenterImpl presenter;

    private ContentResultAction(DiscoverPresenterImpl presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(DiscoverPresenterImpl presenter) {
        return new ContentResultAction(presenter);
    }

    @Override
    public void call(Object value) {
        presenter.onContentLoaded((DiscoverContent) value);
    }
}
