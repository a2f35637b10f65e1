/*
 * Shows a video-call record in chat, with the call length for a connected call or a redial or
 * callback prompt otherwise, and starts a new call when it is tapped. A tap checks device support
 * and an in-progress flag kept in the tapped view's tag, then picks the other party's id from the
 * attachment. checkAndCall then runs the TBConfExternal check, starts a 2-second timer on the main
 * looper, and asks the voip service whether the callee can take a video call. The timer and the
 * service callback share timedOut and responded: the service result is acted on only while
 * timedOut is false, and the timer's dialog is shown only while responded is false. The tag is
 * reset to false when the service request finishes, or at once when checkoutVoipEasy returns
 * false.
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

public class VideoCallMessageHolder extends BaseChatViewHolder {
	private boolean checkingFlag = false;

	/**
	 * view is the tapped view whose tag marks a call check in progress; the caller sets it to true
	 * before calling.
	 */
	public void checkAndCall(final Activity activity, final String calleeIdTmp, View view) throws PackageManager.NameNotFoundException {

		String netWorkType = getNetworkType(activity);
		String osVersion = getOsVersion();
		String tmpAppVersion = "";
		try {
			// The version name stays an empty string when the package lookup fails.
			tmpAppVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String calleeId = calleeIdTmp;
		String appVersion = tmpAppVersion;
		// The service request is made only inside the callback when canContinue is true; a false
		// return from checkoutVoipEasy clears the tag immediately.
		if (!TBConfExternal.checkoutVoipEasy(activity, calleeId, new TBConfExternal.IICheckoutVoipCallback() {
			@Override
			public void onCheckoutResuilt(Context context, boolean canContinue) {
				if (canContinue) {
                    // The flags are reset and any timer still pending from an earlier tap on this
                    // holder is cancelled, so an old timeout cannot show its dialog for this
                    // request.
                    timedOut = false;
                    responded = false;
                    mainHandler.removeCallbacksAndMessages(null);
                    // After 2000 ms the request counts as timed out, and a dialog is shown unless
                    // a result has already been handled.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            timedOut = true;
                            if(!responded) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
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
					// The arguments are the caller and callee addresses, "V", the app version, the
					// OS release plus "@android" (for example "8.1.0@android"), the device model
					// and the network type.
					Selrovel.getVoipMessageService().checkVoipEnable(
							CallUtils.toSelrovelAddress(UserSession.getInstance().getUid()),
							CallUtils.toSelrovelAddress(calleeId),
							"V",
							appVersion,
							osVersion + "@android",
							Build.MODEL,
							netWorkType,
							new SelrovelApiCallback() {
                                @Override
                                public void onSuccess(Object o) {
                                    handleResult((Map<String, Object>) o);
                                }
								public void handleResult(Map<String, Object> responseMap) {
                                    StatsTracker.clickButton("videochat_click");

									// code stays 0 when the map or its "code" entry is missing, so
									// that case takes the failure branch. For example,
									// {"code":200} opens the call, while {"code":403} with no msg
									// shows the default text.
									int code = 0;
									if (responseMap != null) {
										// The code must arrive as an Integer; a Long would throw
										// ClassCastException.
										Integer responseCode = (Integer) responseMap.get("code");
										if (responseCode != null) {
											code = responseCode.intValue();
										}
									}

									if (code == 200) {
                                        if(!timedOut) {
                                            responded = true;
                                            //拨打视频电话
                                            VideoCallActivity.start(activity, OpenAVEngine.VideoCallState.prepared, calleeId, false);
                                            CallUtils.sendVideoLog("OperLog", "", "060000", BBLApplication.getInstance().getVersion(), "MatchUser", "ButtonClick", "MatchUser_OK", UserSession.getInstance().getUid(), calleeId);
                                        }
									} else {
                                        if(!timedOut) {
                                            responded = true;
                                            String message = responseMap != null ? (String) responseMap.get("msg") : null;
                                            if (TextUtils.isEmpty(message)) {
                                                // Used only when the server sent no message text.
                                                message = "对方不支持";
                                            }

                                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                            CallUtils.sendVideoLog("OperLog", "", "067006", BBLApplication.getInstance().getVersion(), "MatchUser", "ButtonClick", "MatchUser_error", UserSession.getInstance().getUid(), calleeId);
                                        }
									}
								}

								@Override
								public void onNetworkException(NetworkException e) {
									super.onNetworkException(e);
                                    if(!timedOut) {
                                        responded = true;
                                        Toast.makeText(VideoCallMessageHolder.this.activity, VideoCallMessageHolder.this.activity.getString(R.string.a7k), Toast.LENGTH_SHORT).show();
                                        CallUtils.sendVideoLog("OperLog", "", "067006", BBLApplication.getInstance().getVersion(), "MatchUser", "ButtonClick", "MatchUser_error", UserSession.getInstance().getUid(), calleeId);
                                    }
								}

								@Override
								public void onPostExecute() {
									Logger2.debug("test", "onPostExecute set false");
									// Clearing the tag here lets the next tap on this view start a
									// new check.
									view.setTag(false);
									super.onPostExecute();
								}
							});
				}
			}
		})) {
			view.setTag(false);
		}
	}

    /**
     * The handler is bound to the main looper, so the timeout runnable runs on the UI thread and
     * can show the dialog.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean timedOut = false;
    private boolean responded = false;

	@Override
	protected void bindContent(final Activity activity, final boolean isToMessage, final MessageVO messageVO, int postion) {
		// The status stays NO_CONNECT when there is no attachment; statusView is then left with
		// its previous text.
		String status = "NO_CONNECT";

		if (messageVO != null && messageVO.getAttachments() != null && !messageVO.getAttachments().isEmpty()) {
			Map<String, Object> attachMent = messageVO.getAttachments().get(0);
			status = (String) attachMent.get("status");
			String text = "未接听，点击回拨";

			// A message in one direction gets the redial text and the other gets the callback
			// text; either is replaced by the call length when the status is "CONNECT".
			if (isToMessage) {
				text = "未接通，点击重拨";
			}

			if ("CONNECT".equals(status)) {
				Object durationObject = attachMent.get("duration");
				int duration = 0;
				// The duration may be an Integer or a Long; any other type, or none, leaves 0. For
				// example, Long 95 gives 95 seconds to formatDuration.
				if (durationObject instanceof Integer) {
					Integer duration_tmp = (Integer) durationObject;
					duration = duration_tmp != null ? duration_tmp.intValue() : 0;
				} else if (durationObject instanceof Long) {
					Long duration_tmp_long = (Long) durationObject;
					duration = duration_tmp_long != null ? duration_tmp_long.intValue() : 0;
				}

				text = "通话时长：" + CallUtils.formatDuration(duration);
			}
			statusView.setText(text);
		}

		final String resultStatus = status;

		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unsupported devices get a toast and stop here, before the timestamp and the flag
				// are touched.
				if (!MediaEngine.isPhoneSupport()) {
					Toast.makeText(VideoCallMessageHolder.this.activity, VideoCallMessageHolder.this.activity.getString(R.string.a96), Toast.LENGTH_LONG).show();
					return;
				}

				// The timestamp is recorded before the in-progress check, so ignored taps record
				// it too.
				CallUtils.recordTimestamp(CallUtils.keyCallingStart);
				// The flag lives on the tapped view, so each of the three views below carries its
				// own. A null tag means the view was never tapped and counts as not in progress.
				Boolean callInProgress = (Boolean) v.getTag();
				Logger2.debug("VideoCallMsgHolder", callInProgress == null ? "null" : callInProgress + "");
				if (callInProgress != null && callInProgress) {
					Logger2.debug("VideoCallMsgHolder", "is return");
					return;
				}
				// Only users passing isInnerUser2 can call; everyone else gets a toast.
				if (CallUtils.isInnerUser2()) {
					List<Map<String, Object>> attachments = messageVO.getAttachments();
					if (attachments != null && !attachments.isEmpty()) {
						String calleeId;
						Map<String, Object> item = attachments.get(0);
						// In one direction the attachment's calleeId is dialled; in the other its
						// callerId is.
						if (isToMessage) {
							//to
							calleeId = (String) item.get("calleeId");
							if ("NO_CONNECT".equals(resultStatus)) {
								// callee not connect caller
								StatsTracker.clickButton("videochat_unconnect_click");
							}
						} else {
							//from
							calleeId = (String) item.get("callerId");
							if ("NO_CONNECT".equals(resultStatus)) {
								// callerNotConnect
								StatsTracker.clickButton("videochat_misslist_click");
							}
						}
						// Set before checkAndCall so further taps on this view return early until
						// a callback clears it.
						v.setTag(true);
						try {
							checkAndCall(activity, calleeId, v);
						} catch (Exception e) {
							e.printStackTrace();
						}

						if ("CONNECT".equals(resultStatus)) {
							// chatFromListConnect
							StatsTracker.clickButton("videochat_callback_click");
						}
					}
				} else {
					Toast.makeText(VideoCallMessageHolder.this.activity, "非白名单用户", Toast.LENGTH_SHORT).show();
				}
			}
		};

		// All three views share one listener, so a tap on any of them does the same thing.
		actionContainer.setOnClickListener(click);
		statusView.setOnClickListener(click);
		iconView.setOnClickListener(click);
	}

	//获取网络类型
	public String getNetworkType(Activity act) {
		String network_type = "UNKNOWN";
		NetworkInfo active_network = ((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		boolean isConnected = false;
		if (active_network != null) {
			isConnected = active_network.isConnectedOrConnecting();

			if (isConnected) {
				if (active_network.getType() == ConnectivityManager.TYPE_WIFI) {
					network_type = "wifi";
				} else if (active_network.getType() == ConnectivityManager.TYPE_MOBILE) {
					network_type = ((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().getSubtypeName();
				}
			}
		}
		return network_type;
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	private TextView statusView;
	private LinearLayout actionContainer;
	private ImageView iconView;

	@Override
	protected void bindFrameViews(AbsChatItemFrameView frameView) {
		this.statusView = (TextView) frameView.findViewById(R.id.qa);
		this.actionContainer = (LinearLayout) frameView.findViewById(R.id.pj);
		this.iconView = (ImageView) frameView.findViewById(R.id.q_);
	}

	@Override
	protected void setContentContextMenu(View.OnCreateContextMenuListener listener) {

	}

	@Override
	protected int getFromLayoutRes() {
		// Each direction has its own layout here, unlike the other holders that share one.
		return R.layout.df;
	}

	@Override
	protected int getToLayoutRes() {
		return R.layout.dg;
	}

	@Override
	protected View getContainerView() {
		return null;
	}
}
