package com.selrovel.sdk.android.service;

import com.selrovel.openapi.model.UnreadRemindVO;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

/**
 * 알림 리마인더 카운트 인터페이스
 */
public interface RemindService {

    /**
     * 읽지 않은 리마인더 얻기
     */
    public ServiceTicket getUnreadRemind(Callback<UnreadRemindVO> callback);


    /**
     * 읽지 않은 리마인더 얻기
     */
    public ServiceTicket getUnreadRemind(Long timeStamp,Callback<UnreadRemindVO> callback);

    /**
     * 읽지 않은 갯수 초기화
     *
     * @param type
     */
    public ServiceTicket resetCount(String type, Callback<Void> caller);

}
