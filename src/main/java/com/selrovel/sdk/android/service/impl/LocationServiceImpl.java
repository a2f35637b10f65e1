/*
 * Sends location data to internal endpoints and retrieves nearby results: a position update, a
 * neighbour listing in two overloads, and two calls that post a friends or members value. Every
 * method builds a map from key/value pairs with the inherited buildParam and POSTs it through a
 * new ServiceClientProxy to a URL from APIUrls.getURL. Each returns the ServiceTicket and delivers
 * the typed result to the callback.
 */
package com.selrovel.sdk.android.service.impl;

import com.selrovel.distance.model.ChouJiangResult;
import com.selrovel.distance.model.DistanceUpdateResult;
import com.selrovel.distance.model.DistanceVO;
import com.selrovel.openapi.model.ConversationVO;
import com.selrovel.openapi.model.ResultList;
import com.selrovel.sdk.android.OAuthProvider;
import com.selrovel.sdk.android.service.LocationService;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;
import com.selrovel.sdk.android.spi.http.impl.ServiceClientProxy;
import com.selrovel.sdk.android.support.APIUrls;

public class LocationServiceImpl extends BaseService implements LocationService {
    public LocationServiceImpl(OAuthProvider authProvider) {
        super(authProvider);
    }

    @Override
    public ServiceTicket getListNeighours(
            Double x,
            Double y,
            Double acc,
            Integer ptype,
            String filter,
            Integer page,
            Integer count,
            String ver,
            String src,
            String device,
            Integer mapid,
            Callback<ResultList<DistanceVO>> callback) {
        // The short overload delegates to the full one with empty strings for mac and dtype, so
        // both send the same thirteen keys to internal.79.
        return getListNeighours(x, y, acc, ptype, filter, page, count, ver, src, device, mapid,
        		"", "", callback);
    }

    @Override
    public ServiceTicket getUpdateLocation(Double x, Double y, Double acc, Integer ptype, Integer channel, Integer event, String ver, String src, String device, Callback<DistanceUpdateResult> callback) {
        // The numeric arguments are boxed types, so null values go into the map as null; channel
        // and event are sent only by this call.
        return  new ServiceClientProxy(APIUrls.getURL("internal.80")).doPost(buildParam(
                new Object[]{"x", x},
                new Object[]{"y", y},
                new Object[]{"acc", acc},
                new Object[]{"ptype", ptype},
                new Object[]{"channel", channel},
                new Object[]{"event", event},
                new Object[]{"ver", ver},
                new Object[]{"src", src},
                new Object[]{"device", device}
        ), callback);
    }

	@Override
	public ServiceTicket chouJiang(String friends, Callback<ChouJiangResult> callback) {
		// friends is a single String, so a list of friends must already be joined into one value
		// by the caller.
		return  new ServiceClientProxy( APIUrls.getURL("internal.89")).doPost(buildParam(
				new Object[]{"friends", friends}
		), callback);
	}

	@Override
	public ServiceTicket createNearbyGroup(String members, Callback<ConversationVO> callback) {
		// members is likewise a single String, and the response is typed as a ConversationVO.
		return  new ServiceClientProxy( APIUrls.getURL("internal.99")).doPost(buildParam(
				new Object[]{"members", members}
		), callback);
	}

	@Override
	public ServiceTicket getListNeighours(Double x, Double y, Double acc,
			Integer ptype, String filter, Integer page, Integer count,
			String ver, String src, String device, Integer mapid, String mac,
			String dtype, Callback<ResultList<DistanceVO>> callback) {
        // Uses POST even though it lists neighbours; mac and dtype are passed through as given.
        return new ServiceClientProxy(APIUrls.getURL("internal.79")).doPost(buildParam(
                new Object[]{"x", x},
                new Object[]{"y", y},
                new Object[]{"acc", acc},
                new Object[]{"ptype", ptype},
                new Object[]{"filter", filter},
                new Object[]{"page", page},
                new Object[]{"count", count},
                new Object[]{"ver", ver},
                new Object[]{"src", src},
                new Object[]{"device", device},
                new Object[]{"mapid", mapid},
                new Object[]{"mac", mac},
                new Object[]{"dtype", dtype}
        ), callback);
	}
}
