/*
 * Privacy settings screen for the signed-in user. onCreate binds five SettingItemView rows and
 * their click handlers, then fills the checkboxes first from locally cached values and afterwards
 * from the server's privacy settings, which it also writes back into the cache. Each toggle except
 * the contacts row sends the new value through a service call and flips its checkbox and cache
 * only in the success callback, so the row follows what the server accepted. The
 * contacts-permission row is stored purely in local preferences. Every cached or stored value is
 * keyed by the user id read once in onCreate.
 */
package com.alibaba.android.babylon.biz.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.android.babylon.widget.SettingItemView;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.spi.http.Callback;

import java.util.Map;

import unnamed.SelrovelApiCallback;
import unnamed.SelrovelCacheHelper;
import unnamed.PreferenceUtils;
import unnamed.UserSession;

public class PrivacyActivity extends BaseActionbarActivity {

    /**
     * Row views assigned in onCreate; each toggle handler reads its row's isChecked() before
     * sending a request, and the callbacks set the new state afterwards.
     */
    private SettingItemView repostItem;
    private SettingItemView smFriendOnlyItem;
    private SettingItemView contactsItem;
    private SettingItemView autoAddItem;
    private SettingItemView notAcceptItem;
    /**
     * Read once in onCreate and used as the key or key prefix for every cache and preference
     * access on this screen.
     */
    private String userId;

    public static void start(Context context) {
        Intent intent = new Intent(context, PrivacyActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lk);
        setTitle(R.string.yw);

        userId = UserSession.getInstance().getUid();

        repostItem = (SettingItemView) findViewById(R.id.ac8);
        smFriendOnlyItem = (SettingItemView) findViewById(R.id.aca);
        contactsItem = (SettingItemView) findViewById(R.id.ac9);
        autoAddItem = (SettingItemView) findViewById(R.id.ac_);
        // The auto-add row is hidden, but loadPrivacySettings and the server callback still set
        // its checkbox, so the field must be assigned before loading starts.
        autoAddItem.setVisibility(View.GONE);
        notAcceptItem = (SettingItemView) findViewById(R.id.acb);

        // Binding happens before loading, and loadPrivacySettings needs every row field above
        // already assigned because it sets each checkbox straight away.
        bindClickListeners();

        loadPrivacySettings();
    }

