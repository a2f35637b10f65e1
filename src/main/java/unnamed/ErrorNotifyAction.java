/*
 * Hands stream errors to the presenter's onStoryLoadError.
 */
package unnamed;

import rx.functions.Action1;

final class ErrorNotifyAction implements Action1 {

    private final DiscoverPresenterImpl presenter;

    private ErrorNotifyAction(DiscoverPresenterImpl presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(DiscoverPresenterImpl presenter) {
        return new ErrorNotifyAction(presenter);
    }

    @Override
    public void call(Object value) {
        // The cast assumes the error value is a Throwable.
        presenter.onStoryLoadError((Throwable) value);
    }
}
