/*
 * Loads one ranking list over HTTP and shows it in a vertical RecyclerView. The rank type comes
 * from the "rank_type" argument set by RankActivity, and it selects the endpoint, the request
 * parameters and how the JSON "values" array is parsed. event_hot is parsed into event ranks, and
 * both other types are parsed into user ranks. A loadState flag keeps one request in flight, skips
 * reloading after success and allows a retry after failure.
 */
package com.alibaba.android.babylon.story.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.home.BaseTabFragment;
import com.alibaba.android.babylon.story.model.RankEventVo;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selrovel.openapi.model.UserRankVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.impl.ServiceClientProxy;
import com.selrovel.sdk.android.support.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.SelrovelApiCallback;
import unnamed.RankListAdapter;

public class RankFragment extends BaseTabFragment{
    private RecyclerView recyclerView;
    private RankListAdapter adapter; //表示适配器
    private List<RankEventVo> eventRanks; //事件热度榜
    private List<UserRankVO> userRanks; //用户榜
    /**
     * Request state: 0 means idle or failed, 2 means in flight and 1 means loaded; only 0 starts a
     * request.
     */
    private int loadState; //存储状态信息
    private final String eventRankUrl = "/story/eventRank/list";
    private final String userRankUrl = "/story/userRank/list";
    private final int typeEventHot = 0;
    private final int typeEventUserHot = 1;
    private final int type24Hot = 2;

    private String getRankType() {
        Bundle bundle = getArguments();
        // getArguments must be non-null here, so the fragment has to be created with arguments, as
        // RankActivity.createFragment does.
        String rankType = bundle.getString("rank_type"); //Bundle传参
        return rankType;
    }

    /**
     * Both lists start empty, so the adapter built in onActivityCreated has valid lists before any
     * response arrives.
     */
    public RankFragment() {
        eventRanks = new ArrayList<RankEventVo>();
        userRanks = new ArrayList<UserRankVO>();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.p1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.anf);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity()); //使用线性排列
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL); //设置线性方式
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);

        adapter = new RankListAdapter(getActivity(), getRankType(), eventRanks, userRanks);
        recyclerView.setAdapter(adapter); //绑定适配器

        // Runs each time the activity is recreated, but after one success loadState stays 1 and no
        // new request is made.
        loadRankList(); //加载排名
    }

    /**
     * 加载排名信息
     */
    private void loadRankList() {
        if (loadState == 0) {
            loadState = 2;
            ServiceClientProxy client = new ServiceClientProxy(getRankUrl());
            /* 参数 回调 */
            client.doGet(buildRequestParams(), new SelrovelApiCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    handleResult(result);
                }

                public void handleResult(String result) {
                    // The whole response must be a JSON object whose "values" field holds the
                    // array of entries.
                    JSONObject jsonResult = JSON.parseObject(result);
                    // Only event_hot is parsed into event ranks; event_user_hot and 24_hot are
                    // both parsed into user ranks.
                    if (getRankType().equals("event_hot")) { //事件热度榜
                        eventRanks = JSON.parseObject(jsonResult.getString("values"),
                                new TypeReference<List<RankEventVo>>() {
                                });
                        // An empty or missing list leaves the adapter unchanged, but loadState
                        // still becomes 1, so no retry follows.
                        if (eventRanks != null && eventRanks.size() > 0) {
                            adapter.setEventList(eventRanks);
                        }

                    } else {
                        userRanks = JSON.parseObject(jsonResult.getString("values"),
                                new TypeReference<List<UserRankVO>>() {
                                });
                        if (userRanks != null && userRanks.size() > 0) {
                            adapter.setUserList(userRanks);
                        }
                    }
                    loadState = 1;
                }

                @Override
                public void onServiceException(ServiceException e) {
                    super.onServiceException(e);
                    // Resetting to 0 on either error lets the next onActivityCreated try again.
                    loadState = 0;
                }

                @Override
                public void onNetworkException(NetworkException e) {
                    super.onNetworkException(e);
                    loadState = 0;
                }
            });
        }
    }

    private String getRankUrl() {
        StringBuilder url;
        // Only event_hot uses the event-rank path. Both other types share the user-rank path, and
        // the "type" parameter from buildRequestParams tells them apart.
        if (getRankType().equals("event_hot")) { //事件热度榜
            url = new StringBuilder(String.format("%s%s", Settings.get_STORY_HOST_NAME(), eventRankUrl));
        } else {
            url = new StringBuilder(String.format("%s%s", Settings.get_STORY_HOST_NAME(), userRankUrl));
        }
        Log.e("RankFragment", "url = " + url.toString());
        return url.toString();
    }

    protected Map<String, Object> buildRequestParams() { //创建请求参数
        Map<String, Object> params;
        if (getRankType().equals("event_hot")) {
            // Each branch sends the current OAuth access token together with the rank type.
            // Anything other than event_hot or event_user_hot is sent as 24_hot.
            params = MapTool.create()
                    .put("access_token", Selrovel.currentOAuthProvider().getOAuthToken().getAccess_token())
                    .put("type", "event_hot").value();
        } else if (getRankType().equals("event_user_hot")) {
            params = MapTool.create()
                    .put("access_token", Selrovel.currentOAuthProvider().getOAuthToken().getAccess_token())
                    .put("type", "event_user_hot").value();
        } else {
            params = MapTool.create()
                    .put("access_token", Selrovel.currentOAuthProvider().getOAuthToken().getAccess_token())
                    .put("type", "24_hot").value();
        }
        return params;
    }
}
