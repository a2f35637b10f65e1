/*
 * Shows the result of a poster scan as a layered screen of tappable images and title labels, built
 * from a scanning model passed in the intent. onResume rebuilds only when both layers are empty.
 * prepareSrc parses the model's JSON into actions, adds one view per action to the root or HUD
 * layer and hands each image URI to the pool binder. As each image arrives, onImageBind rescales
 * its control from a 640-wide reference canvas into the container, makes it clickable and counts
 * down mCtrlCounter. The loading dialog closes once that count drops below one. Taps open a link
 * in the browser or a video stream in an external player.
 */
package com.cyrarex.kakalib.posterscanning;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.cyrarex.kakalib.BaseFragmentActivity;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.KakaLibLog;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.views.KakaLibLoadingDialogFragment;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ImageBinder;
import unnamed.PoolImageBinder;

/**
 * Implements BindListener so the pool binder calls back here once per bound image; the same
 * instance is also the click listener for cin and web buttons.
 */
public final class KakaLibPosterScanningResActivity extends BaseFragmentActivity
		implements View.OnClickListener, ImageBinder.BindListener {
	/**
	 * Held so dismissLoadingDialog can close the dialog; a new activity instance starts with it
	 * null, and the dialog is then found again by tag.
	 */
	private KakaLibLoadingDialogFragment kakaLibLoadingDialogFragment;

	/**
	 * Values stored in mPosterType; the poster-type log line treats 0 as movie and anything else
	 * as magazine.
	 */
	public static final int KAKA_POSTERSCANNINGTYPE_MOVIEPOSTER = 0;
	public static final int KAKA_POSTERSCANNINGTYPE_MAGZINE = 1;
	public static final int KAKA_POSTERSCANNINGTYPE_UNKNOWN = 99;

	/**
	 * Reference canvas in which action x, y and image sizes are given: height 1136 is used when
	 * any vid action is present, 960 otherwise, and titles always scale against 1136.
	 */
	public static final int KAKA_POSTERSCANNING_IPHONE5_HEIGHT = 1136;
	public static final int KAKA_POSTERSCANNING_IPHONE_HEIGHT = 960;
	public static final int KAKA_POSTERSCANNING_IPHONE_WIDTH = 640;

	Context mCtx = null;                 // application context
	PoolImageBinder mImgPoolBinder = null;   // image binder
	FrameLayout mRoot = null;            // root layout
	FrameLayout mHud = null;             // hud layout
	TextView mLbl = null;
	/**
	 * Starts at the number of actions; each title label and each bound image subtracts one, and
	 * the loading dialog is dismissed once it drops below one.
	 */
	int mCtrlCounter;                    // control number counter
	final Handler mHdl = new Handler();  // main handler helper
	int mPosterType;                     // poster type   MOVIEPOSTER/MAGZINE
	KakaLibScanningModel mScanningModel;    // scanning entity
	/**
	 * Built in onCreate only after mCtx is set, since its constructor reads the metrics through
	 * mCtx.
	 */
	DisplayMetricsModel mDm;             // screen metrics


	/**
	 * Screen width and screen height minus 44 dp: the area that reference coordinates are scaled
	 * into.
	 */
	int mContainerWidthPx;               // action control container width
	int mContainerHeightPx;
	/**
	 * Reference canvas size, 640 by 960 or 640 by 1136, chosen in prepareSrc before any image is
	 * bound.
	 */
	int mBgWidthPx;
	int mBgHeightPx;
	KakaLibScanningActionModel mCurrActiveAction;

	/**
	 * Shown when onResume does a full build; the tag lets dismissLoadingDialog find the dialog
	 * again.
	 */
	private void showLoadingDialog() {
		kakaLibLoadingDialogFragment = KakaLibLoadingDialogFragment.newInstance();
		kakaLibLoadingDialogFragment.show(getSupportFragmentManager(), "loadding");
		KakaLibLog.Logi("scan", "showLoadingDialog");
	}

	/**
	 * Falls back to a tag lookup when the field is null, and dismisses allowing state loss so it
	 * can run from onPause or a bind callback without throwing after state is saved.
	 */
	private void dismissLoadingDialog() {
		KakaLibLog.Logi("scan", "dismissLoadingDialog");
		if (kakaLibLoadingDialogFragment == null) {
			kakaLibLoadingDialogFragment = (KakaLibLoadingDialogFragment) getSupportFragmentManager()
					.findFragmentByTag("loadding");
		}
		if (kakaLibLoadingDialogFragment != null) {
			kakaLibLoadingDialogFragment.dismissAllowingStateLoss();
			KakaLibLog.Logi("scan", "dismissLoadingDialog dismissAllowingStateLoss");
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(KakaLibResourceUtil.getLayoutIdByName(this, "kakalib_posterscanning_activity", R.layout.u));
		KakaLibLog.Logd("_p", "posterScanning.onCreate");
		// Set up front so finishing by any path, including the back button, reports result code
		// 19.
		setResult(19);
		mCtx = this.getApplicationContext();
		this.mImgPoolBinder = new PoolImageBinder(KakaLibResourceUtil.getAnimByName(this, "kakalib_image_load",
				R.anim.d), null, (Application) this.getApplicationContext(), 1, 3);
		this.mImgPoolBinder.setDelay(360L);
		this.mImgPoolBinder.setBindListener(this);
		this.mRoot = ((FrameLayout) findViewById(KakaLibResourceUtil.getIdByName(this,
				"layout_posterscanning_actioncontainer", R.dimen.bm)));
		this.mHud = ((FrameLayout) findViewById(KakaLibResourceUtil.getIdByName(this, "layout_posterscanning_hud",
				R.dimen.bn)));
		// Null when the extra is absent; prepareSrc then returns false and onResume finishes the
		// activity.
		this.mScanningModel = ((KakaLibScanningModel) getIntent().getSerializableExtra("kakaPosterScanningModel"));

		// Must come after the mCtx assignment above.
		this.mDm = new DisplayMetricsModel();

		// On a 1920 px tall screen at density 2 this is 1920 - 88 = 1832 px.
		this.mContainerHeightPx = (this.mDm.screenHeightPx - this.mDm.dp2Px(44));
		this.mContainerWidthPx = this.mDm.screenWidthPx;
		ImageButton backButton = (ImageButton) findViewById(KakaLibResourceUtil.getIdByName(this,
				"btn_posterscanning_back", R.dimen.bo));
		if (backButton != null) {
			backButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			backButton.setClickable(true);
		}
	}

	protected void onResume() {
		super.onResume();
		KakaLibLog.Logd("_p", "posterScanning.onResume");
		// Only an empty action root and hud trigger a full rebuild from the model; otherwise the
		// existing controls are kept and only image loading resumes.
		if (this.mRoot.getChildCount() < 1 && this.mHud.getChildCount() < 1) {
			// if the action control layer is empty,
			// it means this activity is newly create,
			// outside bundled param models should intialize.
			this.mCtrlCounter = 0;
			// Magazine is the default; prepareSrc switches to movie when it finds a vid action.
			this.mPosterType = KAKA_POSTERSCANNINGTYPE_MAGZINE;
			showLoadingDialog();
			// A false result means there is no usable model, so the dialog is closed before
			// leaving.
			if (!prepareSrc()) {
				dismissLoadingDialog();
				finish();
			}
		} else {
			// The controls already exist, so only the paused image binder is restarted.
			this.mImgPoolBinder.resume();
		}
	}

	protected void onPause() {
		super.onPause();
		KakaLibLog.Logd("_p", "posterScanning.onPause");
		// The dialog is dropped on every pause and is not shown again when onResume takes the
		// resume path.
		dismissLoadingDialog();
		this.mImgPoolBinder.pause();
	}

	protected void onStop() {
		super.onStop();
		KakaLibLog.Logd("_p", "posterScanning.onStop");

	}

	protected void onDestroy() {
		super.onDestroy();
		KakaLibLog.Logd("_p", "posterScanning.onDestory");
		this.mImgPoolBinder.pause();
		this.mImgPoolBinder.destroy();
	}

	/**
	 * Fills the model from its JSON when needed, picks the reference canvas and poster type, then
	 * creates one view per action. Returns false when there is no model, no JSON to parse or no
	 * card, or when parsing throws.
	 */
	private boolean prepareSrc() {
		if (this.mScanningModel == null) {
			return false;
		}
		// Parsing runs when the flag asks for it or when there is no JSON. The no-JSON case fails
		// at once, so a model skips parsing only if its flag is off and it still carries JSON.
		if ((this.mScanningModel.shouldUnzipFromJson) || (this.mScanningModel.json == null)) {
			if(this.mScanningModel.json == null){
				return false;
			}
			try {
				JSONObject obj = new JSONObject(this.mScanningModel.json);
				if (obj.isNull("card")) {
					this.mScanningModel = null;
					return false; // some thing wrong happened inside JSON packet.
				}
				JSONObject cardparam = obj.getJSONObject("card");
				this.mScanningModel.cardNumber = cardparam.getInt("cardNo");
				// The card's content is itself a JSON string, so it is parsed a second time.
				JSONObject contentparam = new JSONObject(cardparam.getString("content"));
				this.mScanningModel.imgId = contentparam.getString("imgId");
				this.mScanningModel.title = contentparam.getString("title");

				if (!contentparam.isNull("actionList")) {
					this.mScanningModel.actionList = new ArrayList();
					JSONArray actionjlist = contentparam.getJSONArray("actionList");
					// Null entries are skipped; a missing cycle, time, delay, x, y or action key
					// throws, and the whole model is dropped.
					for (short i = 0; i < actionjlist.length(); i = (short) (i + 1)) {

						if (actionjlist.isNull(i)) {
							continue;
						}
						JSONObject jao = actionjlist.getJSONObject(i);
						KakaLibScanningActionModel modl = new KakaLibScanningActionModel();
						modl.cycle = jao.getInt("cycle");
						modl.time = jao.getLong("time");
						modl.delay = jao.getLong("delay");
						modl.x = jao.getInt("x");
						modl.y = jao.getInt("y");
						// pics is optional here, but the build loop reads the first picture of
						// every back, cin, web and vid action.
						if (!jao.isNull("pics")) {
							JSONArray picjlist = jao.getJSONArray("pics");
							modl.picUriList = new ArrayList();
							for (short j = 0; j < picjlist.length(); j = (short) (j + 1)) {
								if (picjlist.isNull(j)) {
									continue;
								}
								modl.picUriList.add(picjlist.getString(j));
								KakaLibLog.Logd("_p", String.format("action pic uri: %1$s", new Object[] { picjlist
										.getString(j) }));
							}
						}
						modl.actionStr = jao.getString("action");
						// The string is split at its first colon: "cin:abc" gives type "cin" and
						// content "abc". A string longer than one character with no colon makes
						// substring throw, and the catch below turns that into a rejected model.
						if ((modl.actionStr != null) && (modl.actionStr.length() > 1)) {
							int gap = modl.actionStr.indexOf(":");
							modl.actionType = modl.actionStr.substring(0, gap);
							modl.actionContent = modl.actionStr.substring(gap + 1, modl.actionStr.length());
							KakaLibLog.Logd("_p", String.format("actiont type: %1$s content: %2$s", new Object[] {
									modl.actionType, modl.actionContent }));
						} else {
							// Strings of zero or one character leave the type null, so the build
							// loop creates no view for that action.
							modl.actionContent = null;
							modl.actionType = null;
						}
						if (!jao.isNull("titColor")) {
							modl.titleColor = jao.getInt("titColor");
						}

						this.mScanningModel.actionList.add(modl);
					}
				}
			} catch (JSONException e) {
				this.mScanningModel = null;
			} catch (Exception e) {
				this.mScanningModel = null;
			} finally {
				// A null model here covers the missing-card path and both catches, so all three
				// end in false.
				if (this.mScanningModel == null) {
					return false;
				} else {
					this.mScanningModel.json = null;
				}
			}
		}

		// Every action counts here, including titles, which subtract themselves when built, and
		// actions of unknown type, which create no view.
		this.mCtrlCounter = this.mScanningModel.actionList.size();
		KakaLibLog.Logd("_p", "action control number: " + String.valueOf(this.mCtrlCounter));
		// calculate screen ratio to re-compute control position and size...
		this.mBgWidthPx = KAKA_POSTERSCANNING_IPHONE_WIDTH;
		this.mBgHeightPx = KAKA_POSTERSCANNING_IPHONE_HEIGHT;
		// Any vid action switches to the taller 1136 canvas and the movie type. It also paints the
		// root with postBg.jpg from the files directory, scaled to the display, and deletes that
		// file afterwards.
		for (KakaLibScanningActionModel model : this.mScanningModel.actionList) {
			if (!"vid".equals(model.actionType)) {
				continue;
			}
			this.mBgHeightPx = KAKA_POSTERSCANNING_IPHONE5_HEIGHT;
			this.mPosterType = KAKA_POSTERSCANNINGTYPE_MOVIEPOSTER;
			// refer default image if it's movie poster type...
			File bgfile = new File(this.getFilesDir().getPath(), "postBg.jpg");
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			Bitmap videoBg = KaKaLibUtils.getChapedBitmap(bgfile.getPath(), Bitmap.CompressFormat.JPEG, dm.widthPixels,
					dm.heightPixels, true, 90, true);
			this.mRoot.setBackgroundDrawable(new BitmapDrawable(videoBg));
			if (bgfile.exists() && bgfile.isFile() == true) {
				bgfile.delete();
			}
		}
		KakaLibLog.Logd("_p", "poster type: " + (this.mPosterType == 0 ? "movie" : "magzine"));

		// back fills the root layer; cin, web and vid become HUD image buttons; tit becomes a HUD
		// label; other types get no view.
		for (KakaLibScanningActionModel model : this.mScanningModel.actionList) {
			if ("back".equals(model.actionType)) {
				// The "back" image fills the root layer, not the HUD.
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				KakaScanningActionButton btn = new KakaScanningActionButton(this.mCtx);
				lp.setMargins(0, 0, 0, 0);
				btn.setLayoutParams(lp);
				btn.setScaleType(ImageView.ScaleType.FIT_XY);
				btn.setPadding(0, 0, 0, 0);
				btn.mActionType = "back";
				this.mRoot.addView(btn);
				this.mImgPoolBinder.bindBackground(model.picUriList.get(0), btn);
			} else if (("cin".equals(model.actionType)) || ("web".equals(model.actionType))) {
				KakaScanningActionButton btn = new KakaScanningActionButton(this.mCtx);
				// x and y are raw reference coordinates until onImageBind rescales them, and the
				// control stays unclickable until then.
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
				lp.setMargins(model.x, model.y, 0, 0);
				btn.setLayoutParams(lp);
				btn.setScaleType(ImageView.ScaleType.FIT_START);
				btn.mActionType = model.actionType;
				btn.mTargetUrl = model.actionContent;
				btn.setClickable(false);
				// Taps reach onClick below, which opens the button's target URL in a browser.
				btn.setOnClickListener(this);
				this.mHud.addView(btn);
				this.mImgPoolBinder.bindBackground(model.picUriList.get(0), btn);
			} else if ("vid".equals(model.actionType)) {
				KakaScanningActionButton btn = new KakaScanningActionButton(this.mCtx);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
				lp.setMargins(model.x, model.y, 0, 0);
				btn.setLayoutParams(lp);
				btn.setScaleType(ImageView.ScaleType.FIT_START);
				btn.mActionType = model.actionType;
				btn.mTargetUrl = model.actionContent;
				btn.setClickable(false);
				final String streamUri = model.actionContent;
				btn.setOnClickListener(
				// 添加点击监听
						new View.OnClickListener() {
							public void onClick(View v) {
								Intent intent = new Intent("android.intent.action.VIEW");
								intent.setDataAndType(Uri.parse(streamUri), "video/*");
								startActivity(intent);
							}
						});
				this.mHud.addView(btn);
				this.mImgPoolBinder.bindBackground(model.picUriList.get(0), btn);
			} else if ("tit".equals(model.actionType)) {
				TextView lab = new TextView(this.mCtx);
				// A title spans the container width at the top. Its y is always scaled
				// against 1136: y 568 in a 1192 px container gives a 596 px margin.
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(this.mContainerWidthPx, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP);
				lp.setMargins(0,
						Float.valueOf(1.0F * model.y * this.mContainerHeightPx
								/ KAKA_POSTERSCANNING_IPHONE5_HEIGHT).intValue(), 0, 0);
				lab.setText(model.actionContent.toCharArray(), 0, model.actionContent.length());
				lab.setTextSize(18.0F);
				// Opaque dark grey text (0xFF333333), centred, with a white shadow.
				lab.setTextColor(-13421773);
				lab.setGravity(Gravity.CENTER);
				lab.setLayoutParams(lp);
				lab.setPadding(0, 0, 0, 0);
				lab.setShadowLayer(3.0F, 0.0F, 0.0F, Color.WHITE);
				this.mHud.addView(lab);
				// A label has no image to wait for, so it leaves the count here instead of in
				// onImageBind.
				this.mCtrlCounter -= 1;
			}
		}
		return true;
	}

	/**
	 * Only cin and web buttons are registered with this listener, so the cast holds.
	 */
	public void onClick(View v) {
		KaKaLibUtils.openAnUrlByBrowser(this, ((KakaScanningActionButton) v).mTargetUrl);
	}

	/**
	 * Called once per bound image. The drawable's intrinsic size times density is scaled from the
	 * reference canvas into the container, and so are the stored raw x and y margins, with 25
	 * taken off y first. Example at density 2, with a 1080 by 1832 container and the 960 canvas: a
	 * 100 by 50 image gives 200 by 100 px, then 200/640*1080 = 337 wide and 100/960*1832 = 190
	 * high. An x of 64 and a y of 125 give margins of 108 and 190.
	 */
	public boolean onImageBind(String binduri, boolean isbkg, Drawable src, View target) {
		int curWidthPx = Float.valueOf(src.getIntrinsicWidth() * this.mDm.screenDensity).intValue();
		int curHeightPx = Float.valueOf(src.getIntrinsicHeight() * this.mDm.screenDensity).intValue();
		String leType = ((KakaScanningActionButton) target).mActionType;
		KakaLibLog.Logd("_p", String.format("current fetch img size: %1$d x %2$d", new Object[] {
				Integer.valueOf(curWidthPx), Integer.valueOf(curHeightPx) }));
		// The back image only becomes the root button's background, and the button keeps its
		// full-size layout.
		if (leType.equals("back")) {
			target.setBackgroundDrawable(src);
		} else {
			FrameLayout.LayoutParams olp = (FrameLayout.LayoutParams) target.getLayoutParams();

			// Gravity 3 is Gravity.LEFT, the same gravity as the placeholder layout params.
			FrameLayout.LayoutParams nlp = new FrameLayout.LayoutParams(
					Float.valueOf(curWidthPx * 1.0F / this.mBgWidthPx * this.mContainerWidthPx).intValue(), Float
							.valueOf(curHeightPx * 1.0F / this.mBgHeightPx * this.mContainerHeightPx).intValue(), 3);
			nlp.setMargins(Float.valueOf(olp.leftMargin * 1.0F / this.mBgWidthPx * this.mContainerWidthPx).intValue(),
					Float.valueOf((olp.topMargin - 25) * 1.0F / this.mBgHeightPx * this.mContainerHeightPx).intValue(),
					0, 0);
			target.setLayoutParams(nlp);
			// The button becomes tappable only now, once its size and position are final.
			target.setClickable(true);
			target.setBackgroundDrawable(src);
		}
		// Also runs for back images, so each bound image counts exactly once.
		this.mCtrlCounter -= 1;
		if (this.mCtrlCounter < 1) {
			dismissLoadingDialog();
		}
		return true;
	}

	/**
	 * Progress updates are accepted without changing any view.
	 */
	public boolean onProgressBind(String binduri, Drawable src, View target) {
		return true;
	}

	/**
	 * ImageView carrying the action type that onImageBind reads and the target URL that onClick
	 * reads.
	 */
	public final class KakaScanningActionButton extends ImageView {
		public String mActionType;
		public String mTargetUrl;

		public KakaScanningActionButton(Context ctx) {
			super(ctx);
		}
	}

	/**
	 * Snapshot of the screen metrics taken at construction, read through the enclosing activity's
	 * mCtx.
	 */
	public final class DisplayMetricsModel {
		public int screenWidthPx;
		public int screenHeightPx;
		public int screenDpi;
		public float screenDensity;

		public DisplayMetricsModel() {
			DisplayMetrics dm = KakaLibPosterScanningResActivity.this.mCtx.getResources().getDisplayMetrics();
			this.screenWidthPx = dm.widthPixels;
			this.screenHeightPx = dm.heightPixels;
			this.screenDpi = dm.densityDpi;
			this.screenDensity = dm.density;
		}

		/**
		 * Truncates toward zero: 15 dp at density 1.5 gives 22 px.
		 */
		public int dp2Px(int dp) {
			return Float.valueOf(dp * 1.0F * this.screenDensity).intValue();
		}

		/**
		 * Also truncates: 45 px at density 2 gives 22 dp.
		 */
		public int px2Dp(int px) {
			return Float.valueOf(px * 1.0F / this.screenDensity).intValue();
		}
	}
}
