/*
 * Sends HTTP requests through HttpClientUtil and turns each ResponseResult into either the raw
 * JSON body or a ServiceException. Both doGet and doPost hand the reply to doResult, so the
 * status, empty-body and error-field checks apply alike to either verb.
 */
package com.selrovel.account.bridge.net;

import android.text.TextUtils;

import com.selrovel.account.bridge.exception.ExceptionCode;
import com.selrovel.account.bridge.exception.ServiceException;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseService {

    private static final String TAG = BaseService.class.getSimpleName();

    private HttpClientUtil mHttpClientUtil;

    public BaseService() {
        mHttpClientUtil = new HttpClientUtil();
    }

    public String doGet(String url, Map<String, String> params) throws ServiceException, JSONException, IOException {
        // Prefixes a fixed host to url, whereas doPost sends url unchanged and so expects a full
        // address.
        ResponseResult responseResult = mHttpClientUtil.sendGet("https://auth.selrovel.com" + url, params);
        return doResult(responseResult);
    }

    public String doPost(String url, Map<String, String> params) throws IOException, ServiceException, JSONException {
        ResponseResult responseResult = mHttpClientUtil.sendPost(url, params);
        return doResult(responseResult);
    }

    private String doResult(ResponseResult r) throws JSONException, ServiceException {
        if (r == null) {
            throw new ServiceException(ExceptionCode.UNKNOWN_EXCEPTION, "服务未响应");//UNKNOWN EXCEPTION
        }
        // Any status other than "200" throws, with the status as the code and the body as the
        // description.
        if (!r.getCode().equals("200")) {
            throw new ServiceException(r.getCode(), r.getValue());

        } else {
            String rusultJson = r.getValue();
            if (TextUtils.isEmpty(rusultJson)) {
                throw new ServiceException(ExceptionCode.UNKNOWN_EXCEPTION, "服务未响应");//UNKNOWN EXCEPTION
            } else {
                JSONObject resultJsonObj = new JSONObject(rusultJson);
                // A 200 reply whose JSON carries a non-empty "error" string still fails, with code
                // "200" and the whole body as the description; a body that is not JSON throws
                // JSONException from the parse above.
                if (resultJsonObj.has("error") && !TextUtils.isEmpty(resultJsonObj.getString("error"))) {
                    throw new ServiceException(r.getCode(), r.getValue());
                }
            }
            return rusultJson;
        }
    }
}
