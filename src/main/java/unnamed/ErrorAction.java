/*
 * Passes errors from a stream to the presenter's onRefreshError.
 */
package unnamed;

import rx.functions.Action1;

final class ErrorAction implements Action1 {

    private final DiscoverPresenterImpl presenter;

    private ErrorAction(DiscoverPresenterImpl presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(DiscoverPresenterImpl presenter) {
        return new ErrorAction(presenter);
    }

    @Override
    public void call(Object value) {
        // The cast assumes the error value is a Throwable.
        presenter.onRefreshError((Throwable) value);
    }
}
