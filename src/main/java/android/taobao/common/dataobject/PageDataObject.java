package android.taobao.common.dataobject;

import android.taobao.apirequest.ApiResult;

/**
 * One page of a list answer: its items, the total count and the API result it came from.
 */
public class PageDataObject {

    public String errorCode;
    public String errStr;
    public ApiResult result;
    public ItemDataObject[] data;
    public int totalnum;
}
