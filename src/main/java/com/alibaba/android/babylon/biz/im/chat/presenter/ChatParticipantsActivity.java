/*
 * Lists the members of a chat conversation, lets a permitted user remove members, and reports the
 * removed ids back to the caller. The member list from the intent is shown at once and is then
 * replaced by the participants fetched from the message service. Removal can start from the
 * long-press context menu, from a row control in manage mode (toggled by the right action-bar
 * button), or from the adapter's user-click callback. Every path goes through kickParticipant2,
 * which changes the list only after the server confirms. A side letter bar jumps to the first
 * member whose pinyin starts with the touched letter, and pressing back returns RESULT_OK with the
 * removed ids, or RESULT_CANCELED when none were removed.
 */
package com.alibaba.android.babylon.biz.im.chat.presenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.friend.activity.FriendsInforActivity;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.android.babylon.widget.LetterListView;
import com.selrovel.openapi.model.ConversationVO;
import com.selrovel.openapi.model.UserVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.SelrovelApiCallback;
import unnamed.LoadingPopup;
import unnamed.SourceLabels;
import unnamed.ToastUtils;
import unnamed.UserListAdapter;
import unnamed.UserSession;
import unnamed.StatsTracker;

public class ChatParticipantsActivity extends BaseActionbarActivity {
    static public void start(
        Activity context,
        List<UserVO> userList,
        int memberNumber,
        Boolean hasOwner,
        String conversationId,
        int requestCode) {

        // Intent extras need a Serializable list, so any other List implementation is copied into
        // an ArrayList. userList must not be null here.
        ArrayList<UserVO> users = null;
        if (userList instanceof ArrayList) {
            users = (ArrayList<UserVO>) userList;
        } else {
            users = new ArrayList<UserVO>();
            users.addAll(userList);
        }

        Intent intent = new Intent(context, ChatParticipantsActivity.class);
        intent.putExtra("userList", users);
        intent.putExtra("memberNumber", memberNumber);
        intent.putExtra("conversationId", conversationId);
        // hasOwner is stored as a Serializable Boolean, so a null value survives the trip and is
        // read back with getSerializableExtra.
        intent.putExtra("hasOwner", hasOwner);

        context.startActivityForResult(intent, requestCode);
    }

    private ListView listView;
    private TextView memberCountView;
    private List<UserVO> participants = new ArrayList<UserVO>();
    private UserListAdapter adapter;
    private String conversationId;
    private String currentUserId;
    private int memberNumber;
    private UserVO selectedUser;
    private Boolean hasOwner = null;
    private LoadingPopup progressDialog = null;
    /**
     * Holds the ids of members removed during this visit, which are returned to the caller when
     * the screen closes.
     */
    private ArrayList<String> removedIds = new ArrayList<String>();

    private void addMemberHeader(ListView listView) {
        View memberHeader = getLayoutInflater().inflate(R.layout.ma, null);
        memberCountView = (TextView)memberHeader.findViewById(R.id.adw);
        String format = getResources().getString(R.string.yc);

        if (null != participants) {
            // This uses the member count from the intent, which can differ from the list size
            // until the remote list arrives.
            memberCountView.setText(String.format(format, memberNumber));
        }

        memberCountView.setTextColor(Color.parseColor("#666666"));

        memberHeader.setClickable(false);
        memberHeader.setFocusable(false);
        // The header is added as a non-selectable row, which shifts list positions by one. The
        // click handler skips header positions, and the letter index adds getHeaderViewsCount() to
        // compensate.
        listView.addHeaderView(memberHeader, null, false);
    }

    private void applyContentInsets() {
        if (null != memberCountView) {
            String format = getResources().getString(R.string.yc);
            // The count is recomputed from the adapter, after the remote list loads and after each
            // removal.
            memberCountView.setText(String.format(format, adapter.getCount()));
            memberCountView.setTextColor(Color.parseColor("#666666"));
        }
    }

