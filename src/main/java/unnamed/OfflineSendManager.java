/*
 * Dispatches offline send jobs, which subclasses load, filter, prepare and record, and retries
 * failed jobs up to a limit. dispatchPendingJobs hands the loaded jobs to sendJobs, which calls
 * doSend on each ready job with the shared callback. A failure is kept in failedJobs while its
 * fail count stays below maxFailCount, and a success removes the job. After each pass, sendJobs
 * runs any dispatch requested during the pass and then resends the kept failures. Once stop is
 * called, the loop starts no further job and no rerun follows.
 */
package unnamed;

import android.content.Context;

import com.alibaba.android.babylon.common.offline.AbsSendJob;
import com.alibaba.android.babylon.common.offline.TaskCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Sending task manager is responsible for dispatching outgoing mission
 */
public abstract class OfflineSendManager {
    private boolean stopped = false;
    private boolean dispatching = false;
    private boolean rerunPending = false;

    /**
     * A job is kept for retry only while its incremented fail count stays below 4. The 1st to 3rd
     * failures keep it, and the 4th drops it from failedJobs.
     */
    private int maxFailCount = 4;

    public int getMaxFailCount() {
        return maxFailCount;
    }

    /**
     * Jobs are keyed by task id, so each task is held once, and a later failure with the same id
     * replaces the entry.
     */
    protected HashMap<String, AbsSendJob> failedJobs = new HashMap<String, AbsSendJob>();

    public abstract void onSendFailed(Context ctx, AbsSendJob job, Exception ex);

    public abstract void onJobSent(Context context, TaskCategory jobCategory, String jobId);

    public abstract List<AbsSendJob> loadPendingJobs(Context ctx);

    public abstract boolean shouldSkipJob(AbsSendJob job);

    public abstract void prepareJob(AbsSendJob job);

    public abstract void updateJobRecord(AbsSendJob job);

    /**
     * While a pass is running, a call here only marks a rerun, which sendJobs performs once the
     * current loop ends.
     */
    public final void dispatchPendingJobs(Context ctx) {
        if (dispatching) {
            rerunPending = true;
            return;
        }
        List<AbsSendJob> jobs = loadPendingJobs(ctx);
        if (jobs != null && jobs.size() > 0) {
            sendJobs(ctx, jobs);
        }
    }

    protected void sendJobs(Context ctx, List<AbsSendJob> jobs) {
        // The flag stays set for the whole loop, so dispatch or resend calls made meanwhile are
        // deferred rather than nested.
        dispatching = true;

        if (jobs != null && jobs.size() > 0) {
            for (AbsSendJob j : jobs) {
                // Leave the loop as soon as stop() was called
                if (stopped) {
                    break;
                }
                if (shouldSkipJob(j)) {
                    continue;
                }
                prepareJob(j);
                if (j.isCanDoSend()) {
                    // The job is taken out of failedJobs before it is sent, so the later resend
                    // pass does not send it a second time.
                    removeFailedJob(j.getTaskId());
                    j.doSend(ctx, callback);
                }
            }
        }

        // The flag is cleared before the rerun, otherwise the recursive dispatchPendingJobs would
        // just set rerunPending again and return.
        dispatching = false;
        if (stopped) {
            return;
        }
        if (rerunPending) {
            rerunPending = false;
            dispatchPendingJobs(ctx);
        }

        resendFailedJobs(ctx);
    }


    /**
     * This is deferred the same way as dispatchPendingJobs when a pass is already running.
     */
    protected void resendFailedJobs(Context ctx) {
        if (dispatching) {
            rerunPending = true;
            return;
        }

        // The jobs are copied into a list and the map is cleared before sending, so failures
        // reported during this resend land in an empty map for the next round. The recursion ends
        // when a pass leaves no failures.
        ArrayList<AbsSendJob> jobs = new ArrayList<AbsSendJob>();
        for (String taskId : failedJobs.keySet()) {
            AbsSendJob p = failedJobs.get(taskId);
            updateJobRecord(p);
            jobs.add(p);
        }
        if (jobs.size() > 0) {
            failedJobs.clear();
            sendJobs(ctx, jobs);
        }
    }

    public final void stop(Context ctx) {
        stopped = true;
    }

    private SendJobListener callback = new SendJobListener() {

        @Override
        public void onJobFailed(Context ctx, AbsSendJob job, Exception ex) {
            updateJobRecord(job);
            // updateJobRecord runs before the increment, so the record it writes holds the count
            // without this failure.
            job.setFailCount(job.getFailCount()+1);
            // Keep the job for a retry only while its fail count is below the maximum
            if (job.getFailCount() < maxFailCount) {
                // Add fail job
                recordFailedJob(job);
            }
            // Notify failure
            OfflineSendManager.this.onSendFailed(ctx, job, ex);
        }

        @Override
        public void onJobSucceeded(Context ctx, AbsSendJob job) {
            // The record is updated before onJobSent, and the task is dropped from failedJobs so
            // it is not resent.
            updateJobRecord(job);
            // Set job succeeded
            OfflineSendManager.this.onJobSent(ctx, job.getCategory(), job.getTaskId());
            // Remove failed job
            removeFailedJob(job.getTaskId());
        }
    };

    private void recordFailedJob(AbsSendJob job) {
        failedJobs.put(job.getTaskId(), job);
    }

    private void removeFailedJob(String jobId) {
        failedJobs.remove(jobId);
    }

}
