/*
 * Knock error messages, each with an int code from 1 to 5. Some message texts hold a "%s"
 * placeholder for the other user's name.
 */
package com.selrovel.knock.constants;

public enum KnockErrorMsg {

    KNOCKER_OFF(1, "今天的敲门机会用完啦，想敲更多，请打开并设置敲门问题"),
    KNOCKED_OFF(2, "哎呀，%s把敲门关闭了\n去敲门主页寻找更多有趣的人吧"),
    HAS_KNOCKED(3, "你已经敲过%s啦!\n去敲门主页寻找更多有趣的人吧"),
    NO_MORE_KNOCK_ALL(4, "今天的敲门机会用完啦"),
    KNOCKER_ON_AND_NO_QUESTION(5, "想敲更多，请设置敲门问题");

    private int code;
    private String msg;
    KnockErrorMsg(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getValue() {
        return this.msg;
    }
    public int getCode() {
        return this.code;
    }

    /**
     * Only templates that contain "%s" are formatted. For example, HAS_KNOCKED with "x" puts "x"
     * at the placeholder, while NO_MORE_KNOCK_ALL comes back unchanged.
     */
    public String getFormatValue(String knockeeName) {
        String msg = getValue();
        if (msg.contains("%s")) {
            msg = String.format(getValue(), knockeeName);
        }
        return msg;
    }
}
