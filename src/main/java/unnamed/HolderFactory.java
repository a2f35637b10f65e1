/*
 * Maps between list view-type ordinals and the holder subclass that draws each one. createHolder
 * turns an ordinal into a new holder for the activity, and getViewType turns a holder back into
 * its ordinal. An adapter can use the first when creating rows and the second when reporting row
 * types.
 */
package unnamed;

import android.app.Activity;

import com.alibaba.android.babylon.biz.event.item.AbsEventViewItem;

public class HolderFactory {


    public static FeedStreamItem createHolder(int postType, Activity activity) {

        // Checks the ordinals in order. TEXT and any unknown value fall through to a
        // TextStreamItem, so every input yields a holder; for example, the VIDEO ordinal gives a
        // VideoStreamItem.
        return postType == AbsEventViewItem.EventViewType.IMAGE.ordinal() ? new ImageStreamItem(activity) :
                postType == AbsEventViewItem.EventViewType.MULTI_IMAGE.ordinal() ? new MultiImageStreamItem(activity) :
                        postType == AbsEventViewItem.EventViewType.AUDIO_IMAGE.ordinal() ? new AudioImageHolder(activity) :
                                postType == AbsEventViewItem.EventViewType.MUSIC.ordinal() ? new MusicStreamItem(activity)
                                        :
                                        postType == AbsEventViewItem.EventViewType.LINK.ordinal() ? new LinkStreamItem(activity) :
                                                postType == AbsEventViewItem.EventViewType.VIDEO.ordinal() ? new VideoStreamItem(activity) :
                                                        new TextStreamItem(activity);

    }

    public static int getViewType(FeedStreamItem holder) {
        // The first matching instanceof wins, and a holder of no listed class reports TEXT; a
        // VideoStreamItem made by createHolder maps back to the VIDEO ordinal.
        return holder instanceof ImageStreamItem ? AbsEventViewItem.EventViewType.IMAGE.ordinal() :
                holder instanceof MultiImageStreamItem ? AbsEventViewItem.EventViewType.MULTI_IMAGE.ordinal() :
                        holder instanceof TextStreamItem ? AbsEventViewItem.EventViewType.TEXT.ordinal() :
                                holder instanceof AudioImageHolder ? AbsEventViewItem.EventViewType.AUDIO_IMAGE.ordinal() :
                                        holder instanceof MusicStreamItem ? AbsEventViewItem.EventViewType.MUSIC.ordinal() :
                                                holder instanceof LinkStreamItem ? AbsEventViewItem.EventViewType.LINK.ordinal() :
                                                        holder instanceof VideoStreamItem ? AbsEventViewItem.EventViewType.VIDEO.ordinal() :
                                                                AbsEventViewItem.EventViewType.TEXT.ordinal();
    }
}
