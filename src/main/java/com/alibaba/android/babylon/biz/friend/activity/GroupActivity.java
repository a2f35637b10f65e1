/*
 * Shows the user's group chats so one can be picked as the target of a forward, share, location or
 * chat action, chosen by the action string of the launching intent. onCreate keeps the incoming
 * extras in one bundle, sets up the list and calls refreshSessionList. refreshSessionList merges
 * group sessions from the local session store with groups from the local address book. When the
 * address book is empty, it asks the server for groups, stores them and refreshes again. A tapped
 * row is written into the shared bundle and handed, sometimes with extra keys, to a confirm or
 * dialog activity picked by the action.
 */
package com.alibaba.android.babylon.biz.friend.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.im.chat.presenter.ConfimDialogActivity;
import com.alibaba.android.babylon.biz.im.chat.presenter.RepeatConfimActivity;
import com.alibaba.android.babylon.biz.im.chat.presenter.RepeatDialogActivity;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.android.babylon.model.GroupAddressBookModel;
import com.alibaba.android.babylon.model.SessionModel;
import com.alibaba.android.babylon.model.ShareEnum;
import com.selrovel.openapi.model.internal.LWSessionVO;
import com.selrovel.sdk.android.Selrovel;

import java.util.ArrayList;
import java.util.List;

import unnamed.GroupAddressBookDao;
import unnamed.GroupIntentConsumer;
import unnamed.Logger2;
import unnamed.SelrovelApiCallback;
import unnamed.SessionDbHelper;
import unnamed.SessionListAdapter3;
import unnamed.UriRouter;
import unnamed.UserSession;

