/*
 * Shows a user's profile page, either another user's or the signed-in user's own. onCreate reads
 * the target uid and launch extras, shows any cached EightPicUserPageVO at once, and then fetches
 * a fresh copy through loadProfile. Depending on the connection type, that fetch either binds the
 * views directly or first pulls stranger messages through loadStrangerMessages, which binds
 * afterwards. Friend actions (star, alias, share card, delete, report) can be reached from both a
 * popup action sheet and the options submenu, and both dispatch on the same numeric ids. The audio
 * call path races a server check against a two-second timer using two shared flags. Avatar
 * capture, crop and upload are chained through request codes in onActivityResult.
 */
package com.alibaba.android.babylon.biz.friend.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.MainActionBarActivity;
import com.alibaba.android.babylon.biz.image.PicViewActivity;
import com.alibaba.android.babylon.biz.image.PicViewWithCommentActivity;
import com.alibaba.android.babylon.biz.profile.activity.EditProfileActivity;
import com.alibaba.android.babylon.biz.profile.activity.ProfileActivity;
import com.alibaba.android.babylon.biz.videocall.activity.VideoCallActivity;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.android.babylon.push.common.NotificationManage;
import com.alibaba.android.babylon.push.common.NotificationType;
import com.alibaba.android.babylon.widget.CircularRemoteImageView;
import com.alibaba.android.babylon.widget.RemoteImageView;
import com.selrovel.openapi.model.ConnectionVO;
import com.selrovel.openapi.model.EightPicUserPageVO;
import com.selrovel.openapi.model.FriendStrangerMessageVO;
import com.selrovel.openapi.model.PhotoVO;
import com.selrovel.openapi.model.ResultList;
import com.selrovel.openapi.model.UserProfileVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;
import com.taobao.conf.TBConfExternal;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.webrtc.voipengine.MediaEngine;
import org.webrtc.voipengine.OpenAVEngine;

import unnamed.ActionPopupWindow;
import unnamed.StatsTracker;
import unnamed.BackgroundExecutor;
import unnamed.CommandHandlerBase;
import unnamed.BitmapThumbnailer;
import unnamed.CallUtils;
import unnamed.ChatListLauncher;
import unnamed.ClipboardHelper;
import unnamed.ContactProfileUpdater;
import unnamed.FriendsCache;
import unnamed.DialogHelper;
import unnamed.CommandCenter;
import unnamed.ImagePickerUtils;
import com.alibaba.android.babylon.tools.ImageUtils;
import unnamed.SelrovelCacheHelper;
import unnamed.SelrovelApiCallback;
import unnamed.Logger;
import unnamed.PhoneContactManager;
import unnamed.ActionPopupBase;
import unnamed.PreferenceUtils;
import unnamed.SessionDbHelper;
import com.alibaba.android.babylon.model.SessionModel;
import unnamed.SourceLabels;
import unnamed.StringUtils;
import unnamed.ToastUtils;
import unnamed.UserSession;
import unnamed.VideoCallMessageHolder;
import unnamed.CommandRequest;
import unnamed.MainHandler;
import unnamed.MessageSender;

/**
 * The page serves two cases. When the uid equals the signed-in uid it is a self view with an edit
 * menu item; otherwise it shows chat, call or add-friend controls depending on connection type.
 * Most state lives in fields set in onCreate before the first load.
 */
public class FriendsInforActivity extends BaseActionbarActivity implements View.OnClickListener {

	private CircularRemoteImageView avatarImage;
	private ImageView sexIcon;
	/**
	 * Null until readSourceExtras finds a cached page or loadProfile succeeds. bindProfile checks
	 * it for null, but the update helpers it calls (updateTitle, updateGender, updateAvatars and
	 * others) read it directly, so they run only after that check has passed.
	 */
	private EightPicUserPageVO userProfile;

	private String friendUid;
	private String eventId;
	private String currentUid;
	private String sourceType;
	private String sourceId;
	private boolean fromNewFriend = false;
	private boolean fromEvent = false;
	private boolean fromOtoChatSetting = false;
	/**
	 * updateGender resets this to false and sets it to true when a gender is shown;
	 * bindStrangerView sets it to true when a distance or last-online time is shown.
	 */
	boolean hasDetailInfo = false;
	/**
	 * Chooses what contextMenuListener builds: true gives the single copy item, false gives the
	 * list of report reasons. showReportMenu clears it, a long press on a chat line sets it, and
	 * building the report menu also sets it back to true.
	 */
	private boolean messageMenuBuilt = false;
	/**
	 * Defaults to true. Only launchForResult can pass false, which removes the share-card action
	 * (id 6) from both the action sheet and the options submenu.
	 */
	private boolean showShareCard = true;

	private TextView sexText;
	private TextView ageText;
	private TextView lastOnlineText;
	private TextView constellationText;
	private TextView distanceText;
	private ImageView starIcon;
	private RelativeLayout friendProfileLayout;
	private LinearLayout postPicsContainer;
	private RemoteImageView postPic1;
	private RemoteImageView postPic2 ;
	private RemoteImageView postPic3;
	private RelativeLayout cityLayout;
	private View cityDivider;
	private TextView cityText;
	private RelativeLayout introLayout;
	private TextView introText;
	private RelativeLayout chatButton;
	private RelativeLayout audioCallButton;
	private RelativeLayout videoCallButton;
	private TextView addFriendButton;
	private LinearLayout bottomButtonsLayout;
	private Button strangerResponseButton;
	private RelativeLayout strangerChatContainer;
	private RelativeLayout strangerChatLayout;
	private TextView strangerChat1Text;
	private TextView strangerChat2Text;
	private TextView strangerChat3Text;
	private View loadingView;

	/**
	 * Parallel to strangerTexts, so index i holds the sender label for text i. Both lists stay
	 * null until loadStrangerMessages succeeds; showReplyDialog's success path uses them.
	 */
	private List<String> strangerSenderLabels;

	/**
	 * Holds at most three messages once loadStrangerMessages has trimmed it. The reply path keeps
	 * that limit by dropping the oldest entry before it appends a new one.
	 */
	private List<String> strangerTexts;

	private CommandCenter eventCenter;

	private ActionPopupWindow friendActionSheet;
	private Dialog addFriendDialog;
	private Dialog replyDialog;
	private Dialog aliasDialog;
	/**
	 * These two flags settle the race between the two-second timeout and the checkVoipEnable
	 * answer. If the timer runs first, responseReceived is still false, so it shows the timeout
	 * dialog, and the later answer is ignored because timeoutFired is true. If the answer comes
	 * first, it sets responseReceived, and the timer then shows nothing.
	 */
	private boolean timeoutFired, responseReceived;
	/**
	 * Bound to the main looper so the timeout dialog is built on the UI thread. Each new call
	 * attempt clears it first, so a pending timeout from an earlier tap cannot fire.
	 */
	private final Handler timeoutHandler = new Handler(Looper.getMainLooper());

	/**
	 * Returns "wifi" for an active Wi-Fi connection, the NetworkInfo subtype name (for example
	 * "LTE") for mobile data, and "UNKNOWN" when there is no active or connecting network or the
	 * type is neither of those. The result is sent to checkVoipEnable.
	 */
	private String getNetworkType(){
		String newWorkType = "UNKNOWN";
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = conMan.getActiveNetworkInfo();
		if(activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()){
			if(activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI){ // TYPE_WIFI = 1
				newWorkType = "wifi";
			}else if(activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE){ // TYPE_MOBILE = 0
				newWorkType = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().getSubtypeName();
			}
		}
		return newWorkType;
	}

	private String getOsVersion(){
		return Build.VERSION.RELEASE;
	}

