package com.alibaba.android.babylon.biz.web;

import static com.alibaba.android.babylon.AppTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.im.pp.presenter.PubAccountChatListActivity;
import com.alibaba.android.babylon.biz.login.NoLoginWebviewActivity;
import com.alibaba.android.babylon.biz.login.ProtocolActivity;
import com.alibaba.android.babylon.biz.login.ShensuDetailActivity;
import com.alibaba.android.babylon.biz.setting.HelpFeedbackActivity;
import com.alibaba.android.babylon.biz.web.bridge.JsBridge;
import com.alibaba.android.babylon.biz.web.bridge.JsBridgeWebView;
import com.alibaba.android.babylon.story.player.ui.StoryVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import unnamed.DeepLinkResolver;

@RunWith(RobolectricTestRunner.class)
public class WebTest {

    private static final String PAGE = "http://127.0.0.1:9/page.html";

    @Before
    public void setUp() {
        if (Boolean.getBoolean("log")) {
            ShadowLog.stream = System.out;
        }
        servers();
    }

    /** The web view of the screen, once the page is loaded. */
    private static JsBridgeWebView page(Activity screen, String url) {
        JsBridgeWebView web = screen.findViewById(R.id.sf);
        waitFor("the page " + url, () -> web != null && url.equals(web.getUrl()));
        return web;
    }

    /** What the page makes of the bridge: its call, and the answer the app hands back to the page. */
    private static String call(JsBridgeWebView web, String id, String function, String... args) {
        JsBridge bridge = (JsBridge) shadowOf(web).getJavascriptInterface(web.getJs2JavaObjName());
        assertNotNull("the page has no bridge", bridge);
        bridge.onJsCall(id, function, args);
        waitFor("the answer to " + function, () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("(" + id + ","));
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void aLinkCheckedByTheServerOpensWithTheBridge() {
        signIn("13800000001", "ann-pass-1");
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("selrovel://go/web_page?url=" + Uri.encode(PAGE))));
        WhiteLinkLoadActivity screen = follow(WhiteLinkLoadActivity.class);
        JsBridgeWebView web = page(screen, PAGE);

        assertTrue(call(web, "1", "getUserInfo").contains("\"nickname\":\"Ann\""));
        String profile = "http://127.0.0.1:" + servers().httpPort() + "/user/profile/get";
        assertTrue(call(web, "2", "ajax", profile, "{\"userId\":\"10002\"}").contains("\"name\":\"Bob\""));
        call(web, "3", "setTitle", "Weekend plans");
        assertTrue(shownTexts(screen), shownTexts(screen).contains("Weekend plans"));
        call(web, "4", "quit");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aStoryLinkOpensTheSnippetAfterTheHash() {
        DeepLinkResolver.createWebCommand(null, Uri.parse("http://www.social.example/story/7/post/#42")).open(caller());
        Intent story = nextStarted(StoryVideoActivity.class);
        assertEquals(7L, story.getLongExtra("extra_storyid", 0));
        assertEquals(42L, story.getLongExtra("extra_play_snip_id", 0));
    }

    @Test
    public void aLinkTheServerDoesNotTrustOpensWithoutTheBridge() {
        signIn("13800000001", "ann-pass-1");
        String other = "http://www.example.org/news.html";
        CommonWebViewActivity.start(caller(), other);
        CommonWebViewActivity screen = follow(CommonWebViewActivity.class);
        JsBridgeWebView web = page(screen, other);
        assertNull(shadowOf(web).getJavascriptInterface(web.getJs2JavaObjName()));
    }

    @Test
    public void aPaymentAskedByAPageIsNotMade() {
        signIn("13800000001", "ann-pass-1");
        WhiteLinkLoadActivity.start(caller(), PAGE);
        JsBridgeWebView web = page(follow(WhiteLinkLoadActivity.class), PAGE);
        String answer = call(web, "5", "startPay", "T-1", "gift");
        assertTrue(answer, answer.contains("onPayFailed"));
    }

    @Test
    public void pagesBeforeSignInOpen() {
        NoLoginWebviewActivity.start(caller(), "http://127.0.0.1:9/retrieve_pwd.htm", "");
        page(follow(NoLoginWebviewActivity.class), "http://127.0.0.1:9/retrieve_pwd.htm");

        ProtocolActivity.launch(caller(), "http://127.0.0.1:9/profile.php", "User agreement");
        ProtocolActivity terms = follow(ProtocolActivity.class);
        assertEquals("http://127.0.0.1:9/profile.php", shadowOf((android.webkit.WebView) terms.findViewById(R.id.welcome_web)).getLastLoadedUrl());
        assertTrue(shownTexts(terms).contains("User agreement"));

        ShensuDetailActivity.url = ShensuDetailActivity.complaintUrl;
        ShensuDetailActivity.start(caller(), "13800000001", "mobile");
        page(follow(ShensuDetailActivity.class), ShensuDetailActivity.complaintUrl + "&account_t=13800000001&account_type_t=mobile");
    }

    @Test
    public void helpShowsItsPageAndFeedbackOpensTheHelpersChat() {
        signIn("13800000001", "ann-pass-1");
        HelpFeedbackActivity.start(caller());
        HelpFeedbackActivity help = follow(HelpFeedbackActivity.class);
        page(help, "http://help.example/market/h5/widget/help/index.php");
        clickText(help, help.getString(R.string.nu));
        // the feedback goes into the chat with the helper's public account (app-im's chat screen)
        PubAccountChatListActivity chat = follow(PubAccountChatListActivity.class);
        assertEquals("1783101", chat.getIntent().getStringExtra("conversationId"));
    }
}