public class GroupActivity extends BaseActionbarActivity{
    private ListView groupListView;
    private SessionListAdapter3 groupAdapter;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    /**
     * Never null once onCreate has run. Each click writes into this same bundle before passing it
     * on, so keys from an earlier tap stay in it.
     */
    Bundle extras;
    /**
     * Builds an implicit intent from the action string. That action later decides which branch the
     * click handler takes, and a null bundle just means no extras are sent.
     */
    public static void launch(Context c, Bundle bundle, String action) {
        Intent intent = new Intent(action);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        c.startActivity(intent);
    }
    public static void launchForResult(Activity c, Bundle bundle, String action, int requestCode) {
        Intent intent = new Intent(action);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        c.startActivityForResult(intent, requestCode);
    }
    /**
     * Uses the fixed request code 10010 and sends no extras, so the caller's onActivityResult must
     * check 10010.
     */
    public static void launchForResultDefault(Activity c, String action) {
        Intent intent = new Intent(action);
        c.startActivityForResult(intent, 10010);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.m3);
        applyContentInsets();
        // Falls back to an empty bundle so that the puts in the click handler still work when the
        // activity is launched without extras.
        if(getIntent() != null){
            extras = getIntent().getExtras();
        }
        if(extras == null){
            extras = new Bundle();
        }
        emptyLayout = (LinearLayout)findViewById(R.id.fv);
        emptyText = (TextView)findViewById(R.id.rw);
        groupListView = (ListView) findViewById(R.id.ea);
        groupListView.setSelector(R.drawable.e_);
        groupListView.setScrollingCacheEnabled(false);
        groupAdapter = new SessionListAdapter3(GroupActivity.this,false);
        groupListView.setAdapter(groupAdapter);
        groupListView.setOnItemClickListener(itemClickListener);
        refreshSessionList();
    }
    private void applyContentInsets(){
        setTitle(R.string.gk);
    }
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows are SessionModel objects, either stored sessions or ones built in
            // refreshSessionList from address book entries.
            SessionModel s = (SessionModel)parent.getItemAtPosition(position);
            if(extras != null){
                extras.putSerializable("sessionModel", s);
            }
            // Each branch compares the launching action with a fixed string. An action that
            // matches none leaves only sessionModel written and opens nothing.
            if("com.selrovel.image.repeat.group".equals(getIntent().getAction())){
                //图片转发
                ConfimDialogActivity.start(GroupActivity.this, extras,"com.selrovel.image.repeat.confim.dialog","recent");
            }else if("com.selrovel.content.repeat.group".equals(getIntent().getAction())){
                //文章转发
                ConfimDialogActivity.start(GroupActivity.this, extras,"com.selrovel.content.repeat.confim.dialog","recent");
            }else if("com.selrovel.namecard.repeat.group".equals(getIntent().getAction())){
                //名片转发
                RepeatConfimActivity.start(GroupActivity.this,extras, "com.selrovel.namecard.repeat.confim.from.choose.group");
            }else if("com.selrovel.magicface.repeat.group".equals(getIntent().getAction())){
                //魔法表情转发
                ConfimDialogActivity.start(GroupActivity.this, extras,"com.selrovel.magicface.repeat.confim.dialog","recent");
            }else if("com.selrovel.image.action.send.group".equals(getIntent().getAction())){
                //分享图片到laiwang
                ConfimDialogActivity.start(GroupActivity.this, extras,"com.selrovel.image.action.send.confirm.dialog","recent");
            }else if("com.selrovel.news.repeat.group".equals(getIntent().getAction())){
                //文章转发至短信
                extras.putString("sessionId",s.getDataId());
                // The id and title of the chosen group go in as sessionId and sessionTitle so the
                // SMS dialog can name the target.
                extras.putString("sessionTitle",s.getSessionTitle());
                RepeatDialogActivity.start(GroupActivity.this, extras,"com.selrovel.sms.repeat.dialog", ShareEnum.SMS.toString());
            }else if("com.selrovel.eventcard.repeat.group".equals(getIntent().getAction())){
                //分享事件卡片到laiwang
                ConfimDialogActivity.start(GroupActivity.this, extras,"com.selrovel.recent.im.eventcard.repeat.friend.dialog","recent");
            }else if("com.selrovel.recent.im.share.sdk.group".equals(getIntent().getAction())){
                //分享
                extras.putString("sessionId",s.getDataId());
                extras.putString("sessionTitle",s.getSessionTitle());
                // Share-style keys are copied from the launching intent so the next screen gets
                // them alongside the chosen session.
                copyShareExtras(extras,getIntent());
                // shareType is read from the original intent rather than the copied bundle.
                // TURN2FRIENDS opens the forward confirm dialog, and any other value, including a
                // missing one, opens the share dialog.
                String shareType = getIntent().getExtras().getString("shareType");
                if(ShareEnum.TURN2FRIENDS.toString().equals(shareType)) {
                    ConfimDialogActivity.start(GroupActivity.this, extras, "com.selrovel.recent.im.share.sdk.froward.confirm.dialog", "group");
                }else{
                    RepeatDialogActivity.start(GroupActivity.this, extras, "com.selrovel.recent.im.share.sdk.dialog", "group");
                }
            }else if("com.selrovel.chat.to.group".equals(getIntent().getAction())) {
                // Sets the OK result before finishing so the caller learns a group was chosen,
                // then routes to the chat built from the session.
                setResult(Activity.RESULT_OK);
                finish();
                UriRouter.openPathWithAction(GroupActivity.this, R.string.ut, GroupIntentConsumer.create(s));
            }else if("com.selrovel.im.lbs.repeat.group".equals(getIntent().getAction())) {
                //发位置到laiwang
                extras.putString("sessionId",s.getDataId());
                extras.putString("sessionTitle",s.getSessionTitle());
                // receiverId comes from getOtouid, in addition to the keys the other branches set.
                extras.putString("receiverId",s.getOtouid());
                extras.putSerializable("sessionModel",s);
                ConfimDialogActivity.startLbsForward(GroupActivity.this, extras,"com.selrovel.recent.im.share.sdk.lbsfroward.confirm.dialog","group");
            }else if("com.selrovel.dynamic.image.action.send.group".equals(getIntent().getAction())) {
                //动态图片分享到laiwang
                ConfimDialogActivity.start(GroupActivity.this, extras, "com.selrovel.dynamic.image.repeat.confim.dialog", "group");
            }
        }
        public void putSessionExtras(SessionModel model, Intent i){
            GroupActivity.putSessionExtras(model, i);
        }
    };

    /**
     * The extras that open a group chat for the given session.
     */
    public static void putSessionExtras(SessionModel model, Intent i){
        // "MTM" marks a many-to-many conversation, matching the action content that
        // refreshSessionList gives to sessions it builds.
        i.putExtra("conversationId", model.getDataId());
        i.putExtra("conversationTitle", model.getSessionTitle());
        i.putExtra("conversationType","MTM");
        i.putExtra("isSecret",model.isSecretGroup());
    }
    private void loadGroupsFromServer(){

        // Requests the group-chat address list with arguments 0 and 100. Only onSuccess is
        // overridden here, so a failed call leaves the list unchanged.
        Selrovel.getMessageService().getGroupChatAddressList(0L,100, new SelrovelApiCallback<List<LWSessionVO>>(this) {
            @Override
            public void onSuccess(List<LWSessionVO> result) {
                saveGroupModels(result);
            }
        });

    }

    /**
     * Converts each returned session to an address book model for the current user and merges it
     * into local storage. The list is refreshed only when at least one group came back, so an
     * empty reply does not trigger another server load. Any Throwable is logged and swallowed.
     */
    public void saveGroupModels(List<LWSessionVO> result){
        try {
            List<GroupAddressBookModel> groups = new ArrayList<GroupAddressBookModel>();
            if(result!=null&&result.size()>0){
                for(LWSessionVO svo : result){
                    GroupAddressBookModel model = GroupAddressBookModel.createModelByLwSessionVo(UserSession.getInstance().getUid(),svo);
                    GroupAddressBookDao.mergeAddressBook(this,model);
                    groups.add(model);
                }
                refreshSessionList();
            }
        } catch (Throwable t) {
            Logger2.error("GroupActivity", "saving server groups failed", t);
        }
    }

    /**
     * Example: stored sessions A and B, address book B and C. C is not among the chat ids, so the
     * result is A, B and a new session for C, and B is not doubled.
     */
    private void refreshSessionList() {
        final String userId = UserSession.getInstance().getUid();
        List<SessionModel> list = SessionDbHelper.queryMtmChatSessions(userId);
        List<String> chatIdList = new ArrayList<String>();
        for(SessionModel s:list){
            chatIdList.add(s.getDataId());
        }
        // Reads address book entries for the current user, with the arguments 0 and 60.
        List<GroupAddressBookModel> groupList = GroupAddressBookDao.queryAddressBooks(this, UserSession.getInstance().getUid(),0,60);
        if(groupList!=null&&groupList.size()>0){
            for(GroupAddressBookModel g : groupList){
                if(!chatIdList.contains(g.getChatId())){
                    SessionModel mtmSession = SessionModel.createModelByContent(userId,g.getChatId(),"",g.getChatName(),"",0L);
                    // The group counts as secret when its action content contains "secret".
                    boolean isSecretSession = g.getActionContent().contains("secret");
                    mtmSession.setActionContent("MTM");
                    mtmSession.setIsSecretGroup(isSecretSession);
                    list.add(mtmSession);
                }
            }
        }else if(groupList==null||groupList.size()==0){
            // The server load is asynchronous. This call still shows only the stored sessions, and
            // saveGroupModels refreshes again once groups arrive.
            loadGroupsFromServer();
        }
        // A non-empty list replaces the adapter items and hides the empty view. Otherwise the list
        // is hidden and the "no groups joined" message is shown.
        if(list !=null && list.size() >0){
            groupAdapter.setItems(list);
            emptyLayout.setVisibility(View.GONE);
            groupListView.setVisibility(View.VISIBLE);
        }else{
            groupListView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText("你还没有加入任何群组");
        }
    }
    /**
     * Copies seven share fields from the launching intent's extras. A missing key is stored as
     * null.
     */
    private void copyShareExtras(Bundle bundle, Intent intent){

        bundle.putString("title", intent.getExtras().getString("title"));
        bundle.putString("description", intent.getExtras().getString("description"));
        bundle.putString("picUrl", intent.getExtras().getString("picUrl"));

        bundle.putString("source", intent.getExtras().getString("source"));
        bundle.putString("link", intent.getExtras().getString("link"));
        bundle.putString("clientId", intent.getExtras().getString("clientId"));
        bundle.putString("clientSecret", intent.getExtras().getString("clientSecret"));
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 with RESULT_OK passes OK back and closes this screen. Other codes
        // and cancels keep it open so another group can be picked.
        if(resultCode == RESULT_OK) {
            if(requestCode == 10) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
