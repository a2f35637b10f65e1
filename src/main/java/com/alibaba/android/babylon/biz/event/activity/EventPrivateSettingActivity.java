/*
 * Lets the user change an event's privacy settings: whether others may access the event, whether
 * they may apply to join, and whether applications are accepted automatically or by hand. The
 * event arrives as a Serializable intent extra, and onCreate binds four setting rows and checks
 * them from the event's settings. Each click changes the rows, writes the new value into the same
 * EventVO, saves it to the local cache, and sends updateSetting with a numeric setting code whose
 * success callback does nothing. Access and join changes also post an "event_setting_modify"
 * command carrying the changed event; the auto-accept change does not.
 */
package com.alibaba.android.babylon.biz.event.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.android.babylon.widget.SettingItemView;
import com.selrovel.openapi.model.EventVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.spi.http.Callback;

import unnamed.SelrovelApiCallback;
import unnamed.CommandRequest;
import unnamed.SelrovelCacheHelper;
import unnamed.MainHandler;
import unnamed.MessageSender;
import unnamed.StatsTracker;

/**
 * @ClassName EventPrivateSettingActivity
 * @Description  隐私设置
 */
public class EventPrivateSettingActivity extends BaseActionbarActivity {

    private SettingItemView accessItem;
    private SettingItemView joinItem;
    private SettingItemView autoAcceptOffItem;
    private SettingItemView autoAcceptOnItem;

    private String eventId;
    private EventVO event;

    /**
     * The event travels under the "eventVO" key that onCreate reads back, and requestCode comes
     * back to the caller's onActivityResult.
     */
    public static void startForResult(Activity context, EventVO event, int requestCode) {
        Intent intent = new Intent(context, EventPrivateSettingActivity.class);
        intent.putExtra("eventVO", event);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.au);

