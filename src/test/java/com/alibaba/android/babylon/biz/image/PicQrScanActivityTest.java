package com.alibaba.android.babylon.biz.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.biz.friend.activity.FriendsInforActivity;
import com.cyrarex.kakalib.views.KakaLibTextDialogFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The QR code in a picture shown big, read and routed by what it holds. The viewer hands this
 * screen the shown picture saved as a file on the device (its data_path); Robolectric's bitmaps
 * hold no pixels, so the picture file is written here, as the viewer would have saved it.
 */
@RunWith(RobolectricTestRunner.class)
public class PicQrScanActivityTest {

    @Before
    public void setUp() {
        AppTests.servers().reset();
        AppTests.signIn("13800000001", "ann-pass-1");
    }

    /** Starts the scan as the picture viewer's QR button does, on a picture of the text's code (none when null). */
    private static PicQrScanActivity scan(String text) throws Exception {
        BitMatrix matrix = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                image.setRGB(x, y, matrix != null && matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File picture = new File(AppTests.app().getExternalCacheDir(), "shown.png");
        ImageIO.write(image, "png", picture);
        Bundle bundle = new Bundle();
        bundle.putString("data_path", picture.getPath());
        PicQrScanActivity.startForResult(AppTests.caller(), bundle);
        return AppTests.follow(PicQrScanActivity.class);
    }

    /** The code of a user's card opens that user's page, and the scan closes. */
    @Test
    public void aCardsCodeOpensTheUsersPage() throws Exception {
        PicQrScanActivity screen = scan("http://profile.example/u/10002#");
        assertEquals("10002", AppTests.nextStarted(FriendsInforActivity.class).getStringExtra("uid"));
        assertTrue(screen.isFinishing());
    }

    /** A picture without a code says that none was found. */
    @Test
    public void aPictureWithoutACodeSaysSo() throws Exception {
        PicQrScanActivity screen = scan(null);
        AppTests.waitFor("the no-code dialog", () -> screen.getSupportFragmentManager().findFragmentByTag("noQRCode")
                instanceof KakaLibTextDialogFragment);
        assertFalse(screen.isFinishing());
    }
}
