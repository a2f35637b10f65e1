/*
 * Runs the "Search.songs" API call and maps the whole response data object onto a SearchSong with
 * a SimpleParser, unlike the detail task, which reads a nested key. The result is passed to an
 * optional IResponseInneListener after the base task's onPostExecute; it is null when the response
 * failed or had no data.
 */
package com.selvanix.xiamisdk.asynctasks;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvanix.xiamisdk.data.ApiResponse;
import com.selvanix.xiamisdk.data.SearchSong;
import com.selvanix.xiamisdk.oauth.XiamiOAuth;
import com.selvanix.xiamisdk.util.CommonUtil;
import com.selvanix.xiamisdk.util.SimpleParser;

import java.util.Map;

/**
 * 搜索歌曲列表
 */
public class SearchSongAsyncTask extends ApiGetTask<SearchSong> {

    public SearchSongAsyncTask(XiamiOAuth xiamiAPI,
                               Map<String, Object> params) {
        super(xiamiAPI, "Search.songs", params);

    }

    @Override
    protected boolean isNetworkAllow() {
        return true;
    }

    @Override
    protected SearchSong parse(ApiResponse response) {
        SearchSong searchSong = null;
        if (response != null && response.isSuccess()) {
            JsonElement jsonElement = response.getData();
            if (!CommonUtil.isNull(jsonElement)) {
                // Throws IllegalStateException if the data is not a JSON object; the object is
                // only checked, and the parser receives the original element.
                JsonObject jsonTopObject = jsonElement.getAsJsonObject();
                if (jsonTopObject != null) {
                    SimpleParser<SearchSong> searchSongParser = new SimpleParser<SearchSong>(SearchSong.class);
                    searchSong = searchSongParser.parse(jsonElement);
                }
            }
        }
        return searchSong;
    }


    @Override
    protected void onRefreshTokenExpired() {

    }

    @Override
    protected void onPostExecute(SearchSong result) {
        super.onPostExecute(result);
        if (mResponseInneListener != null) {
            mResponseInneListener.onResponse(result);
        }
    }

    /**
     * Raw listener type, so any listener compiles here; the receiving side must expect a
     * SearchSong.
     */
    private IResponseInneListener mResponseInneListener;

    public void setResponseListener(IResponseInneListener listener) {
        mResponseInneListener = listener;
    }
}
