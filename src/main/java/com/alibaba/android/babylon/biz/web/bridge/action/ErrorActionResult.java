/*
 * Carries an error message as an action result; toString returns that same message unchanged.
 */
package com.alibaba.android.babylon.biz.web.bridge.action;

public class ErrorActionResult extends ActionResult {

    private String errorMsg;

    public ErrorActionResult(String error) {
        super(error);
        errorMsg = error;
    }

    @Override
    public String toString() {
        return errorMsg;
    }

}