        // Without the extra, event stays null and nothing below runs, so no rows are bound and no
        // click listener is ever set.
        event = (EventVO) getIntent().getSerializableExtra("eventVO");
        if (event != null) {
            this.eventId = event.getId();
            // A tag equal to "2" selects the alternate title; a null or other tag uses the default
            // one.
            setTitle(event.getTag() != null && event.getTag().equals("2") ? R.string.a9m : R.string.mm);
            applyContentInsets();
            initSettings();
        }
    }

    /**
     * Looks up the four rows, which initSettings needs, so this must run first; for tag "2" it
     * also swaps the text of the join-limit description.
     */
    private void applyContentInsets() {
        accessItem = (SettingItemView) findViewById(R.id.hi);
        joinItem = (SettingItemView) findViewById(R.id.hj);
        autoAcceptOffItem = (SettingItemView) findViewById(R.id.hk);
        autoAcceptOnItem = (SettingItemView) findViewById(R.id.hl);
        if (event.getTag() != null && event.getTag().equals("2")){
            TextView text_join_limit_desc = (TextView) findViewById(R.id.hm);
            text_join_limit_desc.setText(getString(R.string.a9k));
        }
    }

    private void initSettings() {
        // Reads getEventSettings() without a null check, so the event must carry a settings
        // object.
        accessItem.setCheckboxChecked(event.getEventSettings().isAllowAccess());
        joinItem.setCheckboxChecked(event.getEventSettings().isAllowApply());
        // One shared listener dispatches on view id; each branch returns after its action, so at
        // most one action runs per click.
        View.OnClickListener mClicker = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == accessItem.getId()) {
                    toggleAccess();
                    return;
                }
                if (id == joinItem.getId()) {
                    toggleJoin();
                    return;
                }
                if (id == autoAcceptOffItem.getId()) {
                    setAutoAcceptApply2(false);
                    return;
                }
                if (id == autoAcceptOnItem.getId()) {
                    setAutoAcceptApply2(true);
                    return;
                }
            }
        };
        accessItem.setOnClickListener(mClicker);
        joinItem.setOnClickListener(mClicker);
        autoAcceptOffItem.setOnClickListener(mClicker);
        autoAcceptOnItem.setOnClickListener(mClicker);
        // Exactly one of the two auto-accept rows starts checked, so the pair behaves like radio
        // buttons.
        if (event.getEventSettings().isAutoAcceptApply()) {
            autoAcceptOnItem.setCheckboxChecked(true);
        } else {
            autoAcceptOffItem.setCheckboxChecked(true);
        }
        // The auto-accept choice is shown only while joining is allowed; toggleJoin keeps this
        // rule on later changes.
        if(event.getEventSettings().isAllowApply()){
            showApplyOptions();
        }else{
            hideApplyOptions();
        }
    }

    private void hideApplyOptions() {
        autoAcceptOffItem.setVisibility(View.GONE);
        autoAcceptOnItem.setVisibility(View.GONE);
    }

    private void showApplyOptions() {
        autoAcceptOffItem.setVisibility(View.VISIBLE);
        autoAcceptOnItem.setVisibility(View.VISIBLE);
    }


    /**
     * The stats key is chosen from the state before the flip: an unchecked row logs
     * "event_set_visit_on". The row is flipped first, and its new state is then copied to the
     * settings, the cache, the broadcast and the server as setting code 8. The local change
     * happens before the request and is not reverted here.
     */
    private void toggleAccess() {
        //设置是否允许访问
        if (!accessItem.isChecked()) {
            StatsTracker.clickButton("event_set_visit_on");
        } else {
            StatsTracker.clickButton("event_set_visit_off");
        }
        accessItem.setCheckboxChecked(!accessItem.isChecked());
        event.getEventSettings().setAllowAccess(accessItem.isChecked());
        SelrovelCacheHelper.getInstance().saveEvent(event);
        MessageSender.send(MainHandler.getInstance(), new CommandRequest("event_setting_modify"
                , MapTool.create().put("changeEvent", event).value()));
        Selrovel.getEventService().updateSetting(eventId, 8, accessItem.isChecked(), new SelrovelApiCallback<Callback.Void>() {
            @Override
            public void onSuccess(Callback.Void result) {

            }
        });
    }

    /**
     * Same order as toggleAccess, with setting code 3; the auto-accept rows are also shown or
     * hidden to match the new state before the event is saved.
     */
    private void toggleJoin() {
        //设置是否允许参与
        if (!joinItem.isChecked()) {
            StatsTracker.clickButton("event_set_join_on");
        } else {
            StatsTracker.clickButton("event_set_join_off");
        }
        joinItem.setCheckboxChecked(!joinItem.isChecked());
        event.getEventSettings().setAllowApply(joinItem.isChecked());
        if (joinItem.isChecked()) {
            showApplyOptions();
        } else {
            hideApplyOptions();
        }
        SelrovelCacheHelper.getInstance().saveEvent(event);
        MessageSender.send(MainHandler.getInstance(), new CommandRequest("event_setting_modify"
                , MapTool.create().put("changeEvent", event).value()));
        Selrovel.getEventService().updateSetting(eventId, 3, joinItem.isChecked(), new SelrovelApiCallback<Callback.Void>() {
            @Override
            public void onSuccess(Callback.Void result) {

            }
        });
    }

    /**
     * Checks the chosen row and clears the other to keep the radio-pair rule, then saves and sends
     * setting code 9. Clicking the row that is already checked still saves and sends the same
     * value again.
     */
    private void setAutoAcceptApply2(boolean autoAcceptApply) {
        //设置加入自动接受申请还是手动接受申请
        if (autoAcceptApply) {
            autoAcceptOnItem.setCheckboxChecked(true);
            autoAcceptOffItem.setCheckboxChecked(false);
        } else {
            autoAcceptOffItem.setCheckboxChecked(true);
            autoAcceptOnItem.setCheckboxChecked(false);
        }
        event.getEventSettings().setAutoAcceptApply(autoAcceptApply);
        SelrovelCacheHelper.getInstance().saveEvent(event);
        Selrovel.getEventService().updateSetting(eventId, 9, autoAcceptApply,
                new SelrovelApiCallback<Callback.Void>() {
                    @Override
                    public void onSuccess(Callback.Void result) {
                    }
                });
    }

}
