/*
 * Fetches one song's details through the "Songs.detail" API call and turns the response into a
 * Song. The base task carries the request. parse pulls the "song" object out of the response data
 * and maps it with a SimpleParser. onPostExecute then hands the result to an optional listener
 * after the base handling. A null result means the call failed, the data was missing, or there was
 * no usable "song" value.
 */
package com.selvanix.xiamisdk.asynctasks;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvanix.xiamisdk.data.ApiResponse;
import com.selvanix.xiamisdk.data.Song;
import com.selvanix.xiamisdk.oauth.XiamiOAuth;
import com.selvanix.xiamisdk.util.CommonUtil;
import com.selvanix.xiamisdk.util.SimpleParser;

import java.util.Map;

/**
 * 根据歌曲id获取歌曲详情
 */
public class GetSongDetailAsyncTask extends ApiGetTask<Song> {

    public GetSongDetailAsyncTask(XiamiOAuth xiamiAPI,
                                  Map<String, Object> params) {
        super(xiamiAPI, "Songs.detail", params);

    }

    /**
     * Optional; it must be set before onPostExecute runs or the result is not delivered.
     */
    IGetSongListener mIGetSongListener;

    public void setGetSongListener(IGetSongListener listener) {
        mIGetSongListener = listener;
    }

    @Override
    protected boolean isNetworkAllow() {
        return true;
    }

    @Override
    protected Song parse(ApiResponse response) {
        Song result = null;
        if (response != null && response.isSuccess()) {
            JsonElement jsonElement = response.getData();
            if (!CommonUtil.isNull(jsonElement)) {
                SimpleParser<Song> songParser = new SimpleParser<Song>(Song.class);
                // Gson's getAsJsonObject throws IllegalStateException if the data is not a JSON
                // object.
                JsonObject jsonTopObject = jsonElement.getAsJsonObject();
                if (jsonTopObject.has("song")) {
                    JsonElement singleSongJson = jsonTopObject.get("song");
                    if (!CommonUtil.isNull(singleSongJson)) {
                        result = songParser.parse(singleSongJson);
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
    protected void onPostExecute(Song result) {
        super.onPostExecute(result);
        if (mIGetSongListener != null) {
            mIGetSongListener.onGet(result);
        }
    }

    public interface IGetSongListener {
        public void onGet(Song result);
    }
}
