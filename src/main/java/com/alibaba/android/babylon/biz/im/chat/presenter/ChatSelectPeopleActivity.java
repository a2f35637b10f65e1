/*
 * Lets the user pick one member of a conversation and returns that member to the calling activity.
 * start puts the member list into an ArrayList extra and launches this screen for a result.
 * onCreate uses that list, and if it is missing or empty falls back to participants stored in the
 * cached chat settings page; if that is empty too, it fetches the conversation's base info from
 * the message service and shows its participants. A tap on a row returns the user with RESULT_OK
 * under "selectedUserVO", while the back button and system back return RESULT_CANCELED.
 */
package com.alibaba.android.babylon.biz.im.chat.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseActivity;
import com.alibaba.android.babylon.model.UserPageInfo;
import com.alibaba.android.babylon.widget.ProgressTextBar;
import com.selrovel.openapi.model.ConversationVO;
import com.selrovel.openapi.model.UserVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.ServiceException;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatPageHelper;
import unnamed.ChatSettingPageData;
import unnamed.SelrovelApiCallback;
import unnamed.Logger2;
import unnamed.UserListAdapter;
import unnamed.UserSession;

public class ChatSelectPeopleActivity extends BaseActivity {
    // uis
    private ImageButton backButton;
    private TextView titleView;
    private ListView peopleList;
    private ProgressTextBar progressBar;
    // adapter
    private UserListAdapter peopleAdapter;
    // params
    private String currentUserId;
    private String conversationId;
    private List<UserVO> users;
    // result
    private UserVO selectedUser;

    public static void start(Activity activity, String conversationId, List<UserVO> users, int requestCode) {
        Intent intent = new Intent(activity, ChatSelectPeopleActivity.class);
        intent.putExtra("conversationId", conversationId);
        ArrayList<UserVO> userList = new ArrayList<UserVO>();
        // An ArrayList is passed through without copying, any other list is copied, and a null
        // list becomes an empty list, so the extra is never null.
        if (users instanceof ArrayList) {
            userList = (ArrayList<UserVO>) users;
        } else if (users != null) {
            userList = new ArrayList<UserVO>();
            userList.addAll(users);
        }
        intent.putExtra("userList", userList);
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.j9);
        currentUserId = UserSession.getInstance().getUid();
        initViews();

        peopleList = (ListView) findViewById(R.id.ea);
        peopleList.setBackgroundResource(R.color.b4);
        // itemClickListener is a field initialised when the instance is created, so it already
        // exists when onCreate attaches it here.
        peopleList.setOnItemClickListener(itemClickListener);

        progressBar = (ProgressTextBar) findViewById(R.id.jr);
        progressBar.setVisibility(View.GONE);
        // load intent
        Intent intent = getIntent();
        conversationId = intent.getStringExtra("conversationId");
        // The cast matches start, which always stores an ArrayList under "userList".
        users = (ArrayList<UserVO>) intent.getSerializableExtra("userList");
        // fill adapter
        peopleAdapter = new UserListAdapter(this);
        peopleAdapter.setCurrentUserId(currentUserId);
        // load users
        if (users == null || users.size() == 0) {
            // loadUsers assigns the users field itself on every path, so after this call users is
            // a non-null list, possibly empty.
            loadUsers();
        }
        peopleAdapter.setItems(users);
        peopleList.setAdapter(peopleAdapter);
        // 网络加载
        if (users.size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
            Selrovel.getMessageService().getConversationBaseInfo(conversationId, new SelrovelApiCallback<ConversationVO>() {

                @Override
                public void onSuccess(ConversationVO conversationVO) {
                    showParticipants(conversationVO);
                }

                public void showParticipants(ConversationVO conversationVO) {
                    progressBar.setVisibility(View.GONE);
                    if (conversationVO == null) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        // The adapter's items are replaced with the server's participant list; a
                        // null reply only hides the progress bar and leaves the empty list in
                        // place.
                        peopleAdapter.setItems(conversationVO.getParticipants());
                    }
                }

                @Override
                public void onServiceException(ServiceException e) {
                    progressBar.setVisibility(View.GONE);
                    Logger2.error("ChatSelectPeopleActivity", "Load group member fail", e);
                }
            });
        }
    }

    private void initViews() {
        findViewById(R.id.rx).setVisibility(View.VISIBLE);

        backButton = (ImageButton) findViewById(R.id.ry);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelSelection();
            }
        });

        titleView = (TextView) findViewById(R.id.m1);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER);
        titleView.setText(R.string.gh);

        getLayoutInflater().inflate(R.layout.ma, null).setVisibility(View.GONE);
    }

    /**
     * Reads the chat settings page saved for this user and conversation and parses its second
     * extra field as JSON. An empty field, a parse result of null or null participants each
     * produce an empty list, so the caller never gets null.
     */
    private List<UserVO> loadUsers() {
        List<UserVO> result;
        UserPageInfo info = ChatPageHelper.loadChatSettingsPage(currentUserId, conversationId);
        if (!TextUtils.isEmpty(info.getPageExtra2())) {
            ChatSettingPageData chatSettingPageData = ChatSettingPageData.fromJson(info.getPageExtra2());
            if (chatSettingPageData != null) {
                if (chatSettingPageData.getParticipants() == null) {
                    result = new ArrayList<UserVO>();
                } else {
                    result = chatSettingPageData.getParticipants();
                }
                users = result;
                return result;
            }
        }
        result = new ArrayList<UserVO>();
        users = result;
        return result;
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // A row without a user object is replaced by an empty UserVO, so the result intent
            // always carries a non-null user.
            selectedUser = (UserVO) adapterView.getItemAtPosition(i);
            if (selectedUser == null) {
                selectedUser = new UserVO();
            }
            returnSelectedUser();
        }
    };

    private void returnSelectedUser() {
        Intent intent = new Intent();
        intent.putExtra("selectedUserVO", selectedUser);
        // RESULT_OK together with "selectedUserVO" is what the caller receives through the
        // requestCode it passed to start.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void cancelSelection() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        cancelSelection();
    }
}
