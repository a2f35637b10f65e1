/*
 * Connects the camera screen's views to the recorder. It sizes the SurfaceView to the preview
 * scaled to its parent frame, and drives the flash checkbox and the switch-camera button from
 * CameraControl state. Preview changes come in through previewListener, which copies state into
 * fields and posts layoutRunnable to the view's thread; that runnable redoes the size and applies
 * visibility. No sizing happens until setContentSize gives a non-zero content size.
 */
package unnamed;

import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.duanqu.qupai.media.Recorder9;

public class PreviewViewBinder implements SizeChangedNotifier.SizeChangedListener {

    private final SurfaceView surfaceView;
    private final CheckBox flashCheckBox;
    private final View switchButton;
    private int contentWidth, contentHeight;

    private final Recorder9 recorder;
    private final CameraControl cameraControl;

    private boolean flashSupported = false;
    private boolean flashOn = false;
    private boolean switchCameraVisible = false;

    /**
     * Reads the parent's current size directly, so a posted run can lay out without a size-change
     * event.
     */
    private final Runnable layoutRunnable = new Runnable() {
        @Override
        public void run() {

            final View parent =  (View)surfaceView.getParent();
            // The view and old sizes are not used by onSizeChanged, so null and zeros are passed.
            onSizeChanged(null, parent.getWidth(), parent.getHeight(), 0, 0);

            // The flash checkbox may be absent from the layout. The switch button is used without
            // a check, so the layout must contain it.
            if (flashCheckBox != null) {
                flashCheckBox.setVisibility(flashSupported ? View.VISIBLE : View.GONE);
                flashCheckBox.setChecked(flashOn);
            }

            switchButton.setVisibility(switchCameraVisible ? View.VISIBLE : View.GONE);

        }
    };

    private final CompoundButton.OnCheckedChangeListener flashListener =
            new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checking or unchecking the box turns the control's lock on or off.
            cameraControl.setLockEnabled(isChecked);
        }
    };

    private final View.OnClickListener switchListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            recorder.switchCamera();
        }
    };

    private final PreviewChangeListener previewListener = new  PreviewChangeListener() {
        @Override
        public void onPreviewChanged(CameraControl control) {
            // The checkbox's checked state follows isLockSupported and its visibility follows
            // hasFocusSupport. The values are cached in fields and applied later on the view's
            // thread.
            switchCameraVisible = cameraControl.hasMultipleCameras();
            flashOn = cameraControl.isLockSupported();
            flashSupported = cameraControl.hasFocusSupport();
            surfaceView.post(layoutRunnable);
        }
    };

    public PreviewViewBinder(final View root,
                             Recorder9 recorder) {

        surfaceView = (SurfaceView)root.findViewById(R2.Ids.camera_surface);

        final SizeChangedNotifier frame =
                (SizeChangedNotifier)root.findViewById(R2.Ids.camera_frame);
        frame.setOnSizeChangedListener(this);

        flashCheckBox = (CheckBox)root.findViewById(R2.Ids.btn_toggle_flashlight);
        switchButton = root.findViewById(R2.Ids.btn_switch_camera);

        this.recorder = recorder;
        cameraControl = recorder.getCameraControl();
        cameraControl.setListener(previewListener);

        if (flashCheckBox != null) {
            flashCheckBox.setOnCheckedChangeListener(flashListener);
        }
        switchButton.setOnClickListener(switchListener);

    }

    public void setContentSize(int width, int height) {
        contentWidth = width;
        contentHeight = height;

        // Layout is redone on the view's thread after the new content size is stored.
        surfaceView.post(layoutRunnable);
    }

    @Override
    public void onSizeChanged(View view, int w, int h, int oldw, int oldh) {

        // Scale from content size to frame size. A frame of 1080x1920 with content of 720x1280
        // gives 1.5 for both.
        float scale_x = (float)w / (float)contentWidth;
        float scale_y = (float)h / (float)contentHeight;

        // A frame with no width or height gives a zero scale, and layout waits for a real size;
        // so does a content size not yet set.
        if (contentWidth == 0 || contentHeight == 0 || scale_x == 0 || scale_y == 0) {
            return;
        }

        int rotation = cameraControl.getOrientation();
        int preview_width = cameraControl.getWidth();
        int preivew_height = cameraControl.getHeight();

        int surface_width, surface_height;
        // At 90 or 270 the preview's dimensions swap. A 1280x720 preview at 90 becomes 720x1280,
        // which at scale 1.5 gives layout params of 1080x1920. Any other value keeps the original
        // order.
        switch(rotation) {
        case 90:
        case 270:
            surface_width = preivew_height;
            surface_height = preview_width;
            break;
        case 0:
        case 180:
        default:
            surface_width = preview_width;
            surface_height = preivew_height;
            break;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)surfaceView.getLayoutParams();
        // Pinned to the top-left with no margins, so any excess extends past the right and bottom
        // edges.
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        lp.width = (int)(surface_width * scale_x);
        lp.height = (int)(surface_height * scale_y);
        lp.setMargins(0, 0, 0, 0);
        surfaceView.setLayoutParams(lp);
    }

}
