/*
 * Deletes an event through the event service as an offline send job in the BURN category, and
 * reports the outcome to the given SendJobListener. The event id is also the job's reference id.
 */
package com.alibaba.android.babylon.biz.moment.task;

import android.content.Context;

import com.alibaba.android.babylon.common.offline.AbsSendJob;
import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;

import unnamed.SelrovelApiCallback;
import unnamed.SendJobListener;

public class EventDeleteJob extends AbsSendJob {
    private static final long serialVersionUID = -4471335833344639402L;

    private String mEventId;

    public EventDeleteJob(String eventId) {
        // The task id is "tmp_" plus the current epoch milliseconds, e.g. "tmp_12345"; two jobs
        // made in the same millisecond share an id.
        this.setTaskId(String.format("tmp_%s", System.currentTimeMillis()));
        this.setCategory(TaskCategory.BURN);
        mEventId = eventId;
        this.setReferenceId(eventId);
    }

    @Override
    public void onSendStart(Context activity) {
    }

    @Override
    public void doSend(final Context activity, final SendJobListener observer) {
        // Success of the remove call marks the job succeeded; service and network errors first run
        // the base callback handling, then mark it failed with the exception.
        Selrovel.getEventService().remove(mEventId, new SelrovelApiCallback() {
            @Override
            public void onSuccess(Object o) {
                Callback.Void result = (Callback.Void) o;
                handleDeleteResult(result);
            }

            public void handleDeleteResult(Callback.Void result) {
                observer.onJobSucceeded(activity, EventDeleteJob.this);
            }

            public void onServiceException(ServiceException se) {
                super.onServiceException(se);
                observer.onJobFailed(activity, EventDeleteJob.this, se);
            }

            public void onNetworkException(NetworkException ne) {
                super.onNetworkException(ne);
                observer.onJobFailed(activity, EventDeleteJob.this, ne);
            }
        });
    }
}
