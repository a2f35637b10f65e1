/*
 * Starts a video or audio call to the user set through setUser after a chain of checks: device
 * support, an external conference check, then a server check of whether the callee can take the
 * call. A two-second timer on the main looper races the server reply through two shared flags. If
 * the timer fires first, the late reply is ignored and a dialog shows. If the reply comes first,
 * it is handled and the timer shows nothing. A 200 code starts VideoCallActivity; other outcomes
 * show a toast. Both paths send an operation log with the caller's and the callee's ids.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.videocall.activity.VideoCallActivity;
import com.selrovel.openapi.model.UserVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.taobao.conf.TBConfExternal;

import java.util.Map;

import org.webrtc.voipengine.MediaEngine;
import org.webrtc.voipengine.OpenAVEngine;

public class VoipCaller implements CallHandler{
    private Activity activity;
    /**
     * Set by the timeout when it fires. A reply that comes after that starts no call and shows no
     * toast.
     */
    private boolean answered = false;
    /**
     * Set when a reply is handled before the timeout, so the timeout then shows no dialog.
     */
    private boolean responded = false;
    /**
     * Bound to the main looper so the timeout runs on the main thread, where it may show a dialog.
     * Only timeouts are posted to it, so clearing it removes just those.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private UserVO user;

    public VoipCaller(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void startVideoCall() {
        // With no user set through setUser, the call does nothing.
        if (user != null) {
            // Unsupported devices get a long toast, and no timer or server check starts.
            if (!org.webrtc.voipengine.MediaEngine.isPhoneSupport()) {
                Toast.makeText(activity, activity.getString(R.string.a96), Toast.LENGTH_LONG).show();
                return;
            }

            // Records the start of the attempt under the calling-start key before any check runs.
            CallUtils.recordTimestamp(CallUtils.keyCallingStart);
            final String touserId = user.getId();
            Logger.debug("test", "touserId:" + touserId);

            String networkType = NetworkUtils3.getNetworkName(activity);
            // The value from DisplayUtils.getOsVersion is sent as the device field with "@android"
            // appended.
            String deviceId = DisplayUtils.getOsVersion();
            // Stays empty if the package lookup fails, and the empty version is still sent.
            String curAppVersion = "";
            try {
                curAppVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            final String finalAppVersion = curAppVersion;
            // Everything after this waits for the check's callback; when it reports isGoon false,
            // the call stops there.
            TBConfExternal.checkoutVoipEasy(activity, touserId, new TBConfExternal.IICheckoutVoipCallback() {
                @Override
                public void onCheckoutResuilt(Context context, boolean isGoon) {
                    if(isGoon) {
                        // Clears a timeout still pending from an earlier attempt and resets both
                        // flags. A second tap within two seconds thus gets a fresh two-second
                        // window instead of the first tap's timer.
                        handler.removeCallbacksAndMessages(null);
                        answered = false;
                        responded = false;
                        // After 2,000 ms with no handled reply, this marks the attempt answered
                        // and, unless the activity is finishing, shows a dialog with one dismiss
                        // button.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                answered = true;
                                if (!responded && !activity.isFinishing()) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, 3);
                                    builder.setMessage(activity.getString(R.string.a90));
                                    builder.setPositiveButton(activity.getString(R.string.a91), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.show();
                                }
                            }
                        }, 2000);

                        // Asks whether the callee can take a call of type "V". Both user ids are
                        // turned into service addresses and sent with the app version, device
                        // field, model and network name.
                        Selrovel.getVoipMessageService().checkVoipEnable(
                                CallUtils.toSelrovelAddress(UserSession.getInstance().getUid()),
                                CallUtils.toSelrovelAddress(touserId),
                                "V",
                                finalAppVersion, deviceId + "@android",
                                Build.MODEL, networkType,
                                new SelrovelApiCallback<Map<String, Object>>() {
                                    @Override
                                    public void onSuccess(Map<String, Object> map) {
                                        // Recorded for every successful reply, before the answered
                                        // check, so late replies are counted too.
                                        StatsTracker.clickButton("videochat_click");
                                        int code = 0;
                                        // A null map or a missing code leaves 0, which is handled
                                        // like any other code that is not 200.
                                        if (map != null) {
                                            Integer c = (Integer) map.get("code");
                                            if (c != null) {
                                                code = c;
                                            }
                                        }

                                        // Only the first of reply and timeout acts; once the
                                        // timeout has fired, this reply does nothing further.
                                        if (!answered) {
                                            responded = true;
                                            if (code == 200) {
                                                // Video calls open the activity in the prepared
                                                // state with false as the last argument; the audio
                                                // path uses the calling state and true.
                                                VideoCallActivity.startCall(activity, OpenAVEngine.VideoCallState.prepared, touserId, false);
                                                CallUtils.sendVideoLog("OperLog", "", "060000", getChannel(activity), "MatchUser", "ButtonClick",
                                                        "MatchUser_OK", UserSession.getInstance().getUid(), touserId);
                                            } else {
                                                // The server's msg is shown when present; a null map
                                                // or an empty msg falls back to a fixed message.
                                                String msg = map != null ? (String) map.get("msg") : null;
                                                if (TextUtils.isEmpty(msg)) {
                                                    msg = "对方不支持";
                                                }
                                                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                                                CallUtils.sendVideoLog("OperLog", "", "067006", getChannel(activity), "MatchUser", "ButtonClick",
                                                        "MatchUser_error", UserSession.getInstance().getUid(), touserId);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onNetworkException(NetworkException e) {
                                        // Only a failure before the timeout shows the network
                                        // toast and logs the error; after the timeout, it is
                                        // ignored here.
                                        super.onNetworkException(e);
                                        if (!answered) {
                                            responded = true;
                                            Toast.makeText(activity, activity.getString(R.string.a7k), Toast.LENGTH_SHORT).show();
                                            CallUtils.sendVideoLog("OperLog", "", "067006", getChannel(activity), "MatchUser", "ButtonClick",
                                                    "MatchUser_error", UserSession.getInstance().getUid(), touserId);
                                        }
                                    }
                                });
                    }
                }
            });
        }
    }

    @Override
    public void startAudioCall() {
        if (user != null) {
            if (!org.webrtc.voipengine.MediaEngine.isPhoneSupport()) {
                Toast.makeText(activity, activity.getString(R.string.a8e), Toast.LENGTH_LONG).show();
                return;
            }

            CallUtils.recordTimestamp(CallUtils.keyCallingStart);
            final String touserId = user.getId();
            Logger.debug("AudioCall", "touserId:" + touserId);

            String networkType = NetworkUtils3.getNetworkName(activity);
            String deviceId = DisplayUtils.getOsVersion();
            String curAppVersion = "";
            try {
                curAppVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            final String finalAppVersion = curAppVersion;
            TBConfExternal.checkoutVoipEasy(activity, touserId, new TBConfExternal.IICheckoutVoipCallback() {
                @Override
                public void onCheckoutResuilt(Context context, boolean isGoon) {
                    if (isGoon) {
                        handler.removeCallbacksAndMessages(null);
                        answered = false;
                        responded = false;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                answered = true;
                                if (!responded && !activity.isFinishing()) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, 3);
                                    builder.setMessage(activity.getString(R.string.a90));
                                    builder.setPositiveButton(activity.getString(R.string.a91), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.show();
                                }
                            }
                        }, 2000);

                        Selrovel.getVoipMessageService().checkVoipEnable(
                                CallUtils.toSelrovelAddress(UserSession.getInstance().getUid()),
                                CallUtils.toSelrovelAddress(touserId),
                                "A",
                                finalAppVersion, deviceId + "@android",
                                Build.MODEL,
                                networkType,
                                new SelrovelApiCallback<Map<String, Object>>() {
                                    @Override
                                    public void onSuccess(Map<String, Object> map) {
                                        // Like the video key, this is recorded even for late
                                        // replies.
                                        StatsTracker.clickButton("plus_mobilechat_click");
                                        int code = 0;
                                        if (map != null) {
                                            Integer c = (Integer) map.get("code");
                                            if (c != null) {
                                                code = c;
                                            }
                                        }

                                        if (!answered) {
                                            responded = true;
                                            if (code == 200) {
                                                // Audio calls open the activity in the calling state
                                                // with true as the last argument.
                                                VideoCallActivity.startCall(activity, OpenAVEngine.VideoCallState.calling, touserId, true);
                                                CallUtils.sendVideoLog("OperLog", "", "060000", getChannel(activity), "MatchUser",
                                                        "ButtonClick", "MatchUser_OK", UserSession.getInstance().getUid(), touserId);
                                                StatsTracker.clickButton("chat_mobilechat_click");
                                                MediaEngine.perfLog("user_makeCall_from_icon");
                                            } else {
                                                String msg = map != null ? (String) map.get("msg") : null;
                                                if (TextUtils.isEmpty(msg)) {
                                                    msg = "对方不支持";
                                                }
                                                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                                                CallUtils.sendVideoLog("OperLog", "", "067006", getChannel(activity), "MatchUser",
                                                        "ButtonClick", "MatchUser_error", UserSession.getInstance().getUid(), touserId);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onNetworkException(NetworkException e) {
                                        if (!answered) {
                                            responded = true;
                                            Toast.makeText(activity, activity.getString(R.string.a7k), Toast.LENGTH_SHORT).show();
                                            CallUtils.sendVideoLog("OperLog", "", "067006", getChannel(activity), "MatchUser",
                                                    "ButtonClick", "MatchUser_error", UserSession.getInstance().getUid(), touserId);
                                        }
                                    }
                                });


                    }
                }
            });
        }
    }

    @Override
    public void setUser(UserVO user) {
        this.user = user;
    }

    /**
     * Gives the channel for the operation logs, looked up through DisplayUtils with this app's
     * package name.
     */
    private String getChannel(Context context) {
        return DisplayUtils.getChannel(context, context.getPackageName());
    }
}