	/**
	 * Uses the clicked view's tag as a busy flag. Once the tag is true, further taps only log.
	 * Users who fail CallUtils.isInnerUser2 get a toast and the method stops. checkAndCall
	 * receives the view itself, so it can read or change that tag.
	 */
	private View.OnClickListener videoCallClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			String calleeUid = friendUid;
			if (calleeUid != null) {
				Boolean isRun = (Boolean)v.getTag();
				Logger.debug("VideoCallMsgHolder", isRun == null ? "null" : isRun + "");
				// A null tag counts as not running, so the first tap on a fresh button falls
				// through to the whitelist check.
				if (isRun != null && isRun) {
					Logger.debug("VideoCallMsgHolder", "is return");
				} else if (!CallUtils.isInnerUser2()) {
					Toast.makeText(FriendsInforActivity.this, "非白名单用户", Toast.LENGTH_SHORT)
							.show();
					return;
				} else {
					try {
						v.setTag(true);
						new VideoCallMessageHolder().checkAndCall(FriendsInforActivity.this, calleeUid,
								v);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Runs four stages in order: a device support check, a TBConfExternal dynamic check, a server
	 * capability check raced against a timer, and then either opening VideoCallActivity in calling
	 * state or showing an error toast.
	 */
	private View.OnClickListener audioCallClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			String calleeUid = friendUid;
			if(calleeUid != null){
				// Stops before any timestamp or network work if the device cannot run the audio
				// engine.
				if (!MediaEngine.isPhoneSupport()) {
					Toast.makeText(FriendsInforActivity.this,FriendsInforActivity.this.getString(R.string.voip_audio_not_support),Toast.LENGTH_LONG).show();
					return;
				}

				// Records the start of the call before the checks, so the stored timestamp
				// measures time from the tap.
				CallUtils.recordTimestamp(CallUtils.keyCallingStart);
				String networkType = getNetworkType();
				String osVersion = getOsVersion();
				String appVersion = "";
				try{
					PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					appVersion = pInfo.versionName;
				}catch (PackageManager.NameNotFoundException e){
					e.printStackTrace();
				}
				// appVersion is assigned twice and so is not effectively final. This final copy is
				// what lets the anonymous callbacks below capture it.
				final String ver = appVersion;

				//动态校验
				TBConfExternal.checkoutVoipEasy(FriendsInforActivity.this,calleeUid,new TBConfExternal.IICheckoutVoipCallback(){

					@Override
					public void onCheckoutResuilt(Context context, boolean isGoon) {
						// When isGoon is false the tap has no further effect here.
						if(isGoon){

							// Clears both flags before each attempt so results from an earlier tap
							// cannot decide this one.
							timeoutFired = false;
							responseReceived = false;

							timeoutHandler.removeCallbacksAndMessages(null);
							timeoutHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									timeoutFired = true;
									if (!responseReceived) {
										AlertDialog.Builder builder = new AlertDialog.Builder(FriendsInforActivity.this, AlertDialog.THEME_HOLO_LIGHT);
										builder.setMessage(getString(R.string.voip_network_timeout));
										builder.setPositiveButton(getString(R.string.voip_ok),new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
										if(!isFinishing()){
											builder.show();
										}
									}
								}
							}, 2000);

							// Sends both uids converted with CallUtils.toSelrovelAddress, the
							// literal "A", the app version, the OS string with "@android", the
							// device model and the network type.
							Selrovel.getVoipMessageService().checkVoipEnable(CallUtils.toSelrovelAddress(UserSession.getInstance().getUid()),CallUtils.toSelrovelAddress(friendUid),"A",ver,osVersion+"@android",Build.MODEL,networkType,new SelrovelApiCallback(){
								@Override
								public void onSuccess(Object o) {
									// The answer is read as a map. code stays 0 when the map or
									// its "code" entry is missing, so any answer without code 200
									// takes the error branch.
									Map<String,Object> value = (Map<String,Object>)o;
									int code=0;
									// This stat is recorded for every successful answer, including
									// one that arrives after the timeout dialog.
									StatsTracker.clickButton("profile_mobilechat_click");

									if(value!=null){
										Integer c = (Integer)value.get("code");
										code=c!=null?c:code;
									}
									if(!timeoutFired){
										responseReceived = true;
										// Only code 200 opens the call screen. For example,
										// {"code":403,"msg":""} takes the else branch, and because
										// msg is empty the toast shows the built-in fallback text.
										if(code==200){
											VideoCallActivity.start(FriendsInforActivity.this,OpenAVEngine.VideoCallState.calling, friendUid,true);
											CallUtils.sendVideoLog("OperLog","", "060000",BBLApplication.getInstance().getVersion(),"MatchUser","ButtonClick","MatchUser_OK",UserSession.getInstance().getUid(),friendUid);
											StatsTracker.clickButton("chat_mobilechat_click");
											MediaEngine.perfLog("user_makeCall_from_profile");
										}else{
											String msg = value != null ? (String)value.get("msg") : null;
											if(TextUtils.isEmpty(msg)){
												msg = "对方不支持";
											}
											Toast.makeText(FriendsInforActivity.this,msg, Toast.LENGTH_SHORT).show();
											CallUtils.sendVideoLog("OperLog", "" , "067006",BBLApplication.getInstance().getVersion(),"MatchUser","ButtonClick","MatchUser_error",UserSession.getInstance().getUid(),friendUid);
										}
									}
								}

								@Override
								public void onNetworkException(NetworkException exception) {
									super.onNetworkException(exception);
									if(!timeoutFired){
										responseReceived = true;
										Toast.makeText(FriendsInforActivity.this, getString(R.string.video_no_connect), Toast.LENGTH_SHORT).show();
										CallUtils.sendVideoLog("OperLog", "" , "067006",BBLApplication.getInstance().getVersion(),"MatchUser","ButtonClick","MatchUser_error",UserSession.getInstance().getUid(),friendUid);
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
	 * Passes only the uid. readSourceExtras then falls back to SourceLabels.sourceCode0 as the
	 * source type.
	 */
	public static void launch(Context context, String uid) {
		Intent intent = new Intent(context, FriendsInforActivity.class);
		intent.putExtra("uid", uid);
		context.startActivity(intent);
	}

	public static void launchWithSource(Context context, String uid, String sourceType) {
		Intent intent = new Intent(context, FriendsInforActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("sourceType", sourceType);
		context.startActivity(intent);
	}
	
	/**
	 * Starts the page for a result. onBackPressed returns conversationId and messageId unchanged
	 * to the caller.
	 */
	public static void launchForResult(Activity activity,String uid, String sourceType,String conversationId,String messageId,boolean showShareCard,int requestCode){
		Intent intent = new Intent(activity, FriendsInforActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("sourceType", sourceType);
		intent.putExtra("conversationId",conversationId);
		intent.putExtra("messageId",messageId);
		intent.putExtra("isShowShareCard", showShareCard);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * sourceId is sent only with user reports from onContextItemSelected.
	 */
	public static void launchWithSourceId(Context context, String uid, String sourceType, String sourceId) {
		Intent intent = new Intent(context, FriendsInforActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("sourceType", sourceType);
		intent.putExtra("sourceId", sourceId);
		context.startActivity(intent);
	}

	/**
	 * When fromNewFriend is true, a bilateral result from loadProfile also loads stranger messages
	 * and hides the reply button.
	 */
	public static void launchFromNewFriend(Context context, String uid, boolean fromNewFriend) {
		Intent intent = new Intent(context, FriendsInforActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("fromNewFriend", fromNewFriend);
		context.startActivity(intent);
	}

	/**
	 * eventId is passed to getEightPicUserPage. fromEvent lets the title and the chat sender label
	 * use the user's nick.
	 */
	public static void launchFromEvent(Context context, String uid, String sourceType, String eventId) {
		Intent intent = new Intent(context, FriendsInforActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("sourceType", sourceType);
		intent.putExtra("eventId", eventId);
		intent.putExtra("fromEvent", true);
		context.startActivity(intent);
	}

	/**
	 * fromOTOChatSetting changes two things: the page opens MainActionBarActivity after a friend
	 * is deleted, and it uses ProfileActivity.launchFromChatSetting.
	 */
	public static void launchFromOtoChat(Context context, String uid, String sourceType) {
		Intent intent = new Intent(context, FriendsInforActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("sourceType", sourceType);
		intent.putExtra("fromOTOChatSetting", true);
		context.startActivity(intent);
	}

	/**
	 * Finishes at once, before any view binding, if there is no signed-in uid or target uid.
	 * Otherwise the order matters: readSourceExtras sets sourceType and the cached userProfile,
	 * which both bindProfile and loadProfile read. The cached copy is bound first so the page has
	 * content while the network load runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friendinfor);

		// The avatar view must be found before bindViews, because setupAvatarClick at the end of
		// bindViews attaches a listener to it.
		avatarImage = (CircularRemoteImageView) findViewById(R.id.avatar_iv);
		sexIcon = (ImageView) findViewById(R.id.sex_iv);

		friendUid = getIntent().getStringExtra("uid");
		eventId = getIntent().getStringExtra("eventId");
		// fromEvent can still be switched on later by readSourceExtras when the source type is
		// sourceCode6.
		fromEvent = getIntent().getBooleanExtra("fromEvent", false);
		showShareCard = getIntent().getBooleanExtra("isShowShareCard", true);
		currentUid = UserSession.getInstance().getUid();
		
		if (TextUtils.isEmpty(currentUid)) {
			finish();
		} else if (TextUtils.isEmpty(friendUid)) {
			finish();
		} else {
			bindViews();
			setDefaultTitle();
			readSourceExtras();
			if (userProfile != null) {
				bindProfile();
			}
			loadProfile(friendUid);
			registerKnockListener();
		}
	}

	/**
	 * An empty sourceType becomes sourceCode0, so later Integer.parseInt calls and source
	 * comparisons always see a value. The cached page read here may be null on a first visit.
	 */
	private void readSourceExtras() {
		sourceType = getIntent().getStringExtra("sourceType");
		sourceId = getIntent().getStringExtra("sourceId");
		if (TextUtils.isEmpty(sourceType)) {
			sourceType = SourceLabels.sourceCode0;
		}
		if (SourceLabels.sourceCode6.equals(sourceType)) {
			fromEvent = true;
		}

		fromOtoChatSetting = getIntent().getBooleanExtra("fromOTOChatSetting", false);
		fromNewFriend = getIntent().getBooleanExtra("fromNewFriend", false);
		userProfile = SelrovelCacheHelper.getInstance().getEightPicUserPage(friendUid);
	}

	/**
	 * Only rl_friend_profile and profile_name_rl are routed to this activity's onClick. The reply
	 * button gets its own listener and its label is set in code.
	 */
	private void bindViews() {
		sexText = (TextView) findViewById(R.id.tv_sex);
		ageText = (TextView) findViewById(R.id.tv_age);
		lastOnlineText = (TextView) findViewById(R.id.tv_time);
		constellationText = (TextView) findViewById(R.id.tv_xingzuo);
		distanceText = (TextView) findViewById(R.id.tv_distance);
		starIcon = (ImageView) findViewById(R.id.star_iv);
		loadingView = findViewById(R.id.pgbLoading);
		friendProfileLayout = (RelativeLayout) findViewById(R.id.rl_friend_profile);
		postPicsContainer = (LinearLayout) findViewById(R.id.rl_friend_profile_container);
		postPic1 = (RemoteImageView) findViewById(R.id.pic1);
		postPic2 = (RemoteImageView) findViewById(R.id.pic2);
		postPic3 = (RemoteImageView) findViewById(R.id.pic3);
		findViewById(R.id.rl_friend_profile).setOnClickListener(this);
		findViewById(R.id.profile_name_rl).setOnClickListener(this);
		cityLayout = (RelativeLayout) findViewById(R.id.rl_city);
		cityDivider = findViewById(R.id.line_city);
		cityText = (TextView) findViewById(R.id.txt_profile_city);
		introLayout = (RelativeLayout) findViewById(R.id.rl_intro);
		introText = (TextView) findViewById(R.id.txt_profile_intro);
		chatButton = (RelativeLayout) findViewById(R.id.btn_chat);
		videoCallButton = (RelativeLayout) findViewById(R.id.btn_video);
		audioCallButton = (RelativeLayout) findViewById(R.id.btn_audio);
		addFriendButton = (TextView) findViewById(R.id.btn_add_friend);
		strangerChatLayout = (RelativeLayout) findViewById(R.id.ll_stranger_chat);
		strangerChatContainer = (RelativeLayout) findViewById(R.id.ll_stranger_chat_container);
		strangerChat1Text = (TextView) findViewById(R.id.txt_stranger_chat1);
		strangerChat2Text = (TextView) findViewById(R.id.txt_stranger_chat2);
		strangerChat3Text = (TextView) findViewById(R.id.txt_stranger_chat3);
		bottomButtonsLayout = (LinearLayout) findViewById(R.id.rl_friend_buttom);
		strangerResponseButton = (Button)findViewById(R.id.btn_stranger_response);
		strangerResponseButton.setText("回复");
		strangerResponseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showReplyDialog();
			}
		});
		setupAvatarClick();
	}

	/**
	 * Builds a PhotoVO array from photoUrls, which holds the avatar first and then any extra
	 * pictures, and opens the viewer at index 0. Before the first bind photoUrls is empty, so the
	 * array has length zero.
	 */
	private void setupAvatarClick() {
		avatarImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// start Big Pic Form
				StatsTracker.clickButtonWithArgs("profile_photo_click", new String[]{"uid=" + friendUid});
				int picSize = photoUrls.size();
				PhotoVO[] photos = new PhotoVO[picSize];
				for (int i = 0; i < picSize; i++) {
					PhotoVO mPhoto = new PhotoVO();
					mPhoto.setOrigUrl(photoUrls.get(i));
					photos[i] = mPhoto;
				}
				PicViewWithCommentActivity.launch(FriendsInforActivity.this,
						null, photos, 0, 10032, true, false, false, false,null);
			}
		});
	}

	/**
	 * Temporary title that updateTitle or bindStrangerView replaces once a profile is bound.
	 */
	private void setDefaultTitle() {
		setTitle("个人资料");
	}

	/**
	 * Reached through onClick for right_button and does nothing until a profile is loaded. The
	 * action ids match handleActionItem. Star/unstar (8 or 9), alias (5), share card (6) and
	 * delete (3) appear only for bilateral friends; report (10) appears for everyone.
	 */
	public void showFriendActionBar(View v) {
		if (userProfile == null) return;
		friendActionSheet = new ActionPopupWindow(this, false, false);
		friendActionSheet.setActionListener(new ActionPopupBase.ActionListener() {
			@Override
			public void onActionClick(ActionPopupBase source, int pos, int actionId) {
				FriendsInforActivity.this.handleActionItem(source, pos, actionId);
			}
		});
		// add item list
		if (isBilateralFriend(userProfile)) {//双向
			boolean star = userProfile.isStar();
			if (!star) {
				friendActionSheet.addAction(8, "标为星标好友");
			} else {
				friendActionSheet.addAction(9, "取消星标好友");
			}
			friendActionSheet.addAction(5,getString(R.string.profile_set_alias));

			if (showShareCard) {
				friendActionSheet.addAction(6, "转发名片");
			}
			friendActionSheet.addAction(3, "解除好友关系");
		}
		friendActionSheet.addAction(10,"举报该用户");

		friendActionSheet.show(v);
	}

	/**
	 * Compares the raw connection type string. Other values this file checks are "followers",
	 * "following" and "noncontact".
	 */
	private boolean isBilateralFriend(EightPicUserPageVO profile) {
		String type = profile.getConnectionType();
		return "bilateral".equals(type);
	}

	/**
	 * The positive button carries the cancel label and the negative button carries the confirm
	 * label. which == -2 is DialogInterface.BUTTON_NEGATIVE, so only the confirm button removes
	 * the friend. Both buttons dismiss the dialog.
	 */
	private void confirmDeleteFriend(){
		final DialogInterface.OnClickListener listener =new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int which) {
				if(-2 == which) {
					FriendsCache.removeFriend(FriendsInforActivity.this, userProfile.getUid(), new FriendsCache.ResultCallback() {
						@Override
						public void onResult(boolean hasError, boolean hasData) {
							// On success, clears the chat session, marks the cached page as
							// "noncontact" so later reads no longer see a friend, and then leaves
							// the page.
							if (!hasError) {
								StatsTracker.clickButton("contact_delete_success");
								clearSession(friendUid);
								userProfile.setConnectionType("noncontact");
								SelrovelCacheHelper.getInstance().saveEightPicUserPage(userProfile);
								if (fromOtoChatSetting) {
									MainActionBarActivity.start(FriendsInforActivity.this);
								} else {
									finish();
								}
							}
						}
					});
				}
				dialog.dismiss();
			}
		};

		// Uses the parent activity when this page is hosted inside another one.
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent()!=null ? getParent() : this);
		builder.setMessage(R.string.release_friend_title);
		builder.setPositiveButton(R.string.common_cancel, listener);
		builder.setNegativeButton(R.string.confirm, listener);
		builder.create().show();
	}

	/**
	 * If no chat session exists for this uid, nothing happens. Otherwise it clears the
	 * conversation on the server with a progress dialog and resets the local unread count on a
	 * background executor. unreadCount is captured before the reset, so the tab count is
	 * rebroadcast and the notification cancelled only if there had been unread messages.
	 */
	private void clearSession(String strUid){
		final String mCurrentUserId = UserSession.getInstance().getUid();
		SessionModel sessionModel = SessionDbHelper.queryByOtouid(mCurrentUserId, SessionModel.SessionType.Chat,strUid);
		if (null != sessionModel) {
			final int unreadCount = sessionModel.getUnreadCount();
			final String dataId = sessionModel.getDataId();
			Selrovel.getMessageService().clearConversation(sessionModel.getDataId(), true, new SelrovelApiCallback<Callback.Void>(this, false, getString(R.string.tip), getString(R.string.tip_process)) {
				@Override
				public void onSuccess(Callback.Void result) {
				}
			});
			BackgroundExecutor.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					SessionDbHelper.updateUnreadCount(FriendsInforActivity.this, mCurrentUserId, SessionModel.SessionType.Chat, dataId, 0, false);
					SessionDbHelper.notifyChanged(FriendsInforActivity.this, true);
					if (unreadCount > 0) {
						// Recomputes the total unread count over all sessions after this one has
						// been zeroed, and broadcasts it for the session tab.
						int storeInt = SessionDbHelper.queryUnreadCount(FriendsInforActivity.this, UserSession.getInstance().getUid());
						Intent intent = new Intent("com.selrovel.android.session.count");
						intent.putExtra("reset_session_tab_count", storeInt);
						sendBroadcast(intent);
						NotificationManage.getInstance(FriendsInforActivity.this).cancel(NotificationType.SESSION_NOTIFICATION_ID);
					}
				}
			});
		}
	}

	/**
	 * Prefills the input with the current alias, or with the name when there is no alias. Save
	 * runs updateAlias and dismisses the dialog; the other button cancels it.
	 */
	private void showAliasDialog() {
		aliasDialog = DialogHelper.createInputDialog(this,
				getString(R.string.profile_set_alias),
				getString(R.string.profile_set_alias_hint),
				TextUtils.isEmpty(userProfile.getAliasName()) ? userProfile
						.getName() : userProfile.getAliasName(),
				getString(R.string.common_save),
				15,
				new DialogHelper.InputDialogListener() {
					@Override
					public void onInput(String inputText) {
						updateAlias(inputText);
						aliasDialog.dismiss();
					}
				},
				new DialogHelper.InputDialogListener() {
					@Override
					public void onInput(String inputText) {
						aliasDialog.cancel();
					}
				});
	}

	/**
	 * Empty input shows a toast and leaves the dialog open. Otherwise the message is posted and
	 * the dialog closes at once, without waiting for the server.
	 */
	private void showReplyDialog() {
		replyDialog = DialogHelper.createInputDialog(this, "回复", getString(R.string.profile_stranger_response_hint),
				"", getString(R.string.ok), 25,
				new DialogHelper.InputDialogListener() {
					@Override
					public void onInput(String inputText) {
						if (TextUtils.isEmpty(inputText)) {
							Toast.makeText(FriendsInforActivity.this, "回复不能为空", Toast.LENGTH_SHORT).show();
						} else {
							Selrovel.getRelationshipService().postMessageToStranger(userProfile.getUid(), inputText, new SelrovelApiCallback<Callback.Void>(FriendsInforActivity.this) {
								@Override
								public void onSuccess(Callback.Void result) {
									StatsTracker.clickButtonWithArgs("brief_stranger_chat_send", new String[]{"chat_uid=" + userProfile.getUid()});
									// Keeps a window of three messages. For example, with texts
									// [a,b,c], sending d removes a, giving [b,c], and then appends
									// d to give [b,c,d]. The labels are trimmed the same way so
									// the two lists stay aligned.
									if (strangerTexts.size() > 2) {
										strangerTexts.remove(0);
									}
									if (strangerSenderLabels.size() > 2) {
										strangerSenderLabels.remove(0);
									}
									strangerTexts.add(inputText);
									strangerSenderLabels.add("我:");
									// The cases fall through on purpose: a size of 3 fills line
									// three, then line two, then line one, and a size of 1 fills
									// only line one.
									switch (strangerTexts.size()) {
										case 3:
											strangerChat3Text.setVisibility(View.VISIBLE);
											strangerChat3Text.setText(buildColoredChat(strangerSenderLabels.get(2),strangerTexts.get(2)));
										case 2:
											strangerChat2Text.setVisibility(View.VISIBLE);
											strangerChat2Text.setText(buildColoredChat(strangerSenderLabels.get(1),strangerTexts.get(1)));
										case 1:
											strangerChat1Text.setVisibility(View.VISIBLE);
											strangerChat1Text.setText(buildColoredChat(strangerSenderLabels.get(0),strangerTexts.get(0)));
											break;
                                    default:
                                        break;

                                    }

								}
							});
							replyDialog.dismiss();
						}
					}
				},
				new DialogHelper.InputDialogListener() {
					@Override
					public void onInput(String inputText) {
						replyDialog.cancel();
					}
				});
	}

	/**
	 * On success it stores the alias locally, refreshes the title (where the alias now takes
	 * priority) and writes the server's returned profile to the contact store.
	 */
	private void updateAlias(final String alias) {
		Selrovel.getInternalService().updateAliasName(userProfile.getUid(),alias,
				new SelrovelApiCallback<UserProfileVO>(this, true, getString(R.string.tip), getString(R.string.tip_process)) {
					@Override
					public void onSuccess(UserProfileVO result) {
						Toast.makeText(FriendsInforActivity.this,getString(R.string.event_modify_cover_success), Toast.LENGTH_SHORT)
								.show();
						userProfile.setAliasName(alias);
						updateTitle();
						StatsTracker.clickButton("contact_remark_success");
                        ContactProfileUpdater.updateUserProfile(FriendsInforActivity.this,friendUid,result);
					}
				});
	}

	/**
	 * Dispatches action sheet ids: 5 alias, 9 unstar, 8 star, 3 delete, 6 share card, 10 report.
	 * onOptionsItemSelected repeats the same mapping for the submenu.
	 */
	private void handleActionItem(ActionPopupBase source, int pos, int actionId) {
		switch (actionId) {
		case 5://设置别名
			showAliasDialog();
			break;
		case 9:// 是取消星标好友
			setFriendStar(false);
			break;
		case 8:// 设置为星标好友
			setFriendStar(true);
			break;
		case 3:// 解除好友关系
			confirmDeleteFriend();
			break;
		case 6://转发名片
			// The share card goes out through an implicit intent carrying the uid, display name
			// and avatar URL.
			Intent intent = new Intent("com.alibaba.android.repeat.profile");
			intent.putExtra("uid", friendUid);
			intent.putExtra("name", userProfile.getName());
			intent.putExtra("avatar", userProfile.getAvatar());
			StatsTracker.clickButton("chat_send_card");
			startActivity(intent);
			break;
		case 10:// 举报
			showReportMenu();
			break;
		default:
			break;
		}
	}

	/**
	 * Clears messageMenuBuilt so the listener builds the report reasons, and uses the profile
	 * layout as the anchor for the context menu.
	 */
	private void showReportMenu() {
		messageMenuBuilt = false;
		friendProfileLayout.setOnCreateContextMenuListener(contextMenuListener);
		friendProfileLayout.showContextMenu();
	}

	/**
	 * Updates local state before the server. It changes the first cached connection for this uid,
	 * posts "update_star_friends_status" to the main handler, saves the profile and refreshes the
	 * icon, then calls markFriendStar. That call's success callback does nothing, so the page
	 * already shows the new state before the server answers.
	 */
	private void setFriendStar(boolean isStar) {
		List<ConnectionVO> connectionVOs = FriendsCache.getFriendsByIds(friendUid);
		if (connectionVOs != null && connectionVOs.size() > 0) {
			// update connection item 
			ConnectionVO connectionVO = connectionVOs.get(0);
			connectionVO.setStar(isStar);
			FriendsCache.cacheFriend(connectionVO);
		}
		
		// update userProfile item
		MessageSender.send(MainHandler.getInstance(), new CommandRequest(
				"update_star_friends_status", null));
		userProfile.setStar(isStar);
		SelrovelCacheHelper.getInstance().saveNewUserProfile(userProfile);
		updateStarIcon(true);
		if(isStar){
			StatsTracker.clickButton("contact_star_success");
		}else{
			StatsTracker.clickButton("contact_delete_star_success");
		}
		//update server
		Selrovel.getRelationshipService().markFriendStar(friendUid, isStar,new SelrovelApiCallback<Callback.Void>(this) {
             @Override
             public void onSuccess(Callback.Void result) {
             }
		});
	}

	/**
	 * false always hides the star. true shows it only for a starred profile, and leaves it
	 * unchanged while userProfile is null.
	 */
	private void updateStarIcon(boolean isVisible) {
		if(isVisible){
			if (userProfile != null) {
				boolean isStar = userProfile.isStar();
				if (isStar) {
					starIcon.setVisibility(View.VISIBLE);
				} else {
					starIcon.setVisibility(View.GONE);
				}
			}
			
		}else{
			starIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs once for the cached copy and again after each load, so every pass sets the visibilities
	 * it depends on. A null profile only shows the spinner. A self view hides the bottom buttons
	 * and the star and shows post pictures; any other user goes through bindStrangerView.
	 */
	private void bindProfile() {
		if (userProfile == null) {
			loadingView.setVisibility(View.VISIBLE);
			return;
		}
		updateTitle();
		updateGender();
		updateAvatars();
		updateCity();
		updateIntro();

		if (currentUid.equals(friendUid)) {
			// The bottom padding is given in pixels, as setPadding expects.
			findViewById(R.id.scroll_detail).setPadding(0, 0, 0, 10);
			bottomButtonsLayout.setVisibility(View.GONE);
			postPicsContainer.setVisibility(View.VISIBLE);
			updateStarIcon(false);

			if (hasCustomAvatar()) {
				if (!TextUtils.isEmpty(userProfile.getName())
						&& !TextUtils.isEmpty(userProfile.getGender())
						&& !TextUtils.isEmpty(userProfile.getBirthday())
						&& !TextUtils.isEmpty(userProfile.getCity())
						&& TextUtils.isEmpty(userProfile.getBrief())) {

				}
			}
			showPostPics();
		} else {
			bindStrangerView();
		}
		loadingView.setVisibility(View.GONE);
		findViewById(R.id.fl_detail).setVisibility(View.VISIBLE);
	}

	/**
	 * Exists only when viewing another user. onOptionsItemSelected fills it each time id 21 is
	 * chosen.
	 */
	private SubMenu moreSubMenu;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (currentUid.equals(friendUid)) {
			menu.add(Menu.NONE, 7, 1, "编辑").setShowAsAction(
					MenuItem.SHOW_AS_ACTION_ALWAYS);
		} else {
			moreSubMenu = menu.addSubMenu(Menu.NONE, 21, 1, "");
			moreSubMenu.setIcon(R.drawable.action_more_icon);
			moreSubMenu.getItem().setShowAsAction(
					MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Mirrors showFriendActionBar, with menu ordering values added. The caller clears the submenu
	 * first, so items are never duplicated and the star entry reflects the current state.
	 */
	private void populateFriendMenu() {
		if (userProfile != null && isBilateralFriend(userProfile)) {
			boolean star = userProfile.isStar();
			if (!star) {
				moreSubMenu.add(0, 8, 1, "标为星标好友");
			} else {
				moreSubMenu.add(0, 9, 2, "取消星标好友");
			}
			moreSubMenu.add(0, 5, 3, getString(R.string.profile_set_alias));

			if (showShareCard) {
				moreSubMenu.add(0, 6, 4, "转发名片");
			}
			moreSubMenu.add(0, 3, 5, "解除好友关系");
		}
		moreSubMenu.add(0, 10, 6, "举报该用户");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (7 == item.getItemId() && currentUid.equals(friendUid)
				&& userProfile != null) {
			StatsTracker.clickButton("nearby_profile_set_click");
			EditProfileActivity
					.startForResult(this, userProfile.getUid(), userProfile.getAvatar(), 1);
		} else {
			switch (item.getItemId()) {
			case 5://设置别名
				showAliasDialog();
				break;
			case 8://设置星标好友
				setFriendStar(true);
				break;
			case 9:
				setFriendStar(false);
				break;
			case 10://举报
				showReportMenu();
				break;
			case 3://删除好友
				confirmDeleteFriend();
				break;
			case 6://转发名片
				Intent intent = new Intent("com.alibaba.android.repeat.profile");
				intent.putExtra("uid", friendUid);
				intent.putExtra("name", userProfile.getName());
				intent.putExtra("avatar", userProfile.getAvatar());
				StatsTracker.clickButton("chat_send_card");
				startActivity(intent);
				break;
			case 21://好友更多菜单
				// Rebuilds the submenu on each open, so changes to star or friend state since the
				// last open are shown.
				item.getSubMenu().clear();
				populateFriendMenu();
				break;
			default:
				break;
			}
			
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A non-empty alias takes priority over the name.
	 */
	private void updateTitle() {
		setTitle(!TextUtils.isEmpty(userProfile.getAliasName()) ? userProfile.getAliasName() : userProfile.getName());
	}

	/**
	 * Always hides the sex row and its divider. The icon and text are set only for "female" or
	 * "male"; any other value leaves them as they were.
	 */
	private void updateGender() {
		hasDetailInfo = false;
		findViewById(R.id.rl_sex_infor).setVisibility(View.GONE);
		String gender = userProfile.getGender();

		findViewById(R.id.line_sex).setVisibility(View.GONE);
		if ("female".equals(gender)) {
			sexIcon.setImageResource(R.drawable.female_icon);
			sexText.setText("女");
			hasDetailInfo = true;
		} else if ("male".equals(gender)) {
			sexIcon.setImageResource(R.drawable.male_icon);
			sexText.setText("男");
			hasDetailInfo = true;
		}
	}

    /**
     * Index 0 holds the avatar URL and the extra pictures follow. Both photo click handlers build
     * their viewer arrays from this list.
     */
    private List<String> photoUrls = new ArrayList<String>();

	/**
	 * Same as the avatar handler, but opens the viewer at the tapped position instead of index 0.
	 */
	final AdapterView.OnItemClickListener photoItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			StatsTracker.clickButtonWithArgs("profile_photo_click", new String[]{"uid=" + friendUid});
			int picSize = photoUrls.size();
			PhotoVO[] photos = new PhotoVO[picSize];
			for (int i = 0; i < picSize; i++) {
				PhotoVO mPhoto = new PhotoVO();
				mPhoto.setOrigUrl(photoUrls.get(i));
				photos[i] = mPhoto;
			}
			PicViewWithCommentActivity.launch(FriendsInforActivity.this,
					null, photos, position, 10032, true, false, false, false, null);
		}
	};

	private void updateAvatars() {
		// Cleared first so repeated binds do not add the same URLs again.
		photoUrls.clear();
		String avatarBig = userProfile.getAvatar();
		photoUrls.add(avatarBig);
		if (userProfile.getExtraPics() != null) {
			photoUrls.addAll(userProfile.getExtraPics());
		}
		avatarImage.loadImage(avatarBig);
	}

	/**
	 * An empty city shows a placeholder in color C4; a filled city shows in C1. The row is shown
	 * in both cases.
	 */
	private void updateCity() {
		String city = userProfile.getCity();
		if (!TextUtils.isEmpty(city)) {
            cityText.setText(city);
            cityLayout.setVisibility(View.VISIBLE);
			cityText.setTextColor(getResources().getColor(R.color.C1));
		} else {
			cityText.setText("未填写");
			cityText.setTextColor(getResources().getColor(R.color.C4));
		}
		cityLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Like updateCity, with a placeholder for an empty intro. It also shows the city divider, so
	 * that divider depends on this call.
	 */
	private void updateIntro() {
		String intro = userProfile.getBrief();
		if (!TextUtils.isEmpty(intro)) {
			introText.setText(intro);
			introText.setTextColor(getResources().getColor(R.color.C1));
		} else {
			introText.setText("还没有想说的");
			introText.setTextColor(getResources().getColor(R.color.C4));
		}
		introLayout.setVisibility(View.VISIBLE);
		cityDivider.setVisibility(View.VISIBLE);
	}

	/**
	 * Handles every user other than oneself, friends included. It hides the post pictures first,
	 * then shows them again only when the page has any.
	 */
	public void bindStrangerView() { 
		bottomButtonsLayout.setVisibility(View.VISIBLE);
		postPic1.setVisibility(View.GONE);
		postPic2.setVisibility(View.GONE);
		postPic3.setVisibility(View.GONE);
		postPicsContainer.setVisibility(View.GONE);
		// Only sourceCode9 shows distance and last-online time. The divider between them becomes
		// visible only when both are shown.
		if (SourceLabels.sourceCode9.equals(sourceType)) {
			findViewById(R.id.line_time).setVisibility(View.GONE);
			if (!TextUtils.isEmpty(userProfile.getDistance())) {
				distanceText.setText(userProfile.getDistance());
				distanceText.setVisibility(View.VISIBLE);
				hasDetailInfo = true;
			} else {
				distanceText.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(userProfile.getLastOnlineTime())) {
				lastOnlineText.setText(userProfile.getLastOnlineTime());
				lastOnlineText.setVisibility(View.VISIBLE);
				if(distanceText.getVisibility() == View.VISIBLE) {
					findViewById(R.id.line_time).setVisibility(View.VISIBLE);
				}
				hasDetailInfo = true;
			} else {
				lastOnlineText.setVisibility(View.GONE);
			}
		}
		
		if ("bilateral".equals(userProfile.getConnectionType())) {
			if (userProfile.getPostPics() != null) {
				postPicsContainer.setVisibility(View.VISIBLE);
				showPostPics();
			}
			updateStarIcon(true);
			// friends
			bindFriendButtons();
		} else {
			updateStarIcon(false);
			if (userProfile.getPostPics() != null) {
				showPostPics();
				postPicsContainer.setVisibility(View.VISIBLE);
			}
			// For special sources the title changes only when fromEvent is set and a nick exists;
			// otherwise the alias-or-name title from updateTitle stays. Other sources replace it
			// with the plain name.
			if (isSpecialSource()) {
				if (fromEvent && !TextUtils.isEmpty(userProfile.getNick())) {
					setTitle(userProfile.getNick());
				}
			}else {
				setTitle(userProfile.getName());
			}
			bindAddFriendButton();
		}
	}
	
	private boolean isSpecialSource() {
		return fromEvent || SourceLabels.sourceCode9.equals(sourceType) || SourceLabels.sourceCode14.equals(sourceType);
	}

	/**
	 * Builds a UserProfileVO from the page data, writes it to the contact store, and keeps it for
	 * opening the chat. sourceCode14 and sourceCode15 close this page instead of opening a chat.
	 */
	private void bindFriendButtons() {
		findViewById(R.id.btn_group_friend).setVisibility(View.VISIBLE);
		addFriendButton.setVisibility(View.GONE);
		final UserProfileVO mUserPageVO = new UserProfileVO();
		mUserPageVO.setAliasName(userProfile.getAliasName());
		mUserPageVO.setId(userProfile.getUid());
		mUserPageVO.setName(userProfile.getName());
		mUserPageVO.setAvatar(userProfile.getAvatar());
		mUserPageVO.setAvatarBig(userProfile.getAvatar());
		ContactProfileUpdater.updateUserProfile(this, mUserPageVO.getId(), mUserPageVO);
		//chat
		chatButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StatsTracker.clickButtonWithArgs("profile_chat_click", new String[]{"uid=" + friendUid});
				if (SourceLabels.sourceCode14.equals(sourceType) || SourceLabels.sourceCode15.equals(sourceType)) {
					finish();
				} else {//go chat UI
					ChatListLauncher.openUserChat(FriendsInforActivity.this, mUserPageVO);
				}
			}
		});
		// audio call
		audioCallButton.setOnClickListener(audioCallClickListener);
		//video call
		videoCallButton.setOnClickListener(videoCallClickListener);
	}

	/**
	 * The label follows the connection type: "followers" shows accept, "following" shows request
	 * sent, and anything else shows add friend. The click always goes to addOrAcceptFriend, which
	 * sends a new request for any type other than "followers".
	 */
	private void bindAddFriendButton() {
		findViewById(R.id.btn_group_friend).setVisibility(View.GONE);
		addFriendButton.setVisibility(View.VISIBLE);
		addFriendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StatsTracker.clickButtonWithArgs("profile_addfriend_click", new String[]{"uid=" + friendUid});
				addOrAcceptFriend();
			}
		});
		if ("followers".equals(userProfile.getConnectionType())) {
			addFriendButton.setText(R.string.accept);
		} else if ("following".equals(userProfile.getConnectionType())) {
			addFriendButton.setText("好友请求已发送");
		} else {
			setAddFriendText();
		}
	}

	/*
	 * 显示照片
	 */
	private void showPostPics() {
		int picCount = 0;
		List<String> pics = userProfile.getPostPics();
		if (pics != null && pics.size() > 0) {
			friendProfileLayout.setVisibility(View.VISIBLE);
			picCount = pics.size() > 3 ? 3 : pics.size();
			switch (picCount) {
			case 3:
				postPic3.loadImage(pics.get(2));
				postPic3.setVisibility(View.VISIBLE);
			case 2:
				postPic2.loadImage(pics.get(1));
				postPic2.setVisibility(View.VISIBLE);
			case 1:
				postPic1.loadImage(pics.get(0));
				postPic1.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		} else {
			friendProfileLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Colors only the label in C3. For example, "我:" + "hi" spans characters 0 to 2, and the
	 * message text keeps the default color.
	 */
	private SpannableString buildColoredChat(String strangeName,String strangeChat){
		SpannableString ss = new SpannableString(strangeName + strangeChat);
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.C3)), 0, strangeName.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/**
	 * Every outcome ends in bindProfile, including success, an empty list, any Throwable, and
	 * service or network errors. The page therefore binds after the messages arrive, or binds
	 * anyway if they fail.
	 */
	private void loadStrangerMessages() {
		final String currentUid = UserSession.getInstance().getUid();
		// callback
		SelrovelApiCallback<ResultList<FriendStrangerMessageVO>> strangerCallback = new SelrovelApiCallback<ResultList<FriendStrangerMessageVO>>(
				this) {
			@Override
			public void onSuccess(ResultList<FriendStrangerMessageVO> result) {
				try {
					// Picks the label for the other user: the alias for a bilateral friend when
					// one is set, the nick when opened from an event and a nick exists, and
					// otherwise the name.
					String friendName = userProfile.getName();
					if ("bilateral".equals(userProfile.getConnectionType())) {
						if(!TextUtils.isEmpty(userProfile.getAliasName())){
							friendName = userProfile.getAliasName();
						}
					} else {
						if (fromEvent && !TextUtils.isEmpty(userProfile.getNick())) {
							friendName = userProfile.getNick();
						}else {
							friendName = userProfile.getName();
						}
					}
					List<FriendStrangerMessageVO> strangerMessages = result.getValues();
					strangerTexts = new ArrayList<String>();
					strangerSenderLabels = new ArrayList<String>();
					for (FriendStrangerMessageVO message : strangerMessages) {
						//过滤文本消息类型的特殊Hack
						String messa = message.getMessage();
						// Cuts the text at the last " 来源:" marker, trying the form with the
						// leading space first. For example, "hello 来源:x" becomes "hello".
						if( messa != null && messa.lastIndexOf(" 来源:") != -1) {
							messa = messa.substring(0 , messa.lastIndexOf(" 来源:"));
						} else if ( messa != null && messa.lastIndexOf("来源:") != -1) {
							messa = messa.substring(0, messa.lastIndexOf("来源:"));
						}
						
						// The user's own messages are kept only if text remains after the cut. The
						// other user's messages are always kept, even when empty.
						if (currentUid.equals(message.getSenderUid())) {
							if (!TextUtils.isEmpty(messa)) {
								strangerTexts.add(messa);
								strangerSenderLabels.add("我:");
							}
						} else {
							strangerTexts.add(messa);
							
							// Names longer than ten characters become their first ten characters
							// plus "...". Running this again on the shortened name gives the same
							// result.
							if(friendName.length() > 10) {
								friendName = friendName.substring(0, 10) + "...";
							}
							strangerSenderLabels.add(friendName + ":");
						}
					}

					// only show the latest three messages
					if (strangerTexts.size() > 3) {
						strangerTexts = strangerTexts.subList(
								strangerTexts.size() - 3,
								strangerTexts.size());
						strangerSenderLabels = strangerSenderLabels.subList(
								strangerSenderLabels.size() - 3,
								strangerSenderLabels.size());
					}

					if (strangerTexts != null && strangerTexts.size() != 0) {
						// A long press switches the context menu to copy mode. It stores the whole
						// line's text, including the sender label, for onContextItemSelected to
						// copy.
						View.OnLongClickListener chatLongClickListener = new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								messageMenuBuilt = true;
								strangerChatLayout.setOnCreateContextMenuListener(contextMenuListener);
								strangerChatLayout.showContextMenu();
								selectedMessageText = ((TextView) v).getText().toString();
								return true;
							}
						};
						// Fall-through fills lines three, two and one. The container is made
						// visible only in case 1, which every size from 1 to 3 reaches.
						switch (strangerTexts.size()) {
						case 3:
							strangerChat3Text.setVisibility(View.VISIBLE);
							strangerChat3Text.setText(buildColoredChat(strangerSenderLabels.get(2),strangerTexts.get(2)));
							strangerChat3Text.setOnLongClickListener(chatLongClickListener);
						case 2:
							strangerChat2Text.setVisibility(View.VISIBLE);
							strangerChat2Text.setText(buildColoredChat(strangerSenderLabels.get(1), strangerTexts.get(1)));
							strangerChat2Text.setOnLongClickListener(chatLongClickListener);
						case 1:
							strangerChat1Text.setVisibility(View.VISIBLE);
							strangerChat1Text.setText(buildColoredChat(strangerSenderLabels.get(0), strangerTexts.get(0)));
							strangerChat1Text.setOnLongClickListener(chatLongClickListener);
							strangerChatContainer.setVisibility(View.VISIBLE);
						}
						bindProfile();
					} else {
						bindProfile();
					}
				} catch (Throwable e) {
					Logger.error("FriendsInfor", e.getMessage());
					bindProfile();
				}
			}

			@Override
			public void onServiceException(ServiceException e) {
				bindProfile();
				super.onServiceException(e);
			}

			@Override
			public void onNetworkException(NetworkException e) {
				bindProfile();
				Toast.makeText(FriendsInforActivity.this,
						getString(R.string.network_unconnected), Toast.LENGTH_LONG)
						.show();
			}
		};

		Selrovel.getRelationshipService().pullMessageForStranger(userProfile.getUid(),strangerCallback);
	}

	private void setAddFriendText() {
		addFriendButton.setText(R.string.common_add_friend);
	}

	/**
	 * A "followers" relation is accepted directly. On success it reloads the profile, syncs
	 * friends and posts "friend_accept" with status "build". Any other relation opens the request
	 * dialog.
	 */
	public void addOrAcceptFriend() {
		if ("followers".equals(userProfile.getConnectionType())) {
			StatsTracker.clickButton("accept_friend_request_brief_page");
			Selrovel.getInternalService().acceptFriend(friendUid,
					new SelrovelApiCallback<Callback.Void>(this, true, getString(R.string.tip), getString(R.string.tip_process)) {
						@Override
						public void onSuccess(Callback.Void result) {
							loadProfile(friendUid);
							FriendsCache.syncFriends(FriendsInforActivity.this, null);
							MessageSender.send(MainHandler.getInstance(), new CommandRequest(
									"friend_accept", MapTool.create()
											.put("uid", friendUid)
											.put("status",
													"build")
											.value()));
						}
					});
		} else {
			showAddFriendDialog();
		}
	}

	/**
	 * The dialog closes as soon as the message is submitted. The local contact relation is set to
	 * "following" on a background thread without waiting for the server. When the server succeeds,
	 * the profile is reloaded and "add_friend" with status "send" is posted.
	 */
	private void showAddFriendDialog() {
		addFriendDialog = DialogHelper.createInputDialog(this, getString(R.string.check_msg),
				getString(R.string.add_friend_hint), getString(R.string.send),
				25, new DialogHelper.InputDialogListener() {
					@Override
					public void onInput(String inputText) {
						final String addInivite = inputText;
						StatsTracker.clickButton("brief_friend_add_success");
						Selrovel.getInternalService().requestFriend(friendUid, sourceType,
								addInivite, new SelrovelApiCallback<Callback.Void>(FriendsInforActivity.this) {
									@Override
									public void onSuccess(Callback.Void result) {
										loadProfile(friendUid);
										MessageSender.send(
												MainHandler.getInstance(),
												new CommandRequest(
														"add_friend",
														MapTool.create()
																.put("uid",
																		friendUid)
																.put("status",
																		"send")
																.value()));
									}
								});
						addFriendDialog.dismiss();
						BackgroundExecutor.getExecutor().execute(new Runnable() {
							@Override
							public void run() {
								PhoneContactManager.updateRelationByFid(FriendsInforActivity.this, UserSession.getInstance().getUid(), friendUid, "following");

							}
						});

					}
				}, new DialogHelper.InputDialogListener() {
					@Override
					public void onInput(String inputText) {
						addFriendDialog.dismiss();
					}
				});
		addFriendDialog.show();
	}

	/**
	 * On success it replaces and caches the profile, posts "friend_add_or_accept" if the launch
	 * intent set "isSendMessage", and then routes the result. A bilateral friend opened from the
	 * new-friend list, or a "followers" or "following" relation, loads stranger messages first;
	 * everything else binds directly. A null result changes nothing. On errors the page binds the
	 * copy it already has, if any.
	 */
	private void loadProfile(String uid) {
		SelrovelApiCallback<EightPicUserPageVO> callback = new SelrovelApiCallback<EightPicUserPageVO>(
				this) {
			@Override
			public void onSuccess(EightPicUserPageVO result) {
				userProfile = result;
				if (userProfile != null) {
					SelrovelCacheHelper.getInstance().saveEightPicUserPage(userProfile);
					if(getIntent().getBooleanExtra("isSendMessage", false)){//connection change

						MessageSender.send(MainHandler.getInstance(), new CommandRequest("friend_add_or_accept", MapTool.create().put("uid", userProfile.getUid())
										.put("connectionType", userProfile.getConnectionType())
										.put("isProfileActivity",true)
										.value()));
					}
					if ("bilateral".equals(userProfile.getConnectionType())) { //friend
						if(fromNewFriend){
							loadStrangerMessages();
							// For a friend opened from the new-friend list the chat history is
							// shown but the reply button is hidden.
							strangerResponseButton.setVisibility(View.GONE);
						}else{
							bindProfile();
						}
						
					} else if ("followers".equals(userProfile.getConnectionType())) {
						loadStrangerMessages();
					} else if ("following".equals(userProfile.getConnectionType())) {
						loadStrangerMessages();
					} else { 
						bindProfile();
					}
				}
			}

			@Override
			public void onServiceException(ServiceException e) {
				if (userProfile != null) {
					bindProfile();
				}
				super.onServiceException(e);
			}

			@Override
			public void onNetworkException(NetworkException e) {
				if (userProfile != null) {
					bindProfile();
				}
				ToastUtils.showToast((Context) FriendsInforActivity.this,(CharSequence) getString(R.string.network_unconnected));
			}

		};
		// sourceType must parse as an integer here. onCreate runs readSourceExtras first, which
		// replaces an empty value with SourceLabels.sourceCode0, so this call has to stay after it.
		Selrovel.getUserService().getEightPicUserPage(uid,Integer.parseInt(sourceType), eventId,
				callback);
	}
    
    /**
     * profile_name_rl and rl_friend_profile both open the full profile, using the launcher for the
     * chat-setting entry when fromOtoChatSetting is set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.fl_avatar:
			if (userProfile != null && !TextUtils.isEmpty(userProfile.getAvatar())) {
				PicViewActivity.startViewer(FriendsInforActivity.this, userProfile.getAvatar());
			}
			break;
		case R.id.left_button:
			finish();
			break;
		case R.id.right_button:
			showFriendActionBar(v);
			break;
		case R.id.profile_name_rl:
        case R.id.rl_friend_profile:
        	StatsTracker.clickButtonWithArgs("profile_homepage_click", new String[]{"uid=" + friendUid});
			if (fromOtoChatSetting) {
				ProfileActivity.launchFromChatSetting(this, friendUid, sourceType);
			} else {
				ProfileActivity.launch(this, friendUid, sourceType);
			}
            break;
        default:
            break;
        }
    }

	/**
	 * Always returns RESULT_OK with the conversationId and messageId extras echoed back; they are
	 * null when the launcher did not supply them.
	 */
	@Override
	public void onBackPressed() {
		Intent fromIntent = getIntent();
		if (fromIntent != null) {
			Intent intent = new Intent();
			intent.putExtra("conversationId",getIntent().getStringExtra("conversationId"));
			intent.putExtra("messageId", getIntent().getStringExtra("messageId"));
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	/**
	 * 注册消息邀请监听
	 */
	private void registerKnockListener() {
		eventCenter = CommandCenter.getInstance();
		
		eventCenter.registerHandler("knock_result",new CommandHandlerBase(FriendsInforActivity.class.getName()) {
            @Override
            public void execute(Map<String, Object> parameters, Bundle extraBundle) {
				String targetUid = parameters.get("targetRawUid")
						.toString();
				if (!TextUtils.isEmpty(targetUid)) {
					loadProfile(targetUid);
				}
            }
        });
	}

	/**
	 * Clears the handler category after the base teardown, so knock events stop reaching this
	 * page.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (eventCenter != null) {
			eventCenter.clearCategory(FriendsInforActivity.class.getName());
		}
	}

	/**
	 * Report reasons use ids 1 to 5 and copy uses 10000; onContextItemSelected treats every id
	 * other than 10000 as a report.
	 */
	View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			if (messageMenuBuilt) {
				menu.add(0, 10000, 0,"复制");
			} else {
				menu.add(0, 1, 0, "垃圾广告");
				menu.add(0, 2, 0, "暴力/色情");
				menu.add(0, 3, 0, "钓鱼/欺诈");
				menu.add(0, 4, 0, "恶意骚扰");
				menu.add(0, 5, 0, "盗用他人资料");
				messageMenuBuilt = true;
			}
		}
	};
	/**
	 * Set by the chat long-press listener; an empty string is copied when no line has been
	 * pressed.
	 */
	private String selectedMessageText = "";

	/**
	 * A report sends type "user", the uid, sourceType, sourceId and the chosen item's title as the
	 * reason. Copy puts selectedMessageText on the clipboard. It always returns true to mark the
	 * item as handled.
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		if (item.getItemId() != 10000) {
			StatsTracker.clickButtonWithArgs("profile_report_click", new String[]{"uid="+ friendUid});
			Selrovel.getInternalService().report("user",friendUid, sourceType, null, sourceId,item.getTitle().toString(),
					new SelrovelApiCallback<Callback.Void>() {
						@Override
						public void onSuccess(Callback.Void result) {
							Toast.makeText(FriendsInforActivity.this,"举报成功", Toast.LENGTH_SHORT).show();
						}
					});
		} else {
			ClipboardHelper.copyToClipboard(this, selectedMessageText);
			Toast.makeText(this,getResources().getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
		}
		return true;
	}

	/**
	 * 修改头像
	 */
	protected DialogInterface.OnClickListener avatarPickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
			if (i == 0) {//拍照
				cameraUri = ImagePickerUtils.captureImage(FriendsInforActivity.this, 10008);
			} else if (i == 1) {//选择图片
				ImagePickerUtils.openAlbum(FriendsInforActivity.this, 10009);
			}
		}
	};
	
	private File tempPhotoFile;
	private Uri cameraUri;
	
    /**
     * Only RESULT_OK results are handled. Request 1 reloads after editing. Camera (10008) and
     * album (10009) results are sent to crop with request 10020 under a timestamped file name. The
     * crop result is scaled to a thumbnail and uploaded.
     */
    @Override
    protected void onActivityResult(int i, int j, final Intent intent) {
        super.onActivityResult(i, j, intent);
        if (Activity.RESULT_OK == j) {
			final String tempFileName = System.currentTimeMillis() + ".jpg";
			switch (i) {
				case 1:
					loadProfile(friendUid);
					break;
				case 10008:// 相机
					if (cameraUri != null) {
						ImagePickerUtils.cropImage(this, cameraUri, false, 10020, tempFileName);
					}
					break;
				case 10009:// 图库
					if (intent != null) {
						Uri galleryUri = intent.getData();
						if (galleryUri != null) {
							ImagePickerUtils.cropImage(this, galleryUri, false, 10020, tempFileName);
						}
					}
					break;
                case 10020: {
                    // Reads the cropped image URI from the "image_uri" extra.
                    final Uri uri = intent.getParcelableExtra("image_uri");
					if (uri != null) {
						tempPhotoFile = BitmapThumbnailer.createThumbnailFile(this, uri, 800, 600);
						if (tempPhotoFile != null) {
							// Decoding only checks that the thumbnail is a readable image; the
							// bitmap is not used afterwards.
							Bitmap bm = ImageUtils.decodeFile(tempPhotoFile.getAbsolutePath());
							if (bm != null) {
                                uploadAvatar2();
							}
						}
					}
				}
					break;
				default:
					break;
			}
        }
    }

    /**
     * True when the signed-in user's avatar is non-empty and is not one of the URLs in
     * ImageUtils.imageUrls.
     */
    private boolean hasCustomAvatar(){
        String avatar = UserSession.getInstance().getUserAvatar();
        return !TextUtils.isEmpty(avatar) && !ImageUtils.imageUrls.contains(avatar);
    }

    /**
     * Does nothing without a thumbnail file. On success it stores the large avatar URL under
     * "userAvatar" and passes the small avatar URL to the contact updater.
     */
    public void uploadAvatar2() {
        if (tempPhotoFile != null) {
            Selrovel.getUserService()
                    .uploadAvatar(
							tempPhotoFile,
                            new SelrovelApiCallback<UserProfileVO>() {
                                @Override
                                public void onSuccess(final UserProfileVO userProfileVO) {
                                    PreferenceUtils.getInstance().put("userAvatar", userProfileVO.getAvatarBig());
                                    String uid = userProfileVO.getId();
                                    String url = userProfileVO.getAvatar();
                                    ContactProfileUpdater.updateAvatar(uid, url);
                                    StatsTracker.clickButton("profile_avatar_edit_success");
                                }
                            });
        }
    }
    
}
