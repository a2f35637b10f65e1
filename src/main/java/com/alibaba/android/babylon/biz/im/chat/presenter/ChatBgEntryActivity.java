/*
 * Lets the user change a chat background, either for one conversation or for all chats when
 * started with the reserved global conversation id. The user can take a photo, pick one from the
 * album, or open the built-in chooser. Photos go through a crop step, and the results arrive in
 * onActivityResult keyed by request code: 10008 for the camera, 10009 for the album, 10020 for the
 * crop and 1 for the chooser. In per-conversation mode each outcome is handed back to the caller
 * as an activity result and the activity finishes. In global mode the choice is written into the
 * in-memory settings, which are saved only in onDestroy.
 */
package com.alibaba.android.babylon.biz.im.chat.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.android.babylon.model.ChatBackgroundModel;
import com.alibaba.android.babylon.model.SessionModel;
import com.alibaba.android.babylon.model.SessionSettings;

import java.io.Serializable;

import unnamed.BackgroundManager;
import unnamed.ChatBackgroundManager;
import unnamed.ImageLoaderManager;
import unnamed.ImagePickerUtils;
import unnamed.LayoutSizes;
import unnamed.Logger2;
import unnamed.SessionSettingsCache;
import unnamed.UserSession;

/*
 * 
 * 更换聊天背景
 * 
 * 
 */
public class ChatBgEntryActivity extends BaseActionbarActivity {
	private static final String TAG = ChatBgEntryActivity.class.getSimpleName();

	static public void start(Activity activity, String conversationId, int requestCode) {
		Intent intent = new Intent(activity, ChatBgEntryActivity.class);
		intent.putExtra("conversationId", conversationId);
		activity.startActivityForResult(intent, requestCode);
	}

	static public void startGlobal(Activity activity, int requestCode) {
		// onCreate compares the conversation id against this reserved id to switch into global
		// mode.
		start(activity, "chat#global_conversation_bg", requestCode);
	}

