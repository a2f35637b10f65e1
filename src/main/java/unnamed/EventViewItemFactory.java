/*
 * Maps an event view type to the view item that renders it. Each branch builds the matching
 * subclass with that same type, and any type without a branch yields null.
 */
package unnamed;

import com.alibaba.android.babylon.biz.event.item.AbsEventViewItem;

public class EventViewItemFactory {
    public static AbsEventViewItem create(AbsEventViewItem.EventViewType homeViewType) {
        AbsEventViewItem result = null;
        // A null homeViewType makes this switch throw NullPointerException, and callers must
        // handle a null result for unlisted types.
        switch (homeViewType) {
            case IMAGE:
                result = new BigPicViewItem(AbsEventViewItem.EventViewType.IMAGE);
                break;
            case MULTI_IMAGE:
                result = new MultiImageViewItem(AbsEventViewItem.EventViewType.MULTI_IMAGE);
                break;
            case AUDIO_IMAGE:
                result = new AudioPhotoViewItem(AbsEventViewItem.EventViewType.AUDIO_IMAGE);
                break;
            case MUSIC:
                result = new MusicViewItem(AbsEventViewItem.EventViewType.MUSIC);
                break;
            case VIDEO:
                result = new StoryVideoViewItem(AbsEventViewItem.EventViewType.VIDEO);
                break;
            case LINK:
                result = new LinkViewItem(AbsEventViewItem.EventViewType.LINK);
                break;
        }
        return result;
    }
}
