/*
 * Session setting kinds, each carrying a fixed numeric index from 0 to 2.
 */
package com.selrovel.sdk.android.common;

public enum SessionSettingType {
    notifyMessage(0),//消息免打扰
    top(1),     //置顶
    showNickName(2);//是否显示昵称

    private int index;

    private SessionSettingType(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }


}
