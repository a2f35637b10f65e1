package com.alibaba.android.babylon.push.message;

/**
 * One message pushed over the LWP link: the topic it came on and its raw payload bytes.
 */
public class Message {
    private String topic;
    private byte[] payload;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }
}
