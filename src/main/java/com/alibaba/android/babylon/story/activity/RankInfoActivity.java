/*
 * Shows the ranking rules as one remote image. The image URL comes from the egg-list service under
 * key "9", read from its "rankInfo" field. Errors are only passed to the callback's default
 * handling, so the image view simply stays empty.
 */
package com.alibaba.android.babylon.story.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.fastjson.JSONObject;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import unnamed.ImageLoader;
import unnamed.SelrovelApiCallback;
import unnamed.RankInfoClickListener;
import unnamed.StatusBarUtils;

/**
 * ## 榜单规则页面
 * 显示排行榜规则
 */
public class RankInfoActivity extends BaseActionbarActivity {
    private ImageView rankImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jq);
        StatusBarUtils.applyStatusBarPadding(this, findViewById(R.id.rn));

        applyContentInsets();

        rankImage = (ImageView) findViewById(R.id.a0n);

        loadEggInfo(); //加载榜单信息
    }

    private void loadEggInfo() {
        //获取彩蛋数据
        Selrovel.getInternalService().getEggList("9", new SelrovelApiCallback<JSONObject>() { //彩蛋列表
            @Override
            public void onSuccess(JSONObject result) {
                handleResult(result);
            }

            public void handleResult(JSONObject result) {
                // The key "9" is the one requested; any level that is missing or null skips
                // loading without an error.
                if (result != null && result.containsKey("9")) {
                    JSONObject eggResult = result.getJSONObject("9");
                    if (eggResult != null) {
                        // The "rankInfo" string is used directly as the image URL given to the
                        // loader.
                        String imgUrl = eggResult.getString("rankInfo");
                        if (imgUrl != null) {
                            ImageLoader.getInstance(RankInfoActivity.this).displayImage(imgUrl, rankImage);
                        }
                    }
                }
            }

            @Override
            public void onNetworkException(NetworkException e) {
                super.onNetworkException(e);
            }

            @Override
            public void onServiceException(ServiceException e) {
                super.onServiceException(e);
            }
        });
    }

    public void onBackClick(View view) {
        finish();
    }

    public void applyContentInsets() {
        findViewById(R.id.aer).setOnClickListener(RankInfoClickListener.create(this));
        ((TextView) findViewById(R.id.aes)).setText(getResources().getText(R.string.bl));
        // Hides the third header view, leaving only the first view's click listener and the title
        // text set above.
        findViewById(R.id.aet).setVisibility(View.GONE);
    }
}
