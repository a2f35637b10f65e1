package com.cyrarex.kakalib;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kakalib.business.KakaLibPreviewController;
import com.cyrarex.kakalib.util.KakaLibLog;

/**
 * The camera screen of a scan: shows the preview, hands one frame at a time to the scan
 * controller, and offers the torch and a picture from the album.
 */
public class CaptureCodeFragment extends Fragment implements KakaLibPreviewController, SurfaceHolder.Callback,
        Camera.PreviewCallback {

    private static final String TAG = "CaptureCodeFragment";
    private static final int REQUEST_ALBUM = 0x4b41;

    private KakaLibScanController scanController;
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private boolean previewing;
    private boolean albumButtonVisible = true;
    private boolean torchButtonShow;
    private boolean torchOn;
    private Button albumButton;
    private Button torchButton;

    public void setScanController(KakaLibScanController scanController) {
        this.scanController = scanController;
    }

    public void setGetImageFromAlbumButtonVisibility(boolean visible) {
        albumButtonVisible = visible;
        if (albumButton != null) {
            albumButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setTorchButtonShow(boolean show) {
        torchButtonShow = show;
        if (torchButton != null) {
            torchButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        SurfaceView surfaceView = new SurfaceView(getActivity());
        root.addView(surfaceView);
        surfaceView.getHolder().addCallback(this);

        LinearLayout buttons = new LinearLayout(getActivity());
        albumButton = new Button(getActivity());
        albumButton.setText(android.R.string.untitled);
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decodeQRFromAlbum();
            }
        });
        torchButton = new Button(getActivity());
        torchButton.setText("*");
        torchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTorch(!torchOn);
            }
        });
        buttons.addView(albumButton);
        buttons.addView(torchButton);
        root.addView(buttons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setGetImageFromAlbumButtonVisibility(albumButtonVisible);
        setTorchButtonShow(torchButtonShow);
        return root;
    }

    /** Reopens the camera that onPause closed when the surface outlived the pause. */
    @Override
    public void onResume() {
        super.onResume();
        invokeCameraPreviewMethod();
    }

    @Override
    public void onPause() {
        closeCamera();
        super.onPause();
    }

    /** Lets the user pick a picture; its QR code is read through the album flow. */
    public void decodeQRFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_ALBUM || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String path = pathOf(data.getData());
        if (path != null && scanController != null) {
            stopCameraFrame();
            scanController.performDecodeDecode(path);
        }
    }

    private String pathOf(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor c = getActivity().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        invokeCameraPreviewMethod();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        closeCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (scanController == null || data == null) {
            return;
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        scanController.decodePreviewFrame(data, size.width, size.height);
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        previewing = false;
    }

    private void setTorch(boolean on) {
        if (camera == null) {
            return;
        }
        Camera.Parameters p = camera.getParameters();
        p.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(p);
        torchOn = on;
    }

    /** Opens the camera on the surface and starts the preview; false when there is none. */
    @Override
    public boolean invokeCameraPreviewMethod() {
        if (surfaceHolder == null) {
            return false;
        }
        try {
            if (camera == null) {
                camera = Camera.open();
                if (camera == null) {
                    return false;
                }
            }
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            previewing = true;
            return requestCameraFrame();
        } catch (Exception e) {
            KakaLibLog.Loge(TAG, "camera failed: " + e);
            closeCamera();
            return false;
        }
    }

    @Override
    public boolean requestCameraFrame() {
        if (camera == null || !previewing) {
            return false;
        }
        camera.setOneShotPreviewCallback(this);
        return true;
    }

    @Override
    public boolean stopCameraFrame() {
        if (camera == null) {
            return false;
        }
        camera.setPreviewCallback(null);
        return true;
    }

    @Override
    public boolean restartPreviewMode() {
        if (camera == null) {
            return invokeCameraPreviewMethod();
        }
        if (!previewing) {
            camera.startPreview();
            previewing = true;
        }
        return true;
    }

    @Override
    public boolean restartPreviewModeAndRequestOneFrame() {
        return restartPreviewMode() && requestCameraFrame();
    }

    @Override
    public boolean playScanSuccessSound() {
        try {
            ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    public boolean playLockAnim(DecodeResult result) {
        return getView() != null;
    }

    @Override
    public Point getPreviewSize() {
        if (camera == null) {
            return null;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        return new Point(size.width, size.height);
    }
}
