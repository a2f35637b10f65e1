/*
 * Builds the Bundle for VideoEditActivity, with the videos under "sourceList" and the keep flag
 * under "keepSource", and starts the activity for a result. startVideoEdit checks every video
 * before launching and throws on the first one whose videoTimes is 0, so nothing starts.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.duanqu.qupai.VideoEditActivity;
import com.duanqu.qupai.bean.VideoBean;

import java.util.Arrays;

public class VideoEditIntents {

    public static void putSourceList(Bundle sink, VideoBean[] videoBeens) {
        sink.putSerializable("sourceList", videoBeens);
    }

    public static VideoBean[] getSourceList(Bundle src) {
        final Object[] av = (Object[]) src.getSerializable("sourceList");
        // Casts the stored value to Object[] and copies it into a new VideoBean[] of the same
        // length, so callers get a typed array. A missing key gives null, and a non-VideoBean
        // element throws ArrayStoreException.
        return av == null ? null : Arrays.copyOfRange(av, 0, av.length, VideoBean[].class);
    }

    public static void putKeepSource(Bundle sink, boolean keep) {
        sink.putBoolean("keepSource", keep);
    }

    public static void startVideoEdit(Activity activity,
                                      int requestCode,
                                      boolean keepSource,
                                      VideoBean... videoBeens){
        Intent i = new Intent(activity, VideoEditActivity.class);
        Bundle b = new Bundle();
        putKeepSource(b, keepSource);
        for (VideoBean videoBean : videoBeens) {
            if (videoBean.videoTimes == 0) {
                throw new IllegalArgumentException("video duration is zero: " + videoBean.videoFile);
            }
        }
        putSourceList(b,
                      videoBeens);
        i.putExtras(b);
        activity.startActivityForResult(i, requestCode);
    }

}
