/*
 * Shows an event's members in a paged list and lets users with the right permissions invite
 * people, open profiles, change roles or remove members. onCreate reads the EventVO from the
 * intent, builds two load callbacks and calls refresh. onDataRequested appends pages through
 * firstPageLoader, while loadData replaces the whole list through nextPageLoader, which also
 * resets totalMemberCount and the title. Role changes and removals arrive either from
 * MemberRoleMenu through roleChangeListener or from CommandCenter broadcasts, and both end in
 * sortMembers or removeMember. totalMemberCount is handed back to the caller as the activity
 * result when back is pressed.
 */
package com.alibaba.android.babylon.biz.event.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.friend.activity.ChoosePeopleActivity;
import com.alibaba.android.babylon.biz.friend.activity.FriendsInforActivity;
import com.alibaba.android.babylon.biz.search.activity.event.SearchEventMemberActivity;
import com.alibaba.android.babylon.common.base.activity.AbstractListActivity;
import com.selrovel.openapi.model.ConnectionVO;
import com.selrovel.openapi.model.EventVO;
import com.selrovel.openapi.model.ResultList;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import unnamed.CommandCenter;
import unnamed.CommandHandlerBase;
import unnamed.CommandRequest;
import unnamed.ConnectionAdapter;
import unnamed.FeedPermissions;
import unnamed.ListUtils2;
import unnamed.MainHandler;
import unnamed.MemberRoleMenu;
import unnamed.MessageSender;
import unnamed.SourceLabels;
import unnamed.UserSession;
import unnamed.StatsTracker;

public class EventMemberActivity extends AbstractListActivity<ConnectionAdapter> {
    /**
     * Opens the member list for a result; when back is pressed, the returned intent carries
     * "totalMemberCount".
     */
    public static void start(Activity activity, int requestCode, EventVO mEventVo) {
        Intent intent = new Intent(activity, EventMemberActivity.class);
        intent.putExtra("eventVo", mEventVo);
        activity.startActivityForResult(intent, requestCode);
        //录制点：群成员-成功
        StatsTracker.clickButton("event_seemember_success");
    }

    /**
     * Set as a side effect of createAdapter; every handler below reads and changes the items
     * through it.
     */
    ConnectionAdapter memberAdapter;
    String eventId;
    private EditText searchBox;
    private View inviteHeader; //+邀请好友
    /**
     * Starts from the event's count, is overwritten by each full reload and is lowered by each
     * removal; finishWithCount returns it to the caller.
     */
    int totalMemberCount = 0;//(群)成员总数
    private EventVO event;
    /**
     * Role word placed in the title; onCreate chooses it from the event tag.
     */
    String roleLabel;
    /**
     * Per-operation permission flags taken from the event, read by bindViews2 and passed to
     * MemberRoleMenu on long click.
     */
    private Map<String, Boolean> operationMap;
    private PageLoadCallback<ResultList<ConnectionVO>> firstPageLoader;
    private RefreshLoadCallback<ResultList<ConnectionVO>> nextPageLoader;
    private MemberRoleMenu memberOperator;

