/*
 * Base for a serializable offline send task: it carries scheduling data (category, network mode,
 * priority, fail count, progress, ids) and leaves the send itself to subclasses through doSend and
 * onSendStart. doSend reports its outcome through the SendJobListener it receives, not through a
 * return value. Every field is a plain value with a getter and setter and no checks, so callers
 * own any rules on ranges or ordering.
 */
package com.alibaba.android.babylon.common.offline;

import android.content.Context;

import java.io.Serializable;

import unnamed.SendJobListener;

/**
 * 基本的发送任务
 */
public abstract class AbsSendJob implements Serializable {

    private static final long serialVersionUID = 1845093555539585098L;
    private TaskCategory mCategory;
    private NetworkMode mNetworkMode;
    private String taskId;
    private int progress;
    private String referenceId;
    private long createAt;
    /**
     * Starts at 0 and nothing in this class changes it, so the count moves only through
     * setFailCount.
     */
    private int failCount = 0;
    private boolean isCanDoSend = true;

    public boolean isCanDoSend() {
        return isCanDoSend;
    }

    public void setCanDoSend(boolean isCanDoSend) {
        this.isCanDoSend = isCanDoSend;
    }

    /**
     * 执行发送，结果通过 sendJobListener 回调
     */
    public abstract void doSend(Context context, SendJobListener sendJobListener);

    public abstract void onSendStart(Context context);

    public TaskCategory getCategory() {
        return mCategory;
    }

    public void setCategory(TaskCategory category) {
        this.mCategory = category;
    }

    public NetworkMode getNetworkMode() {
        return mNetworkMode;
    }

    public void setNetworkMode(NetworkMode networkMode) {
        this.mNetworkMode = networkMode;
    }


    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    private int priority = 0;

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public int getFailCount() {
        return failCount;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }


    /**
     * Stamps the creation time in milliseconds since the epoch; setCreateAt can overwrite it
     * afterwards.
     */
    public AbsSendJob() {
        createAt = System.currentTimeMillis();
    }


    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

}
