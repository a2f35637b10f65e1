/*
 * Decodes a QR code from an image file whose path arrives in the launching intent's data_path
 * extra, without opening a camera. onCreate sets the library's static config, builds a scan
 * controller around a preview controller that has no camera behind it, installs an album decode
 * flow whose results go to QrDecodeResultProcessor, and starts decoding the path. A decoded string
 * is offered first to CaptureActivity.handleScanResult with this activity as its CommandListener.
 * onRedirect stores an Action, and onSuccess opens that action before finishing. A failed decode
 * shows the library's no-QR-code dialog.
 */
package com.alibaba.android.babylon.biz.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.android.babylon.biz.MainActionBarActivity;
import com.alibaba.android.babylon.biz.scan.CaptureActivity;
import com.alibaba.android.babylon.biz.web.CommonWebViewActivity;
import com.alibaba.android.babylon.common.base.activity.BaseFragmentActivity;
import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kakalib.KakaLibScanController;
import com.cyrarex.kakalib.api.KaKaLibApiProcesser;
import com.cyrarex.kakalib.business.KakaLibPreviewController;
import com.cyrarex.kakalib.business.decodeflow.KakaLibDecodeFlowBuilder;
import com.cyrarex.kakalib.business.resultprocesser.KakaLibDecodeResultAccessMtopProcesser;
import com.cyrarex.kakalib.util.KaKaLibConfig;
import com.cyrarex.kakalib.util.dialoghelper.KakaLibBarCodeDialogHelper;

import java.util.ArrayList;

import unnamed.Action;
import unnamed.CommandListener;

/**
 * 从相册图片识别二维码的功能
 * 
 */
public class PicQrScanActivity extends BaseFragmentActivity implements CommandListener {

    // 进行摄像头预览的时候需要使用到
    private KakaLibPreviewController previewController = new KakaLibPreviewController() {

        @Override
        public boolean stopCameraFrame() {
            return true;
        }

        // Nothing here reads a camera: a request for one more frame, or for a preview restart,
        // closes the activity instead.
        @Override
        public boolean restartPreviewModeAndRequestOneFrame() {
            requestCameraFrame();
            return true;
        }

        @Override
        public boolean restartPreviewMode() {
            PicQrScanActivity.this.finish();

            return true;
        }

        @Override
        public boolean requestCameraFrame() {
            PicQrScanActivity.this.finish();

            return true;
        }

        @Override
        public boolean playScanSuccessSound() {
            return true;
        }

        @Override
        public boolean playLockAnim(DecodeResult result) {
            return true;
        }

        // Reports no preview size and, below, declines to start a camera preview, since the only
        // input is the image file.
        @Override
        public Point getPreviewSize() {
            return null;
        }

        @Override
        public boolean invokeCameraPreviewMethod() {
            return false;
        }
    };

    /**
     * 处理解码返回的结果
     * 
     */
    class QrDecodeResultProcessor extends KakaLibDecodeResultAccessMtopProcesser {

        /** 展示dialog时候需要使用 **/
        private KakaLibBarCodeDialogHelper dialogHelper;

        /**
         * The dialog helper is built from the same activity and controller as the library base
         * class, so its dialogs work against that controller.
         */
        public QrDecodeResultProcessor(KakaLibScanController scanController,
                FragmentActivity fragmentActivity) {
            super(scanController, fragmentActivity);
            dialogHelper = new KakaLibBarCodeDialogHelper(fragmentActivity, scanController);
        }

        /**
         * 处理二维码返回数据
         */
        @Override
        protected void handleQRCodeDecodeResult(DecodeResult result) {
            // The app's own scan-result handling runs first, with this activity receiving its
            // callbacks; only when it returns false does the library's default QR handling run.
            boolean handled = CaptureActivity.handleScanResult(PicQrScanActivity.this,
                    result.strCode, PicQrScanActivity.this);
            if(!handled) {
                super.handleQRCodeDecodeResult(result);
            }
        }

        /**
         * 二维码解码失败
         */
        @Override
        public boolean decodeFailed(Throwable e) {

            // Returns true once the no-QR-code dialog is shown, telling the caller the failure has
            // been handled; dialogHelper is assigned in the constructor, so true is the normal
            // outcome.
            boolean processd = false;
            // 展示失败的时候，需要自己的业务处理
            if (dialogHelper != null) {
                dialogHelper.showNoQRCodeFoundDialog();
                processd = true;
            }

            return processd;
        }

    }

    /** 扫描并进行解析的controller **/
    private KakaLibScanController scanController;
    private Action command;
    private String dataPath;

    /**
     * Request code 10001 is the value PicViewWithWebviewActivity.onActivityResult matches; the
     * bundle must hold the image path under data_path or onCreate finishes at once.
     */
    public static void startForResult(Activity activty, Bundle bundle){
        Intent intent = new Intent(activty, PicQrScanActivity.class);
        intent.putExtras(bundle);
        activty.startActivityForResult(intent, 10001);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KaKaLibApiProcesser.initHttpConfig(this, "YOUR_APP_KEY",
				"YOUR_APP_SECRET");
        // These are static library settings, so they remain in effect for any later use of the
        // library in the same process.
        KaKaLibConfig.needUserTrack = false;
        KaKaLibConfig.needInitAnim = false;
        try {
            dataPath = getIntent().getStringExtra("data_path");
            // A null or empty path ends the activity right away, with no result set.
            if (!TextUtils.isEmpty(dataPath)) {
                scanController = new KakaLibScanController(previewController, this);
                ArrayList<Intent> customOpenBrowserIntents = new ArrayList<Intent>();
                customOpenBrowserIntents.add(new Intent(this, CommonWebViewActivity.class));
                // Stores a one-entry list targeting CommonWebViewActivity in the library's static
                // config before the decode flow is built.
                KaKaLibConfig.customOpenBrowserIntents = customOpenBrowserIntents;

                // 设置相册扫描流程
                scanController.setmAlbumDecodeFlow(KakaLibDecodeFlowBuilder
                        .buildQRCodeFromAlbumDecodeFlow(scanController,
                                new QrDecodeResultProcessor(scanController, this)));

                // 执行相册扫描.
                scanController.performDecodeDecode(dataPath);
            } else {
            	finish();
            }
        } catch (Throwable e) {
        	// Any exception or error during setup or decoding closes this screen and opens the
        	// main screen instead.
        	finish();
        	MainActionBarActivity.start(this);
        }
    }

    @Override
    public void onSuccess() {
        // Opens the action stored by an earlier onRedirect, if any, and closes the screen in every
        // case.
        if (getCommand() != null) {
            getCommand().open(this);
        }
        finish();
    }

    @Override
    public void onFailure(int errCode, String msg) {
        // The toast appears only for a non-empty message; the activity closes either way.
        if(!TextUtils.isEmpty(msg)){
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    @Override
    public void onRedirect(Action command) {
        this.command = command;
    }

    public Action getCommand() {
        return command;
    }
}
