/*
 * Builds a signed request URL for a gateway call. Parameters collect in a key-sorted TreeMap.
 * generalRequestUrl adds fixed fields (app key, timestamp, format, sign method, Base64 device ids,
 * ttid), signs the whole map and appends every pair, URL-encoded, after the base URL. The signer
 * is one static ISign shared by all instances and set through setISign; when it is absent or
 * returns an empty sign, TaoToolBox.sign with the configured app secret is used instead.
 */
package android.taobao.apirequest.top;

import android.taobao.apirequest.ApiProxy;
import android.taobao.apirequest.ApiRequest;
import android.taobao.common.SDKConfig;
import android.taobao.common.SDKConstants;
import android.taobao.common.TaoToolBox;
import android.taobao.common.i.ISign;

import com.taobao.statistic.TBS;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import unnamed.Base64Encoder;
import unnamed.DeviceInfo3;
import unnamed.Logger4;
import unnamed.StringUtils2;

public class TopApiRequest extends ApiRequest {

	private ApiProxy.DataStrConvertor mConvertor;

	/**
	 * A TreeMap keeps keys in ascending order, so the signing input and the query string list
	 * parameters in the same order.
	 */
	protected TreeMap<String, String> params = new TreeMap<String, String>();
	/**
	 * Static, so setISign changes the signer for every request instance, including ones already
	 * created.
	 */
	private static ISign mSign = null;

	public void setConvertor(ApiProxy.DataStrConvertor mConvertor) {
		this.mConvertor = mConvertor;
	}

	@Override
	public String generalRequestUrl(String baseUrl) {
		StringBuffer url = new StringBuffer();
		addParams("app_key", SDKConfig.getInstance().getGlobalAppkey());
		// Uses local time with a space and colons; the encoding loop below turns them into %20 and
		// %3A.
		addParams("timestamp",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		addParams("format", "json");
		addParams("sign_method", "md5");
		String imei = DeviceInfo3.getImei(SDKConfig.getInstance().getGlobalContext());
		String imsi = DeviceInfo3.getImsi(SDKConfig.getInstance().getGlobalContext());

		// getBytes throws NullPointerException if the device lookup returned null, so a missing id
		// aborts URL building.
		String newIMEI = new String(Base64Encoder.encode(imei.getBytes()));
		String newIMSI = new String(Base64Encoder.encode(imsi.getBytes()));

		addParams("imei", newIMEI);
		addParams("imsi", newIMSI);
		// 添加ttid参数
		addParams("ttid", "200001@taobao_android_3.4.6");

		String sign;
		if (mSign != null) {
			sign = mSign.getSign(params);
			// An empty sign from the pluggable signer is logged and reported, then replaced by the
			// app-secret signature so the request still carries a sign.
			if (StringUtils2.isNullOrEmpty(sign)) {
				String api = params.get("api");
				String errorMsg = api + " : " + "sign failed";
				Logger4.error("tag_sign",
                        errorMsg);
				TBS.Ext.commitEvent("tag_sign", SDKConstants.ID_PAGE_SIGN_STAT, errorMsg);
				sign = TaoToolBox.sign(params, SDKConfig.getInstance().getGlobalAppSecret());
			}
		} else {
			sign = TaoToolBox.sign(params, SDKConfig.getInstance().getGlobalAppSecret());
		}

		// Keys and values come from the same sorted map, so index i of both arrays belongs to the
		// same pair.
		int num = params.size();
		Object key[] = params.keySet().toArray();
		Object value[] = params.values().toArray();

		url.append(baseUrl);
		// The sign is written first with no leading ampersand, so baseUrl must already end with
		// "?" or "&", e.g. "...rest?" gives "...rest?sign=abc&app_key=...".
		url.append("sign=" + sign);
		for (int i = 0; i < num; i++) {
			url.append("&");
			url.append((String) key[i]);
			url.append("=");
			try {
				// URLEncoder writes a space as "+", so "a b" becomes "a+b" and then "a%20b".
				url.append(URLEncoder.encode((String) value[i], "UTF-8").replace("+", "%20"));
			} catch (UnsupportedEncodingException e) {
				url.append((String) value[i]);
			}
		}
		return url.toString().replace(" ", "%20");
	}

	/**
	 * Null keys or values are dropped; a repeated key replaces the earlier value.
	 */
	@Override
	public void addParams(String key, String val) {

		if (key != null && val != null) {
			this.params.put(key,
					val);
		}
	}

	/**
	 * Every element must be a Map.Entry with String key and value, otherwise a ClassCastException
	 * is thrown; a null array adds nothing.
	 */
	public void addParams(Object[] param) {

		if (param != null) {
			for (int i = 0; i < param.length; i++) {
				this.addParams((String) ((Map.Entry) param[i]).getKey(),
						(String) ((Map.Entry) param[i]).getValue());

			}
		}
	}

	/**
	 * 设置Sign
	 * 
	 * @param sign
	 */
	public static void setISign(ISign sign) {
		mSign = sign;
	}

}
