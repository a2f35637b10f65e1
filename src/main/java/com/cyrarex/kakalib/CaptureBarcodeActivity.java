/*
 * Entry activity for barcode scanning. onCreate shows an opening-camera dialog and posts a delayed
 * message. The handler then builds a scan controller, wires a live-preview decode flow for QR and
 * bar codes and an album decode flow, and adds the scan fragment under the tag "scanFragment".
 * onRestart repeats this only when that fragment is missing. onStop cancels pending messages, so a
 * stopped activity never adds the fragment.
 */
package com.cyrarex.kakalib;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.cyrarex.kakalib.business.decodeflow.KakaLibAbsDecodeFlow;
import com.cyrarex.kakalib.business.decodeflow.KakaLibDecodeFlowBuilder;
import com.cyrarex.kakalib.business.resultprocesser.KakaLibAbsDecodeResultProcesser;
import com.cyrarex.kakalib.business.resultprocesser.KakaLibDecodeResultProcesserBuilder;
import com.cyrarex.kakalib.util.KakaLibLog;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.dialoghelper.KakaLibCameraDialogHelper;

/**
 * 条码扫码入口页面
 */
public class CaptureBarcodeActivity extends BaseFragmentActivity {

    private static final String TAG = "CaptureBarcodeActivity";

    private static final int WHAT_SHOW_OPEN_CAMERA = 1;
    private static final int WHAT_SHOW_START_SCAN_PAGE = 2;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        // Only WHAT_SHOW_START_SCAN_PAGE is acted on; WHAT_SHOW_OPEN_CAMERA is only ever removed
        // in onStop.
        public void handleMessage(android.os.Message msg) {
            if (msg.what == WHAT_SHOW_START_SCAN_PAGE) {
                CaptureCodeFragment fragmentScan = new CaptureCodeFragment();
                // The controller is created first because every processer and flow below receives
                // it; the fragment gets it last through setScanController.
                KakaLibScanController controller = new KakaLibScanController(fragmentScan, CaptureBarcodeActivity.this);
                KakaLibAbsDecodeResultProcesser processer = KakaLibDecodeResultProcesserBuilder.builderTaobaoProductProcesser(controller, CaptureBarcodeActivity.this);
                KakaLibAbsDecodeFlow decodeFlow = KakaLibDecodeFlowBuilder.buildDecodeQRAndBarCodeFlow(controller, processer);
                // The same decodeFlow is registered as the result processer and also set as the
                // current preview flow.
                controller.registerDecodeResultProcesser(decodeFlow);
                controller.setCurrentPreviewDecodeFlow(decodeFlow);
                controller.setmAlbumDecodeFlow(KakaLibDecodeFlowBuilder.buildQRCodeFromAlbumDecodeFlow(controller, KakaLibDecodeResultProcesserBuilder.builderQrFromAlbumRawProcesser(controller, CaptureBarcodeActivity.this)));
                fragmentScan.setScanController(controller);
                // The tag "scanFragment" is what onRestart looks up to decide whether this setup
                // must run again.
                getSupportFragmentManager().beginTransaction().add(KakaLibResourceUtil.getIdByName(CaptureBarcodeActivity.this, "container", R.color.C1), fragmentScan, "scanFragment")
                        .commit();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        KakaLibLog.Logd("time", "@_@火眼MainActivity create " + System.currentTimeMillis());
        super.onCreate(savedInstanceState);
        // ECLAIR_MR1 is API level 7, so devices at level 7 or lower get a toast and the activity
        // finishes before any layout or camera work.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
            Toast.makeText(getApplicationContext(), "对不起！您的手机系统版本过低，扫描功能不可用！", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Keeps the display awake while the camera preview is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(KakaLibResourceUtil.getLayoutIdByName(this, "kakalib_activity_capture",
                com.alibaba.doraemon.R.layout.__leak_canary_display_leak));
        KakaLibLog.Logd("time", "@_@火眼MainActivity start showDialog " + System.currentTimeMillis());
        KakaLibCameraDialogHelper.showOpenCameraDialog(getSupportFragmentManager());
        // Builds the scan fragment 100 ms later on the main thread, after the dialog has been
        // requested.
        mHandler.sendEmptyMessageDelayed(WHAT_SHOW_START_SCAN_PAGE, 100);
        KakaLibLog.Logd("time", "@_@火眼MainActivity create end " + System.currentTimeMillis());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        KakaLibLog.Logi(TAG, "@_@ Activity onReStart");
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("scanFragment");
        // A null fragment means setup never completed, for example when onStop removed the delayed
        // message before it ran.
        if (null == fragment) {
            KakaLibCameraDialogHelper.showOpenCameraDialog(getSupportFragmentManager());
            mHandler.sendEmptyMessageDelayed(WHAT_SHOW_START_SCAN_PAGE, 100);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        KakaLibLog.Logi(TAG, "@_@ Activity onStart");

    }


    @Override
    protected void onResume() {
        super.onResume();
        KakaLibLog.Logi(TAG, "@_@ Activity Resume");
    }


    @Override
    protected void onPause() {
        super.onPause();
        KakaLibLog.Logi(TAG, "@_@Activity onPause");
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Removing pending messages prevents the handler from committing a fragment transaction
        // after the activity has stopped.
        mHandler.removeMessages(WHAT_SHOW_OPEN_CAMERA);
        mHandler.removeMessages(WHAT_SHOW_START_SCAN_PAGE);
        KakaLibLog.Logi(TAG, "@_@onStop");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        KakaLibLog.Logi(TAG, "@_@onDestroy");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * super is not called, so the fragment manager's state is not saved either. On recreation,
     * onCreate adds a fresh scan fragment instead of restoring the old one.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // state is deliberately not saved
    }
}
