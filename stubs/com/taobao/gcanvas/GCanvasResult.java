// Stand-in for the web canvas library's class com.taobao.gcanvas.GCanvasResult (the maker's
// library, not fetched): the answer to a canvas command: a code and a message.
package com.taobao.gcanvas;

public class GCanvasResult {

    public enum ResultCode {
        OK,
        ERROR
    }

    private ResultCode resultCode;
    private Object resultMessage;

    public void setResult(ResultCode code, Object message) {
        this.resultCode = code;
        this.resultMessage = message;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    public Object getResultMessage() {
        return resultMessage;
    }
}
