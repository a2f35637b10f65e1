/*
 * Confirms sending a mini card for a pub, whose id, name and avatar arrive in the extras, to one
 * chat session or one contact, and queues the send when the user taps confirm. onCreate reads the
 * extras. The choose-recent and choose-group actions show the target from a serialized
 * SessionModel, and the choose-single action shows it from name and avatar extras. The confirm
 * button builds a MiniCardMsgSendJob for sessionId and the single receiverId and saves it through
 * SendJobService. A handler registered with CommandCenter under this class name later opens the
 * chat and calls ActivityTracker.finishTrackedActivities, and onDestroy removes that handler.
 */
package com.alibaba.android.babylon.biz.im.chat.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.offline.SendJobService;
import com.alibaba.android.babylon.common.base.activity.BaseActivity;
import com.alibaba.android.babylon.common.offline.AbsSendJob;
import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.alibaba.android.babylon.im.chat.job.MiniCardMsgSendJob;
import com.alibaba.android.babylon.model.SessionModel;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;
import com.alibaba.fastjson.JSONArray;
import com.selrovel.openapi.model.UserVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.ActivityTracker;
import unnamed.AvatarStackAdapter;
import unnamed.ChatListLauncher;
import unnamed.CommandCenter;
import unnamed.CommandHandlerBase;

public class RepeatConfimActivity extends BaseActivity {
    /**
     * Starts as the empty string, but the extras may replace it with null. The redirect handler
     * treats both as empty and opens a user chat instead.
     */
    private String sessionId = "";
    private TextView headerTitleView;
    private LWUserAvatarImage pubAvatarView;
    private LWUserAvatarImage avatarView;
    private TextView pubNameView;
    private TextView nameTextView;
    private GridView avatarGrid;
    private AvatarStackAdapter avatarAdapter;
    private String pubId;
    private String pubName;
    private String pubAvatar;
    private String contactName;
    private String contactAvatar;
    private String sessionTitle;
    /**
     * Holds exactly one entry, the receiverId from the extras, which may be null.
     */
    private List<String> receiverIds = new ArrayList<String>();
    private List<String> avatarUrls;
    private String receiverId;
    private TextView confirmButton;
    protected CommandCenter redirectManager;
    private Bundle extras;
    private SessionModel sessionModel;
    private UserVO userInfo;

