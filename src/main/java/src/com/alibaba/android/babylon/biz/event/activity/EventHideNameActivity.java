/*
 * Edits whether the current user appears anonymously in an event and under what nickname. The
 * EventVO arrives as a serializable extra. onCreate validates it, computes creator and admin
 * flags, and then runs initViews, setupNickSetting and bindListeners in that order, because each
 * of the later two uses views found by initViews. The switch row shows or hides the nickname
 * editor. The action bar button runs saveSettings, which updates the event, sends the change to
 * the event service and returns the nickname and switch value as the activity result.
 */
package com.alibaba.android.babylon.biz.event.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.android.babylon.widget.SettingItemView;
import com.selrovel.openapi.model.EventVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.spi.http.Callback;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.SelrovelApiCallback;
import unnamed.ToastUtils;
import unnamed.UserSession;

/**
 * 设置匿名
 */
public class EventHideNameActivity extends BaseActionbarActivity {
    /**
     * Values of the event's nick switch, 1 for on and 2 for off; saveSettings writes one of them
     * back to the event and the result.
     */
    private static int SWITCH_ON = 1;
    private static int SWITCH_OFF = 2;
    
    private EventVO event;
    private String currentUserId;
    
    private SettingItemView hideNameSetting;
    private RelativeLayout editLayout;
    private LinearLayout rootView;
    
    private EditText nickEditText;
    private ImageButton deleteButton;
    
    private boolean isCreator;
    private boolean isAdmin;

    public static final void launch(Activity activity,  EventVO eventVO, int requestCode) {
        Intent intent = new Intent(activity, EventHideNameActivity.class);
        intent.putExtra("eventVO", eventVO);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.event_hide_name, null);
        Serializable eobj = getIntent().getSerializableExtra("eventVO");
        // A missing or wrongly typed extra ends the activity right away with a toast, before any
        // view is set up.
        if(eobj == null || !(eobj instanceof EventVO)) {
            ToastUtils.show(this, "app error!");
            finish();
            return;
        }
        currentUserId = UserSession.getInstance().getUid();
        event = (EventVO)eobj;
        String createId =  null;
        if(event.getCreator() != null) {
            createId = event.getCreator().getId();
        }
        // With no creator, or a creator without an id, createId stays null and isCreator is false.
        this.isCreator = currentUserId.equals(createId);
        isAdmin = event.getRole() == 10;
        // rootView was inflated before the extra check, so the findViewById calls in initViews
        // search it directly.
        setContentView(rootView);
        initViews();
        setupNickSetting();
        bindListeners();
    }
    
    private void bindListeners(){
    	nickEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() > 0){
                	deleteButton.setVisibility(View.VISIBLE);
            	}else{
            		deleteButton.setVisibility(View.GONE);
            	}
            }
            
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
            
            public void afterTextChanged(Editable et) {
                // The warning fires only when the length becomes exactly 16, not again for later
                // characters.
                if(et.length() == 16){
                    Toast.makeText(EventHideNameActivity.this, getResources().getString(R.string.tip_input_event_nick_warning), Toast.LENGTH_SHORT).show();
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nickEditText.setText("");
                deleteButton.setVisibility(View.GONE);
            }
        });
    }
    
    private void initViews() {
        hideNameSetting = (SettingItemView) rootView.findViewById(R.id.layout_setting_nickname);
        nickEditText = (EditText) rootView.
                findViewById(R.id.hideNameEditText);
        deleteButton = (ImageButton) rootView.findViewById(R.id.delete_btn);
        editLayout = (RelativeLayout)rootView.findViewById(R.id.re_edit);
    }
    
    private void setupNickSetting() {
        // 从event对象中初始化界面上匿名设置项中的数据
        if (event.getNickSwitch() == SWITCH_ON) {
            // Any value other than SWITCH_ON, including SWITCH_OFF, shows the switch as off and
            // hides the editor.
            editLayout.setVisibility(View.VISIBLE);
            hideNameSetting.setCheckboxChecked(true);
        } else {
            editLayout.setVisibility(View.GONE);
            hideNameSetting.setCheckboxChecked(false);
        }
        String nick = TextUtils.isEmpty(event.getNewNick()) ? "" : event.getNewNick();
        nickEditText.setText(nick);

        hideNameSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideNameSetting.setCheckboxChecked(!hideNameSetting.isChecked());
                // Each toggle resets the field to the event's saved nickname, discarding any
                // unsaved edits.
                nickEditText.setText(TextUtils.isEmpty(event.getNewNick()) ? "" : event.getNewNick());
                editLayout.setVisibility(!hideNameSetting.isChecked() ? View.GONE : View.VISIBLE);
            }
        });
        // The text was set before bindListeners adds the watcher, so the clear button's starting
        // visibility has to be set here.
        if (!TextUtils.isEmpty(nickEditText.getText())) {
			deleteButton.setVisibility(View.VISIBLE);
        }
        setupActionBar();
    }
    
    private void setupActionBar() {
        setTitle(R.string.event_menu_hide_name);
        setRightText(getString(R.string.ok));
    }

    @Override
    public void onMenuGroupClick() {
        super.onMenuGroupClick();
        saveSettings();
    }

    /**
     * 过滤掉字符串中的所有空白字符（包含空格、换行、制表符等）。
     * @param str 要过滤的字符串
     * @return 过滤后的字符串
     */
    public String stripWhitespace(CharSequence str) {
        String dest = "";
        if (str != null) {
            // Example: "a b\tc\n" becomes "abc"; a null input returns an empty string.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    private void saveSettings() {
        // 获取当前界面的值
        boolean isChecked = hideNameSetting.isChecked();
        String name = stripWhitespace(nickEditText.getText()) + "";
        int nickSwitch = isChecked ? SWITCH_ON : SWITCH_OFF;
        // 设置nick_switch字段
        event.setNickSwitch(nickSwitch);
        // When the switch is off, the event keeps its old nickname, but the stripped text is still
        // sent to the service and returned to the caller.
        if (nickSwitch == SWITCH_ON) {
            // 设置匿名信息
            event.setNewNick(name);
        }
        // 更新界面
        editLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        // The toast and the finish below happen without waiting for the request, and the success
        // callback does nothing.
        Toast.makeText(EventHideNameActivity.this, getResources().getString(R.string.setting_changed), Toast.LENGTH_SHORT).show();
        // 调用Laiwang接口，更新匿名信息
        Selrovel.getEventService().updateEventWithNick(event.getId(), name, nickSwitch, new SelrovelApiCallback<Callback.Void>(this) {
            @Override
            public void onSuccess(Callback.Void obj) {
                onNickUpdated(obj);
            }
            
            public void onNickUpdated(Callback.Void result) {
            }
        });

        // The caller reads hide_content, the stripped nickname (possibly empty), and nick_switch,
        // which is 1 or 2.
        Intent in = new Intent();
        in.putExtra("hide_content", name+"");
        in.putExtra("nick_switch", nickSwitch);
        setResult(RESULT_OK, in);
        finish();
    }
    
}
