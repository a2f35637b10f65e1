/*
 * RxJava Action1 that hands each emitted item to the presenter's onContentLoaded; an item that
 * isn't a DiscoverContent throws ClassCastException.
 */
package unnamed;

import rx.functions.Action1;

final class ContentLoadedAction implements Action1 {
  private final DiscoverPresenterImpl presenter;

  private ContentLoadedAction(DiscoverPresenterImpl presenter) {
    this.presenter = presenter;
  }

  public static Action1 create(DiscoverPresenterImpl presenter) {
    return new ContentLoadedAction(presenter);
  }

  @Override public void call(Object content) {
    presenter.onContentLoaded((DiscoverContent) content);
  }
}
