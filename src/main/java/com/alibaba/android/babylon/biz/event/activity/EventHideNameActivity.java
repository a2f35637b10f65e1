/*
 * Edits an event's nick switch (1 or 2) and the new nickname used when it is 1. launch passes the
 * EventVO under "eventVO". onCreate checks it, works out the user's creator and role flags, binds
 * the views, restores the saved state and wires the input. The right action strips whitespace from
 * the nickname, writes switch and name into the event and sends them to the server. On success it
 * returns "hide_content" and "nick_switch" to the caller and finishes.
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

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ToastUtils;
import unnamed.UserSession;
import unnamed.SelrovelApiCallback;

public class EventHideNameActivity extends BaseActionbarActivity {

    /**
     * Switch values sent to the server: 1 shows the nickname input and stores the name, 2 hides
     * it; initNickState treats any value other than 1 like 2.
     */
    private static int NICK_HIDDEN = 1;
    private static int NICK_SHOWN = 2;

    private LinearLayout rootView;
    private SettingItemView hideSwitch;
    private EditText nickInput;
    private RelativeLayout nickContainer;
    private ImageButton clearButton;
    private EventVO event;
    private String currentUserId;
    private boolean isCreator;
    private boolean isAdmin;

    public static final void launch(Activity activity, EventVO event, int requestCode) {
        Intent intent = new Intent(activity, EventHideNameActivity.class);
        intent.putExtra("eventVO", event);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated before the extra is checked, and rootView is kept so bindViews
        // can find the views inside it.
        rootView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.g0, null);

        Serializable eobj = getIntent().getSerializableExtra("eventVO");
        // instanceof already rejects null, so this single test also covers a missing extra;
        // otherwise a toast is shown and the activity closes.
        if (eobj != null && eobj instanceof EventVO) {
            currentUserId = UserSession.getInstance().getUid();
            event = (EventVO) eobj;
            String createId = null;
            if (event.getCreator() != null) {
                createId = event.getCreator().getId();
            }
            // A missing creator leaves createId null, so isCreator is false; role 10 sets isAdmin.
            isCreator = currentUserId.equals(createId);
            isAdmin = event.getRole() == 10;

            setContentView(rootView);
            bindViews();
            initNickState();
            applyContentInsets();
        } else {
            ToastUtils.showToastCentered(this, "app error!");
            finish();
        }

    }

    /**
     * Only wires the input: the clear button is visible only while there is text, and clearing
     * hides it again.
     */
    private void applyContentInsets() {
        nickInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The toast fires each time the text reaches exactly 16 characters, not for other
                // lengths.
                if (s.length() == 16) {
                    Toast.makeText(EventHideNameActivity.this,
                            EventHideNameActivity.this.getResources().getString(R.string.a5s),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nickInput.setText("");
                clearButton.setVisibility(View.GONE);
            }
        });

    }

    private void bindViews() {
        hideSwitch = (SettingItemView) rootView.findViewById(R.id.y1);
        nickInput = (EditText) rootView.findViewById(R.id.y2);
        clearButton = (ImageButton) rootView.findViewById(R.id.y3);
        nickContainer = (RelativeLayout) rootView.findViewById(R.id.x0);
    }

    /**
     * Needs bindViews first, since it uses hideSwitch, nickContainer and nickInput.
     */
    private void initNickState() {
        if (event.getNickSwitch() == NICK_HIDDEN) {
            nickContainer.setVisibility(View.VISIBLE);
            hideSwitch.setCheckboxChecked(true);
        } else {
            nickContainer.setVisibility(View.GONE);
            hideSwitch.setCheckboxChecked(false);
        }
        // A null or empty saved nickname becomes "" so the input never shows null.
        String s = TextUtils.isEmpty(event.getNewNick()) ?  "" : event.getNewNick();;
        nickInput.setText(s);
        hideSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap flips the box, discards any typed text in favour of the event's saved
                // nickname and shows the input only while checked.
                hideSwitch.setCheckboxChecked(!hideSwitch.isChecked());
                nickInput.setText(TextUtils.isEmpty(event.getNewNick()) ? "" : event.getNewNick());
                nickContainer.setVisibility(hideSwitch.isChecked() ? View.VISIBLE : View.GONE);
            }
        });
        // The text watcher is attached later by applyContentInsets, so setText above did not
        // update the clear button and it is set here instead.
        if (!TextUtils.isEmpty(nickInput.getText())) {
            clearButton.setVisibility(View.VISIBLE);
        }
        setupActionBar();
    }

    private void setupActionBar() {
        setTitle(R.string.kt);
        setRightText(getString(R.string.uc));
    }

    @Override
    public void onRightMenuClick() {
        super.onRightMenuClick();
        saveNickSettings();
    }
    
    /**
     * Deletes all whitespace in the text, e.g. "a b\tc" gives "abc"; null gives "".
     */
    public String stripWhitespace(CharSequence text) {  
        String dest = ""; 
          
        if (text != null){
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(text);
            dest = m.replaceAll("");
        }
        
        return dest; 
    }  

    private void saveNickSettings() {
        boolean isChecked = hideSwitch.isChecked();
        // Prefixing "" turns the result into a String that the callback can capture as final.
        final String name = "" + stripWhitespace(nickInput.getText());
        final int nickSwitch = isChecked ? NICK_HIDDEN : NICK_SHOWN;
        event.setNickSwitch(nickSwitch);
        // The event's nickname is replaced only when hiding, but the stripped name is sent to the
        // server in both cases.
        if (nickSwitch == NICK_HIDDEN)
            event.setNewNick(name);
        nickContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        // The success toast, the result and finish happen only after the server accepts the
        // change.
        Selrovel.getEventService().updateEventWithNick(event.getId(), name,
                nickSwitch, new SelrovelApiCallback(this) {

                    @Override
                    public void onSuccess(Object t) {
                        // A successful update returns no data, only the empty Void type.
                        handleResult((com.selrovel.sdk.android.spi.http.Callback.Void) t);
                    }

                    public void handleResult(com.selrovel.sdk.android.spi.http.Callback.Void t) {
                        Toast.makeText(EventHideNameActivity.this,
                                EventHideNameActivity.this.getResources().getString(R.string.a31),
                                Toast.LENGTH_SHORT).show();
                        Intent in = new Intent();
                        // The caller receives the stripped name and the switch value, and
                        // RESULT_OK.
                        in.putExtra("hide_content", "" +  name);
                        in.putExtra("nick_switch", nickSwitch);
                        setResult(RESULT_OK, in);
                        finish();
                    }
                });
    }

}