	private String conversationId = null;
	/**
	 * Holds the name of the current built-in background, which is passed to the chooser. It is
	 * null while a custom photo is in use.
	 */
	private String bgFileName = null;
	private boolean isGlobal = false;
	private View hintView;
	private SessionSettings settings = null;
	private String accountId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cf);

		applyContentInsets();

		accountId = UserSession.getInstance().getUid();
		hintView = findViewById(R.id.ol);

		conversationId = getIntent().getStringExtra("conversationId");
		if ("chat#global_conversation_bg".equals(conversationId)) {
			isGlobal = true;
			hintView.setVisibility(View.GONE);
			// 全局聊天背景
			settings = ChatBackgroundManager.getSessionSettings(this, accountId);
		} else {
			isGlobal = false;
			hintView.setVisibility(View.GONE);
			// 单个会话聊天背景
			settings = SessionSettingsCache.loadSettings(accountId, SessionModel.SessionType.Chat, conversationId);
		}

		if (settings == null) {
			settings = new SessionSettings();
		}

		// A conversation whose background was never set (update time of zero or less) starts from
		// the global type and file name.
		if (!isGlobal && settings.getBackgroundUpdateTime() <= 0) {
			SessionSettings params = ChatBackgroundManager.getSessionSettings(this, accountId);
			if (null != params) {
				settings.setBackgroundFileName(params.getBackgroundFileName());
				settings.setBackgroundType(params.getBackgroundType());
			}
		}

		if (settings.getBackgroundType() == SessionSettings.BackgroundType.Customer) {
			bgFileName = null;
		} else {
			bgFileName = settings.getBackgroundFileName();
		}
	}

	private void applyContentInsets() {
		setTitle(R.string.g_);
	}

	protected Uri imageUri;

	/**
	 * 拍照作为背景
	 * 
	 * @param view
	 */
	public void takePhotoForBackground(View view) {
		// The 10008 branch of onActivityResult crops this stored URI, while the 10009 branch
		// overwrites it with the album's URI.
		imageUri = ImagePickerUtils.captureImage(this, 10008);
	}

	public void choosePhotoForBackground(View view) {
		ImagePickerUtils.openAlbum(this, 10009);
	}

	/**
	 * 默认背景
	 * 
	 * @param view
	 */
	public void chooseFromDefalutBackground(View view) {
		ChatBackgroundsActivity.start(this, isGlobal, bgFileName, 1);
	}

	public void applyBgToGlobalChatting(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setNegativeButton(R.string.hi, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (settings != null) {
					settings.setBackgroundUpdateTime(System.currentTimeMillis());
				}
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.a, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setIcon(null);
		builder.setTitle(R.string.ey);
		builder.setMessage(R.string.eu);

		// Failures while creating or showing the dialog are swallowed, so the screen stays open
		// without the dialog.
		try {
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} catch (Throwable error) {
		}
	}

	private void cancelAndFinish() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Only global settings are persisted here; per-conversation choices leave through the
		// activity result instead.
		if (isGlobal) {
			if (settings != null) {
				ChatBackgroundManager.saveSessionSettings(this, accountId, settings);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		cancelAndFinish();
	}

	private void handleCropResult(Intent data) {
		if (data != null && data.getExtras() != null) {
			// The crop step reports the saved file under the "image_uri" extra, and a missing
			// extra or URI is ignored.
			Uri fileUri = data.getExtras().getParcelable("image_uri");
			if (fileUri != null) {
				if (isGlobal) {
					applyCustomBackground(fileUri);
				} else {
					returnResult(SessionSettings.BackgroundType.Customer, fileUri);
				}
			}
		}
	}

	private void applyCustomBackground(Uri file) {
		Bitmap background = null;
		try {
			if (file != null) {
				background = ImageLoaderManager.getCache().loadBitmap(file);
			}
		} catch (Throwable error) {
			Logger2.debug(TAG, "applyCustomBackground load error:---->>>", error);
		}
		// If the image cannot be loaded, the settings stay untouched and the old background
		// remains.
		if (background == null) {
			return;
		}

		SessionSettings.BackgroundType bgType = settings.getBackgroundType();
		settings.setBackgroundType(SessionSettings.BackgroundType.Customer);
		String bgFileName = settings.getBackgroundFileName();
		// The previous file is deleted only when its type was Customer and its name is non-empty,
		// so built-in background names never reach deleteBackground.
		if (bgType == SessionSettings.BackgroundType.Customer && !TextUtils.isEmpty(bgFileName)) {
			BackgroundManager.deleteBackground(this, bgFileName);
		}

		if (background != null) {
			bgFileName = BackgroundManager.saveBitmap(this, background);
			settings.setBackgroundFileName(bgFileName);
		}

		// The local bgFileName shadows the field, so the field is updated explicitly through this.
		this.bgFileName = settings.getBackgroundFileName();
		settings.setBackgroundUpdateTime(System.currentTimeMillis());
	}

	private void applyDefaultBackground(ChatBackgroundModel bgm) {
		SessionSettings.BackgroundType bgType = settings.getBackgroundType();
		settings.setBackgroundType(SessionSettings.BackgroundType.Default);
		String bgFileName = settings.getBackgroundFileName();

		// Switching to a built-in background deletes the old custom photo file, if there is one,
		// and then stores the model's big resource key as the file name.
		if (bgType == SessionSettings.BackgroundType.Customer && !TextUtils.isEmpty(bgFileName)) {
			BackgroundManager.deleteBackground(this, bgFileName);
		}
		settings.setBackgroundUpdateTime(System.currentTimeMillis());
		settings.setBackgroundFileName(bgm.getBigResKey());
	}

	private void handleChooseResult(Intent data) {
		if (data != null) {
			if (isGlobal) {
				try {
					Serializable extra = data.getSerializableExtra("ChatBackgroundModel");
					if (extra != null) {
						ChatBackgroundModel bgm = (ChatBackgroundModel) extra;
						bgFileName = bgm.getBigResKey();

						applyDefaultBackground(bgm);
					}
				} catch (Throwable tr) {
					Logger2.debug(TAG, "executeChangeChatBackground error:---->>>", tr);
				}
			} else {
				// In per-conversation mode the chooser's intent, which holds the
				// ChatBackgroundModel extra, is passed through to the caller unchanged.
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}

	private void returnResult(SessionSettings.BackgroundType bgtype, Uri uri) {
		Intent data = new Intent();
		// The caller reads the type under "backgroundResultKey" and the cropped image URI under
		// "file-data".
		data.putExtra("backgroundResultKey", bgtype);
		if (uri != null) {
			data.putExtra("file-data", uri);
		}

		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results are ignored, which leaves the current settings as they were.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 10008:
			case 10009: {
				if (10009 == requestCode) {
					imageUri = data.getData();
				}
				String fileName = System.currentTimeMillis() + ".jpg";
				// The crop uses the screen width and the content height as its aspect ratio, so
				// the image matches the shape of the chat area.
				int aspectX = LayoutSizes.getScreenWidth(this);
				int aspectY = LayoutSizes.getContentHeight(this);
				ImagePickerUtils.cropImage(this, imageUri, false, 10020, fileName, aspectX,
						aspectY);
				// The URI is cleared once it is handed to the crop step; the crop result carries
				// its own URI under "image_uri".
				imageUri = null;
			}
				break;
			case 10020: {
				handleCropResult(data);
			}
				break;
			case 1: {
				handleChooseResult(data);
			}
				break;
			default:
				break;
			}
		}
	}
}
