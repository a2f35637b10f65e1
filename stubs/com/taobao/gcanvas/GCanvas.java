// Stand-in for the web canvas library's class com.taobao.gcanvas.GCanvas (the maker's library, not
// fetched; it draws a web page's canvas with native OpenGL code, which cannot run here). Every
// command, "isAvailable" included, answers ERROR "not available", so pages fall back to the
// browser's own canvas.
package com.taobao.gcanvas;

import android.content.Context;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;

public class GCanvas {

    static final String NOT_AVAILABLE = "not available";

    private boolean destroyed;

    public void initialize(Context context, WebView webView) {
    }

    public void execute(String action, JSONArray args, GCanvasResult result) throws JSONException {
        result.setResult(GCanvasResult.ResultCode.ERROR, NOT_AVAILABLE);
    }

    /** Whether drawing is paused; it never is. */
    public boolean isPaused() {
        return false;
    }

    public void onDestroy() {
        destroyed = true;
    }
}
