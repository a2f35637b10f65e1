package com.selrovel.sdk.android.service;

import com.selrovel.openapi.model.ConnectionVO;
import com.selrovel.openapi.model.EventVO;
import com.selrovel.openapi.model.FeedVO;
import com.selrovel.openapi.model.ResultList;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import java.util.List;
import java.util.Map;

/**
 * 검색 서비스
 */
public interface SearchService {

    /**
     *이벤트 검색
     * @param caller callback 함수
     */
    ServiceTicket searchEvent(String keyWord, Integer start, Integer count,
                              Callback<ResultList<EventVO>> caller);

    /**
     *이벤트 회원 검색
     * @param caller callback 함수
     */
    ServiceTicket searchEventMember(String eventId, Integer start, Integer count,
                                      String role, String keyWord, Callback<Map<String, Object>> caller);

    /**
     *이벤트 회원 검색 Add
     * @param caller callback 함수
     */
    ServiceTicket searchEventNew(String eventId, Integer start, Integer count,
                                     String role, String keyWord, Integer type, String excludeIds, Callback<Map<String, Object>> caller);

    /**
     *이벤트 회원 검색 Add
     * @param caller callback 함수
     */
    ServiceTicket searchEventNew(String eventId, Integer start, Integer count,
                                 String keyWord, Integer type, String excludeIds, Callback<Map<String, Object>> caller);

    /**
     * 지정한 키워드로 사용자를 조회한다.
     *
     * @param keyWord 키워드
     * @param itemPerPage 페이지 당 항목 수
     * @param page 페이지
     * @param attrs list<string> 필요한 반환 매개변수 목록
     */
    ServiceTicket searchUser(String keyWord, Integer itemPerPage, Integer page, List<String> attrs,
                             Callback<List<ConnectionVO>> caller);

    /**
     * 사용자 검색
     *
     * @param keyWord 검색 키워드
     * @param itemPerPage 각 페이지 항목 수량
     * @param page 페이지 번호
     * @param caller callback
     */
    ServiceTicket searchUser(String keyWord, Integer itemPerPage, Integer page,
                             Callback<List<ConnectionVO>> caller);

    /**
     * 피드 검색
     *
     * @param keyWord 검색 키워드
     * @param translate 페이지 위치
     * @param count 각 페이지 표시되는 항목 수량
     * @param caller
     */
    ServiceTicket searchFeed(String keyWord, Integer translate, Integer count,
                             Callback<ResultList<FeedVO>> caller);

    /**
     * 인기 검색어 조회
     *
     * @param caller callback
     */
    ServiceTicket getSearchHotWords(Callback<Map<String, Object>> caller);
}
