// Stand-in for the device security SDK's interface com.taobao.dp.http.IResponseReceiver (the
// maker's SDK, not fetched): takes the answer to a request the SDK asked the app to send.
package com.taobao.dp.http;

public interface IResponseReceiver {

    void onResponseReceive(int code, byte[] body);
}
