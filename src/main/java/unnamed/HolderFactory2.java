/*
 * Maps a list view type to a concrete StreamFeedHolder: types 2 to 6 pick EventLinkHolder,
 * EventMusicHolder, VideoHolder, ImageGridHolder and EventAudioHolder, and any other value falls
 * back to a plain StreamFeedHolder. Every holder gets the same constructor arguments and receives
 * the activity through setContext before it is returned.
 */
package unnamed;

import android.app.Activity;

import com.selrovel.openapi.model.EventVO;

public class HolderFactory2 {

    /*
    * Creates the stream feed holder matching the given view type.
    * */
    public static StreamFeedHolder create(int viewType, String fromEvent, EventVO event, String fromType, String fromUerId, Activity activity) {
        StreamFeedHolder holder;
        // For example, viewType 5 yields an ImageGridHolder, while 0 or 7 take the default branch.
        switch (viewType) {
            case 2:
                holder = new EventLinkHolder(fromEvent, event, fromType, fromUerId).setContext(activity);
                break;
            case 3:
                holder = new EventMusicHolder(fromEvent, event, fromType, fromUerId).setContext(activity);
                break;
            case 4:
                holder = new VideoHolder(fromEvent, event, fromType, fromUerId).setContext(activity);
                break;
            case 5:
                holder = new ImageGridHolder(fromEvent, event, fromType, fromUerId).setContext(activity);
                break;
            case 6:
                holder = new EventAudioHolder(fromEvent, event, fromType, fromUerId).setContext(activity);
                break;
            default:
                holder = new StreamFeedHolder(fromEvent, event, fromType, fromUerId).setContext(activity);
                break;
        }
        return holder;
    }
}
