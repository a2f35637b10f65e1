/*
 * Single callback through which a task delivers its parsed result.
 */
package com.selvanix.xiamisdk.asynctasks;

public interface IResponseInneListener<Result> {
    public void onResponse(Result result);

}