    /**
     * flag becomes the Intent action, and onCreate uses that action to decide how the target is
     * loaded and shown.
     */
    public static void start(Context c, Bundle bundle, String flag) {
        Intent intent = new Intent(flag);
        intent.putExtras(bundle);
        c.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bf);
        pubAvatarView = (LWUserAvatarImage) findViewById(R.id.ha);
        avatarView = (LWUserAvatarImage) findViewById(R.id.l3);
        pubNameView = (TextView) findViewById(R.id.kz);
        nameTextView = (TextView) findViewById(R.id.l4);
        avatarGrid = (GridView) findViewById(R.id.f7);
        Intent intent = getIntent();
        extras = intent.getExtras();
        // Without extras there is nothing to send, so the activity closes before any view is
        // filled.
        if (extras == null) {
            finish();
            return;
        } else {
            pubId = extras.getString("pub_id");
            pubName = extras.getString("pub_name");
            pubAvatar = extras.getString("pub_avatar");
            sessionId = extras.getString("sessionId");
            sessionTitle = extras.getString("sessionTitle");
            receiverId = extras.getString("receiverId");
            receiverIds.add(receiverId);
            pubAvatarView.loadAvatar(pubAvatar);
            pubNameView.setText(pubName);
            // The recent and group choosers supply a SessionModel. The single chooser supplies
            // name, avatar and an optional UserVO, which the redirect handler uses when no session
            // id is set.
            if ("com.selrovel.namecard.repeat.confim.from.choose.recent".equals(intent.getAction()) || "com.selrovel.namecard.repeat.confim.from.choose.group".equals(intent.getAction())) {
                this.loadSessionModel();
            } else if ("com.selrovel.namecard.repeat.confim.from.choose.single".equals(intent.getAction())) {
                if(extras.getSerializable("userVO")!=null){
                    userInfo = (UserVO)extras.getSerializable("userVO");
                }
                contactName = extras.getString("name");
                contactAvatar = extras.getString("avatar");
                nameTextView.setText(contactName);
                avatarView.loadAvatar(contactAvatar);
            }
            this.initHeader();

            // Registered so that finishTrackedActivities in the redirect handler closes this
            // screen together with the other tracked ones.
            ActivityTracker.addTrackedActivity(this);
            initRedirect();
        }
    }

    private void loadSessionModel() {
        // Values from the model override the sessionId and sessionTitle already read from the
        // extras.
        sessionModel = (SessionModel)extras.getSerializable("sessionModel");
        if (sessionModel != null) {
            sessionModel.getActionContent();
            sessionId = sessionModel.getDataId();
            sessionTitle = sessionModel.getSessionTitle();
            nameTextView.setText(sessionModel.getSessionTitle());
            // For a multi-member session, a header URL containing a comma is parsed as a JSON
            // array; for example ["a","b"] gives two URLs shown in the grid. A value without a
            // comma falls back to a fixed drawable.
            if (sessionModel.isMTM()) {
                String avatars = sessionModel.getHeaderUrl();
                if (!TextUtils.isEmpty(avatars) && avatars.contains(",")) {
                    JSONArray avatarArray = JSONArray.parseArray(avatars);
                    avatarUrls = new ArrayList<String>();
                    for (int i = 0; i < avatarArray.size(); i++) {
                        avatarUrls.add(avatarArray.getString(i));
                    }
                    avatarGrid.setVisibility(View.VISIBLE);
                    avatarView.setVisibility(View.GONE);
                    avatarAdapter = new AvatarStackAdapter(this);
                    avatarAdapter.setUrls(avatarUrls, true);
                    avatarGrid.setAdapter(avatarAdapter);
                } else {
                    avatarGrid.setVisibility(View.GONE);
                    avatarView.setVisibility(View.VISIBLE);
                    avatarView.setImageResource(R.drawable.l5);
                }
            } else {
                avatarGrid.setVisibility(View.GONE);
                avatarView.setVisibility(View.VISIBLE);
                if (sessionModel != null) {
                    avatarView.loadAvatar(sessionModel.getHeaderUrl());
                }
            }
        }
    }

    private void initHeader() {
        headerTitleView = (TextView) findViewById(R.id.m1);
        headerTitleView.setText(getString(R.string.q0));
        findViewById(R.id.q).setVisibility(View.VISIBLE);
        findViewById(R.id.s0).setVisibility(View.VISIBLE);
        findViewById(R.id.rx).setVisibility(View.VISIBLE);
        findViewById(R.id.s3).setVisibility(View.GONE);

        ImageButton headerLeftBtn = (ImageButton) findViewById(R.id.ry);
        headerLeftBtn.setImageResource(R.drawable.hc);
        headerLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        confirmButton = (TextView) findViewById(R.id.s2);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText(getString(R.string.uc));
        confirmButton.setOnClickListener(confirmClickListener);

    }

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendMiniCard();
        }
    };

    private void sendMiniCard() {
        // receiverIds always holds one entry here, and the remaining string and category arguments
        // are passed as they stand.
        MiniCardMsgSendJob miniCardMsgSendJob = new MiniCardMsgSendJob(sessionId,
            receiverIds, pubId, pubName, pubAvatar, "general", "1", TaskCategory.PSMS);
        sendJob(miniCardMsgSendJob);
    }

    private void initRedirect() {
        // Handlers registered under this class name are removed again in onDestroy through
        // clearCategory.
        redirectManager = CommandCenter.getInstance();
        redirectManager.registerHandler(
            "activity_redirect",
            new CommandHandlerBase(getClass().getName()) {

                @Override
                public void execute(final Map<String, Object> parameters,
                                    final Bundle extraBundle) {
                    // A non-empty sessionId opens that session's chat list; otherwise the saved
                    // UserVO, which may be null, opens a direct chat.
                    if(!TextUtils.isEmpty(sessionId)) {
                        ChatListLauncher.openChatList(RepeatConfimActivity.this,
                                sessionId,
                                sessionTitle);
                    } else {
                        ChatListLauncher.openUserChat(RepeatConfimActivity.this, userInfo);
                    }
                    ActivityTracker.finishTrackedActivities();
                }
            }
        );
    }

    private void sendJob(AbsSendJob sendJob) {
        // The job is tagged with sessionId as its reference before SendJobService persists it.
        sendJob.setReferenceId(sessionId);
        SendJobService.saveJob(this, sendJob);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // not registered when the activity was started without extras
        if (redirectManager != null) {
            redirectManager.clearCategory(getClass().getName());
        }
        // Paired with addTrackedActivity in onCreate; it also runs when onCreate finished early
        // and never added this activity.
        ActivityTracker.removeTrackedActivity(this);
    }

}
