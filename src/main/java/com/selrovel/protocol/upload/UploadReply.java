/*
 * Reports upload failures to an optional Uploader.UploadListener. An unhandled response becomes a
 * "code,reason" string, such as "500,Internal Error", and a thrown error becomes its message.
 */
package com.selrovel.protocol.upload;

import com.selrovel.protocol.ReplyOn;
import com.selrovel.protocol.Response;

public class UploadReply extends ReplyOn {
    Uploader.UploadListener callback;

    /**
     * Leaves callback null, and with a null callback both failure hooks do nothing.
     */
    protected UploadReply(long timeout) {
        super(timeout);
    }

    public UploadReply(long timeout, Uploader.UploadListener callback) {
        this(timeout);
        this.callback = callback;
    }

    @Override
    public void unhandled(Response response) {
        if (callback != null)
            callback.onFailed(response.startLine().code() + "," + response.startLine().reason());
    }

    @Override
    public void caught(Throwable t) {
        if (callback != null)
            callback.onFailed(t.getMessage());
    }


}
