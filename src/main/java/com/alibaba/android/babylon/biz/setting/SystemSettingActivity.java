/*
 * Shows notification settings as checkable rows, each bound through its view tag to a preference
 * key, and keeps three stores in step: the checkbox, the in-memory map and UserPreferences.
 * onCreate loads saved or default values, binds the rows, then asks the remote service for the
 * three remind settings and overwrites them. A click on the total row toggles it locally and
 * restyles, or pushes to the server, every row it controls; clicks on other rows are ignored while
 * the total is off. The three remind rows change only after the server accepts the full triple
 * built from their current values with the clicked one flipped.
 */
package com.alibaba.android.babylon.biz.setting;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.android.babylon.widget.SettingItemView;
import com.selrovel.openapi.model.internal.RemindSettingsVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import unnamed.Logger2;
import unnamed.UserPreferences;
import unnamed.SelrovelApiCallback;

/**
 * 系统消息设置
 */
public class SystemSettingActivity extends BaseActionbarActivity {

    private static final String TAG = SystemSettingActivity.class.getSimpleName();

    /**
     * Only results carrying this request code are handled as ringtone picks in onActivityResult.
     */
    private static int RINGTONE_REQUEST_CODE = 999;

    private SettingItemView totalSwitch;
    private SettingItemView soundSwitch;
    private SettingItemView vibrateSwitch;
    private SettingItemView chatSwitch;
    private SettingItemView commentSwitch;
    private SettingItemView atSwitch;