    View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // The remove item (id 2) appears only after a long press has set selectedUser.
            if (selectedUser != null) {
                menu.add(Menu.NONE, 2, 1, "移除聊天成员");
            }
        }
    };

    private UserListAdapter.OnUserClickListener participantClickListener = new UserListAdapter.OnUserClickListener() {
        @Override
        public void onUserClick(View view, UserVO user) {
            if (null != user) {
                if (!currentUserId.equals(user.getId())) {
                    kickParticipant2(user.getId());
                }
            }
        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Without management rights the press is consumed and no menu opens. Returning true on
            // every path stops a normal item click from also firing.
            if (!canManageMembers()) {
                return true;
            }

            try {
                selectedUser = (UserVO) parent.getItemAtPosition(position);
                // The current user is never offered for removal.
                if (selectedUser != null && !currentUserId.equals(selectedUser.getId())) {
                    listView.showContextMenu();
                }
            } catch (Throwable ignored) {
            }
            return true;
        }
    };

    @Override
    public void onRightMenuClick() {
        int mode = 1;
        // Mode 1 is the normal list and mode 2 is manage mode (see isManageMode); each press swaps
        // the two modes and updates the button label.
        if (adapter.operationMode == 1) {
            mode = 2;
            setRightText(getString(R.string.fy));
        } else if (adapter.operationMode == 2) {
            mode = 1;
            setRightText(getString(R.string.g1));
        }
        adapter.refreshOperations(mode, listView);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case 2:
                if (selectedUser != null) {
                	String participantId = selectedUser.getId();
                    kickParticipant2(participantId);
                }
                break;
            default:
                handled = super.onContextItemSelected(item);
                break;
        }
        return handled;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Header and footer rows carry no UserVO, so taps on them are ignored.
            if (position < listView.getHeaderViewsCount()
                || position >= listView.getCount() - listView.getFooterViewsCount()) {
                return;
            }

            UserVO user = (UserVO) parent.getItemAtPosition(position);
            if (isManageMode()) {
                // In manage mode, only a tap whose view has the id qo removes the member, and the
                // current user is never removed.
                if (null != view && view.getId() == R.id.qo && null != user) {
                    if (!currentUserId.equals(user.getId())) {
                        kickParticipant2(user.getId());
                    }
                }
            } else {
                FriendsInforActivity.launchWithSource(ChatParticipantsActivity.this, user.getId(),
                    SourceLabels.sourceCode11);
            }
        }
    };

    private boolean isManageMode() {
        return null != adapter && adapter.operationMode == 2;
    }

    /**
     * Runs the delayed hiding of the letter hint; it is created in onCreate, so it posts to the
     * main thread.
     */
    private Handler handler;
    private LetterListView letterListView;
    // 隐藏提示的任务
    private HideHintTask hideHintTask;
    private TextView hintView;

    // 拼音首字母到列表位置的索引
    private Map<String, Integer> letterPositions = new HashMap<String, Integer>();

    private void initLetterList() {
        handler = new Handler();
        letterListView = (LetterListView) findViewById(R.id.my);
        letterListView.setOnTouchingLetterChangedListener(new LetterIndexListener());
        hideHintTask = new HideHintTask();
        hintView = (TextView) findViewById(R.id.kd);
    }

    /**
     * 获取索引列表
     */
    private void buildLetterIndex(List<UserVO> userVOs) {
        if (userVOs == null) {
            return;
        }
        String preChar = null;
        String curChar = null;
        letterPositions.clear();
        for (int i = 0; i < userVOs.size(); i++) {
            // 当前汉语拼音首字母
            UserVO user = userVOs.get(i);
            String pinyin = user.getPinyin();
            // Members without pinyin are skipped, and they do not reset preChar.
            if (TextUtils.isEmpty(pinyin)) {
                continue;
            }

            curChar = pinyin.substring(0, 1);
            if (!curChar.equalsIgnoreCase(preChar)) {
                // Only the first index of each run of equal initials is kept. For pinyin "an",
                // "ao", "bei" this gives A→0 and B→2. If an initial appears again after a
                // different one, the later run overwrites it, so "a", "b", "a" ends with A→2.
                letterPositions.put(curChar.toUpperCase(), i);
            }
            preChar = curChar;
        }
    }

    private boolean canManageMembers() {
        // A missing hasOwner extra (null) counts as permission to manage members.
        return hasOwner == null || hasOwner == true;
    }

    private void initActionBar() {
        setTitle(R.string.fn);
        if (canManageMembers()) {
            setRightText(getString(R.string.g1));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iv);

        currentUserId = UserSession.getInstance().getUid();

        Intent intent = getIntent();
        hasOwner = (Boolean) intent.getSerializableExtra("hasOwner");

        initActionBar();

        listView = (ListView) findViewById(R.id.ea);
        listView.setBackgroundResource(R.color.b4);

        adapter = new UserListAdapter(this);
        adapter.setHeaderEnabled(hasOwner);
        adapter.setCurrentUserId(currentUserId);
        adapter.setOnUserClickListener(participantClickListener);
        participants = (ArrayList<UserVO>) intent.getSerializableExtra("userList");
        if (participants == null) {
            participants = new ArrayList<UserVO>();
        }
        // Falls back to the size of the received list when no count was passed.
        memberNumber = intent.getIntExtra("memberNumber", participants.size());
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        listView.setOnCreateContextMenuListener(contextMenuListener);

        buildLetterIndex(participants);

        conversationId = getIntent().getStringExtra("conversationId");
        addMemberHeader(listView);
        adapter.setItems(participants);
        listView.setAdapter(adapter);

        // The remote participant list replaces the list from the intent, and memberNumber, the
        // letter index and the header count are rebuilt from it.
        Selrovel.getMessageService().getConversationBaseInfo(conversationId, new SelrovelApiCallback() {

            @Override
            public void onSuccess(Object o) {
                updateParticipants((ConversationVO) o);
            }

            public void updateParticipants(ConversationVO response) {
                List<UserVO> remote = response.getParticipants();
                memberNumber = remote.size();
                buildLetterIndex(remote);
                adapter.setItems(remote);
                applyContentInsets();
            }
        });

        initLetterList();
    }

    private void finishWithRemovals() {
        // The removed ids go back under "mRemovePartipantsIds"; when there are none, the caller
        // gets RESULT_CANCELED.
        if (null != removedIds && removedIds.size() > 0) {
            Intent intent = new Intent();
            intent.putExtra("mRemovePartipantsIds", removedIds);

            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }

        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithRemovals();
    }

    class HideHintTask implements Runnable {
        @Override
        public void run() {
            hintView.setVisibility(View.GONE);
        }
    }

    /**
     * Receives touches from the side letter bar; a letter with no matching member only shows the
     * hint.
     */
    class LetterIndexListener implements LetterListView.LetterTouchListener {

        @Override
        public void onTouchingLetterChanged(String s) {
            if (letterPositions.size() != 0 && letterPositions.get(s.toUpperCase()) != null) {
                // Positions in the map exclude the header, so the header count is added before
                // selecting.
                int position = letterPositions.get(s);
                listView.clearFocus();
                listView.setSelection(position + listView.getHeaderViewsCount());
            }

            // 显示索引
            hintView.setText(s);
            hintView.setVisibility(View.VISIBLE);
            // Removing the pending task first restarts the 1500 ms timer, so the hint hides 1.5 s
            // after the last letter change.
            handler.removeCallbacks(hideHintTask);
            handler.postDelayed(hideHintTask, 1500);
        }
    }

    private void kickParticipant2(final String participantId) {
        // The loading popup is created once, anchored to the list, and reused for later removals.
        if (null == progressDialog) {
            progressDialog = new LoadingPopup(this);
            progressDialog.setAnchor(listView, 0, 0);
            progressDialog.setMessage(R.string.g5);
        }

        progressDialog.show();

        Selrovel.getMessageService().kickParticipant(conversationId, participantId, new SelrovelApiCallback(this) {
            @Override
            public void onSuccess(Object o) {
                handleKickSuccess((com.selrovel.sdk.android.spi.http.Callback.Void) o);
            }

            public void handleKickSuccess(com.selrovel.sdk.android.spi.http.Callback.Void response) {
                // The list changes only after the server confirms. Failures only show a toast and
                // leave the list and removedIds as they were.
                progressDialog.dismiss();
                removeLocalParticipant(participantId);
                StatsTracker.clickButton("chat_group_delete_success");
            }

            @Override
            public void onServiceException(ServiceException e) {
                progressDialog.dismiss();
                ToastUtils.showToastCentered(ChatParticipantsActivity.this, "移除聊天成员失败［" + e.getError() + ":"
                    + e.getError_description() + "]");
            }

            @Override
            public void onNetworkException(NetworkException e) {
                progressDialog.dismiss();
                ToastUtils.showToastCentered(ChatParticipantsActivity.this, "网络未连接，移除聊天成员失败");
            }
        });
    }

    private void removeLocalParticipant(String removedParticipantId) {
        int count = adapter == null ? 0 : adapter.getCount();

        if (count > 0) {
            // An id is recorded, and the header count refreshed, only when removeUser reports
            // true.
            boolean removed = adapter.removeUser(removedParticipantId);
            if (removed) {
                removedIds.add(removedParticipantId);
                applyContentInsets();
            }
        }
    }
}
