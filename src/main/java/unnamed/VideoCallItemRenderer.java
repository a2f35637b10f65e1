/*
 * Renders a call-record chat row and turns a tap on it into a new call to the other party.
 * bindContent reads the call status, and for connected calls the duration, from the first
 * attachment, preferring its nested "data" map, and shows either the duration or a missed-call
 * prompt. The click path runs a device support check, then the TBConfExternal checkout, and then
 * two things at once: a 2-second timer on the main thread and a remote checkVoipEnable request.
 * The timedOut and responded flags decide which finishes first, and only a reply arriving before
 * the timer may start VideoCallActivity or show an error. bindFrameViews must run first, since
 * bindContent writes to the views it finds.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.im.chat.viewholder.AbsChatItemFrameView;
import com.alibaba.android.babylon.biz.videocall.activity.VideoCallActivity;
import com.selrovel.openapi.model.MessageVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.taobao.conf.TBConfExternal;

import java.util.List;
import java.util.Map;

import org.webrtc.voipengine.MediaEngine;
import org.webrtc.voipengine.OpenAVEngine;

public class VideoCallItemRenderer extends BaseChatViewHolder {
    /**
     * Both flags are reset on every click that passes checkout; the timer sets timedOut, and the
     * callbacks set responded.
     */
    private boolean timedOut = false;
    private boolean responded = false;
    /**
     * Bound to the main looper so the timeout runnable can build and show a dialog.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    @Override
    protected void bindContent(final Activity activity, final boolean isToMessage, final MessageVO messageVO, int position) {
        String statusStr;
        // With no attachments, the status becomes "NO_CONNECT" and statusText is left untouched,
        // so a reused row keeps its earlier text.
        if(messageVO != null && messageVO.getAttachments() != null && !messageVO.getAttachments().isEmpty()) {
            Map<String,Object> map = messageVO.getAttachments().get(0);
            if(map != null) {
                // The nested "data" map replaces the top-level map only when it carries a status.
                Map<String,Object> data = (Map<String, Object>) map.get("data");
                if(data != null && data.get("status") != null) {
                    map = data;
                }
            }
            String status = (String) map.get("status");
            // Missed calls get a prompt that depends on direction: a redial prompt for calls this
            // user placed, a call-back prompt for calls received.
            String text = isToMessage ? "未接通，点击重拨" : "未接听，点击回拨";
            // Only "CONNECT" shows a duration; an Integer or Long is accepted, and any other type
            // counts as 0. For example, a Long of 75 passes 75 to CallUtils.formatDuration.
            if("CONNECT".equals(status)) {
                Object duration = map.get("duration");
                int value = 0;
                if(duration instanceof Integer){
                    value = duration == null ? 0 : ((Integer)duration).intValue();
                }else if(duration instanceof Long){
                    value = duration == null ? 0 : ((Long)duration).intValue();
                }
                text = "通话时长：" + CallUtils.formatDuration(value);
            }
            statusText.setText(text);
            // Kept for the click handler, which uses it to decide whether to record missed-call
            // stats.
            statusStr = status;
        } else {
            statusStr = "NO_CONNECT";
        }
        final String  finalStatusStr = statusStr;
        View.OnClickListener listener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Devices the media engine rejects get a toast, and no call is attempted.
                if(!MediaEngine.isPhoneSupport()){
                    Toast.makeText(VideoCallItemRenderer.this.activity, VideoCallItemRenderer.this.activity.getString(R.string.a8e), Toast.LENGTH_LONG).show();
                } else {
                    CallUtils.recordTimestamp(CallUtils.keyCallingStart);
                    // The attachments are read again at click time; if the list is empty, the
                    // click does nothing after recording the timestamp.
                    final List<Map<String, Object>> attach_list = messageVO.getAttachments();
                    if(attach_list != null && !attach_list.isEmpty()){
                        Map<String, Object> attach = attach_list.get(0);
                        Map<String, Object> data = (Map<String, Object>) attach.get("data");
                        String calleeId = null;
                        // The target is always the other party: for a placed call, calleeId from
                        // the top level and then from data; for a received call, callerId from
                        // data and then the top-level calleeId.
                        if(isToMessage){//自己是主叫
                            calleeId = (String) attach.get("calleeId");
                            if(TextUtils.isEmpty(calleeId)){
                                calleeId = data == null ? null : (String) data.get("calleeId");
                            }
                            if("NO_CONNECT".equals(finalStatusStr)){
                                StatsTracker.clickButton("videochat_unconnect_click");
                            }
                        } else {//自己是被叫
                            calleeId = data == null ? null : (String) data.get("callerId");
                            if(TextUtils.isEmpty(calleeId)){
                                calleeId = (String) attach.get("calleeId");
                            }
                            if("NO_CONNECT".equals(finalStatusStr)){
                                StatsTracker.clickButton("videochat_misslist_click");
                            }
                        }
                        String deviceType = Build.MODEL;
                        String soft_version = "";
                        try {
                            // If the package lookup fails, the version stays an empty string and
                            // the request is still sent.
                            soft_version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        final String callee = calleeId;
                        final String mAppVer = soft_version;
                        final String osVersion = getOsVersion();
                        final String netType = getNetworkType(activity);
                        // When checkout reports isGoon as false, nothing further happens.
                        TBConfExternal.checkoutVoipEasy(activity, callee, new TBConfExternal.IICheckoutVoipCallback() {
                            @Override
                            public void onCheckoutResuilt(Context context, boolean isGoon) {
                                if (isGoon) {
                                    // Cancels any timer left from an earlier tap before arming a
                                    // new one, so only one timeout is ever pending.
                                    mainHandler.removeCallbacksAndMessages(null);
                                    timedOut = false;
                                    responded = false;
                                    // After 2000 ms, timedOut is set, and if no reply has arrived
                                    // yet, a dismiss-only dialog is shown.
                                    mainHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            timedOut = true;
                                            if (!responded) {
                                                AlertDialog.Builder alert = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
                                                alert.setMessage(activity.getString(R.string.a90));
                                                alert.setPositiveButton(activity.getString(R.string.a91), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int which) {
                                                        dialogInterface.dismiss();
                                                    }
                                                });
                                                alert.show();
                                            }
                                        }
                                    }, 2000);
                                    // Sends both addresses, "A", the app version, the OS release
                                    // with "@android" appended, the device model and the network
                                    // type.
                                    Selrovel.getVoipMessageService().checkVoipEnable(
                                            CallUtils.toSelrovelAddress(UserSession.getInstance().getUid()),
                                            CallUtils.toSelrovelAddress(callee), "A", mAppVer,osVersion + "@android",
                                            deviceType, netType, new SelrovelApiCallback() {
                                                @Override
                                                public void onSuccess(Object o) {
                                                    handleCheckResult((Map<String, Object>) o);
                                                }

                                                public void handleCheckResult(Map<String, Object> result){
                                                    // Recorded for every reply, including replies that
                                                    // arrive after the timeout.
                                                    StatsTracker.clickButton("msg_mobilechat_click");
                                                    // A null result or missing code leaves 0, which
                                                    // follows the error branch.
                                                    int code = 0;
                                                    if(result != null) {
                                                        Integer c = (Integer) (result.get("code"));
                                                        if (c != null) {
                                                            code = c.intValue();
                                                        }
                                                    }
                                                    String msg = null;
                                                    // Once the timer has fired, a late reply changes
                                                    // nothing on screen; otherwise responded stops the
                                                    // timer's dialog.
                                                    if(!timedOut) {
                                                        responded = true;
                                                        // Only code 200 starts the call screen; any other
                                                        // code shows the server's msg, or a fallback text
                                                        // when msg is empty.
                                                        if (code == 200) {
                                                            VideoCallActivity.start(activity, OpenAVEngine.VideoCallState.calling, callee, true);
                                                            CallUtils.sendVideoLog("OperLog", "", "060000"
                                                                    , BBLApplication.getInstance().getVersion(), "MatchUser", "ButtonClick",
                                                                    "MatchUser_OK", UserSession.getInstance().getUid(), callee);
                                                            StatsTracker.clickButton("chat_mobilechat_click");
                                                            MediaEngine.perfLog("user_makeCall_from_chatMsg");
                                                        } else {
                                                            msg = result == null ? null : (String) result.get("msg");
                                                            if (TextUtils.isEmpty(msg)) {
                                                                msg = "对方不支持";
                                                            }
                                                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                                                            CallUtils.sendVideoLog("OperLog", "", "067006"
                                                                    , BBLApplication.getInstance().getVersion(), "MatchUser", "ButtonClick",
                                                                    "MatchUser_error", UserSession.getInstance().getUid(), callee);
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onNetworkException(NetworkException e) {
                                                    // Network failures follow the same timeout guard, so
                                                    // a failure after 2 seconds is silent.
                                                    if (!timedOut) {
                                                        responded = true;
                                                        Toast.makeText(activity, activity.getString(R.string.a7k), Toast.LENGTH_SHORT).show();
                                                        CallUtils.sendVideoLog("OperLog", "", "067006"
                                                                , BBLApplication.getInstance().getVersion(), "MatchUser", "ButtonClick",
                                                                "MatchUser_error", UserSession.getInstance().getUid(), callee);
                                                    }
                                                }
                                            });
                                }
                            }
                        });
                    }
                }
            }
        };

        // Rebinding replaces the listener, so each tap acts on the message most recently bound.
        callContainer.setOnClickListener(listener);
    }
    /**
     * Returns "wifi", the mobile subtype name such as the radio technology, or "UNKNOWN" when
     * there is no active connection or it is of another type.
     */
    public String getNetworkType(Activity act){
        String network_type = "UNKNOWN";
        ConnectivityManager conn = (ConnectivityManager)act.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        if(info != null && info.isConnectedOrConnecting()){
                    if(info.getType() == ConnectivityManager.TYPE_WIFI){
                        network_type = "wifi";
                    }else if(info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        NetworkInfo netI = ((ConnectivityManager) act
                                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                        network_type = netI.getSubtypeName();
                    }
            }
        return network_type;
    }
    public String getOsVersion(){
        return Build.VERSION.RELEASE;
    }
    /**
     * These are filled by bindFrameViews from the frame built in createView, and bindContent and
     * setContentContextMenu use them without null checks.
     */
    private TextView statusText;
    private LinearLayout callContainer;
    private ImageView callIcon;

    @Override
    protected void bindFrameViews(AbsChatItemFrameView frameView) {
        statusText = (TextView) frameView.findViewById(R.id.qa);
        callContainer = (LinearLayout) frameView.findViewById(R.id.pj);
        callIcon = (ImageView) frameView.findViewById(R.id.q_);
    }

    @Override
    protected int getFromLayoutRes() {
        return R.layout.dl;
    }

    @Override
    protected int getToLayoutRes() {
        return R.layout.dm;
    }

    @Override
    protected View getContainerView() {
        // Returning null makes the base binder skip the bubble gravity and background for this
        // row.
        return null;
    }

    @Override
    protected void setContentContextMenu(View.OnCreateContextMenuListener l) {
        // The long-press menu is attached to the call container, the same view that handles the
        // tap.
        callContainer.setOnCreateContextMenuListener(l);
    }
}
