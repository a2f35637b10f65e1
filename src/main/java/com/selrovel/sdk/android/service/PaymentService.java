/*
 * Declares asynchronous payment calls: listing pay services and accounts, creating and continuing
 * orders, reading orders and trade info, and querying mobile recharge cards. Each returns a
 * ServiceTicket and reports through the trailing Callback.
 */
package com.selrovel.sdk.android.service;

import com.selrovel.openapi.model.MobileRechargeInfoVO;
import com.selrovel.openapi.model.OrderDetailVO;
import com.selrovel.openapi.model.OrderInfoVO;
import com.selrovel.openapi.model.PayAccountVO;
import com.selrovel.openapi.model.PayService;
import com.selrovel.openapi.model.ResultCursorList;
import com.selrovel.openapi.model.ResultList;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import java.util.Map;

public interface PaymentService {

    ServiceTicket getPayServices(Callback<ResultList<PayService>> resultCallback);

    /**
     * Adds a toUserId argument to the no-argument form.
     */
    ServiceTicket getPayServices(String toUserId, Callback<ResultList<PayService>> resultCallback);

    ServiceTicket getPayAccount(String userIdFrom, String userIdTo, String scene, Callback<PayAccountVO> resultCallback);

    ServiceTicket closeAccount(Callback<Callback.Void> resultCallback);

    ServiceTicket createOrder(String payServiceId, String groupId, String sceneId, String payMessage, String sendMessage, Callback<OrderInfoVO> resultCallback);

    /**
     * Takes an existing orderId with a new payMessage. Like createOrder, it reports an OrderInfoVO
     * rather than the OrderDetailVO used by the order readers.
     */
    ServiceTicket orderPayContinue(String orderId, String payMessage, Callback<OrderInfoVO> resultCallback);

    ServiceTicket getOrderById(String orderId,String lwrn,Callback<OrderDetailVO> resultCallback);

    ServiceTicket getOrderList(long offset,int count,String status,Callback<ResultCursorList<OrderDetailVO>> resultCallBack);

    /**
     * Adds a String type to the status-only overload. getSnapShotOrderList has the same offset,
     * count and status shape, and all three use a long offset with ResultCursorList results.
     */
    ServiceTicket getOrderList(long offset,int count,String status,String type,Callback<ResultCursorList<OrderDetailVO>> resultCallBack);

    ServiceTicket queryAccountCondition(Callback<Map<String, Object>> resultCallback);

    /**
     * Looks up a trade by lwrn together with localTraceId and reports an untyped map.
     */
    ServiceTicket getTradeInfo(String lwrn,String localTraceId, Callback<Map<String,Object>> resultCallback);

    ServiceTicket getMobileRechargeCards(String currency, String mobile, String payType, Callback<MobileRechargeInfoVO> callback);

    ServiceTicket getSnapShotOrderList(long offset,int count,String status,Callback<ResultCursorList<OrderDetailVO>> resultCallBack);
}
