/*
 * Shows a group chat's QR code card and lets the user request a new code. onCreate reads the chat
 * id, session settings, title, member list and owner flag that start packs into the intent, and
 * finishes at once if the id or settings are missing. loadQrcode builds a URL from the chat id and
 * the code held in sessionSettings, encodes it into a bitmap and shows it. onConfirmed asks the
 * message service for a fresh code; a non-empty reply replaces the code in sessionSettings,
 * redraws the image, records the refresh time in preferences and saves the settings to the cache.
 * The shared bitmap is recycled in onDestroy.
 */
package com.alibaba.android.babylon.biz.im.chat.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.card.CommonCardActivity;
import com.alibaba.android.babylon.common.qrcode.WriterException;
import com.alibaba.android.babylon.model.SessionModel;
import com.alibaba.android.babylon.model.SessionSettings;
import com.selrovel.openapi.model.UserVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Map;

import unnamed.AvatarListAdapter2;
import unnamed.SelrovelApiCallback;
import unnamed.Logger2;
import unnamed.PreferenceUtils;
import unnamed.QrcodeEncoder;
import unnamed.SessionSettingsCache;
import unnamed.StatsTracker;
import unnamed.UserSession;

public class ChatQrcodeActivity extends CommonCardActivity {
    private TextView titleView;
    private GridView memberGrid;
    private ImageView qrcodeView;

    private String chatId;
    private SessionSettings sessionSettings;
    private boolean isOwner;
    private AvatarListAdapter2 memberAdapter = null;

    /**
     * The extra keys written here ("id", "session", "title", "users", "isOwner") must match the
     * ones onCreate reads back, and users must stay serializable as an ArrayList.
     */
    public static void start(Context context, String chatId, SessionSettings settings, String title, ArrayList<UserVO> users, boolean isOwner) {
        Intent i = new Intent(context, ChatQrcodeActivity.class);
        i.putExtra("id", chatId);
        i.putExtra("session", settings);
        i.putExtra("title", title);
        i.putExtra("users", users);
        i.putExtra("isOwner", isOwner);
        context.startActivity(i);
    }

    @Override
    protected void addMenuItems(Menu menu) {
        // Builds one always-visible submenu with item id 3 for everyone and item id 4 only when
        // isOwner was passed as true.
        SubMenu subMenu = menu.addSubMenu(0, 1, 1, "").setIcon(R.drawable.a7);
        subMenu.add(0, 3, 1, getString(R.string.a04));
        if (isOwner) {
            subMenu.add(0, 4, 2, getString(R.string.a03));
        }
        subMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public void onConfirmed() {
        Selrovel.getMessageService().refreshScode(chatId, new SelrovelApiCallback<String>(this) {
            @Override
            public void onSuccess(String code) {

                handleNewCode(code);
            }

            @Override
            public boolean onPreExecute(ServiceTicket serviceTicket, Map parameters, Map headers) {

                // The progress indicator is shown before the request starts; onPostExecute hides
                // it after the request ends.
                showProgress();
                return super.onPreExecute(serviceTicket, parameters, headers);
            }

            public void handleNewCode(String code) {
                StatsTracker.clickButton("chat_group_chang_qrcode");
                // An empty or null code leaves the old code, image and timestamp untouched and
                // only shows the failure toast.
                if (!TextUtils.isEmpty(code)) {
                    sessionSettings.setCode(code);
                    loadQrcode();

                    long timestamp = System.currentTimeMillis();
                    // The refresh time is stored under "ChatQrcode" plus the chat id, the same key
                    // onCreate reads, so each chat keeps its own date.
                    PreferenceUtils.getInstance().getPreferences().edit().
                            putLong("ChatQrcode" + chatId, timestamp).
                            commit();
                    showDate(timestamp);

                    String uid = UserSession.getInstance().getUid();
                    // Writes the updated settings to the cache for the current user and this chat,
                    // so the new code is kept after this screen closes.
                    SessionSettingsCache.saveSettings(uid, SessionModel.SessionType.Chat, ChatQrcodeActivity.this.chatId, sessionSettings);
                    Toast.makeText(ChatQrcodeActivity.this, getString(R.string.sd), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ChatQrcodeActivity.this, getString(R.string.sc), Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();
                dismissProgress();
            }
        });


    }

    @Override
    protected String getFilePath() {
        return "chat_group_save_qrcode_success";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.al);
        String title = getIntent().getStringExtra("title");
        chatId = getIntent().getStringExtra("id");
        sessionSettings = (SessionSettings) getIntent().getSerializableExtra("session");
        isOwner = getIntent().getBooleanExtra("isOwner", false);
        // Leaves before any view lookup, so the rest of onCreate can rely on a non-empty chatId
        // and non-null sessionSettings.
        if (TextUtils.isEmpty(chatId) || sessionSettings == null) {
            finish();
            return;
        }
        titleView = (TextView) findViewById(R.id.gu);
        titleView.setText(title);

        memberGrid = (GridView) findViewById(R.id.f7);
        qrcodeView = (ImageView) findViewById(R.id.gv);
        dateView = (TextView) findViewById(R.id.gw);
        // Defaults to 0 when this chat's code has never been refreshed on this device.
        long timestamp = PreferenceUtils.getInstance().getPreferences().
                getLong("ChatQrcode" + chatId, 0);
        showDate(timestamp);
        memberAdapter = new AvatarListAdapter2(this);
        setCardTitle();
        // The member list can be null if the caller passed none; it goes straight to the adapter.
        ArrayList<UserVO> users = (ArrayList<UserVO>) getIntent().getSerializableExtra("users");
        memberAdapter.setUsers(users, false);
        memberGrid.setAdapter(memberAdapter);

        loadQrcode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    private void loadQrcode() {
        try {
            String code = sessionSettings.getCode();
            Logger2.debug("ChatQrcodeActivity", "cid, qrcode: " + chatId + " " + code);
            String url = MessageFormat.format("http://chat-app.example/chat/{0}#{1}", chatId, code);
            bitmap = QrcodeEncoder.encode(url, 540, Integer.valueOf(getResources().getColor(R.color.f3)), Integer.valueOf(0xFFE8ECEC));
        } catch (WriterException e) {
            Logger2.error("ChatQrcodeActivity", "loadCard ex:" + e.getMessage());
        }
        // If encoding throws, bitmap keeps its earlier value, so the previous image stays or
        // the view stays empty on first load.
        if (bitmap != null) {
            qrcodeView.setImageBitmap(bitmap);
        }
    }

}
