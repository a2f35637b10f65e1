/*
 * Callbacks for recording start, each frame's time, pause, and reaching the maximum length.
 */
package unnamed;

import com.duanqu.qupai.bean.VideoBean;

/**
 * 录制回调接口
 */

public interface RecordListener {

    void onRecordStarted(long duration, VideoBean videoBean);

    void onRecordFrame(long nowTime);

    void onRecordPaused(long duration, VideoBean videoBean);

    void onRecordToMaxTimes();
}
