/*
 * Keeps the server fodder list as one raw JSON string in the fodder_list preferences under the key
 * data. fetchFodderList asks the fodder service for the list, stores the response text as it is
 * and then notifies the listener. getCachedFodderList parses whatever is stored. getPreferences
 * hands out the same preferences file, and FodderManager keeps its per-category seen times there.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selrovel.openapi.model.FodderAllVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.impl.GeneralCallback;

import java.util.ArrayList;
import java.util.List;

public class FodderRepository {

    private Context context;
    private FodderDataListener listener;

    public interface FodderDataListener {
        public void onListUpdated(FodderRepository manager);
    }

    public FodderRepository(Context context) {
        this.context = context;
    }

    public void fetchFodderList() {
        // Network and service errors fall through to the base callback, so nothing is saved and
        // the listener is not called.
        Selrovel.getFodderService().list(UrlRouter.getAppVersionName(context), new GeneralCallback<String>() {
            @Override
            public void onSuccess(String json) {
                handleResult(json);
            }

            public void handleResult(String json) {
                saveFodderData(json);
            }

            @Override
            public void onNetworkException(NetworkException error) {
                super.onNetworkException(error);
            }

            @Override
            public void onServiceException(ServiceException error) {
                super.onServiceException(error);
            }
        });
    }

    /**
     * Returns null when nothing is stored yet. A parse failure returns only the entries read
     * before it, possibly an empty list, and callers treat that as a cached result, not a missing
     * one.
     */
    public List<FodderAllVO> getCachedFodderList() {
        List<FodderAllVO> list = null;
        String json = getPreferences().getString("data", null);
        if (json != null) {
            list = new ArrayList<>();
            try {
                JSONArray array = (JSONArray)JSON.parse(json);
                for (int i = 0, size = array.size(); i < size; i++) {
                    JSONObject obj = array.getJSONObject(i);
                    list.add( JSON.parseObject(obj.toJSONString(), FodderAllVO.class) );
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    private void saveFodderData(String json) {
        // The response is saved without any check. The listener runs on whatever thread delivered
        // onSuccess.
        getPreferences().edit().putString("data", json).apply();
        if (listener != null) {
            listener.onListUpdated(this);
        }
    }

    public SharedPreferences getPreferences() {
        return context.getSharedPreferences("fodder_list", Context.MODE_PRIVATE);
    }

    public void setListener(FodderRepository.FodderDataListener listener) {
        this.listener = listener;
    }
}
