package com.alibaba.android.babylon.biz.web.bridge.action;

/**
 * What a bridge method answers to the page: the text handed back to the js callback.
 */
public class ActionResult {

    private String result;

    public ActionResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return result;
    }

}
