/*
 * A developer settings screen for editing a server URL and four bind addresses, each stored as a
 * string preference under its own key. It opens only for an internal channel, an enabled
 * DEV_SETTING switch or one of two ttids. onCreate binds each field to its key in the shared
 * editTexts map. Fields are saved when they lose focus, when a history entry or an environment
 * button is picked, and on destroy. saveValue validates off the main thread, asks for confirmation
 * when the server scheme changes, keeps up to four recent values per key, and calls
 * CMNSService.onLogout on every path except a cancelled scheme-change dialog.
 */
package com.alibaba.android.babylon.biz.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import android.os.AsyncTask;
import com.alibaba.android.babylon.push.CMNSService;
import com.alibaba.android.babylon.push.config.SwitchEnum;
import com.alibaba.android.babylon.push.config.SwitchFactory;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.DisplayUtils;
import unnamed.Logger2;
import unnamed.PreferenceUtils;
import unnamed.TtidHelper;

@SuppressLint("NewApi")
public class DevSettingActivity extends Activity {

    /**
     * Preference key of the server URL. It is the only key whose value must carry its own scheme,
     * and the only one tested by a live socket connection.
     */
    public static String lwsServerKey = "lwp_lws_server";
    /**
     * Preference keys of the bind addresses. Their values are stored without a scheme and must
     * include a port to pass validate.
     */
    public static String apiBindKey = "lwp_bind_api";
    public static String imBindKey = "lwp_bind_im";
    public static String authBindKey ="lwp_bind_auth";
    public static String addressBindKey = "lwp_bind_address";

    /**
     * Appended to a field's key to form the key of that field's comma-separated history, for
     * example lwp_bind_api_history.
     */
    public static String historySuffix = "_history";

    /**
     * True only when the channel reported by DisplayUtils equals the internal channel string,
     * ignoring case.
     */
    static boolean isInternalBuild(Context context) {
        // 内部渠道号
        return "742ca5d1".equalsIgnoreCase(DisplayUtils.getChannel(context));
    }

