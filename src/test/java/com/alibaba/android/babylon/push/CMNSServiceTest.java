package com.alibaba.android.babylon.push;

import static com.alibaba.android.babylon.AppTests.servers;
import static com.alibaba.android.babylon.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.biz.login.LoginActivity;
import com.alibaba.android.babylon.push.config.SwitchFactory;
import com.alibaba.android.babylon.push.receiver.BootReceiver;
import com.selrovel.protocol.LWPConfig;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.PreferenceUtils;

/** The push service: its LWP link to the server, and what it hands on of what the server pushes. */
@RunWith(RobolectricTestRunner.class)
public class CMNSServiceTest {

    private CMNSService push;

    @Before
    public void setUp() {
        servers().reset();
        AppTests.freshStart();
        AppTests.launch(AppTests.signIn("13800000001", "ann-pass-1"));
        push = AppTests.link();
    }

    @Test
    public void connectsRegistersAndConnectsAgainAfterADrop() {
        // registered: the server knows the connection as Ann's
        waitFor("the registration", () -> servers().connected("10001"));
        assertTrue(servers().drop("10001"));
        waitFor("the drop seen", () -> !push.isConnected());
        AppTests.waitServed("connected again", () -> push.isConnected() && servers().connected("10001"));
    }

    @Test
    public void aNoticeIsHandedToItsConsumer() {
        // Bob comments on Ann's post: the server pushes the notice, which marks the moments' new remind
        servers().ask("10002", "/post/comment/add", "postId", "300000002", "publisherId", "10001", "content", "Which book?");
        waitFor("the moments' remind", () -> PreferenceUtils.getInstance().getPreferences()
                .getBoolean("moment_new_remind-10001", false));
    }

    @Test
    public void aKickOutSignsTheUserOut() {
        assertTrue(servers().push("10001", Topics.KICKOUT, "Your account signed in on another phone."));
        AppTests.nextStarted(LoginActivity.class);
        waitFor("the tip", () -> "Your account signed in on another phone.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, PreferenceUtils.getInstance().getString2("access_token"));
        AppTests.waitServed("the link no longer Ann's", () -> !servers().connected("10001"));
    }

    @Test
    public void aPushedConfigIsAppliedAtOnce() {
        // its class holds the listener that copies the config into the settings in use
        SwitchFactory.getValue();
        assertTrue(servers().push("10001", "selrovel/newconfig/uid/", "lwp.download.timeout=30001"));
        waitFor("the new download timeout", () -> LWPConfig.DOWNLOAD_TIMEOUT == 30001);
    }

    @Test
    public void bootStartsThePushService() {
        AppTests.freshStart();
        new BootReceiver().onReceive(AppTests.app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(AppTests.app()).getNextStartedService();
        assertEquals(CMNSService.class.getName(), started.getComponent().getClassName());
    }
}
