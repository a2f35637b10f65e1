/*
 * Requests the song ranking through the "Rank.Song" API. It hands the "songs" element of the
 * response data, together with a Song parser, to JSONUtil.parseList. The list is declared with a
 * wildcard type, so callers must cast its elements. onPostExecute passes the result to an optional
 * IResponseInneListener after the base handling; the result is null on failure or when "songs" is
 * missing.
 */
package com.selvanix.xiamisdk.asynctasks;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvanix.xiamisdk.data.ApiResponse;
import com.selvanix.xiamisdk.data.Song;
import com.selvanix.xiamisdk.oauth.XiamiOAuth;
import com.selvanix.xiamisdk.util.CommonUtil;
import com.selvanix.xiamisdk.util.JSONUtil;
import com.selvanix.xiamisdk.util.SimpleParser;

import java.util.List;
import java.util.Map;

public class GetXiamiRankAsyncTask extends ApiGetTask<List<?>> {

    public GetXiamiRankAsyncTask(XiamiOAuth xiamiAPI, Map<String, Object> params) {
        super(xiamiAPI, "Rank.Song", params);

    }

    @Override
    protected boolean isNetworkAllow() {
        return true;
    }

    @Override
    protected List<?> parse(ApiResponse response) {
        List<?> result = null;
        if (response != null && response.isSuccess()) {
            JsonElement jsonElement = response.getData();
            if (!CommonUtil.isNull(jsonElement)) {
                // Gson's getAsJsonObject throws IllegalStateException if the data is not a JSON
                // object.
                JsonObject jsonTopObject = jsonElement.getAsJsonObject();
                if (jsonTopObject != null) {
                    // jsonElement is reused and now holds the "songs" value. An absent key gives
                    // null and an explicit JSON null is caught by isNull; either leaves the result
                    // null.
                    jsonElement = jsonTopObject.get("songs");
                    if (!CommonUtil.isNull(jsonElement)) {
                        result = JSONUtil.parseList(jsonElement,
                                new SimpleParser<Song>(Song.class));
                    }
                }
            }
        }
        return result;
    }

    @Override
    protected void onRefreshTokenExpired() {

    }

    @Override
    protected void onPostExecute(List<?> result) {
        super.onPostExecute(result);
        if (mResponseInneListener != null) {
            mResponseInneListener.onResponse(result);
        }
    }

    private IResponseInneListener mResponseInneListener;

    public void setResponseListener(IResponseInneListener listener) {
        mResponseInneListener = listener;
    }

}
