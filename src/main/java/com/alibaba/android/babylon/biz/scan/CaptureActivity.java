/*
 * Runs a camera scanner that switches between QR, barcode and express-code decoding, and sends
 * decoded QR text through handleScanResult before the scan library's own handling gets it.
 * onCreate configures the library, setupDecodeFlows builds the three preview flows and an album
 * flow on one controller, and bindModeButtons wires the mode buttons that retitle the screen and
 * change the controller's current flow. handleScanResult checks the text against deep links,
 * internal https links, the login and go schemes, and a pass-through action taken from the
 * launching intent; a match starts the next screen and finishes the scanner. The activity is also
 * the CommandListener, keeping the last redirect Action that onSuccess opens.
 */
package com.alibaba.android.babylon.biz.scan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.MainActionBarActivity;
import com.alibaba.android.babylon.biz.profile.activity.ProfileCardActivity;
import com.alibaba.android.babylon.biz.web.CommonRedirectActivity;
import com.alibaba.android.babylon.biz.web.CommonWebViewActivity;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kakalib.CaptureCodeFragment;
import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.api.KaKaLibApiProcesser;
import com.cyrarex.kakalib.business.decodeflow.KakaLibAbsDecodeFlow;
import com.cyrarex.kakalib.business.decodeflow.KakaLibDecodeFlowBuilder;
import com.cyrarex.kakalib.business.resultprocesser.KakaLibDecodeResultAccessMtopProcesser;
import com.cyrarex.kakalib.business.resultprocesser.KakaLibDecodeResultOnlyTaobaoProductProcesser;
import com.cyrarex.kakalib.util.KaKaLibConfig;
import com.cyrarex.kakalib.util.dialoghelper.KakaLibBarCodeDialogHelper;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.UserSession;
import unnamed.QrResultHandler;
import unnamed.Action;
import unnamed.DeepLinkResolver;
import unnamed.CommandListener;
import unnamed.StatsTracker;

public class CaptureActivity extends BaseActionbarActivity implements CommandListener {


    /**
     * Starts the scanner for a result under request code 10001, marking that with the
     * "launchForResult" extra.
     */
    public static void launch(Activity context) {
        Intent intent = new Intent(context, CaptureActivity.class);
        intent.putExtra("launchForResult", true);
        context.startActivityForResult(intent, 10001);
    }

    /**
     * Like launch, but also sets the intent action and the menu name and type extras; when the
     * action equals the one checked at the end of handleScanResult, these extras are copied into
     * the result for any code no earlier rule handled.
     */
    public static void launchWithMenu(Activity context, String action, String menuButtonName, String menuButtonType) {
        Intent intent = new Intent(context, CaptureActivity.class);
        intent.setAction(action);
        intent.putExtra("launchForResult", true);
        intent.putExtra("MENU_BUTTON_NAME", menuButtonName);
        intent.putExtra("MENU_BUTTON_TYPE", menuButtonType);
        context.startActivityForResult(intent, 10001);
    }

	/**
	 * Shared by every decode flow and result processer; created in setupDecodeFlows, so it is null
	 * until onCreate gets that far.
	 */
	private KakaLibScanController scanController;
	private TextView statusText;

	private CaptureCodeFragment captureFragment;
	/**
	 * Assigned in onCreateOptionsMenu; modeClickListener sets its icon, so mode clicks rely on the
	 * options menu having been created first.
	 */
	private SubMenu menu;
    private ImageView statusIcon;


    /**
     * Each mode button sets the title, overflow icon, status text and status icon; only QR mode
     * keeps the overflow icon, since its items (album decode, my QR code) belong to QR scanning.
     */
    private View.OnClickListener modeClickListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            if (view.getId() == R.id.a67) {
                setTitleSilently(getString(R.string.qr_code_title));
                menu.setIcon(R.drawable.a7);
                statusText.setText(R.string.qr_code_msg_default_status);
                statusIcon.setImageResource(R.drawable.sf);
            } else if (view.getId() == R.id.a68) {
                setTitleSilently(getString(R.string.bar_code_title));
                menu.setIcon(null);
                statusText.setText(R.string.bar_code_msg_default_status);
                statusIcon.setImageResource(R.drawable.sm);
            } else if (view.getId() == R.id.a69) {
                menu.setIcon(null);
                setTitleSilently(getString(R.string.express_code_title));
                statusText.setText(R.string.express_code_msg_default_status);
                statusIcon.setImageResource(R.drawable.sj);
            }