    /**
     * Opens the screen if any of four conditions holds: internal channel, the DEV_SETTING switch
     * (false by default), or either of the two ttids. Otherwise the call does nothing.
     */
    public static void start(Context context) {
        if (isInternalBuild(context) || SwitchFactory.getDefaultFalse(SwitchEnum.DEV_SETTING) || "tbpkrc".equals(TtidHelper.getTtid(context)) || "tbtest".equals(TtidHelper.getTtid(context))) {
            Intent intent = new Intent(context, DevSettingActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * bindItem replaces each key's entry on every onCreate and onDestroy empties it, and
     * EnvButtonListener and HistoryItemListener look up fields here.
     */
    static Map<String, EditText> editTexts = new HashMap<String, EditText>();
    /**
     * Server URL for each environment name. For internal builds, daily-release stands in for
     * daily. There is no entry for online.
     */
    static Map<String, String> envUrls = new HashMap<String, String>();
    static {
        envUrls.put("daily", "lws://10.218.129.38:443?sni=test");
        envUrls.put("daily-release", "tls://10.125.48.98:443");
        envUrls.put("prepub", "lws://203.0.113.1:8080");
    }

    /**
     * Fills the whole form for one environment. The server field gets that environment's URL,
     * every other bound field is emptied, and each field is saved.
     */
    class EnvButtonListener implements View.OnClickListener {

        private String envName;

        public EnvButtonListener(String env) {
            this.envName = env;
        }

        @Override
        public void onClick(View view) {
            String uri = envUrls.get(envName);
            // On an internal build, the daily button uses the daily-release URL instead of the
            // daily one.
            if (isInternalBuild(getApplicationContext()) && "daily".equals(envName)) {
                uri = envUrls.get("daily-release");
            }
            applyUrl(uri);
        }

        private void applyUrl(String lws) {
            // A missing URL, as for online, becomes empty. The server field is then cleared like
            // the others, and saveValue removes its key and calls onLogout.
            if (lws == null) {
                lws = "";
            }
            // Only fields registered by bindItem are touched, so nothing is applied once onDestroy
            // has cleared the map.
            for (Map.Entry<String, EditText> entry : editTexts.entrySet()) {
                String key = entry.getKey();
                EditText editText = entry.getValue();
                if (lwsServerKey.equals(key)) {
                    setValueAndSave(key, editText, lws);
                } else {
                    setValueAndSave(key, editText, "");
                }
            }
        }
    }

    /**
     * Saves at once instead of waiting for the field to lose focus, so the normal validation,
     * history and logout steps run.
     */
    private void setValueAndSave(String key, EditText editText, String value) {
        editText.setText(value);
        saveValue(editText, key);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ey);

        initHeader();
        // Must run before any listener fires, because the environment and history listeners look
        // fields up in editTexts.
        initBindViews();
        initEnvButtons();
        // Set here, after the fields are bound, and again when a scheme change is confirmed, so
        // isSameScheme compares against the stored server value.
        currentLws = readPref(lwsServerKey);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves each changed field on close so that an edit still holding focus is kept.
        for (Map.Entry<String, EditText> entry : editTexts.entrySet()) {
            String stored = readPref(entry.getKey());
            // A missing preference counts as empty, so an empty field over an unset key is not
            // saved again.
            if (!entry.getValue().getText().toString().equals(stored == null ? "" : stored)) {
                saveValue(entry.getValue(), entry.getKey());
            }
        }
        // Empties the static map so that no later instance sees this destroyed activity's views.
        editTexts.clear();
    }

    private void initHeader() {
        TextView title = (TextView) findViewById(R.id.m1);
        title.setGravity(Gravity.CENTER);
        title.setText("开发设置");

        findViewById(R.id.rx).setVisibility(View.VISIBLE);
        ImageButton headerLeftBtn = (ImageButton) findViewById(R.id.ry);
        headerLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The server row passes an empty title, which bindItem skips, so that row keeps the title from
     * its layout.
     */
    private void initBindViews() {
        RelativeLayout lwsServer = (RelativeLayout) findViewById(R.id.ui);
        bindItem(lwsServer, readPref(lwsServerKey), lwsServerKey, "");

        RelativeLayout apiRl = (RelativeLayout) findViewById(R.id.uk);
        bindItem(apiRl, readPref(apiBindKey), apiBindKey, "api");
        RelativeLayout imRl = (RelativeLayout) findViewById(R.id.ul);
        bindItem(imRl, readPref(imBindKey), imBindKey, "im");
        RelativeLayout authRl = (RelativeLayout) findViewById(R.id.um);
        bindItem(authRl, readPref(authBindKey), authBindKey, "auth");
        RelativeLayout addressRl = (RelativeLayout) findViewById(R.id.un);
        bindItem(addressRl, readPref(addressBindKey), addressBindKey, "address");
    }

    /**
     * Shows the stored value if there is one. The field is saved on focus loss, and on focus gain
     * a dialog offers its past values. The field is registered in editTexts under saveKey,
     * replacing any earlier field for that key.
     */
    private void bindItem(RelativeLayout layout, String value, final String saveKey, String title) {
        TextView titleTV = (TextView) layout.findViewById(R.id.us);
        if (titleTV != null && !TextUtils.isEmpty(title)) {
            titleTV.setText(title);
        }
        final EditText editText = (EditText) layout.findViewById(R.id.uj);
        if (value != null) {
            editText.setText(value);
        }

        editText.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                final String historyKey = saveKey + historySuffix;

                if (!hasFocus) {
                    saveValue(editText, saveKey);
                } else {
                    // read history
                    String history = readPref(historyKey);
                    String value = readPref(saveKey);

                    if (!TextUtils.isEmpty(history)) {
                        // Arrays.asList is wrapped in an ArrayList so that remove works. Only the
                        // first copy of the stored value is removed. For example, history a,b,c
                        // with stored b offers a and c, and a null stored value removes nothing.
                        List<String> list = new ArrayList<String>(Arrays.asList(history.split(",")));
                        list.remove(value);

                        if (!list.isEmpty()) {
                            String[] vs = list.toArray(new String[list.size()]);
                            // Picking an item saves it through HistoryItemListener. The positive
                            // button deletes this field's whole history key, and cancel leaves it
                            // unchanged.
                            AlertDialog ad = new AlertDialog.Builder(DevSettingActivity.this).setTitle("选择设置历史").setSingleChoiceItems(vs, -1, new HistoryItemListener(saveKey, vs)).setNegativeButton("取消", null).setPositiveButton("清除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    writePref(historyKey, null);
                                    dialog.dismiss();
                                }
                            }).create();
                            ad.show();
                        }
                    }
                }
            }
        });

        editTexts.put(saveKey, editText);
    }

    /**
     * Puts the value now stored under saveKey at the front of its history, drops an older copy and
     * keeps at most four entries. For example, stored d with history a,d,b,c,e gives d,a,b,c. It
     * reads the stored value, so it must run after that value is written, and it does nothing when
     * the key is unset.
     */
    private void saveHistory(String saveKey) {
        String historyKey = saveKey + historySuffix;
        String saveValue = readPref(saveKey);

        String newHistory;
        if (saveValue != null) {
            String history = readPref(historyKey);
            if (history == null) {
                newHistory = saveValue;
            } else {
                List<String> list = new ArrayList<String>();
                list.add(saveValue);

                List<String> tmp = new ArrayList<String>(Arrays.asList(history.split(",")));
                tmp.remove(saveValue);
                if (!tmp.isEmpty()) {
                    list.addAll(tmp);
                }

                if (list.size() > 4) {
                    list = list.subList(0, 4);
                }
                // A single entry is written as it is, with no separator.
                if (list.size() == 1) {
                    newHistory = list.get(0);
                } else {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < list.size(); i++) {
                        sb.append(list.get(i));
                        if (i < list.size() - 1) {
                            sb.append(",");
                        }
                    }
                    newHistory = sb.toString();
                }
            }
            writePref(historyKey, newHistory);
        }
    }

    private String readPref(String key) {
        // Returns null for an absent key, which lets callers tell an unset key from an empty one.
        return PreferenceUtils.getInstance().getStringWithDefault(key, null);
    }

    private void writePref(String key, String value) {
        // A null value removes the key instead of storing it.
        if (value == null) {
            PreferenceUtils.getInstance().remove2(key);
        } else {
            PreferenceUtils.getInstance().putString2(key, value);
        }
    }


    private void initEnvButtons() {
        Button daily = (Button) findViewById(R.id.uo);
        daily.setOnClickListener(new EnvButtonListener("daily"));

        Button prepub = (Button) findViewById(R.id.uq);
        prepub.setOnClickListener(new EnvButtonListener("prepub"));

        Button online = (Button) findViewById(R.id.ur);
        // Because envUrls has no online entry, this button clears every field.
        online.setOnClickListener(new EnvButtonListener("online"));
    }

    /**
     * Server URL last accepted as stored. isSameScheme compares against it, and a cancelled scheme
     * change puts it back into the field.
     */
    private volatile String currentLws;

    private void saveValue(final EditText editText, final String saveKey) {
        String text = editText.getText().toString();
        // Empty text removes the key and calls onLogout at once, without validation. Any other
        // text is validated in doInBackground, since the server check opens a socket, and is
        // applied in onPostExecute.
        if (TextUtils.isEmpty(text)) {
            PreferenceUtils.getInstance().remove2(saveKey);
            CMNSService.onLogout(getApplicationContext());
        } else {
            final String newLws = text;
            new AsyncTask<Void, Void, ValidationResult>() {
                private String old;
                private boolean oldValid;

                @Override
                protected ValidationResult doInBackground(Void... params) {
                    ValidationResult result = validate(newLws, saveKey);
                    // The stored fallback is read and checked only when the new value fails, so a
                    // valid value needs one check.
                    if (!result.success) {
                        old = PreferenceUtils.getInstance().getString2(saveKey);
                        oldValid = validate(old, saveKey).success;
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(ValidationResult result) {
                    // Decides whether the finally block calls onLogout. It stays true after a
                    // validation failure or a caught error, and is cleared only when the
                    // confirmation dialog takes over; that dialog's confirm button calls onLogout
                    // itself.
                    boolean save = true;
                    try {
                        // check url
                        if (!result.success) {
                            Toast.makeText(getApplicationContext(), result.message, Toast.LENGTH_SHORT).show();
                            // Restores the previously stored value if it still validates;
                            // otherwise clears both the field and the key. This check runs in
                            // doInBackground and, for the server key, includes the connection test.
                            if (oldValid) {
                                editText.setText(old);
                            } else {
                                editText.setText("");
                                PreferenceUtils.getInstance().remove2(saveKey);
                            }
                            return;
                        }

                        // a scheme change of the lws server needs confirmation and a re-login
                        if (lwsServerKey.equals(saveKey)) {
                            // On cancel, the field goes back to currentLws and nothing is stored.
                            // On confirm, the new URL is stored, becomes currentLws, enters the
                            // history and triggers a logout.
                            if (!isSameScheme(newLws)) {
                                AlertDialog ad = new AlertDialog.Builder(DevSettingActivity.this).setMessage("线下 <==> 线上环境的切换需要切换账号重新登录，确定切换?").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        editText.setText(currentLws == null ? "" : currentLws);
                                    }
                                }).setPositiveButton("切换", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        writePref(saveKey, newLws);
                                        currentLws = newLws;
                                        saveHistory(saveKey);
                                        CMNSService.onLogout(getApplicationContext());
                                    }
                                }).create();
                                ad.show();
                                save = false;
                                return;
                            }
                        }

                        // Reached for a bind key, or for a server URL with an unchanged scheme.
                        // The value is stored before saveHistory reads it back.
                        PreferenceUtils.getInstance().putString2(saveKey, newLws);
                        saveHistory(saveKey);
                    } catch (Throwable e) {
                        // errors are dropped; the logout below still runs
                    } finally {
                        if (save) {
                            CMNSService.onLogout(getApplicationContext());
                        }
                    }
                }
            }.execute();
        }
    }

    private boolean isSameScheme(String newLws) {
        if (currentLws == null) { // null ==> xxxx
            return !newLws.startsWith("tcp://");
        } else {
            if (TextUtils.isEmpty(newLws) && currentLws.startsWith("tcp://")) { // unset ==> tcp
                return false;
            }

            // Any exception thrown here is caught in onPostExecute while save is still true, so
            // the value is not stored but onLogout still runs.
            URI current = URI.create(currentLws);
            URI next = URI.create(newLws);

            return current.getScheme().equals(next.getScheme());
        }
    }

    /**
     * Runs on the background thread. It connects to the URI's host and port with a 2000 ms timeout
     * and closes at once. Any IOException, including a timeout, gives a failure whose message
     * contains the URL.
     */
    private ValidationResult checkConnection(String lws) {
        ValidationResult result;
        try {
            URI uri = URI.create(lws);
            InetSocketAddress address = new InetSocketAddress(uri.getHost(), uri.getPort());

            Socket socket = new Socket();
            socket.connect(address, 2000);

            socket.close();

            result = new ValidationResult();
        } catch (IOException e) {
            Logger2.debug("lwp", "validate " + e);
            result = new ValidationResult("无法连接 " + lws);
        }

        return result;
    }

    private ValidationResult validate(String data, String key) {
        if (data == null) {
            return new ValidationResult("数据为空");
        }

        String tmp = data;
        if (!lwsServerKey.equals(key)) { // bind addresses are stored without a scheme
            tmp = "http://" + data;
        }

        boolean ok = true;
        try {
            URI uri = URI.create(tmp);
            if (uri.getScheme() == null || uri.getPort() == -1) {
                ok = false;
            }
        } catch (Exception e) {
            ok = false;
        }
        // Only a well-formed server URL reaches the connection test. Bind values are judged on
        // format alone.
        if (ok && lwsServerKey.equals(key)) {
            return checkConnection(data);
        } else {
            // The format message is set even when ok is true. onPostExecute reads the message only
            // on failure.
            return new ValidationResult(ok, "数据格式错误");
        }
    }

    /**
     * Result of a check. The no-argument constructor means success, and the one-String constructor
     * means failure with that message.
     */
    class ValidationResult {
        boolean success;
        String message;

        ValidationResult() {
            this.success = true;
        }

        ValidationResult(boolean result, String msg) {
            this.success = result;
            this.message = msg;
        }

        ValidationResult(String msg) {
            this.success = false;
            this.message = msg;
        }
    }

    /**
     * historyKey holds the field's save key, not its history key. That key selects the field in
     * editTexts and the preference written.
     */
    class HistoryItemListener implements DialogInterface.OnClickListener {

        private String historyKey;
        private String[] historyValues;

        public HistoryItemListener(String key, String[] data) {
            this.historyKey = key;
            this.historyValues = data;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which indexes the same array the dialog was built from. Saving runs full validation
            // and moves the pick to the front of the history.
            setValueAndSave(historyKey, editTexts.get(historyKey), historyValues[which]);
            dialog.dismiss();
        }
    }
}
