/*
 * Declares client calls for a location-based service. Two queries take longitude, latitude, a
 * count, paging keys, type and privacy, and a third clears the user's position. Each result
 * arrives through a RequestHandler rather than a return value.
 */
package com.selrovel.client.service;

import com.selrovel.idl.client.RequestHandler;
import com.selrovel.idl.service.SRemote;
import com.selrovel.knock.models.KnockWallModel;
import com.selrovel.knock.models.NearByResult;

import java.util.List;

public interface KnockIService extends SRemote{
    void getKnockWallModelList(String wall_emoji, Double lng, Double lat, Integer count, String nextKey, String nextDate, Integer type, Integer privacy, RequestHandler<List<KnockWallModel>> handler);
    void getNearByResult(Double lng, Double lat, Integer count, String nextKey, String nextDate, Integer type, Integer privacy, RequestHandler<NearByResult> handler);

    /**
     * 清除用户位置数据
     */
    void clearUserPosition(RequestHandler<Void> handler);
}