    /**
     * Holds every bound row except the total switch; applyTotalSwitch walks its values, and
     * HashMap gives no fixed order for that walk.
     */
    private HashMap<String, SettingItemView> itemsByKey = new HashMap<String, SettingItemView>();
    /**
     * Maps the three remind row view ids to their preference keys, so resolveCheckState can read a
     * row's stored value from its id alone.
     */
    private SparseArray<String> keysById = new SparseArray<String>();
    /**
     * In-memory copy of every preference; each write here is mirrored to UserPreferences.
     */
    private Map<String,Boolean> valuesByKey = Collections.synchronizedMap(new HashMap<String, Boolean>());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults must be in the map before initViews, because bindItem reads valuesByKey to set
        // each checkbox; the server refresh runs last because it writes to row views that
        // initViews looks up.
        initDefaults();
        setContentView(R.layout.jl);
        initViews();
        applyContentInsets();
    }

    private void applyContentInsets() {
        // On success each of the three remind values is written to the map, UserPreferences and
        // its row, replacing whatever was restored from preferences.
        Selrovel.getInternalService().getMobileRemindSettings(new SelrovelApiCallback<RemindSettingsVO>(SystemSettingActivity.this,true,"",getResources().getString(R.string.qj)) {
            @Override
            public void onSuccess(RemindSettingsVO result) {
                applyRemindSettings(result);
            }

            public void applyRemindSettings(RemindSettingsVO result) {
                saveRemindSetting("im_message", result.isChat(), chatSwitch);
                saveRemindSetting("new_comment", result.isComment(), commentSwitch);
                saveRemindSetting("about_me", result.isAt(), atSwitch);
            }
        });
    }

    /**
     * The layout must already have been found by initViews, since its checkbox is set right after
     * the two stores.
     */
    private void saveRemindSetting(String key, boolean value, final SettingItemView layout) {
        valuesByKey.put(key, value);
        UserPreferences.putBoolean(key, value);
        // 设置 checkbox
        layout.setCheckboxChecked(value);
    }

    private void initDefaults() {
        // Saved values win and defaults apply only to keys never stored, so on a first run chat
        // reminders are on and comment and about-me reminders are off.
        restorePreference("system_notify_remind", true);
        restorePreference("notify_sound_remind", true);
        restorePreference("vibrate", true);

        restorePreference("im_message", true);
        restorePreference("new_comment", false);
        restorePreference("about_me", false);

        keysById.put(R.id.a7v, "im_message");
        keysById.put(R.id.a7w, "new_comment");
        keysById.put(R.id.a7x, "about_me");
    }

    /**
     * Fills the map only; nothing is written back to UserPreferences until a toggle or a server
     * result.
     */
    private void restorePreference(String key, boolean defaultValue) {
        boolean value = UserPreferences.getBoolean(key, defaultValue);
        valuesByKey.put(key, value);
    }

    private void initViews() {
        setTitle(R.string.a50);
        // header
        totalSwitch = (SettingItemView) findViewById(R.id.a7r);
        // setting
        soundSwitch = (SettingItemView) findViewById(R.id.a7s);
        vibrateSwitch = (SettingItemView) findViewById(R.id.a7u);


        chatSwitch = (SettingItemView) findViewById(R.id.a7v);
        commentSwitch = (SettingItemView) findViewById(R.id.a7w);
        atSwitch = (SettingItemView) findViewById(R.id.a7x);

        // A stored ringtone URI is resolved to a Ringtone only when the string is non-empty;
        // otherwise the silence flag is read instead.
        String pickedUriString = UserPreferences.getString("ringtone", null);
        if (!TextUtils.isEmpty(pickedUriString)) {
            Uri pickedUri = Uri.parse(pickedUriString);
            if (null != pickedUri) {
                Ringtone rigntone = RingtoneManager.getRingtone(this, pickedUri);
                if (null != rigntone) {
                    rigntone.getTitle(this);
                }
            }
        } else {
            UserPreferences.getBoolean("ringtone_silence", false);
        }

        bindItem(totalSwitch, "system_notify_remind");
        bindItem(soundSwitch, "notify_sound_remind");
        bindItem(vibrateSwitch, "vibrate");

        bindItem(chatSwitch, "im_message");
        bindItem(commentSwitch, "new_comment");
        bindItem(atSwitch, "about_me");

        // Passing false only picks each row's drawable from the total switch and stored values, so
        // no server call is made at startup.
        applyTotalSwitch(false);
    }

    private void bindItem(SettingItemView layout, String key) {
        layout.setCheckboxChecked(isPrefChecked(key));
        layout.setOnClickListener(itemClickListener);
        // Keeping the total switch out of itemsByKey means applyTotalSwitch restyles only the rows
        // it controls, never itself.
        if (layout.getId() != R.id.a7r) {
            itemsByKey.put(key, layout);
        }
        // The tag carries the preference key that the click listener and applyTotalSwitch read
        // back.
        layout.setTag(key);
    }

    /**
     * A key missing from the map reads as unchecked, so an unrestored key returns false.
     */
    private boolean isPrefChecked(String key) {
        Boolean value = valuesByKey.get(key);
        if (null == value) {
            value = Boolean.FALSE;
        }
        return value;
    }

    /**
     * Local-only flip: a missing key counts as false and so becomes true, and the view, map and
     * UserPreferences all take the new value without a server call.
     */
    private void toggleItem(String key, SettingItemView layout) {
        Boolean value = valuesByKey.get(key);
        if (null == value) {
            value = Boolean.FALSE;
        }
        value = !value;
        layout.setCheckboxChecked(value);

        valuesByKey.remove(key);
        valuesByKey.put(key, value);
        UserPreferences.putBoolean(key, value);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof SettingItemView) {
                SettingItemView layout = (SettingItemView) v;
                String key = (String) layout.getTag();

                int id = v.getId();
                // The total switch flips first, so applyTotalSwitch then reads the new checkbox
                // state and pushes it to every remind row.
                if (id == R.id.a7r) {
                    toggleItem(key, layout);
                    applyTotalSwitch(true);
                } else {
                    // 子开关被 total switch 控制
                    boolean notifyEnabled = isNotifyEnabled();
                    if (!notifyEnabled) {
                        return;
                    }

                    // Remind rows go through the server; every other sub-row, such as sound or
                    // vibrate, flips locally.
                    switch (id) {
                        case R.id.a7v:
                        case R.id.a7w:
                        case R.id.a7x:
                            // With chat on, comment off and about-me off, tapping the comment row
                            // gives {true, true, false}; the row itself is changed later in
                            // applyResult, only after success.
                            boolean[] vs = getSubSwitchStates(id);
                            updateRemindSettings(key, layout, vs[0], vs[1], vs[2], id);
                            break;
                        default:
                            toggleItem(key, layout);
                            break;
                    }
                }
            }
        }
    };

    private boolean[] getSubSwitchStates(int targetId) {
        boolean[] values = new boolean[3];
        values[0] = resolveCheckState(R.id.a7v, targetId);
        values[1] = resolveCheckState(R.id.a7w, targetId);
        values[2] = resolveCheckState(R.id.a7x, targetId);
        return values;
    }

    /**
     * Returns the stored value of keyId's row, inverted only when that row is the clicked one.
     */
    private boolean resolveCheckState(int keyId, int compId) {
        boolean value = isPrefChecked(keysById.get(keyId));
        if (keyId == compId) {
            value = value ? false : true;
        }
        return value;
    }

    /**
     * All three remind flags are sent together, but on success only the target row is updated; on
     * a service error the base callback handles it and this method changes nothing.
     */
    private void updateRemindSettings(final String key, final SettingItemView layout, final boolean chat, final boolean newComment, final boolean aboutMe, final int targetId) {
        Selrovel.getInternalService().updateMobileRemindSettings(chat, newComment, aboutMe, new SelrovelApiCallback<Callback.Void>() {
            @Override
            public void onSuccess(Callback.Void result) {
                applyResult(result);
            }

            public void applyResult(Callback.Void result) {
                // The layout id equals targetId on every call path, so this stores the value sent
                // for that row once the server succeeds.
                boolean targetValue = targetId == R.id.a7v ? chat : (targetId == R.id.a7w ? newComment : aboutMe);
                SystemSettingActivity.this.applyCheckState(key, layout, targetValue);
            }

            @Override
            public void onServiceException(ServiceException exception) {
                super.onServiceException(exception);
            }
        });
    }

    /**
     * initDefaults always stores this key as a non-null Boolean before any click can arrive, so
     * the unboxing has a value.
     */
    private boolean isNotifyEnabled() {
        return valuesByKey.get("system_notify_remind");
    }

    /**
     * Writes the same three stores as toggleItem, but with a server-confirmed value instead of a
     * flip.
     */
    private void applyCheckState(String key, SettingItemView layout, boolean targetValue) {
        layout.setCheckboxChecked(targetValue);
        valuesByKey.remove(key);
        valuesByKey.put(key, targetValue);
        UserPreferences.putBoolean(key, targetValue);
    }

    /**
     * When handleNotify is true, the stored value of each remind row is first set to the opposite
     * of the target state, until applyResult stores the sent target value.
     */
    private void applyTotalSwitch(Boolean handleNotify) {
        // Read after toggleItem has flipped the total switch, so on a click true means
        // notifications were just turned on; at startup it reflects the stored value.
        final boolean isTotalSwitchOpen = totalSwitch.isChecked();

        Collection<SettingItemView> layouts = itemsByKey.values();
        for (final SettingItemView layout : layouts) {
            int id = layout.getId();
            final String key = (String) layout.getTag();
            int drawableResourceId;

            // With the total on, every controlled row gets the same drawable whatever its own
            // value.
            if (isTotalSwitchOpen) {
                drawableResourceId = R.drawable.cd;
                if (handleNotify) {
                    switch (id) {
                        case R.id.a7v:
                        case R.id.a7w:
                        case R.id.a7x:
                            // Stored false, then set to true on success, matching the true,
                            // true, true sent.
                            valuesByKey.put(key, false);
                            // One request per remind row, so turning the total on sends the same
                            // triple three times, each success confirming only its own row.
                            updateRemindSettings(key, layout, true, true, true, id);
                            break;
                    }
                }
            } else {
                // With the total off, each row's drawable follows its own stored value, unless
                // handleNotify forces remind rows to the unchecked drawable below.
                boolean value = isPrefChecked(key);
                if (value) {
                    drawableResourceId = R.drawable.l1;
                } else {
                    drawableResourceId = R.drawable.rb;
                }
                if (handleNotify) {
                    switch (id) {
                        case R.id.a7v:
                        case R.id.a7w:
                        case R.id.a7x:
                            // Stored true, then set to false on success, matching the false,
                            // false, false sent.
                            valuesByKey.put(key, true);
                            drawableResourceId = R.drawable.rb;
                            updateRemindSettings(key, layout, false, false, false, id);
                            break;
                    }
                }
            }

            layout.setCheckboxButtonDrawable(getResources().getDrawable(drawableResourceId));

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null picked URI clears the stored ringtone and sets the silence flag; a non-null URI
        // replaces it and clears the flag, so only one of the two keys is left set.
        if (resultCode == RESULT_OK) {
            if (requestCode == RINGTONE_REQUEST_CODE) {
                Uri pickedUri;
                // Any exception, including a null data intent or a failing ringtone lookup, is
                // caught and logged so the activity keeps running.
                try {
                    pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    if (null == pickedUri) {
                        UserPreferences.remove("ringtone");
                        UserPreferences.putBoolean("ringtone_silence", true);
                    } else {
                        UserPreferences.putString("ringtone", pickedUri.toString());
                        UserPreferences.remove("ringtone_silence");
                        Ringtone rigntone = RingtoneManager.getRingtone(this, pickedUri);
                        rigntone.getTitle(this);
                    }
                } catch (Exception e) {
                    Logger2.error(TAG, "RingtoneManager.setActualDefaultRingtoneUri error", e);
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
