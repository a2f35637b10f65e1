// Stand-in for the hot-patch library's class com.taobao.hotpatch.patch.PatchResult (the maker's
// library, not fetched): whether installing a patch worked, with a code and a message.
package com.taobao.hotpatch.patch;

public class PatchResult {

    private final boolean success;
    private final int code;
    private final String message;

    public PatchResult(boolean success, int code, String message) {
        this.success = success;
        this.code = code;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
