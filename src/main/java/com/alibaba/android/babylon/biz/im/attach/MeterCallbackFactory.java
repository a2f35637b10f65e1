/*
 * Routes clicks on the chat attachment panel's meters to per-meter handlers that start capture,
 * album, graffiti, map, card, short-video, call and gift screens. The constructor stores the host
 * activity, input panel, chat-type monitor and capture callback, then fills a MeterId-to-handler
 * map once. getDashBoardMeterListener looks up the clicked meter's id in that map at click time
 * and runs the matching handler, ignoring ids that have none. The video and audio call handlers
 * share the main-thread handler and two timeout flags, so a server answer and a 2-second timer
 * race and only the first one to arrive shows its outcome.
 */
package com.alibaba.android.babylon.biz.im.attach;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;
import android.os.Bundle;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.friend.activity.ChooseSinglePeopleActivity;
import com.alibaba.android.babylon.biz.im.chat.presenter.ChatListActivity;
import com.alibaba.android.babylon.biz.im.chat.presenter.MyMapActivity;
import com.alibaba.android.babylon.biz.im.input.BaseInputPanel;
import com.alibaba.android.babylon.biz.videocall.activity.VideoCallActivity;
import com.alibaba.android.babylon.biz.web.bridge.AlipayGiftHelper;
import com.alibaba.android.babylon.common.audio.VoicePlayView;
import com.alibaba.android.babylon.graffiti.activity.GraffitiActivity;
import com.alibaba.android.babylon.tools.BabylonToast;
import com.alibaba.laiwang.tide.album.app.AlbumsActivity;
import com.selrovel.openapi.model.ConversationVO;
import com.selrovel.openapi.model.UserVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.taobao.conf.TBConfExternal;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.webrtc.voipengine.MediaEngine;
import org.webrtc.voipengine.OpenAVEngine;

import unnamed.StatsTracker;
import unnamed.NetworkUtils3;
import unnamed.CallUtils;
import unnamed.DisplayUtils;
import unnamed.DynamicClassLoader;
import unnamed.ErrorKeyBuilder;
import unnamed.ImagePickerUtils;
import unnamed.SelrovelApiCallback;
import unnamed.LinkOpener;
import unnamed.Logger;
import unnamed.TranscodeServiceManager;
import unnamed.ToastUtils;
import unnamed.UserSession;
import unnamed.UriRouter;

public class MeterCallbackFactory {

	/**
	 * Request code for the short-video recorder; the recording's result comes back to the host
	 * activity under this code.
	 */
	public static final int REQUEST_CODE_QUPAI = 17;

