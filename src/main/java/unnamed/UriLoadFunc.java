/*
 * A Func0 that binds a RecordingCallback and a Uri. Calling it invokes onPictureUriRequested with
 * that Uri and returns the result.
 */
package unnamed;

import android.net.Uri;

import rx.functions.Func0;

final class UriLoadFunc implements Func0 {
    private final RecordingCallback target;
    private final Uri               uri;

    private UriLoadFunc(RecordingCallback target, Uri uri) {
        this.target = target;
        this.uri = uri;
    }

    public static Func0 create(RecordingCallback target, Uri uri) {
        return new UriLoadFunc(target, uri);
    }

    @Override
    public Object call() {
        return target.onPictureUriRequested(uri);
    }
}
