package com.alibaba.android.babylon.biz.localsearch.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.friend.activity.FriendsInforActivity;
import com.alibaba.android.babylon.model.GroupAddressBookModel;
import com.selrovel.openapi.model.ConnectionVO;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatListLauncher;
import unnamed.FeatureFlags;
import unnamed.FriendsCache;
import unnamed.GroupAddressBookDao;
import unnamed.SourceLabels;
import unnamed.UserSession;

/**
 * Searches what this device holds: the user's friends (by name, alias or pinyin) and saved
 * group chats (by name). A friend opens their profile, a group its chat.
 */
public class LocalSearchActivity extends Activity {

    public static boolean isEnabled() {
        return FeatureFlags.isEnabled("LOCAL_SEARCH");
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, LocalSearchActivity.class));
    }

    private final List<Object> results = new ArrayList<Object>();
    private ArrayAdapter<String> adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.local_search_title);
        setContentView(R.layout.local_search);
        EditText input = (EditText) findViewById(R.id.local_search_input);
        ListView list = (ListView) findViewById(R.id.local_search_list);
        emptyView = (TextView) findViewById(R.id.local_search_empty);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(results.get(position));
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
    }

    private void search(String keyword) {
        results.clear();
        adapter.clear();
        if (!TextUtils.isEmpty(keyword)) {
            List<ConnectionVO> friends = FriendsCache.searchFriends(keyword);
            if (friends != null) {
                for (ConnectionVO friend : friends) {
                    results.add(friend);
                    adapter.add(TextUtils.isEmpty(friend.getAliasName()) ? friend.getName() : friend.getAliasName());
                }
            }
            List<GroupAddressBookModel> groups = GroupAddressBookDao.searchAddressBooks(this, UserSession.getInstance().getUid(), keyword);
            if (groups != null) {
                for (GroupAddressBookModel group : groups) {
                    results.add(group);
                    adapter.add(getString(R.string.local_search_group, group.getChatName()));
                }
            }
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(!TextUtils.isEmpty(keyword) && results.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void open(Object item) {
        if (item instanceof ConnectionVO) {
            FriendsInforActivity.launchWithSource(this, ((ConnectionVO) item).getId(), SourceLabels.sourceCode1);
        } else if (item instanceof GroupAddressBookModel) {
            GroupAddressBookModel group = (GroupAddressBookModel) item;
            ChatListLauncher.openChatList(this, group.getChatId(), group.getChatName());
        }
    }
}