	private Activity mContext;
	UserVO mUserVO;
	private OpenCaptureCallback mOpenCaptureCallback;
	/**
	 * Set to true by the 2-second timer; once it is true, a late server answer or network error is
	 * ignored.
	 */
	private boolean mIsVoipCallTimeout = false;
	/**
	 * Set to true once a server answer or network error has been handled; while it is true, the
	 * timer shows no dialog.
	 */
	private boolean mIsVoipTrigged = false;
	/**
	 * Posts the call timeout on the main thread; removeCallbacksAndMessages(null) on it cancels a
	 * timeout still pending from an earlier call attempt.
	 */
	private Handler mMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Shows a block tip if video or audio is disabled, or a toast below Gingerbread; otherwise it
	 * starts recording, notifies the capture callback and closes the panel.
	 */
	private final DashBoardMeterCallback onQupaiMeterClick = new DashBoardMeterCallback() {

		@Override
		public void callback(View v, DashBoardLayout.DashBoardMeter meter) {

			if (CallUtils.isVideoDisabled()) {
				CallUtils.showVideoBlockTips(mContext);
			} else if (CallUtils.isAudioDisabled()) {
				CallUtils.showAudioBlockTips(mContext);
			} else {
				if(!DisplayUtils.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD)) {
					BabylonToast toast = BabylonToast.makeText(mContext, "手机系统不支持拍短片，赶紧更新吧", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER);
					toast.show(true);
				} else {
                    // qupaiType is 2 only when the monitor reports "MTM"; a missing monitor, a
                    // null type or any other value gives 1.
                    int qupaiType;
                    String type = null;
                    if (mChatTypeMonitor != null) {
                        type = mChatTypeMonitor.getConversationType();
                    }
                    if(type !=null && type.equals("MTM")){
                        qupaiType = 2;
                    }else{
                        qupaiType = 1;
                    }

					TranscodeServiceManager.getInstance().startRecording(mContext, REQUEST_CODE_QUPAI,false,qupaiType);
					if(mOpenCaptureCallback != null) {
						mOpenCaptureCallback.openQupaiCallback();
					}
					// mInputPanel comes from the constructor, and every handler except the call
					// and gift ones closes it, so it must not be null.
					mInputPanel.closeInputPanel();
				}
			}
		}
	};

	private final DashBoardMeterCallback onCameraMeterClick = new DashBoardMeterCallback() {
		@Override
		public void callback(View v, DashBoardLayout.DashBoardMeter m) {

			if(mOpenCaptureCallback != null) {
				mOpenCaptureCallback.openCaptureCallback();
			}

			mInputPanel.closeInputPanel();
		}
	};

	private final DashBoardMeterCallback onAlbumMeterClick = new DashBoardMeterCallback() {
		@Override
		public void callback(View v, DashBoardLayout.DashBoardMeter m) {

            // Multi-picture is the default when there is no capture callback, and
            // OpenCaptureCallback.isMultiPictureModel also returns true unless it is overridden.
            boolean isSupportMultiPic = true;

			if (mOpenCaptureCallback != null) {
                isSupportMultiPic = mOpenCaptureCallback.isMultiPictureModel();
            }

            if (isSupportMultiPic) {
                openPhotoLibrary();
            }else{
                // In single-picture mode the plain album picker opens with request code 2 instead
                // of the multi-picture library.
                ImagePickerUtils.openAlbum(mContext, 2);
            }

			mInputPanel.closeInputPanel();

			// Unlike the camera handler, the album callback runs after the panel has been closed.
			if(mOpenCaptureCallback != null) {
				mOpenCaptureCallback.openAlubmCallback();
			}
		}
	};

	private final DashBoardMeterCallback onTuyaMeterClick = new DashBoardMeterCallback() {
		@Override
		public void callback(View v, DashBoardLayout.DashBoardMeter m) {

            // Voice playback is stopped before graffiti opens with request code 10029.
            VoicePlayView.stopAll();

			GraffitiActivity.start(mContext, 10029, true);
			mInputPanel.closeInputPanel();
		}
	};

	private final DashBoardMeterCallback onMapMeterClick = new DashBoardMeterCallback() {
		@Override
		public void callback(View v, DashBoardLayout.DashBoardMeter m) {

			mInputPanel.closeInputPanel();
			// Opens the route held in R.string.wg for a result under request code 10037, and only
			// then stops voice playback.
			UriRouter.openPathForResultNoAction(mContext, R.string.wg, 10037);
			VoicePlayView.stopAll();
		}
	};

	private final DashBoardMeterCallback onRepeatCardMeterClick = new DashBoardMeterCallback() {
		@Override
		public void callback(View v, DashBoardLayout.DashBoardMeter m) {

            VoicePlayView.stopAll();

			// Picks one contact for a card, with an empty bundle and request code 10038.
			ChooseSinglePeopleActivity.launchForResult(mContext, new Bundle(), "com.selrovel.choose.single.people", 10038);
			mInputPanel.closeInputPanel();
		}
	};

	/**
	 * Does nothing until setOtoUser has supplied a peer. It checks device support, then gathers
	 * network name, OS version and app version, and asks TBConfExternal whether to go on; only on
	 * goOn does it start the timer and ask the server with call type "V".
	 */
	private final DashBoardMeterCallback onVideoCallClick = new DashBoardMeterCallback() {
		@Override
		public void callback(View v, DashBoardLayout.DashBoardMeter m) {
			if(mUserVO !=null) {
				if(!MediaEngine.isPhoneSupport()){
					Toast.makeText(mContext, mContext.getString(R.string.voip_video_not_support), Toast.LENGTH_LONG).show();
					return;
				}
				CallUtils.recordTimestamp(CallUtils.keyCallingStart);
				final String uid = mUserVO.getId();
				Logger.debug("test", "touserId:" +uid);
				final String netWorkType = NetworkUtils3.getNetworkName(mContext);
				final String OSVersion = DisplayUtils.getOsVersion();
				String Version = "";
				// If the package lookup fails, the version stays an empty string and is still sent
				// to the server.
				try {
					Version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				final String vesion = Version;
				TBConfExternal.checkoutVoipEasy(mContext, uid, new TBConfExternal.IICheckoutVoipCallback() {
					@Override
					public void onCheckoutResuilt(Context context, boolean goOn) {
						if(goOn){
							// Clears any earlier pending timeout and resets both flags, so each
							// attempt starts a fresh race.
							mMainHandler.removeCallbacksAndMessages(null);
							mIsVoipCallTimeout = false;
							mIsVoipTrigged = false;
							// After 2000 ms the call counts as timed out. For example, an answer
							// at 1500 ms sets mIsVoipTrigged, so no dialog appears at 2000 ms; an
							// answer at 2500 ms comes after the dialog has shown and is dropped.
							mMainHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									mIsVoipCallTimeout = true;
									if(!mIsVoipTrigged){
										AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
										builder.setMessage(mContext.getString(R.string.voip_network_timeout));
										builder.setPositiveButton(mContext.getString(R.string.voip_ok), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialogInterface, int i) {
												dialogInterface.dismiss();
											}
										});
										builder.show();
									}
								}
							}, 2000);
							Selrovel.getVoipMessageService().checkVoipEnable(CallUtils.toSelrovelAddress(UserSession.getInstance().getUid())
									, CallUtils.toSelrovelAddress(uid)
									, "V"
									, vesion
									, OSVersion + "@android"
									, Build.MODEL
									, netWorkType
									, new SelrovelApiCallback<Map<String, Object>>() {
								@Override
								public void onSuccess(Map<String, Object> map) {
									StatsTracker.clickButton("videochat_click");
									// A missing map or "code" entry leaves result at 0, which goes
									// down the not-supported branch; the value is cast to Integer.
									int result = 0;
									if (map != null) {
										Integer p = (Integer) map.get("code");
										if (p != null)
											result = p;
									}
									if (!mIsVoipCallTimeout) {
										mIsVoipTrigged = true;
										// Code 200 opens the call screen in the prepared state
										// with false as the last argument. Any other code shows
										// the server's "msg", or the built-in text when that is
										// empty.
										if (result == 200) {
											VideoCallActivity.start(mContext, OpenAVEngine.VideoCallState.prepared, uid, false);
											CallUtils.sendVideoLog("OperLog", "", "060000", BBLApplication.getInstance().getVersion(), "MatchUser", "ButtonClick", "MatchUser_OK", UserSession.getInstance().getUid(), uid);
										} else {
											String tip = map != null ? (String) map.get("msg") : null;
											if (TextUtils.isEmpty(tip)) {
												tip = "对方不支持";
											}
											Toast.makeText(mContext, tip, Toast.LENGTH_SHORT).show();
											CallUtils.sendVideoLog("OperLog", "", "067006", BBLApplication.getInstance().getVersion(), "MatchUser", "ButtonClick", "MatchUser_error", UserSession.getInstance().getUid(), uid);
										}
									}
								}

								@Override
								public void onNetworkException(NetworkException networkException) {
									// The video handler calls the base handling first; the audio
									// handler below does not.
									super.onNetworkException(networkException);
									if (!mIsVoipCallTimeout) {
										mIsVoipTrigged = true;
										Toast.makeText(mContext, mContext.getString(R.string.video_no_connect), Toast.LENGTH_SHORT).show();
										CallUtils.sendVideoLog("OperLog", "", "067006", BBLApplication.getInstance().getVersion(), "MatchUser", "ButtonClick", "MatchUser_error", UserSession.getInstance().getUid(), uid);
									}
								}
							});
						}
					}
				});
			}
		}
	};


	/**
	 * Follows the same flow as the video call, but asks with call type "A", opens the screen in
	 * the calling state, and logs extra stats on success.
	 */
	private final DashBoardMeterCallback onAudioCallClick = new DashBoardMeterCallback() {
		@Override
		public void callback(View v, DashBoardLayout.DashBoardMeter m) {
			if(mUserVO !=null) {
				if(!MediaEngine.isPhoneSupport()){
					Toast.makeText(mContext, mContext.getString(R.string.voip_audio_not_support), Toast.LENGTH_LONG).show();
					return;
				}
				CallUtils.recordTimestamp(CallUtils.keyCallingStart);
				final String uid = mUserVO.getId();
				Logger.debug("AudioCall", "touserId:" +uid);
				final String netWorkType = NetworkUtils3.getNetworkName(mContext);
				String OSVersion = DisplayUtils.getOsVersion();
				String Version = "";
				try {
					Version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				final String vesion = Version;
				TBConfExternal.checkoutVoipEasy(mContext, uid, new TBConfExternal.IICheckoutVoipCallback() {
					@Override
					public void onCheckoutResuilt(Context context, boolean goOn) {
						if(goOn){
							mMainHandler.removeCallbacksAndMessages(null);
							mIsVoipCallTimeout = false;
							mIsVoipTrigged = false;
							mMainHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									mIsVoipCallTimeout = true;
									if(!mIsVoipTrigged){
										AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
										builder.setMessage(mContext.getString(R.string.voip_network_timeout));
										builder.setPositiveButton(mContext.getString(R.string.voip_ok), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialogInterface, int i) {
												dialogInterface.dismiss();
											}
										});
										builder.show();
									}
								}
							}, 2000);
							Selrovel.getVoipMessageService().checkVoipEnable(CallUtils.toSelrovelAddress(UserSession.getInstance().getUid())
									, CallUtils.toSelrovelAddress(uid)
									, "A"
									, vesion
									, OSVersion + "@android"
									, Build.MODEL
									, netWorkType
									, new SelrovelApiCallback<Map<String, Object>>() {
								@Override
								public void onSuccess(Map<String, Object> map) {
									StatsTracker.clickButton("plus_mobilechat_click");
									int result =  0;
									if (map !=null) {
										Integer p = (Integer) map.get("code");
										if (p != null)
											result = p;
									}
									if (!mIsVoipCallTimeout) {
										mIsVoipTrigged = true;
										if (result == 200) {
											// Audio success opens the call screen already in the
											// calling state with true as the last argument, where
											// video uses prepared and false.
											VideoCallActivity.start(mContext, OpenAVEngine.VideoCallState.calling, uid, true);
											CallUtils.sendVideoLog("OperLog", "", "060000", BBLApplication.getInstance().getVersion(), "MatchUser", "ButtonClick", "MatchUser_OK", UserSession.getInstance().getUid(), uid);
											StatsTracker.clickButton("chat_mobilechat_click");
											MediaEngine.perfLog("user_makeCall_from_icon");
										} else {
											String tip = map != null ? (String) map.get("msg") : null;
											if (TextUtils.isEmpty(tip)) {
												tip = "对方不支持";
											}
											Toast.makeText(mContext, tip, Toast.LENGTH_SHORT).show();
											CallUtils.sendVideoLog("OperLog", "", "067006", BBLApplication.getInstance().getVersion(), "MatchUser", "ButtonClick", "MatchUser_error", UserSession.getInstance().getUid(), uid);
										}
									}
								}
								@Override
								public void onNetworkException(NetworkException networkException) {
									// The base onNetworkException is not called here; only the
									// toast and log run, and only before the timeout.
									if (!mIsVoipCallTimeout) {
										mIsVoipTrigged = true;
										Toast.makeText(mContext, mContext.getString(R.string.video_no_connect), Toast.LENGTH_SHORT).show();
										CallUtils.sendVideoLog("OperLog", "", "067006", BBLApplication.getInstance().getVersion(), "MatchUser", "ButtonClick", "MatchUser_error", UserSession.getInstance().getUid(), uid);
									}
								}
							});
						}
					}
				});
			}
		}
	};

	/**
	 * Opens the gift page for the current session. With no session id, it first creates a
	 * conversation with the stored receivers and launches on success; with no receivers it shows a
	 * failure toast.
	 */
	private final DashBoardMeterCallback onAlipayGift = new DashBoardMeterCallback() {
		@Override
		public void callback(View v, DashBoardLayout.DashBoardMeter m) {

            Context context = BBLApplication.getInstance().getApplicationContext();
            // This check only shows a toast, and the flow continues either way.
            if (!NetworkUtils3.isNetworkAvailable(context)) {
                ToastUtils.showToast(context, R.string.toast_net_error);
            }

			if (TextUtils.isEmpty(AlipayGiftHelper.getCurrentSessionId())){
				List<String> receiver = AlipayGiftHelper.currentReceiverIds;
				if (receiver != null && receiver.size() != 0){
					Selrovel.getMessageService().createConversation(receiver, "", new SelrovelApiCallback<ConversationVO>(v.getContext(), true, "请稍后", "会话创建中..") {
						@Override
						public void onSuccess(ConversationVO result) {
							// The new conversation's id is stored as the gift page parameter
							// before launching, so the page is built for that conversation.
							AlipayGiftHelper.setSendGiftPageParam(result.getId());
							launchAlipay(this.context);
						}
					});
				} else {
					Toast.makeText(v.getContext(), "创建聊天失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				launchAlipay(v.getContext());
			}

		}
	};

	public static void launchAlipay(Context context){
		String aliPayLink = "";
		try {
			aliPayLink = URLEncoder.encode(AlipayGiftHelper.getSendGiftPage(), "utf-8");
		} catch (UnsupportedEncodingException e) {
            Logger.error(ErrorKeyBuilder.buildKey("IM", "L_UI-001"), "encoder url error", e);
		}
		try {
			DynamicClassLoader dynamicClassLoader = new DynamicClassLoader();
			// The payment classes are loaded from selrovel_pay.zip only when PayTask is not already
			// loaded. Any failure is only logged, and the launch goes on.
			if(!dynamicClassLoader.isClassLoaded(context.getClassLoader(), "com.alipay.android.app.pay.PayTask")){
				dynamicClassLoader.loadFromAsset(context, context.getClassLoader(), "selrovel_pay.zip");
			}
		} catch (Exception e) {
			StatsTracker.clickButton("dynamic_classloader_failed");
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		Uri u = Uri.parse("selrovel://go/web_page?url=" + aliPayLink + "&extra="
				+ LinkOpener.encode(UserSession.getInstance().getUid())
				+"&showtabbar=false&showmenu=false");
		i.setData(u);
		context.startActivity(i);
	}

    /**
     * Supplies the conversation type when the short-video meter is clicked; "MTM" selects
     * recording type 2.
     */
    public static interface ChatTypeMonitor {
        String getConversationType();
    }


    public static interface DashBoardMeterCallback {
		void callback(View v, DashBoardLayout.DashBoardMeter m);
	}

	/**
	 * Host hooks run when camera, short-video or album is opened; isMultiPictureModel picks
	 * between the multi-picture library and the single album picker.
	 */
	public static abstract class OpenCaptureCallback {
		public abstract void openCaptureCallback();
		public abstract void openQupaiCallback();
		public abstract void openAlubmCallback();
        public boolean isMultiPictureModel() {
            return true;
        }
    }

	/**
	 * The call handlers read this field at click time, so the peer can be set or replaced after
	 * construction.
	 */
	public void setOtoUser(UserVO user){
		mUserVO =  user;
	}

    private ChatTypeMonitor mChatTypeMonitor;

    /**
     * The monitor and capture callback may be null, since the handlers check them before use; the
     * activity and input panel are used directly.
     */
    public MeterCallbackFactory(Activity context, BaseInputPanel inputPanel, ChatTypeMonitor monitor, OpenCaptureCallback callback) {
		mInputPanel = inputPanel;
		mContext = context;
		mChatTypeMonitor = monitor;
		mOpenCaptureCallback =callback;
		// Registration depends on CallUtils.isInnerUser2() and AlipayGiftHelper.isShowSendGift() as
		// they are at construction; later changes are not picked up.
		buildDashBoarMeterCallback();
	}

	/**
	 * Returns null for any id with no handler: EVENT_CARD and VOICE_INPUT are never registered,
	 * and VIDEO_CALL and ALIPAY_GIFT only under their conditions.
	 */
	public DashBoardMeterCallback get(MeterId id) {

		if (mapFuntions == null) {
			return null;
		} else if (mapFuntions.containsKey(id)) {
			return mapFuntions.get(id);
		} else {
			return null;
		}
	}


	/**
	 * Each call returns a new listener; the handler is looked up on every click, and ids without
	 * one are silently ignored.
	 */
	public DashBoardLayout.OnDashBoardMeterListener getDashBoardMeterListener() {

		return new DashBoardLayout.OnDashBoardMeterListener() {

			@Override
			public void onClick(View v, DashBoardLayout.DashBoardMeter m) {

				MeterId id = m.getId();

				DashBoardMeterCallback callback = get(id);

				if (callback != null) {
					callback.callback(v, m);
				}
			}
		};
	}

	private BaseInputPanel mInputPanel;
	/**
	 * Filled once by buildDashBoarMeterCallback in the constructor and read by get.
	 */
	private Map<MeterId, DashBoardMeterCallback> mapFuntions;


	/**
	 * Registers seven handlers unconditionally; ALIPAY_GIFT is added only when
	 * AlipayGiftHelper.isShowSendGift() is true at this moment.
	 */
	private void buildDashBoarMeterCallback() {

		mapFuntions = new HashMap<MeterId, DashBoardMeterCallback>();

		mapFuntions.put(MeterId.CAMERA, onCameraMeterClick);
		mapFuntions.put(MeterId.ALBUM, onAlbumMeterClick);
		mapFuntions.put(MeterId.TUYA, onTuyaMeterClick);
		mapFuntions.put(MeterId.MAP, onMapMeterClick);
		mapFuntions.put(MeterId.REPEAT_CARD, onRepeatCardMeterClick);
		mapFuntions.put(MeterId.QUPAI, onQupaiMeterClick);
		// VIDEO_CALL gets a handler only when CallUtils.isInnerUser2() is true.
		if(CallUtils.isInnerUser2()) {
            mapFuntions.put(MeterId.VIDEO_CALL, onVideoCallClick);
        }
		mapFuntions.put(MeterId.AUDIO_CALL, onAudioCallClick);

		if (AlipayGiftHelper.isShowSendGift()){
			mapFuntions.put(MeterId.ALIPAY_GIFT, onAlipayGift);
		}

	}



	/**
	 * Sends the picker an intent that targets ChatListActivity with isFromPhotoLibrary set, and
	 * logs a click stat before the album screen opens for a result.
	 */
	private void openPhotoLibrary() {
		Intent intent = new Intent(mContext, ChatListActivity.class);
		intent.putExtra("isFromPhotoLibrary", true);
		StatsTracker.clickButtonWithArgs("pic_edit", new String[]{"type=chat"});
		AlbumsActivity.startForResult(mContext, intent, true, 0, true, 20);
	}
}
