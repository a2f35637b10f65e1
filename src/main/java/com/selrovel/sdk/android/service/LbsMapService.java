package com.selrovel.sdk.android.service;

import com.selrovel.distance.model.LbsMapPoi;
import com.selrovel.openapi.model.ResultList;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

/**
 * Searches of the map points stored in the cloud map tables: by filter, around a centre, by id.
 */
public interface LbsMapService {

    public ServiceTicket search(String key, String tableid, String filter, String sortrule, String limit, String page, String sig, String other, Callback<ResultList<LbsMapPoi>> callback);

    public ServiceTicket searchAround(String key, String tableid, String keywords, String center, String radius, String filter, String sortrule, String limit, String page, String sig, String other, Callback<ResultList<LbsMapPoi>> callback);

    public ServiceTicket searchPolygon(String key, String tableid, String keywords, String polygon, String filter, String sortrule, String limit, String page, String sig, String other, Callback<ResultList<LbsMapPoi>> callback);

    public ServiceTicket searchById(String key, String tableid, String id, String sig, String other, Callback<ResultList<LbsMapPoi>> callback);
}
