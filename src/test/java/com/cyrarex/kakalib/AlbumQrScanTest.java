package com.cyrarex.kakalib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Point;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kakalib.business.KakaLibPreviewController;
import com.cyrarex.kakalib.business.decodeflow.KakaLibDecodeFlowBuilder;
import com.cyrarex.kakalib.business.resultprocesser.KakaLibDecodeResultAccessMtopProcesser;
import com.cyrarex.kakalib.business.resultprocesser.KakaLibDecodeResultProcesserBuilder;
import com.cyrarex.kakalib.views.KakaLibQrTextDialogFragment;
import com.cyrarex.kakalib.views.KakaLibTextDialogFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** A picture's QR code read through the album decode flow, as the app's picture scan does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlbumQrScanTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private int restarts;

    private final KakaLibPreviewController noCamera = new KakaLibPreviewController() {
        public boolean requestCameraFrame() { return true; }
        public boolean stopCameraFrame() { return true; }
        public boolean restartPreviewMode() { restarts++; return true; }
        public boolean restartPreviewModeAndRequestOneFrame() { restarts++; return true; }
        public boolean playScanSuccessSound() { return true; }
        public boolean playLockAnim(DecodeResult result) { return true; }
        public Point getPreviewSize() { return null; }
        public boolean invokeCameraPreviewMethod() { return false; }
    };

    private File picture(String text) throws Exception {
        File f = tmp.newFile("code.png");
        BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        if (text != null) {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            for (int y = 0; y < 240; y++)
                for (int x = 0; x < 240; x++)
                    img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
        } else {
            for (int y = 0; y < 240; y++)
                for (int x = 0; x < 240; x++)
                    img.setRGB(x, y, 0xFFFFFF);
        }
        ImageIO.write(img, "png", f);
        return f;
    }

    private Fragment scan(FragmentActivity activity, File file, String tag) throws Exception {
        KakaLibScanController controller = new KakaLibScanController(noCamera, activity);
        controller.setmAlbumDecodeFlow(KakaLibDecodeFlowBuilder.buildQRCodeFromAlbumDecodeFlow(controller,
                new KakaLibDecodeResultAccessMtopProcesser(controller, activity) {
                    @Override
                    public boolean decodeFailed(Throwable e) {
                        new com.cyrarex.kakalib.util.dialoghelper.KakaLibBarCodeDialogHelper(activityContext, scanController)
                                .showNoQRCodeFoundDialog();
                        return true;
                    }
                }));
        controller.performDecodeDecode(file.getPath());
        long end = System.currentTimeMillis() + 10000;
        Fragment f = null;
        while (f == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        }
        return f;
    }

    @Test(timeout = 30000)
    public void qrTextInAPictureIsShownInTheTextDialog() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment f = scan(activity, picture("hello kaka"), "qrText");
        assertTrue(f instanceof KakaLibQrTextDialogFragment);
        TextView content = (TextView) f.getView().findViewById(com.alibaba.android.babylon.R.id.dailog_qr_content);
        assertEquals("hello kaka", content.getText().toString());

        ((KakaLibQrTextDialogFragment) f).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, restarts);
    }

    /** The predefined goods processor, the bar-code scan screen's, leaves a QR code in the preview be and scans on. */
    @Test(timeout = 30000)
    public void theGoodsProcessorLeavesAQrCodeAndScansOn() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        KakaLibScanController controller = new KakaLibScanController(noCamera, activity);
        assertFalse(KakaLibDecodeResultProcesserBuilder.builderTaobaoProductProcesser(controller, activity)
                .processDecodeResult(new DecodeResult(DecodeResult.TYPE_QR, "hello kaka")));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("qrText"));
        assertEquals(1, restarts);
    }

    @Test(timeout = 30000)
    public void pictureWithoutCodeSaysNoneWasFound() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment f = scan(activity, picture(null), "noQRCode");
        assertNotNull(f);
        assertTrue(f instanceof KakaLibTextDialogFragment);
    }
}
