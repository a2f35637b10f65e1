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
}
