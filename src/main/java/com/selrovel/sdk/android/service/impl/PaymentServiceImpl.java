/*
 * Wraps the remote payment API: every method picks an endpoint by its "payment.N" key through
 * APIUrls.getURL, packs its arguments into key/value pairs with the inherited buildParam, and
 * sends them as a GET through a new ServiceClientProxy. The caller's Callback receives the typed
 * result, and the ServiceTicket from doGet is returned unchanged. No state is kept between calls
 * apart from the OAuthProvider handed to BaseService in the constructor, so the methods can be
 * called in any order.
 */
package com.selrovel.sdk.android.service.impl;

import com.selrovel.openapi.model.MobileRechargeInfoVO;
import com.selrovel.openapi.model.OrderDetailVO;
import com.selrovel.openapi.model.OrderInfoVO;
import com.selrovel.openapi.model.PayAccountVO;
import com.selrovel.openapi.model.PayService;
import com.selrovel.openapi.model.ResultCursorList;
import com.selrovel.openapi.model.ResultList;
import com.selrovel.sdk.android.OAuthProvider;
import com.selrovel.sdk.android.service.PaymentService;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;
import com.selrovel.sdk.android.spi.http.impl.ServiceClientProxy;
import com.selrovel.sdk.android.support.APIUrls;

import java.util.Map;

public class PaymentServiceImpl extends BaseService implements PaymentService {

	public PaymentServiceImpl(OAuthProvider oauthProvider) {
		super(oauthProvider);
	}

	@Override
	public ServiceTicket getPayServices(String versionName, Callback<ResultList<PayService>> aCallback) {
		// This overload sends versionName as its only parameter. The overload below hits the same
		// "payment.1" endpoint with no parameters at all.
		return new ServiceClientProxy(APIUrls.getURL("payment.1")).doGet(buildParam(new Object[]{"versionName",versionName}), aCallback);
	}

	@Override
	public ServiceTicket getPayServices(Callback<ResultList<PayService>> aCallback) {
		return new ServiceClientProxy(APIUrls.getURL("payment.1")).doGet(buildParam(), aCallback);

	}

	@Override
	public ServiceTicket getPayAccount(String imei, String imsi, String ttid, Callback<PayAccountVO> aCallback) {

		// The "tclient" pair is fixed to "android" and sent on every call. The device identifiers
		// and ttid are passed through exactly as the caller gives them.
		return new ServiceClientProxy(APIUrls.getURL("payment.2")).doGet(buildParam(new Object[]{"tclient", "android"}, new Object[]{"imei", imei},
				new Object[]{"imsi", imsi}, new Object[]{"ttid", ttid}), aCallback);

	}

	@Override
	public ServiceTicket getMobileRechargeCards(String mobile, String faces, String ttid, Callback<MobileRechargeInfoVO> aCallback) {
		return new ServiceClientProxy(APIUrls.getURL("payment.3")).doGet(
				buildParam(new Object[]{"mobile", mobile}, new Object[]{"faces", faces}, new Object[]{"ttid", ttid}), aCallback);
	}

	@Override
	public ServiceTicket createOrder(String schema, String itemId, String ttid, String params,String source, Callback<OrderInfoVO> aCallback) {
		// The pairs are listed in a different order from the method's arguments, with ttid last.
		// The keys, not their positions, carry the meaning.
		return new ServiceClientProxy(APIUrls.getURL("payment.4")).doGet(
				buildParam(new Object[]{"schema", schema}, new Object[]{"itemId", itemId}, new Object[]{"params", params},
						new Object[]{"source", source}, new Object[]{"ttid", ttid}), aCallback);

	}

	@Override
	public ServiceTicket getOrderById(String orderId, String taobaoId,Callback<OrderDetailVO> aCallback) {
		return new ServiceClientProxy(APIUrls.getURL("payment.5")).doGet(
				buildParam(new Object[]{"orderId", orderId}, new Object[]{"taobaoId", taobaoId}), aCallback);
	}

	@Override
	public ServiceTicket getOrderList(long cursor, int pageSize, String taobaoId,Callback<ResultCursorList<OrderDetailVO>> aCallback) {
		// cursor and pageSize go in as boxed numbers, not as strings. How they reach the request
		// depends on buildParam.
		return new ServiceClientProxy(APIUrls.getURL("payment.6")).doGet(
				buildParam(new Object[]{"cursor", cursor}, new Object[]{"pageSize", pageSize}, new Object[]{"taobaoId", taobaoId}), aCallback);
	}

    @Override
    public ServiceTicket orderPayContinue(String orderId, String alipayId, Callback<OrderInfoVO> aCallback) {
        return new ServiceClientProxy(APIUrls.getURL("payment.7")).doGet(buildParam(new Object[]{"orderId",orderId},new Object[]{"alipayId",alipayId}),aCallback);
    }

	@Override
	public ServiceTicket closeAccount(Callback<Callback.Void> aCallback) {
		// No parameters are sent. Callback.Void marks that the caller gets no response body.
		return new ServiceClientProxy(APIUrls.getURL("payment.8")).doGet(buildParam(),aCallback);
	}

	@Override
	public ServiceTicket queryAccountCondition(Callback<Map<String,Object>> aCallback) {
		// The result is an untyped Map of String to Object, so the callback has to look up and
		// cast each field itself.
		return new ServiceClientProxy(APIUrls.getURL("payment.9")).doGet(buildParam(),aCallback);
	}

	@Override
	public ServiceTicket getTradeInfo(String tradeId, String itemInfo ,Callback<Map<String,Object>> aCallback) {
		return new ServiceClientProxy(APIUrls.getURL("payment.10")).doGet(buildParam(new Object[]{"tradeId",tradeId},new Object[]{"itemInfo",itemInfo}),aCallback);
	}

	@Override
	public ServiceTicket getSnapShotOrderList(long cursor, int pageSize,
			String taobaoId, Callback<ResultCursorList<OrderDetailVO>> aCallback) {
		// Takes the same three parameters as getOrderList but calls the separate "payment.11"
		// endpoint.
		return new ServiceClientProxy(APIUrls.getURL("payment.11")).doGet(buildParam(new Object[]{"cursor", cursor}, new Object[]{"pageSize", pageSize},
				new Object[]{"taobaoId", taobaoId}), aCallback);
	}

	@Override
	public ServiceTicket getOrderList(long cursor, int pageSize,String taobaoId, String bizScene, Callback<ResultCursorList<OrderDetailVO>> aCallback) {
		// Shares the "payment.6" endpoint with the three-argument getOrderList and adds a
		// "bizScene" pair to it.
		return new ServiceClientProxy(APIUrls.getURL("payment.6")).doGet(buildParam(
				new Object[]{"cursor", cursor},new Object[]{"pageSize", pageSize},new Object[]{"taobaoId", taobaoId}, new Object[]{"bizScene", bizScene}),aCallback);
	}
}
