package com.selrovel.sdk.android.service;

import com.alibaba.fastjson.JSONObject;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

/**
 * 외 화이트 리스트
 */
public interface WhiteListService {
	
	
    /**
     * 외 화이트 리스트 가져오기
     * @param callback
     */

	public ServiceTicket getWhiteListResult(Callback<JSONObject> callback);

}
