package unnamed;

import com.alibaba.android.babylon.tools.FailReason;

import java.io.File;

/**
 * Callbacks reporting the start, failure and success of a file load.
 */
public interface LoadListener {

    void onLoadStart();

    void onLoadFailed(FailReason failReason);

    /**
     * For local paths the file is passed on without an existence check.
     */
    void onLoadSuccess(File file);

}
