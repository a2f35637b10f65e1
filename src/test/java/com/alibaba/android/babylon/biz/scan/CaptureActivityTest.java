package com.alibaba.android.babylon.biz.scan;

import static com.alibaba.android.babylon.AppTests.click;
import static com.alibaba.android.babylon.AppTests.follow;
import static com.alibaba.android.babylon.AppTests.nextStarted;
import static com.alibaba.android.babylon.AppTests.servers;
import static com.alibaba.android.babylon.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.friend.activity.FriendsInforActivity;
import com.alibaba.android.babylon.biz.im.chat.presenter.ChatListActivity;
import com.alibaba.android.babylon.biz.web.CommonWebViewActivity;
import com.alibaba.fastjson.JSON;
import com.cyrarex.kakalib.CaptureCodeFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;

import androidx.test.platform.app.InstrumentationRegistry;

/** A picture with a QR code, picked from the album on the scan screen, read and routed by what it holds. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    private CaptureActivity screen;

    @Before
    public void setUp() {
        servers().reset();
        AppTests.signIn("13800000001", "ann-pass-1");
        CaptureActivity.launch(AppTests.caller());
        screen = follow(CaptureActivity.class);
    }

    /** Picks, through the menu's "from the album", a picture of a QR code holding the text. */
    private void scanPicture(String text) throws Exception {
        File file = new File(AppTests.app().getCacheDir(), "code.png");
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        ImageIO.write(image, "png", file);
        shadowOf(screen).clickMenuItem(2);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void theCameraScansAgainAfterAPauseThatLeavesItsSurface() {
        CaptureCodeFragment camera = (CaptureCodeFragment) screen.getSupportFragmentManager().findFragmentById(R.id.a65);
        SurfaceView preview = (SurfaceView) ((ViewGroup) camera.getView()).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf(preview).getFakeSurfaceHolder();
        // the system makes the preview's surface
        for (SurfaceHolder.Callback callback : new ArrayList<>(surface.getCallbacks())) {
            callback.surfaceCreated(surface);
        }
        assertTrue(camera.requestCameraFrame());

        // a screen that covers it only in part pauses it; the surface stays
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        assertFalse(camera.requestCameraFrame());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camera.requestCameraFrame());
    }

    @Test
    public void aUsersCardOpensTheirPage() throws Exception {
        // the card's code as the program's own card screen makes it
        scanPicture("http://profile.example/u/10002#");
        Intent page = nextStarted(FriendsInforActivity.class);
        assertEquals("10002", page.getStringExtra("uid"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aGroupsCardJoinsTheGroup() throws Exception {
        servers().ask("10001", "/message/conversation/quit", "conversationId", "200000002");
        String code = JSON.parseObject(servers().ask("10003", "/message/conversation/get", "conversationId", "200000002")).getString("code");
        // the card's code as the group's card screen (ChatQrcodeActivity) makes it
        scanPicture("http://chat-app.example/chat/200000002#" + code);
        assertEquals("200000002", nextStarted(ChatListActivity.class).getStringExtra("conversationId"));
        assertTrue(JSON.parseObject(servers().ask("10003", "/message/conversation/get", "conversationId", "200000002"))
                .getJSONArray("participants").toJSONString().contains("\"id\":\"10001\""));
    }

    @Test
    public void aWebLinkIsShownAndOpensInTheAppsBrowser() throws Exception {
        String link = "http://127.0.0.1:" + servers().httpPort() + "/files/page.html";
        scanPicture(link);
        final DialogFragment[] dialog = new DialogFragment[1];
        waitFor("the link's dialog", () -> (dialog[0] = (DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("qrUrl")) != null && dialog[0].getView() != null);
        TextView shown = dialog[0].getView().findViewById(R.id.dailog_qr_content);
        assertEquals(link, shown.getText().toString());
        shown.performClick();
        Intent browser = nextStarted(CommonWebViewActivity.class);
        assertEquals(link, browser.getStringExtra("url"));
    }

    @Test
    public void aWebSignInIsConfirmedAndTheServerTold() throws Exception {
        scanPicture("selrovel://security/login/ab12-cd34");
        WebLoginConfimActivity confirm = follow(WebLoginConfimActivity.class);
        assertTrue(AppTests.shownTexts(confirm).contains(confirm.getString(R.string.a9a)));
        click(confirm, R.id.lz);
        waitFor("the confirmation", confirm::isFinishing);
        String told = servers().reports("qrcode-login");
        assertTrue(told, told.contains("\"qrcode\":\"ab12-cd34\"") && told.contains("\"uid\":\"10001\"")
                && told.contains("\"status\":\"logged\""));
    }
}
