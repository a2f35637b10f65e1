/*
 * Callbacks for Diagnosis.run, called on the executor thread: onProcessing after each task with
 * the integer progress, then onFinish once.
 */
package com.selrovel.protocol.diagnosis;

public interface ProcessStatus {

    void onProcessing(int ratio);

    void onFinish();
}
