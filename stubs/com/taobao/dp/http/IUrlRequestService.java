// Stand-in for the device security SDK's interface com.taobao.dp.http.IUrlRequestService (the
// maker's SDK, not fetched): sends, for the SDK, a request to a url and hands the answer back.
package com.taobao.dp.http;

public interface IUrlRequestService {

    void sendRequest(String appKey, String url, IResponseReceiver receiver);
}
