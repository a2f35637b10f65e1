package unnamed;

import android.net.Uri;

/**
 * The capture screen's StoryRecordListener: besides the recorder's events, it takes the picture a
 * capture produced, once the camera sound has played (UriCallFunc for a picture the recorder
 * saved, UriLoadFunc for one saved from the last preview frame). Each returns whether the
 * picture was delivered.
 */
abstract class RecordingCallback implements StoryRecordListener {

    abstract Boolean onPictureUriRetrieved(Uri uri);

    abstract Boolean onPictureUriRequested(Uri uri);

    /**
     * Run when the camera sound of a capture the recorder saved is ready to play (TargetSupplier):
     * whether the capture screen is still shown. The sound player does not use the answer.
     */
    static Boolean resolveTarget(StoryRecordingFragment fragment) {
        return fragment.getActivity() != null;
    }

    /**
     * The same for a capture saved from the last preview frame (TargetSecondSupplier).
     */
    static Boolean resolveSecondTarget(StoryRecordingFragment fragment) {
        return fragment.getActivity() != null;
    }
}
