// Stand-in for the web canvas library's class com.taobao.gcanvas.GAudioHandler (the maker's
// library, not fetched): the canvas's sound commands; like GCanvas, each answers ERROR
// "not available".
package com.taobao.gcanvas;

import android.content.Context;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;

public class GAudioHandler {

    public void initialize(Context context, WebView webView) {
    }

    public void execute(String action, JSONArray args, GCanvasResult result) throws JSONException {
        result.setResult(GCanvasResult.ResultCode.ERROR, GCanvas.NOT_AVAILABLE);
    }
}
