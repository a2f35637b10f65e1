package com.selrovel.openapi.model;

import java.io.Serializable;


public class MessageVoipVO implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String status;
    protected String calleeId;
    protected String callerId;
    protected int duration;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCalleeId() {
        return calleeId;
    }

    public void setCalleeId(String calleeId) {
        this.calleeId = calleeId;
    }

    public String getCallerId() {
        return callerId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
