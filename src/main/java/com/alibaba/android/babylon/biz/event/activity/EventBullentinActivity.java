/*
 * Shows an event's bulletin, editable for the creator or when the event's operation map grants
 * "updateBaseInfo", and read-only otherwise. In read-only mode a button opens a chat with the
 * creator if they are a friend, or their profile if not. Saving does not reach a server: the right
 * menu returns the event id and the new text to the caller with RESULT_OK. Backing out with
 * unsaved edits asks for confirmation; otherwise it returns RESULT_CANCELED.
 */
package com.alibaba.android.babylon.biz.event.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.profile.activity.ProfileActivity;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.android.babylon.widget.SelrovelEditText;
import com.selrovel.openapi.model.ConnectionVO;
import com.selrovel.openapi.model.EventVO;
import com.selrovel.openapi.model.UserVO;

import java.io.Serializable;

import unnamed.ChatListLauncher;
import unnamed.FriendSearcher;
import unnamed.SimpleTextWatcher;
import unnamed.ToastUtils;
import unnamed.UserSession;

/**
 * 活动公告
 */
public class EventBullentinActivity extends BaseActionbarActivity {

    private SelrovelEditText bulletinEditText;
    private TextView leftCountText;
    private TextView bulletinText;
    private Button actionButton;

    private EventVO event;

    /**
     * Either flag grants edit mode and the save action.
     */
    private boolean isCreator = false;
    private boolean canUpdate = false;

    /**
     * Replaced in onCreate with the session uid; comparing it with a missing creator id gives
     * false.
     */
    private String currentUserId = "";

    /**
     * Started for a result so the caller receives "eventId" and "newBulletin".
     */
    public static final void start(Activity activity, EventVO eventVO, int requestCode) {
        Intent intent = new Intent(activity, EventBullentinActivity.class);
        intent.putExtra("eventVO", eventVO);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Serializable eobj = intent == null ? null : intent.getSerializableExtra("eventVO");

        // Exits before setContentView, so no views are looked up when the extra is missing or of
        // the wrong type.
        if (eobj == null || !(eobj instanceof EventVO)) {
            ToastUtils.showToastCentered(this, "app error!");
            finish();
            return;
        }
        setContentView(R.layout.fl);
        currentUserId = UserSession.getInstance().getUid();
        event = (EventVO) eobj;
        String creatorId = event.getCreator() != null ? event.getCreator().getId() : null;
        isCreator = currentUserId.equals(creatorId);

        if (event.getOperationMap() != null && event.getOperationMap().containsKey("updateBaseInfo")) {
            canUpdate = event.getOperationMap().get("updateBaseInfo");
        }
        initTitle();
        applyContentInsets();
        // onCreate already runs on the UI thread, so runOnUiThread executes loadBulletin
        // immediately, before onCreate returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadBulletin();
            }
        });
    }

    private void applyContentInsets() {
        bulletinEditText = (SelrovelEditText) findViewById(R.id.x1);
        leftCountText = (TextView) findViewById(R.id.x2);
        bulletinText = (TextView) findViewById(R.id.x3);
        actionButton = (Button) findViewById(R.id.x4);
    }

    private void initTitle() {
        setTitle(R.string.mg);
        // Readers get no right-hand action, so saveBulletin can only be reached from edit mode.
        if (isCreator || canUpdate) {
            setRightText(getString(R.string.mp));
        }
    }

    @Override
    public void onRightMenuClick() {
        super.onRightMenuClick();
        saveBulletin();
    }

    private void loadBulletin() {
        // The 200-character cap matches the number shown in the hint and the base of the
        // remaining-count display.
        InputFilter[] filters = {new InputFilter.LengthFilter(200)};
        bulletinEditText.setFilters(filters);
        String bulletin = event.getBulletin();

        if (!isCreator && !canUpdate) {
            bulletinEditText.setVisibility(View.GONE);
            leftCountText.setVisibility(View.GONE);
            bulletinText.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.VISIBLE);

            final UserVO creator = event.getCreator();
            // The friend lookup happens once, at load time. If the creator or their id is missing,
            // the button stays visible but has no click handler.
            if (creator != null && !TextUtils.isEmpty(creator.getId())) {
                FriendSearcher search = new FriendSearcher();
                final String creatorUserId = creator.getId();
                final ConnectionVO cvo = search.getFriend(creatorUserId);
                final boolean isFriend = (cvo != null);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isFriend) {
                            ChatListLauncher.openUserChat(EventBullentinActivity.this, creator);
                        } else {
                            ProfileActivity.start(EventBullentinActivity.this, creatorUserId);
                        }
                    }
                });
            }
            // An empty or null bulletin shows a placeholder string instead of blank text.
            if (TextUtils.isEmpty(bulletin)) {
                bulletin = getString(R.string.mn);
            }
            bulletinText.setText(bulletin);
        } else {
            bulletinEditText.setHint(getString(R.string.md, Integer.valueOf(200)));
            bulletinEditText.setVisibility(View.VISIBLE);
            leftCountText.setVisibility(View.VISIBLE);
            bulletinText.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
            // Text is set before the watcher is added, so the initial fill triggers no callback;
            // the count is then shown once by hand.
            bulletinEditText.setText(bulletin);
            bulletinEditText.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    updateLeftCount();
                }
            });
            updateLeftCount();
        }
    }

    /**
     * Shows the remaining characters. For example, 35 characters gives 165; empty text gives 200.
     */
    private void updateLeftCount() {
        String content = bulletinEditText.getText().toString();
        int leftLength = TextUtils.isEmpty(content) ? 200 : 200 - content.length();
        leftCountText.setText(String.valueOf(leftLength));
    }

    /**
     * Routed through handleBack so unsaved edits prompt a confirmation instead of closing at once.
     */
    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Returns the text even when it is empty; applying it is left to the caller.
     */
    private void saveBulletin() {
        String content = bulletinEditText.getText().toString();
        if (content == null) {
            content = "";
        }
        Intent intent = new Intent();
        intent.putExtra("eventId", event.getId());
        intent.putExtra("newBulletin", content);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Two empty values count as unchanged, so a null stored bulletin with an empty field does not
     * prompt. Otherwise it compares exactly: stored "Hi" with edited "Hi!" or with "" counts as
     * changed.
     */
    private boolean hasBulletinChanged() {
        String newBulletin = bulletinEditText.getText().toString();
        return (!TextUtils.isEmpty(newBulletin) || !TextUtils.isEmpty(event.getBulletin())) && newBulletin != null && !newBulletin.equals(event.getBulletin());
    }

    /**
     * Readers never prompt, since their edit field is hidden.
     */
    private void handleBack() {
        if (isCreator || canUpdate) {
            boolean isShowConfirmDialog = hasBulletinChanged();
            if (isShowConfirmDialog) {
                showDiscardDialog();
                return;
            }
        }
        finishWithoutSaving();
    }

    /**
     * The positive button only closes the dialog, leaving the user on the page. The negative
     * button discards the edits and finishes with RESULT_CANCELED. Making it non-cancelable forces
     * one of the two choices.
     */
    private void showDiscardDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.jq);

        builder.setPositiveButton(getString(R.string.a0t), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getString(R.string.hk), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishWithoutSaving();
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    private void finishWithoutSaving() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
