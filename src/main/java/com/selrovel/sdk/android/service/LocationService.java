/*
 * Declares location-based calls, each returning a ServiceTicket and delivering its typed result
 * through a trailing Callback. Coordinates, accuracy and paging values are boxed types (Double,
 * Integer), so the language lets callers pass null for any of them.
 */
package com.selrovel.sdk.android.service;

import com.selrovel.distance.model.ChouJiangResult;
import com.selrovel.distance.model.DistanceUpdateResult;
import com.selrovel.distance.model.DistanceVO;
import com.selrovel.openapi.model.ConversationVO;
import com.selrovel.openapi.model.ResultList;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

/**
 * 同城相关接口
 */
public interface LocationService {

    /**
     * 创建附近组
     */
    ServiceTicket createNearbyGroup(String orgName , Callback<ConversationVO> cb);

    /**
     * Takes both page and pageSize as Integers, unlike getListNeighours, which pages by cursor. It
     * replies with a DistanceUpdateResult rather than a list.
     */
    ServiceTicket getUpdateLocation(Double latitude,
                                    Double longitude,
                                    Double accuracy,
                                    Integer  locationSource,
                                    Integer  pageSize,
                                    Integer page,
                                    String appKey,
                                    String serviceId,
                                    String extra,
                                    Callback<DistanceUpdateResult> cb);

    /**
     * This overload has no cursor or sort argument; everything else matches the longer overload
     * below.
     */
    ServiceTicket getListNeighours(Double center_latitude,
                               Double center_longitude,
                               Double accuracy,
                               Integer locationSource,
                               String timestamp,
                               Integer sex,
                               Integer exposure_time,
                               String appKey,
                               String serviceId,
                               String extra,
                               Integer pageSize,
                               Callback<ResultList<DistanceVO>> cb);

    /**
     * Adds cursor and sort Strings just before the callback. Passing them in swapped order still
     * compiles, since both are Strings.
     */
    ServiceTicket getListNeighours(Double center_latitude,
                               Double center_longitude,
                               Double accuracy,
                               Integer locationSource,
                               String timestamp,
                               Integer sex,
                               Integer exposure_time,
                               String appKey,
                               String serviceId,
                               String extra,
                               Integer pageSize,
                               String cursor,
                               String sort,
                                   Callback<ResultList<DistanceVO>> cb);
    /**
     * Takes only orgId and replies with a ChouJiangResult.
     */
    ServiceTicket chouJiang(String orgId,
                            Callback<ChouJiangResult> cb);
}
