package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.common.offline.AbsSendJob;

/**
 * Offline job operation processor
 */
public interface SendJobListener {

    /**
     * Job processing success
     *
     * @param ctx {@link Context}
     * @param job processor
     */
    void onJobSucceeded(Context ctx, AbsSendJob job);

    /**
     * Job processing failure
     *
     * @param ctx {@link Context}
     * @param job processor
     * @param e   Exception{@link Exception}
     */
    void onJobFailed(Context ctx, AbsSendJob job, Exception e);
}
