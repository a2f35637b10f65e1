/*
 * Holds one day's video entries, within a time range from ModifiedTimeFilter, and titles it with
 * the formatted getAfter date.
 */
package unnamed;

import android.content.Context;

public class VideoGroupItem extends ModifiedTimeFilter {

    private VideoFileEntry[] videos;

    public CharSequence getTitle(Context context) {
        return TimeUtils.formatDate(context, getAfter());
    }

    public void setVideos(VideoFileEntry [] videos) {
        this.videos = videos;
    }

    public VideoFileEntry[] getVideos() {
        return videos;
    }
}