            // Runs even when the id matched no branch, passing the clicked view's id as decimal
            // text to select the flow.
            scanController.setCurrentPreviewDecodeFlowByTag(view.getId() + "");
        }
    };

	/**
	 * The library settings are written before super.onCreate and before setContentView inflates
	 * the layout that holds the capture fragment.
	 */
	@Override
	protected void onCreate(Bundle state) {
		// set api key
		KaKaLibApiProcesser.initHttpConfig(this, "YOUR_APP_KEY", "YOUR_APP_SECRET");
		// disable usertrack
		KaKaLibConfig.needUserTrack = false;
		// don't need anim at startup
		KaKaLibConfig.needInitAnim = false;
		super.onCreate(state);

		// setup view
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.kakalib_demo_activity_main);

		// setup decode status text view
		statusText = (TextView) findViewById(R.id.a6a);
        statusIcon = (ImageView) findViewById(R.id.a6_);

		// setup decode flows
        try {
            // Any failure while building flows or binding buttons closes the scanner and opens the
            // main screen instead, rather than leaving a half-built capture screen.
            setTitle(R.string.qr_code_title);
            setupDecodeFlows();
            bindModeButtons();
        } catch (Throwable e) {
            finish();
            MainActionBarActivity.start(this);
        }
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The empty submenu title leaves only the icon; item 2 decodes a QR code from an album
        // image and item 3 opens the profile card.
        this.menu = menu.addSubMenu("").setIcon(R.drawable.a7);

        this.menu.add(Menu.NONE, 2, 1, getString(R.string.qr_code_card_from_piclib));
        this.menu.add(Menu.NONE, 3, 2, getString(R.string.qr_code_card_my_qrcode));

        addMenuItem(this.menu.getItem());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item 2 goes through applyContentInsets, which here starts album decoding; after item 3
        // control falls into default, and every item then reaches the base handler.
        switch (item.getItemId()) {
            case 2:
                applyContentInsets();
                break;

            case 3:
                ProfileCardActivity.start(this);

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

	/**
	 * The product processer is shared by the barcode and express flows, and the QR flow is made
	 * current so the screen starts in the QR mode that onCreate's title announces.
	 */
	private void setupDecodeFlows() {
		// set customer custom open browser intent
		ArrayList<Intent> customOpenBrowserIntents = new ArrayList<Intent>();
		customOpenBrowserIntents.add(new Intent(this, CommonWebViewActivity.class));
		// The library opens links with the in-app web view listed here.
		KaKaLibConfig.customOpenBrowserIntents = customOpenBrowserIntents;

		// The fragment comes from the layout; hiding its own album button leaves overflow item 2
		// as the album entry.
		captureFragment = (CaptureCodeFragment) getSupportFragmentManager().findFragmentById(R.id.a65);
		captureFragment.setGetImageFromAlbumButtonVisibility(false);
        captureFragment.setTorchButtonShow(true);

		// create scan controller
		scanController = new KakaLibScanController(captureFragment, this);

		// here, using predefined decode-flows : KakaLibDecodeFlowBuilder
		ProductResultProcesser decodeReulstSelroVelBarCodeProcesser = new ProductResultProcesser(scanController, this);
		QrResultProcesser decodeReulstSelroVelQRProcesser = new QrResultProcesser(scanController, this);

		// preview decode flows
		KakaLibAbsDecodeFlow decodeQRFlow = KakaLibDecodeFlowBuilder.buildDecodeQROnlyFlow(scanController, decodeReulstSelroVelQRProcesser);
		decodeQRFlow.setFlowName("2131756376");
		scanController.registerDecodeResultProcesser(decodeQRFlow);

		KakaLibAbsDecodeFlow decodeBarcodeFlow = KakaLibDecodeFlowBuilder.buildBarCodeDecodeFlow(scanController, decodeReulstSelroVelBarCodeProcesser);
		decodeBarcodeFlow.setFlowName("2131756377");
		scanController.registerDecodeResultProcesser(decodeBarcodeFlow);

		KakaLibAbsDecodeFlow decodeExpressFlow = KakaLibDecodeFlowBuilder.buildDecodeExpressOnlyFlow(scanController, decodeReulstSelroVelBarCodeProcesser);
		decodeExpressFlow.setFlowName("2131756378");
		scanController.registerDecodeResultProcesser(decodeExpressFlow);

		// set default current decode flow
		scanController.setCurrentPreviewDecodeFlow(decodeQRFlow);

		// set album decode flow
		KakaLibAbsDecodeFlow decodeAlbumFlow = KakaLibDecodeFlowBuilder.buildQRCodeFromAlbumDecodeFlow(scanController, new AlbumQrResultProcesser(scanController, this));
		// The album flow is held apart from the preview flows, so switching mode never changes how
		// album images are decoded.
		scanController.setmAlbumDecodeFlow(decodeAlbumFlow);

		// set scan controller for camera preview decode frame and feedback
		captureFragment.setScanController(scanController);
	}

    private void bindModeButtons() {
        View prodBtn = findViewById(R.id.a68);
        View expBtn = findViewById(R.id.a69);
        View qrBtn = findViewById(R.id.a67);

        prodBtn.setOnClickListener(modeClickListener);
        expBtn.setOnClickListener(modeClickListener);
        qrBtn.setOnClickListener(modeClickListener);
    }

    /**
	 * handles QR codes decoded from the camera preview
	 *
	 */
    class QrResultProcesser extends KakaLibDecodeResultAccessMtopProcesser {
        public QrResultProcesser(KakaLibScanController scanController,
                FragmentActivity activityContext) {
            super(scanController, activityContext);
        }

        /**
         * A true result means handleScanResult already navigated and finished the activity; only
         * unmatched codes reach the library's default QR handling.
         */
        @Override protected void handleQRCodeDecodeResult(DecodeResult rawResult) {
            if (handleScanResult(CaptureActivity.this, rawResult.strCode, CaptureActivity.this)) {
            } else {
                super.handleQRCodeDecodeResult(rawResult);
            }
        }
    }

	/**
	 * Album images follow the same handleScanResult rules as preview codes, but a failed decode
	 * shows a no-QR-code dialog.
	 */
	class AlbumQrResultProcesser extends KakaLibDecodeResultAccessMtopProcesser {
		private KakaLibBarCodeDialogHelper dialogHelper;

		public AlbumQrResultProcesser(KakaLibScanController scanController, FragmentActivity activityContext) {
			super(scanController, activityContext);
			dialogHelper = new KakaLibBarCodeDialogHelper(activityContext, scanController);
		}

		@Override
		protected void handleQRCodeDecodeResult(DecodeResult result) {
			if (handleScanResult(CaptureActivity.this, result.strCode, CaptureActivity.this)) {
			} else {
				super.handleQRCodeDecodeResult(result);
			}
		}

		@Override
		public boolean decodeFailed(Throwable throwe) {
			// The helper is created in the constructor, so this shows the dialog and returns true;
			// false is reached only if the helper were null.
			if (dialogHelper != null) {
				dialogHelper.showNoQRCodeFoundDialog();
				return true;
			}

			return false;
		}

	}

	class ProductResultProcesser extends KakaLibDecodeResultOnlyTaobaoProductProcesser {

		public ProductResultProcesser(KakaLibScanController scanController, FragmentActivity activityContext) {
			super(scanController, activityContext);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Back reports RESULT_CANCELED to the launcher before the default handling closes the
			// activity.
			case KeyEvent.KEYCODE_BACK:
				setResult(RESULT_CANCELED);
				break;
		}

		return super.onKeyDown(keyCode, event);
	}

    /**
     * Starts QR decoding from an album image through the fragment; called from overflow item 2.
     */
    protected void applyContentInsets(){
        captureFragment.decodeQRFromAlbum();
    }


    /**
     * Returns true once it has started the next screen or passed a result to QrResultHandler and
     * finished the activity; false leaves the code to the caller. It first clears the listener's
     * redirect so an Action from an earlier scan is not opened. http-like URLs are tried as
     * supported deep links, or else as internal https links; other text is tried against the login
     * and go schemes; anything still unhandled reaches the pass-through action check.
     */
    public static boolean handleScanResult(Activity activity, String code, CommandListener listener) {
        listener.onRedirect(null);
        if (isHttpUrl(code)) {
            if (DeepLinkResolver.isSupportedUrl(code)) {
                Uri uri = Uri.parse(code);
                if (uri != null){
                    String ut = uri.getQueryParameter("lwfrom");
                    if (!TextUtils.isEmpty(ut)) StatsTracker.clickButtonWithArgs("share_open", new String[]{"share_source=" + ut});

                    // For a supported URL carrying lwfrom=x, a share_open event with
                    // share_source=x has been logged above. The command is stored on the listener
                    // before execute so onSuccess can open it later; when execute returns true it
                    // is opened right away.
                    Action command = DeepLinkResolver.createWebCommand(listener, uri);
                    if (command != null) {
                        listener.onRedirect(command);
                        if (command.execute(activity)) {
                            command.open(activity);
                        }
                        activity.finish();
                        return true;
                    }
                }
            } else {
                // process the internal= url
                Pattern pattern = Pattern.compile("^(https)://((?:[\\w\\-]+\\.)*)(laiwang\\.com|taobao\\.com|tmall\\.com|alipay\\.com|1688\\.com|aliyun\\.com|alibaba\\.com)((?:/(.*?))?\\?(.*))?$");
                // Only https on the listed domains matches, and group 6 is the query after "?"; a
                // query "x=1&_action_=internal" splits into "x=1" and "_action_=internal", so the
                // page opens in the web view.
                Matcher matcher = pattern.matcher(code);
                if (matcher.matches() && !TextUtils.isEmpty(matcher.group(6))) {
                    String param = matcher.group(6);
                    String[] params = param.split("&");
                    for (String p : params) {
                        if ("_action_=internal".equals(p)) {
                            // Appending with "&" joins the token onto the existing query, which a
                            // non-empty group 6 guarantees.
                            String url = code.concat("&token=").concat(UserSession.getInstance().getAccessToken());
                            CommonWebViewActivity.start(activity, url);
                            activity.finish();
                            return true;
                        }
                    }
                }
            }
        } else {
            Pattern pattern = Pattern.compile("^selrovel://security/login/([A-Za-z0-9|-]*)$");
            Matcher matcher = pattern.matcher(code);
            if (matcher.find()) {
                Intent i = new Intent();
                i.putExtra("QR_CODE_RESULT_TYPE", 3);
                i.putExtra("qrcode", matcher.group(1));
                QrResultHandler.handleResult(activity, Activity.RESULT_OK, i);
                activity.finish();
                return true;
            }

            //selrovel://go/
            pattern = Pattern.compile("^selrovel://go/*");
            matcher = pattern.matcher(code);
            if (matcher.find()) {
                Intent intent = new Intent(activity, CommonRedirectActivity.class);
                intent.setData(Uri.parse(code));
                activity.startActivity(intent);
                activity.finish();
                return true;
            }
        }

        // Only when launched with this action, as launchWithMenu can do: every code no rule above
        // handled, including http URLs, is returned raw as type 6 with the launcher's menu extras.
        if ("com.alibaba.android.selrovel.pp.qrcode".equals(activity.getIntent().getAction())) {
            Intent i = new Intent();
            i.putExtra("MENU_BUTTON_NAME", activity.getIntent().getStringExtra("MENU_BUTTON_NAME"));
            i.putExtra("MENU_BUTTON_TYPE", activity.getIntent().getStringExtra("MENU_BUTTON_TYPE"));
            i.putExtra("QR_CODE_RESULT_TYPE", 6);
            i.putExtra("QR_CODE_RESULT_PP", code);
            QrResultHandler.handleResult(activity, Activity.RESULT_OK, i);
            activity.finish();
            return true;
        }
        return false;
    }
    private static boolean isHttpUrl(String data) {
        // http-like means an http, https or laiwang scheme and a host with at least one dot;
        // "&amp;" inside the classes only adds the characters &, a, m, p and ; to the allowed set.
        String rex_url = "^(http|https|laiwang):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?$";
        return findPattern(rex_url, data);
    }

    /**
     * Uses find, so the pattern's own ^ and $ decide whether the whole string must match.
     */
    private static boolean findPattern(String patternString, String jsonString) {
        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(jsonString);
        return matcher.find();
    }

    /**
     * Opens the redirect stored through onRedirect, if any, then closes the scanner.
     */
    @Override public void onSuccess() {
        if (getRedirectCommand() != null){
            getRedirectCommand().open(this);
        }
        finish();
    }

    /**
     * Shows a non-empty message as a short toast; the scanner closes either way.
     */
    @Override public void onFailure(int code, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    /**
     * Set through onRedirect by handleScanResult: null at the start of each scan, then the
     * deep-link Action once one is created.
     */
    private Action redirectCommand;


    @Override public void onRedirect(Action command) {
        redirectCommand = command;
    }

    public Action getRedirectCommand() {
        return redirectCommand;
    }
}
