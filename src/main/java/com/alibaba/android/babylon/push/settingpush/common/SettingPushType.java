/*
 * Maps the topic strings of setting pushes to enum constants, and flags which types need a retry
 * after a failed handling. getType compares the input against the topics one by one and falls back
 * to invalid.
 */
package com.alibaba.android.babylon.push.settingpush.common;

public enum SettingPushType {
    invalid("-1"),
    test("0"),
    egg("1"),
    chat("2", true),
    red("3", true),
    lwGif("5", true),
    story("6", true),
    animicon("10", true),
    shareKey("8", true);

    /**
     * Set only by the two-argument constructor, so invalid, test and egg keep the default false.
     */
    private boolean failNeedRetry;
    private String topic;

    public boolean getFailNeedRetry() {
        return failNeedRetry;
    }

    SettingPushType(String _topic) {
        topic = _topic;
    }

    SettingPushType(String _topic, boolean _failNeedRetry) {
        topic = _topic;
        failNeedRetry = _failNeedRetry;
    }

    /**
     * Null or unlisted topics yield invalid. For example, getType("6") returns story, while
     * getType("4") and getType("-1") both return invalid, because "-1" is never compared.
     */
    public static SettingPushType getType(String topic) {
        SettingPushType type = invalid;
        if (topic == null) {
            return type;
        } else if (topic.equals(test.topic)) {
            type = test;
        } else if (topic.equals(egg.topic)) {
            type = egg;
        } else if (topic.equals(chat.topic)) {
            type = chat;
        } else if (topic.equals(red.topic)) {
            type = red;
        } else if (topic.equals(lwGif.topic)) {
            type = lwGif;
        } else if (topic.equals(story.topic)) {
            type = story;
        } else if (topic.equals(shareKey.topic)) {
            type = shareKey;
        } else if (topic.equals(animicon.topic)) {
            type = animicon;
        }
        return type;
    }
}