    @Override
    protected ListAdapter getAdapter() {
        // Each call builds a new adapter and repoints memberAdapter at it.
        return createAdapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // createAdapter and onListViewCreated both depend on event, so it is read before
        // super.onCreate.
        event = (EventVO) getIntent().getSerializableExtra("eventVo");
        super.onCreate(savedInstanceState);
        // With no event in the intent, nothing is loaded or registered, and createAdapter has
        // returned null.
        if (event != null) {
            firstPageLoader = new PageLoadCallback<ResultList<ConnectionVO>>(this) {
                @Override
                public void handleResult(ResultList<ConnectionVO> result) {
                    // Adds the page after the items already shown, so earlier pages stay in place.
                    memberAdapter.appendItems(result.getValues());
                }
            };
            nextPageLoader = new RefreshLoadCallback<ResultList<ConnectionVO>>(this) {

                @Override
                public void onServiceException(ServiceException e) {
                    super.onServiceException(e);
                    if ("21427".equals(e.getError())) {
                        findViewById(R.id.ma).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.h0)).setText(e.getError_description());
                    }
                }

                @Override
                public void handleResult(ResultList<ConnectionVO> result) {
                    // Replaces every item with this page, unlike firstPageLoader, which appends.
                    memberAdapter.setItems(result.getValues());
                    //更新成员总数信息
                    if (result != null) {
                        // The server's total, not the page size, becomes the count; the title and
                        // the event_membercount_refresh broadcast both carry it.
                        int totalCount = (int) result.getTotalCount();
                        totalMemberCount = totalCount;
                        setTitleSilently(MessageFormat.format(getString(R.string.dm), roleLabel, totalMemberCount));
                        MessageSender.send(MainHandler.getInstance(), new CommandRequest("event_membercount_refresh", MapTool.create()
                                .put("totalMemberCount", totalCount)
                                .put("eventId", eventId)
                                .value()));
                    }
                }
            };
            totalMemberCount = (int) event.getTotalMemberCount();
            // Tag "2" selects R.string.a9h; any other tag, or none, selects R.string.nb.
            roleLabel = getString(event.getTag() != null && event.getTag().equals("2") ? R.string.a9h : R.string.nb);
            eventId = event.getId();
            operationMap = event.getOperationMap();
            listView.setOnItemLongClickListener(memberLongClickListener);
            memberOperator = new MemberRoleMenu(this, eventId, roleChangeListener);
            // operationMap and roleLabel are set above because bindViews2 and bindViews read them.
            bindViews2();
            bindViews();
            // Both handlers are registered under this class's name, the category that onDestroy
            // clears.
            registerEventReceivers();
            refresh();
        }
    }

    private void registerEventReceivers() {
        //监听产生成员职位变更消息
        CommandCenter.getInstance().registerHandler("event_member_data_change_poschanged", new CommandHandlerBase(getClass().getName()) {
            @Override
            public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                String id = (String) parameters.get("uid");
                int role = (Integer) parameters.get("role");
                // An empty uid or a role of -1 leaves the list unchanged.
                if (TextUtils.isEmpty(id) || role == -1) {
                    return;
                }
                // Only loaded members can be updated; a member on a page not yet loaded is not
                // found, and the message is ignored.
                ConnectionVO vo = findMember(id);
                if (vo != null) {
                    vo.setRole(role);
                    sortMembers();
                }
            }
        });
        //监听产生成员删除消息
        CommandCenter.getInstance().registerHandler("event_member_data_change_deleted", new CommandHandlerBase(getClass().getName()) {
            @Override
            public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                String id = (String) parameters.get("uid");
                if (TextUtils.isEmpty(id)) {
                    return;
                }
                ConnectionVO vo = findMember(id);
                if (vo != null) {
                    removeMember(vo);
                }
            }
        });

    }

    //按id查找成员
    private ConnectionVO findMember(String uid) {
        // Linear scan by id; returns null when the adapter or its list is null or no item matches.
        if (memberAdapter != null) {
            List<ConnectionVO> list = memberAdapter.getItems();
            if (list != null) {
                for (ConnectionVO vo : list) {
                    if (vo.getId().equals(uid)) {
                        return vo;
                    }
                }
            }
        }
        return null;
    }

    private AdapterView.OnItemLongClickListener memberLongClickListener =
            new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    ConnectionVO uservo = (ConnectionVO) parent.getItemAtPosition(position);
                    int role = uservo.getRole();
                    // position counts header views; roleChangeListener subtracts the header count
                    // when the menu reports back.
                    memberOperator.checkPermissions(operationMap, position, uservo.getId(), role);
                    // Returning true consumes the long click, so the normal item click does not
                    // also fire.
                    return true;
                }
            };

    private void setupSearch() {
        // Because the box cannot take focus, a tap reaches the click listener and opens the search
        // screen instead of the keyboard.
        setSearchFocusable(false);
        searchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSearch(v);
            }
        });
    }

    private void bindViews2() {
        searchBox = (EditText) findViewById(R.id.ku);
        boolean isViewMembersAllowed = FeedPermissions.isOperationAllowed(operationMap, "viewMembers");
        // Without "viewMembers", R.id.e6 is hidden and search is never wired; otherwise R.id.st is
        // hidden and the search box opens the search screen.
        if (!isViewMembersAllowed) {
            View v = findViewById(R.id.e6);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.st).setVisibility(View.GONE);
            searchBox.setHint(getString(R.string.lr));
            setupSearch();
        }
    }

    @Override
    protected void onListViewCreated() {
        if (this.event != null && this.event.getCreator() != null) {
            boolean isCreator = this.event.getCreator().getId().equals(UserSession.getInstance().getUid());
            boolean isAdminRole = this.event.getRole() == 10;

            // Only the creator or a member with role 10 gets the invite header; it shifts list
            // positions, which roleChangeListener corrects for.
            if (isCreator || isAdminRole) {
                //添加邀请好友的入口
                inviteHeader = View.inflate(this, R.layout.g7, null);
                inviteHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChoosePeopleActivity.launch(EventMemberActivity.this, EventMemberActivity.this.event.getId(), null);
                    }
                });

                listView.addHeaderView(inviteHeader);
            }
        }
    }

    private void setSearchFocusable(boolean focus) {
        searchBox.setFocusable(focus);
        searchBox.setFocusableInTouchMode(focus);
    }

    private ServiceTicket requestMembers(int offset, int size, Callback<ResultList<ConnectionVO>> callback) {
        return Selrovel.getEventService().members(eventId, offset, size, callback);
    }

    @Override
    public void onBackPressed() {
        finishWithCount();
    }

    /**
     * The count is returned even when the list was never changed, so the caller always gets a
     * value.
     */
    private void finishWithCount() {
        Intent intent = new Intent();
        intent.putExtra("totalMemberCount", totalMemberCount);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.g6;
    }

    protected ConnectionAdapter createAdapter() {
        // Returns null when there is no event; otherwise it stores the new adapter in
        // memberAdapter and returns it.
        return event == null ? null : (memberAdapter = new ConnectionAdapter(this, event.getTag()));
    }

    @Override
    protected void bindViews() {
        // handleResult and removeMember later rebuild the title from the same R.string.dm format,
        // using setTitleSilently.
        setTitle(MessageFormat.format(getString(R.string.dm), roleLabel, totalMemberCount));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request code 10002 with RESULT_OK closes this screen as well; other codes, and
                // results other than RESULT_OK, are ignored.
                case 10002: {
                    finish();
                }
                break;
            }
        }
    }

    @Override
    protected void onItemClick2(AdapterView adapterView, View view, int position) {
        // Profiles open only for users who may set admins or remove members below admin.
        // getItemAtPosition already allows for the header view, so position is not adjusted here.
        if (FeedPermissions.hasSetAdminRight(event.getOperationMap())
                || FeedPermissions.hasKickBelowAdmin(event.getOperationMap())) {
            ConnectionVO member = (ConnectionVO) adapterView.getItemAtPosition(position);
            FriendsInforActivity.launchFromEvent(this, member.getId(), SourceLabels.sourceCode6, eventId);
        }
    }

    @Override
    protected void onDataRequested() {
        // Pages from here are appended through firstPageLoader; loadData uses nextPageLoader,
        // which replaces the list and resets the count.
        requestMembers(getOffset(), getPageSize(), firstPageLoader);
    }

    @Override
    protected void loadData() {
        requestMembers(getOffset(), getPageSize(), nextPageLoader);
    }


    //跳转到搜索界面
    public void goToSearch(View v) {
        SearchEventMemberActivity.launch(this, event);
    }

    //群成员列表操作回调
    private MemberRoleMenu.OperationCallback roleChangeListener = new MemberRoleMenu.OperationCallback() {
        @Override
        public void onOperationDone(int position, int role, int type) {
            // For example, with the invite header, position 3 maps to index 2; a negative index
            // means the header itself was long-clicked, and nothing happens.
            int index = position - listView.getHeaderViewsCount();
            if (index >= 0) {
                ConnectionVO uservo = (ConnectionVO) memberAdapter.getItem(index);
                // Types 101 and 102 both store the new role and re-sort; 103 removes the member;
                // any other type does nothing.
                if (101 == type) {
                    uservo.setRole(role);
                    sortMembers(); //重新排序
                } else if (102 == type) {
                    uservo.setRole(role);
                    sortMembers(); //重新排序
                } else if (103 == type) { //删除
                    removeMember(uservo);
                }
            }
        }
    };

    private void sortMembers() {
        // Orders by role ascending, then by pinyin ascending, with a null pinyin ahead of any
        // non-null one. For example, a role-0 member comes before a role-10 member, and with equal
        // roles a null pinyin comes before "a".
        List<ConnectionVO> list = memberAdapter.getItems();
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object object1, Object object2) {
                return compareMembers((ConnectionVO) object1,
                        (ConnectionVO) object2);
            }

            public int compareMembers(ConnectionVO vo1, ConnectionVO vo2) {
                int result;
                Integer x = vo1.getRole();
                Integer y = vo2.getRole();
                //先按职位排序 role升序排列
                if (!x.equals(y)) {
                    result = (x.compareTo(y));
                } else {
                    //按首字母升序排列
                    String xPinyin = vo1.getPinyin();
                    String yPinyin = vo2.getPinyin();
                    if (xPinyin == null) {
                        result = yPinyin == null ? 0 : -1;
                    } else if (yPinyin == null) {
                        result = 1;
                    } else {
                        result = xPinyin.compareTo(yPinyin);
                    }
                }
                return result;
            }
        });
        memberAdapter.notifyDataSetChanged();
    }

    private void removeMember(final ConnectionVO uservo) {
        final List<ConnectionVO> list = memberAdapter.getItems();
        // The Comparable returns 0 for an item with the same id; -1 means the member is not in the
        // loaded list, and nothing changes.
        int position = ListUtils2.indexOf(list, new Comparable<ConnectionVO>() {
            @Override
            public int compareTo(ConnectionVO another) {
                ConnectionVO a = null;
                ConnectionVO b = null;
                if (another instanceof ConnectionVO) {
                    a = another;
                }
                b = uservo;
                return a.getId().equals(b.getId()) ? 0 : -1;
            }
        });

        if (position != -1) {
            list.remove(position);
            memberAdapter.notifyDataSetChanged();

            // If the count drops below zero, it falls back to the loaded size: a count of 0 with 5
            // loaded members becomes -1 and then 4.
            totalMemberCount--;
            if (totalMemberCount < 0) {
                totalMemberCount = list.size();
            }
            setTitleSilently(MessageFormat.format(getString(R.string.dm), roleLabel, totalMemberCount));
            // The kickout broadcast carries the loaded list size, which is smaller than
            // totalMemberCount when not every page has been loaded.
            MessageSender.send(MainHandler.getInstance(), new CommandRequest("event_kickout",
                    MapTool.create()
                            .put("totalMemberCount", list.size())
                            .put("uid", uservo.getId())
                            .value()));

            // Unlike the kickout message, this broadcast carries the decremented total and the
            // eventId.
            MessageSender.send(MainHandler.getInstance(), new CommandRequest("event_membercount_refresh", MapTool.create()
                    .put("totalMemberCount", totalMemberCount)
                    .put("eventId", eventId)
                    .value()));

            //删除该成员的post
            MessageSender.send(MainHandler.getInstance(),
                    new CommandRequest("delete_member_post",
                            MapTool.create().put("userId", uservo.getId()).value()));

            //踢人成功点击事件
            StatsTracker.clickButton("event_goaway_success");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops both CommandCenter handlers from registerEventReceivers, since they share this
        // class-name category.
        CommandCenter.getInstance().clearCategory(getClass().getName());
    }
}