    private void loadPrivacySettings() {
        // Cached values are shown immediately so the rows have a state while the server request
        // below is pending; the callback overwrites them.
        boolean status = SelrovelCacheHelper.getInstance().getNoAddFriendStatus(userId);
        smFriendOnlyItem.setCheckboxChecked(status);
        status = SelrovelCacheHelper.getInstance().getNoRepostStatus(userId);
        repostItem.setCheckboxChecked(status);

        // Stored as "Y" or "N" under userId + "load_contacts_permission"; a missing entry falls
        // back to "N", which shows as unchecked.
        String loadPermission = PreferenceUtils.getInstance().getStringWithDefault(userId + "load_contacts_permission",  "N");
        contactsItem.setCheckboxChecked("Y".equals(loadPermission));

        // With nothing cached, both of these rows start unchecked because the default passed is
        // false.
        autoAddItem.setCheckboxChecked(SelrovelCacheHelper.getInstance().getBooleanStatus(userId, SelrovelCacheHelper.autoAddFriendKey, false));
        notAcceptItem.setCheckboxChecked(SelrovelCacheHelper.getInstance().getBooleanStatus(userId, SelrovelCacheHelper.acceptStoryFriendKey, false));

        // The server result wins: the callback updates both the visible checkboxes and the cache,
        // so the next visit starts from these values.
        Selrovel.getInternalService().getPrivacySettings(userId, new SelrovelApiCallback() {
            @Override
            public void onSuccess(Object o) {
                // The cast is unchecked, so the map's values are only treated as Booleans when
                // each one is unboxed in applySettings.
                Map<String, Boolean> result = (Map<String, Boolean>) o;
                applySettings(result);
            }

            public void applySettings(final Map<String, Boolean> result) {
                try {
                    // Each get result is auto-unboxed; a missing key throws, the catch below
                    // swallows it, and every setting after that key keeps its cached value.
                    boolean res = result.get("nearFiledOnly");
                    smFriendOnlyItem.setCheckboxChecked(res);
                    SelrovelCacheHelper.getInstance().setNoAddFriendStatus(userId, res);
                    // The repost row shows the inverse of blockRepost, e.g. blockRepost true gives
                    // false, so the row is unchecked and false is cached as the no-repost status.
                    res = !result.get("blockRepost");
                    repostItem.setCheckboxChecked(res);
                    SelrovelCacheHelper.getInstance().setNoRepostStatus(userId, res);

                    // publicEvent, publicPubAccount and sharePostToStranger have no row on this
                    // screen; they are only written to the cache.
                    res = result.get("publicEvent");
                    SelrovelCacheHelper.getInstance().saveBooleanStatusAsync(userId, SelrovelCacheHelper.shareMyEventsKey, res);
                    res = result.get("publicPubAccount");
                    SelrovelCacheHelper.getInstance().saveBooleanStatusAsync(userId, SelrovelCacheHelper.shareMyPubAccountKey, res);
                    res = result.get("sharePostToStranger");
                    SelrovelCacheHelper.getInstance().setShareDynamicStatus(userId, res);
                    res = result.get("autoAddContactFriends");
                    autoAddItem.setCheckboxChecked(res);
                    SelrovelCacheHelper.getInstance().saveBooleanStatusAsync(userId, SelrovelCacheHelper.autoAddFriendKey, res);
                    res = result.get("notAcceptFriendReqBy24Hour");
                    notAcceptItem.setCheckboxChecked(res);
                    SelrovelCacheHelper.getInstance().saveBooleanStatusAsync(userId, SelrovelCacheHelper.acceptStoryFriendKey, res);
                } catch (Exception e) {
                    // ignore
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void bindClickListeners() {
        findViewById(R.id.v2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BlackListActivity.start(PrivacyActivity.this);
            }
        });

        findViewById(R.id.v3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HideListActivity.start(PrivacyActivity.this);
            }
        });
        findViewById(R.id.ac8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyContentInsets();
            }
        });
        findViewById(R.id.aca).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOnlySmFriend();
            }
        });
        findViewById(R.id.acb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleNotAcceptFriendReq();
            }
        });
        findViewById(R.id.ac9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLoadContactsPermission();
            }
        });
        findViewById(R.id.ac_).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAutoAddContact();
            }
        });
    }

    /**
     * Sends the repost row's current checked state to blockPostShare and, on success, caches and
     * shows its inverse: a checked row sends true, then ends unchecked with false cached as the
     * no-repost status.
     */
    public void applyContentInsets() {
        final boolean isAllowRepost = repostItem.isChecked();
        Selrovel.getUserSettingService().blockPostShare(isAllowRepost, new SelrovelApiCallback(this) {
            @Override
            public void onSuccess(Object o) {
                handleSuccess((Callback.Void) o);
            }

            public void handleSuccess(Callback.Void aVoid) {
                SelrovelCacheHelper.getInstance().setNoRepostStatus(userId, !isAllowRepost);
                repostItem.setCheckboxChecked(!isAllowRepost);
            }
        });
    }

    /**
     * Requests the inverse of the current checkbox; the cache and checkbox change only inside
     * onSuccess, so if no success arrives the row keeps its old state.
     */
    public void toggleOnlySmFriend() {
        final boolean currentStatus = smFriendOnlyItem.isChecked();
        Selrovel.getUserSettingService().onlySmFriend(!currentStatus, new SelrovelApiCallback(this) {
            @Override
            public void onSuccess(Object o) {
                handleSuccess((Callback.Void) o);
            }

            public void handleSuccess(Callback.Void aVoid) {
                SelrovelCacheHelper.getInstance().setNoAddFriendStatus(userId, !currentStatus);
                smFriendOnlyItem.setCheckboxChecked(!currentStatus);
            }
        });
    }

    /**
     * Same pattern as toggleOnlySmFriend: the inverse of the checkbox is sent, and the cache and
     * checkbox follow only after success.
     */
    public void toggleNotAcceptFriendReq() {
        final boolean currentStatus = notAcceptItem.isChecked();
        Selrovel.getInternalService().notAcceptFriendReqFromStory(!currentStatus, new SelrovelApiCallback(this) {
            @Override
            public void onSuccess(Object o) {
                handleSuccess((Callback.Void) o);
            }

            public void handleSuccess(Callback.Void aVoid) {
                SelrovelCacheHelper.getInstance().setAcceptStoryFriendStatus(userId, !currentStatus);
                notAcceptItem.setCheckboxChecked(!currentStatus);
            }
        });
    }

    /**
     * Local only, with no server call: the stored flag and the checkbox flip together, so a
     * checked row stores "N" and becomes unchecked, and an unchecked row stores "Y".
     */
    @SuppressLint("NewApi")
    public void toggleLoadContactsPermission() {
        final boolean currentStatus = contactsItem.isChecked();
        PreferenceUtils.getInstance().putString2(userId + "load_contacts_permission", currentStatus ? "N" : "Y");
        contactsItem.setCheckboxChecked(!currentStatus);
    }

    /**
     * The new value is computed once, up front, as the inverse of the checkbox. On success that
     * same value is shown and saved under autoAddFriendKey, the key loadPrivacySettings reads.
     */
    private void toggleAutoAddContact() {
        final boolean checked = !autoAddItem.isChecked();
        Selrovel.getInternalService().setAutoAddContactFriends(checked, new SelrovelApiCallback(this) {
            @Override
            public void onSuccess(Object o) {
                handleSuccess((com.selrovel.sdk.android.spi.http.Callback.Void) o);
            }

            public void handleSuccess(com.selrovel.sdk.android.spi.http.Callback.Void aVoid) {
                autoAddItem.setCheckboxChecked(checked);
                SelrovelCacheHelper.getInstance().saveBooleanStatusAsync(userId, SelrovelCacheHelper.autoAddFriendKey, checked);
            }
        });
    }
}
