/*
 * Shows the accounts given as a JSON array in the "usersJson" extra and logs in with the tapped
 * account's token through the inherited token login. The "loginId" extra is used as the account
 * name. The accounts list is filled once in onCreate and is shared by the adapter and the click
 * handler, so their positions match.
 */
package com.alibaba.android.babylon.biz.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountInfo;
import unnamed.AccountListAdapter;

/**
 * 选择账户界面
 *
 */
public class ChooseAccountActivity extends AbsLoginActivity implements AdapterView.OnItemClickListener {

    // UI
    /**
     * 账户列表
     */
    private ListView listView;

    private TextView titleView;

    @Override
    protected int applyContentInsets() {
        // AbsLoginActivity.onCreate sets this layout before the lookups below run.
        return R.layout.am;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleView = (TextView) this.findViewById(R.id.m1);
        titleView.setText(getString(R.string.cl));
        findViewById(R.id.s0).setVisibility(View.INVISIBLE);
        findViewById(R.id.rx).setVisibility(View.VISIBLE);
        ImageButton headerLeftBtn = (ImageButton) findViewById(R.id.ry);
        headerLeftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The header's left button only closes this screen, without starting a login.
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.gx);
        listView.setOnItemClickListener(this);

        Intent intent = getIntent();


        // Without the extra the list stays empty. The JSON is expected to be an array of objects,
        // in the same order as the rows.
        if (intent != null && intent.getStringExtra("usersJson") != null) {
            String usersJson = intent.getStringExtra("usersJson");
            JSONArray ja = JSONObject.parseArray(usersJson);
            for (int i = 0; i < ja.size(); ++i) {
                JSONObject jo = ja.getJSONObject(i);
                accounts.add(parseAccount(jo));
            }
        }

        // The adapter gets the same list that onItemClick indexes, so each row position maps
        // straight to an account.
        adapter = new AccountListAdapter(this, accounts);
        listView.setAdapter(adapter);

    }

    /**
     * 解析账户信息
     *
     * @param jo
     *            JsonObject
     * @return hid,avatar,name,site,token,newRegistered
     */
    private AccountInfo parseAccount(JSONObject jo) {
        // Keys that are absent leave the AccountInfo defaults. fastjson's getIntValue and
        // getBooleanValue turn a null value into 0 or false.
        AccountInfo accountVO = new AccountInfo();
        if (jo.containsKey("hid"))
            accountVO.setHid(jo.get("hid").toString());
        if (jo.containsKey("avatar"))
            accountVO.setAvatar(jo.get("avatar").toString());
        if (jo.containsKey("name"))
            accountVO.setName(jo.get("name").toString());
        if (jo.containsKey("site"))
            accountVO.setSite(jo.getIntValue("site"));
        if (jo.containsKey("token"))
            accountVO.setToken(jo.getString("token"));
        if (jo.containsKey("newRegistered"))
            accountVO.setNewRegistered(jo.getBooleanValue("newRegistered"));

        return accountVO;
    }

    private List<AccountInfo> accounts = new ArrayList<AccountInfo>();

    // Adapter
    private AccountListAdapter adapter;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Positions outside the list, such as those of header or footer rows, are ignored.
        if (position >= 0 && position < accounts.size()) {
            AccountInfo vo = accounts.get(position);
            if (vo != null) {
                // Uses login type "2.3". The progress dialog, error routing and navigation all
                // come from AbsLoginActivity.
                this.loginWithToken(getIntent().getStringExtra("loginId"),vo.getToken());
            }

        }
    }

    @Override
    protected void onDestroy() {
        // The base onDestroy still closes any open login progress dialog.
        super.onDestroy();
    }

}
