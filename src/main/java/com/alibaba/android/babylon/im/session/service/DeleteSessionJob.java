package com.alibaba.android.babylon.im.session.service;

import android.content.Context;

import com.alibaba.android.babylon.common.offline.AbsSendJob;
import com.alibaba.android.babylon.common.offline.TaskCategory;

import java.io.Serializable;

import unnamed.Logger2;
import unnamed.SendJobListener;

/**
 * Tells the server that a conversation was deleted on this device. The job is queued with the
 * offline jobs, so the request is made (and made again) when the network allows; the actor
 * says which request it is.
 */
public class DeleteSessionJob extends AbsSendJob {
    private static final long serialVersionUID = 2375164402871935118L;

    /**
     * Makes the server request and reports its end to the observer.
     */
    public interface DeleteActor extends Serializable {
        void postDeleteToServer(Context context, AbsSendJob job, SendJobListener observer);
    }

    private final DeleteActor deleteActor;

    public DeleteSessionJob(DeleteActor deleteActor) {
        super();
        this.deleteActor = deleteActor;
        setTaskId(String.format("session_delete_%s", System.currentTimeMillis()));
        setCategory(TaskCategory.SESSION_DELETE);
    }

    @Override
    public void onSendStart(Context context) {
        Logger2.debug("DeleteSessionJob", "start deleting session " + getTaskId() + " on the server");
    }

    @Override
    public void doSend(Context context, SendJobListener observer) {
        if (deleteActor == null) {
            observer.onJobSucceeded(context, this);
            return;
        }
        deleteActor.postDeleteToServer(context, this, observer);
    }
}
