/*
 * Routes string commands from a WebView to one of three lazily created singletons, GCanvas, GUtil
 * and GAudioHandler, chosen by the first parameter, and returns their result as a type-tagged
 * string. The second parameter is the action, and any further ones become a JSON array of
 * arguments. The singletons are static, so every WebView calling execute shares them. Each keeps
 * the WebView it was first initialized with until enable or disable destroys the canvas and util.
 */
package unnamed;

import android.webkit.WebView;

import com.taobao.gcanvas.GAudioHandler;
import com.taobao.gcanvas.GCanvas;
import com.taobao.gcanvas.GCanvasResult;
import com.taobao.gcanvas.GUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GCanvasPlugin {
    private static GCanvas canvas = null;
    private static GUtil util = null;
    private static GAudioHandler audio = null;

    private static GCanvas getCanvas(WebView webview) {
        if (canvas == null) {
            canvas = new GCanvas();
            canvas.initialize(webview.getContext(), webview);
        }
        return canvas;
    }
    private static void destroyCanvas(){
        if(canvas!=null){
            canvas.onDestroy();
            canvas=null;
        }
    }
    
    private static GUtil getUtil(WebView webview) {
        if (util == null) {
            util = new GUtil();
            util.initialize(webview.getContext(), webview);
        }
        return util;
    }
    private static void destroyUtil(){
        if(util!=null){
            util.onDestroy();
            util=null;
        }
    }
    
    private static GAudioHandler getAudio(WebView webview) {
        if (audio == null) {
            audio = new GAudioHandler();
            audio.initialize(webview.getContext(), webview);
        }
        return audio;
    }

    /**
     * Prefixes the message with a type letter so the script side can tell types apart: "abc"
     * becomes "sabc", true "t", null "N" and Integer 5 "n5". A byte array is decoded with the
     * platform charset behind 'S'. JSON values and anything else are appended with no prefix.
     */
    private static String toJsResult(Object message) {
        StringBuilder result = new StringBuilder();
        if (message instanceof String) {// 字符串
            result.append('s').append(message);
        } else if (message instanceof Boolean) {// 布尔值
            if ((Boolean) message) {
                result.append('t');
            } else {
                result.append('f');
            }
        } else if (message == null) {// 空值
            result.append('N');
        } else if (message instanceof Integer) {// 是数字
            result.append('n').append(message + "");
        } else if (message instanceof byte[]) {
            result.append('S').append(new String((byte[]) message));
        } else if (message instanceof JSONObject) {
            result.append(message.toString());
        } else if (message instanceof JSONArray) {
            result.append(message.toString());
        } else {
            result.append(message);
        }
        return result.toString();
    }

    /**
     * Returns null when params is null, or when a GCanvas command arrives while the canvas is
     * paused and the action is neither showGCanvas nor disable. params must hold at least the
     * service and the action.
     */
    public static String execute(WebView webview, String... params) {
        String result = null;
        if (params != null) {
            String service = params[0];
            String action = params[1];
            // Tearing down here makes the GCanvas branch below build a fresh canvas, initialized
            // with this call's WebView.
            if(action.equals("enable")&&canvas!=null){
                //if init gcanvas,destroy it first
                destroyCanvas();
                destroyUtil();
            }
            // Commands for other services always pass this gate. GCanvas commands pass only while
            // no canvas exists or it is not paused, except showGCanvas and disable, which pass
            // even when paused.
            if (!service.equals("GCanvas")
                    || action.equals("showGCanvas")
                    || action.equals("disable")
                    || canvas == null || !canvas.isPaused()) {

                GCanvasResult gresult = new GCanvasResult();
                JSONArray jsparams = null;
                // Only parameters after the service and action become arguments; with exactly two,
                // jsparams stays null. For example, ("GUtil","act","a","b") gives ["a","b"].
                if (params.length >= 3) {

                    jsparams = new JSONArray();
                    for (int i = 2; i < params.length; i++) {
                        jsparams.put(params[i]);
                    }
                }
                // Each service object is created on first use before its execute runs. A
                // JSONException becomes an ERROR result whose message starts with "error,".
                if (service.equals("GCanvas")) {
                    if(action.equals("disable")){
                        destroyCanvas();
                        destroyUtil();
                    }else{
                        getCanvas(webview);
                        try {
                            canvas.execute(action, jsparams, gresult);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            gresult.setResult(GCanvasResult.ResultCode.ERROR, "error," + e.getMessage());
                        }
                    }

                } else if (service.equals("GUtil")) {
                    getUtil(webview);
                    try {
                        util.execute(action, jsparams, gresult);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        gresult.setResult(GCanvasResult.ResultCode.ERROR, "error," + e.getMessage());
                    }
                } else if (service.equals("GMedia")) {
                    getAudio(webview);
                    try {
                        audio.execute(action, jsparams, gresult);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        gresult.setResult(GCanvasResult.ResultCode.ERROR, "error," + e.getMessage());
                    }
                } else {
                    gresult.setResult(GCanvasResult.ResultCode.ERROR, "error,not support");
                }
                if(action.equals("isAvailable")&&gresult.getResultCode()==GCanvasResult.ResultCode.OK){
                    //isAvailable success return "success"
                    gresult.setResult(GCanvasResult.ResultCode.OK, "success");
                }
                result = toJsResult(gresult.getResultMessage());
                // For loadTexture and getImageData, an "N" (null message) result is re-read every
                // 10 ms until it changes or the canvas pauses, blocking the calling thread. An
                // interrupt is only printed, and the polling goes on.
                if ((action.equals("loadTexture") || action
                        .equals("getImageData"))) {
                    while (result.equals("N") && canvas.isPaused() == false) {
                        try {
                            Thread.sleep(10);
                            result = toJsResult(gresult.getResultMessage());
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }

        return result;
    }

}
