/*
 * A screen that shows a help web page inside a CommonWebviewFragment, with a right-hand action
 * that opens a chat with a fixed public account. start launches it from any Context. onCreate sets
 * the layout, title and right text, then adds the fragment to its container.
 */
package com.alibaba.android.babylon.biz.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.im.pp.presenter.PubAccountChatListActivity;
import com.alibaba.android.babylon.biz.web.CommonWebviewFragment;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;

/**
 * Activity used to start help and feedback web page
 */
public class HelpFeedbackActivity extends BaseActionbarActivity {

    private CommonWebviewFragment webFragment;

    public static final void start(Context context) {
        Intent intent = new Intent(context, HelpFeedbackActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ho);

        setTitle(R.string.os);
        setRightText(getString(R.string.nu));

        FragmentManager fragmentManata = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManata.beginTransaction();

        // The fragment is built from a fixed help URL and added with a plain commit.
        webFragment = CommonWebviewFragment.newInstanceByUrl("http://help.example/market/h5/widget/help/index.php");
        fragmentTransaction.add(R.id.h8, webFragment);
        fragmentTransaction.commit();

        // Called on the fragment instance right after the transaction is committed, to turn off
        // the fragment's own top bar.
        webFragment.setTopBarEnable(false);
    }

    @Override
    public void onRightMenuClick() {
        // 需要打开对话
        PubAccountChatListActivity.open(this, "1783101", "点点虫小助手");
    }

}
