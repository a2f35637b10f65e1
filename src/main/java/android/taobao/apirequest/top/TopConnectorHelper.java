/*
 * Turns a request object into a gateway URL and turns the raw response into an ApiResult.
 * getApiUrl calls topPreProcess, which converts inputObj into a TopApiRequest through ReflectUtil
 * and adds the sid set by updateSid and the object's public fields "v" and "method", then builds
 * the signed URL against baseUrl. syncPaser parses the response bytes with fastjson into
 * outDOClass, and resultToApiResult maps the outcome: an error_response body gives -1000 with its
 * code and msg, and a TopBaseOutDo gives 200. setInputObj must come before getApiUrl, and getApi
 * returns the method name only after a URL has been built.
 */
package android.taobao.apirequest.top;

import android.taobao.apirequest.ApiProxy;
import android.taobao.apirequest.ApiResult;
import android.taobao.apirequest.IEcodeProvider;
import android.taobao.apirequest.MTOPConnectorHelper;
import android.taobao.apirequest.ReflectUtil;
import android.taobao.common.SDKConfig;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Logger4;

public class TopConnectorHelper extends MTOPConnectorHelper {
	private static final String TAG = "TOPConnectorHelper";
	private String baseUrl;
	private String mNewSid;
	private ApiProxy.DataStrConvertor mConvertor;
	public final static String TOP_BASE_URL = "http://gw.api.taobao.com/router/rest?";

	public final static String ERROR_RESPONSE = "error_response";
	public final static String ERROR_CODE = "code";

	public final static String ERROR_DESCRIPTION = "msg";

	protected IEcodeProvider provider;
	/**
	 * Static, so it is shared by all instances; the one-argument constructor and the blank-URL
	 * check in topPreProcess both fall back to it.
	 */
	static String defaultBaseUrl = TOP_BASE_URL;
	private String api;

	public TopConnectorHelper(Class<?> outDO) {
		super(outDO);
		this.outDOClass = outDO;
		this.provider = SDKConfig.getInstance().getGlobalIEcodeProvider();
		baseUrl = defaultBaseUrl;
	}

	public TopConnectorHelper(Class<?> outDO, String baseUrl) {
		super(outDO, baseUrl);
		this.outDOClass = outDO;
		this.provider = SDKConfig.getInstance().getGlobalIEcodeProvider();
		this.baseUrl = baseUrl;
	}

	protected Class<?> outDOClass;

	protected Object inputObj;

	@Override
	public String getApiUrl() {
		TopApiRequest topApiRequest = null;
		topApiRequest = topPreProcess();
		topApiRequest.setConvertor(mConvertor);
		// Reads baseUrl only after topPreProcess, which may have replaced a blank value with the
		// default.
		String toRet = topApiRequest.generalRequestUrl(baseUrl);
		Logger4.debug(TAG, "url:" + toRet);
		return toRet;
	}

	@Override
	public void setSign(boolean isNeedSign) {

	}

	@Override
	public void updateSid(String sid) {
		mNewSid = sid;
	}

	protected TopApiRequest topPreProcess() {
		TopApiRequest topApiRequest = ReflectUtil
				.convertToApiRequest(inputObj);
		// The sid is sent only after updateSid has been called with a non-null value.
		if (mNewSid != null) {
			topApiRequest.addParams("sid", mNewSid);
		}

		if (inputObj != null) {
			// add api version
			Object apiVersion = ReflectUtil.getPublicFieldValueByName(
					"v", inputObj);
			if (apiVersion != null) {
				String versionStr = apiVersion.toString();
				topApiRequest.addParams("v", versionStr);
			}
			// 添加api接口名称
			Object api = ReflectUtil.getPublicFieldValueByName(
					"method", this.inputObj);
			if (null != api) {
				// 取出method的值
				String method = api.toString();
				topApiRequest
						.addParams("method", method);
                // Kept so getApi can report which method the last built URL called.
                this.api = method;
			}
		}

		// A blank base URL, e.g. "" or "  " passed to the second constructor, is replaced by the
		// default for this and later calls.
		if (baseUrl == null || baseUrl.trim().length() == 0) {
			baseUrl = defaultBaseUrl;
		}
		return topApiRequest;
	}

	@Override
	public Object syncPaser(byte[] result) {
		ApiResult apiResult = null;
		if (result != null && result.length != 0) {
			try {
				String returnContent = new String(result);

				Logger4.debug(TAG, "result : " + returnContent);

				// Parses the raw bytes directly; returnContent, decoded with the platform charset,
				// is used only for logging and error detection.
				Object topOutDo = JSON.parseObject(result, outDOClass);
				apiResult = resultToApiResult(topOutDo, returnContent);
			} catch (Exception e) {
				e.printStackTrace();
				Logger4.error(TAG, "PARSE EXCEPTION");
				// Any parse or mapping failure yields status -1000 with no error code.
				apiResult = new ApiResult(-1000);
			}
		} else {
			Logger4.error(TAG, "PARSE INPUT PARMA IS NULL OR LENGHT = 0");
			apiResult = new ApiResult(-1000);
		}
		return apiResult;
	}

	public ApiResult resultToApiResult(Object top2Do, String returnContent) {
		ApiResult apiResult = null;
		try {
			if (null != returnContent) {
				// A plain substring test, so a body containing "error_response" anywhere takes
				// this branch; if that key is not a top-level object, getJSONObject throws and the
				// catch below returns a bare -1000.
				if (returnContent.contains(ERROR_RESPONSE)) {
					JSONObject jsonObject = new JSONObject(returnContent);
					apiResult = new ApiResult(-1000);
					JSONObject errorObject = jsonObject
							.getJSONObject(ERROR_RESPONSE);
					apiResult.errCode = errorObject.getString(ERROR_CODE);
					apiResult.errDescription = errorObject
							.getString(ERROR_DESCRIPTION);
					return apiResult;
				}
			}

			// When the parsed object is null or not a TopBaseOutDo, apiResult stays null and the
			// method returns null, which syncPaser passes on unchanged.
			if (null != top2Do) {// 如果解析bean正确
				if (top2Do instanceof TopBaseOutDo) {// 并且类型是正确的
					apiResult = new ApiResult(200);
					apiResult.data = top2Do;
					apiResult.errCode = "SUCCESS";
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			apiResult = new ApiResult(-1000);
		}
		return apiResult;
	}

	@Override
	public void setInputObj(Object inputObj) {
		this.inputObj = inputObj;
	}

	@Override
	public void setConvertor(ApiProxy.DataStrConvertor mConvertor) {
		this.mConvertor = mConvertor;
	}

	@Override
	public String getApi() {
		return api;
	}
}
