package unnamed;

import static com.alibaba.android.babylon.AppTests.servers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.activity.EventDetailActivity;
import com.alibaba.android.babylon.biz.im.activity.RecentIMListActivity;
import com.alibaba.android.babylon.biz.im.activity.SelrovelShareActivity;
import com.alibaba.android.babylon.biz.im.chat.presenter.RepeatDialogActivity;

import com.alibaba.android.babylon.story.player.ui.StoryVideoActivity;
import com.alibaba.android.babylon.story.square.StorySquareActivity;
import com.alibaba.android.babylon.widget.refresh.PullToRefreshListView;
import com.alibaba.fastjson.JSON;
import com.selvanix.xiamisdk.service.PlayService;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Sharing out through the share dialog, from the screens that open it. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    @Before
    public void setUp() {
        servers();
        AppTests.freshStart();
        AppTests.bindable(PlayService.class);
        AppTests.signIn("13800000001", "ann-pass-1");
        // the push service that the main tabs started, its link up
        AppTests.link();
    }

    /** Taps the dialog's target with this title. */
    private static void choose(Dialog dialog, String title) {
        AppTests.clickText(dialog.getWindow().getDecorView(), title);
    }

    /** An event's post, shared from its screen to the user's own feed with a word of hers. */
    @Test
    public void anEventPostSharedToTheFeed() {
        EventDetailActivity.start(AppTests.caller(), "300000003", "10002");
        EventDetailActivity post = AppTests.follow(EventDetailActivity.class);
        AppTests.waitServed("the post", () -> AppTests.shownTexts(post).contains("north gate"));
        AppTests.click(post, R.id.wy);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppTests.shownTexts(dialog.getWindow().getDecorView()).startsWith("Send to a friend\nPost to moments\n"));
        choose(dialog, "Post to moments");
        SelrovelShareActivity share = AppTests.follow(SelrovelShareActivity.class);
        assertTrue(AppTests.shownTexts(share).contains("Saturday at eight by the north gate?"));
        AppTests.type(share, R.id.adk, "See you there");
        AppTests.click(share, R.id.adn);
        AppTests.waitServed("Ann's post of the shared post", () -> servers().ask("10001", "/feed/main/list").contains("See you there"));
        assertTrue(servers().ask("10001", "/feed/main/list").contains("feedId=300000003"));
        // the app takes the answer: the share screen closes (else its answer reaches the next test)
        AppTests.waitFor("the share screen closed", share::isFinishing);
    }

    /** An event's post, shared from its screen into the chat with a friend. */
    @Test
    public void anEventPostSharedIntoAChat() {
        EventDetailActivity.start(AppTests.caller(), "300000003", "10002");
        EventDetailActivity post = AppTests.follow(EventDetailActivity.class);
        AppTests.waitServed("the post", () -> AppTests.shownTexts(post).contains("north gate"));
        AppTests.click(post, R.id.wy);
        choose(ShadowDialog.getLatestDialog(), "Send to a friend");
        RecentIMListActivity chats = AppTests.follow(RecentIMListActivity.class);
        AppTests.waitFor("the chats", () -> AppTests.shownTexts(chats).contains("Bob"));
        AppTests.clickText(chats.getWindow().getDecorView(), "Bob");
        RepeatDialogActivity confirm = AppTests.follow(RepeatDialogActivity.class);
        assertTrue(AppTests.shownTexts(confirm).startsWith("Weekend hikers\nSaturday at eight by the north gate?\n"));
        AppTests.type(confirm, R.id.adk, "Coming along?");
        AppTests.click(confirm, R.id.adn);
        // Bob's chat with Ann holds the shared post and her word
        AppTests.waitServed("the shared post and the word in the chat", () -> {
            String chat = servers().ask("10002", "/message/list", "conversationId", "200000001");
            return chat.contains("feedId=300000003") && chat.contains("Coming along?");
        });
    }

    /** The chat app's target: told when that app is missing; once installed, the link goes to it through its SDK. */
    @Test
    public void anEventPostSharedToTheChatApp() {
        int before = WXAPIFactory.requests().size();
        EventDetailActivity.start(AppTests.caller(), "300000003", "10002");
        EventDetailActivity post = AppTests.follow(EventDetailActivity.class);
        AppTests.waitServed("the post", () -> AppTests.shownTexts(post).contains("north gate"));
        AppTests.click(post, R.id.wy);
        choose(ShadowDialog.getLatestDialog(), "WeChat");
        assertEquals("分享失败，请检查是否有安装微信！", ShadowToast.getTextOfLatestToast());
        assertEquals(before, WXAPIFactory.requests().size());

        PackageInfo chatApp = new PackageInfo();
        chatApp.packageName = "com.tencent.mm";
        shadowOf(AppTests.app().getPackageManager()).installPackage(chatApp);
        AppTests.click(post, R.id.wy);
        choose(ShadowDialog.getLatestDialog(), "WeChat");
        AppTests.waitFor("the share sent to the chat app", () -> WXAPIFactory.requests().size() > before);
        SendMessageToWX.Req sent = (SendMessageToWX.Req) WXAPIFactory.requests().get(before);
        // to a friend (scene 0), the post's link as a web page, with the app's icon as thumbnail (the post has no picture)
        assertEquals(0, sent.scene);
        assertEquals("Weekend hikers", sent.message.title);
        assertTrue(((WXWebpageObject) sent.message.mediaObject).webpageUrl.endsWith("feedId=300000003"));
        assertTrue(sent.message.thumbData.length > 0);
    }

    /** A post with a picture, shared to the chat app: the loaded picture becomes the thumbnail. */
    @Test
    public void aPicturePostSharedToTheChatAppCarriesItsPicture() {
        String picture = JSON.parseObject(servers().ask("10002", "/user/profile/get")).getString("avatar");
        String id = JSON.parseObject(servers().ask("10002", "/post/addwithpics", "eventId", "400000001",
                "content", "The view from the top", "pics", picture + "," + picture)).getString("id");
        PackageInfo chatApp = new PackageInfo();
        chatApp.packageName = "com.tencent.mm";
        shadowOf(AppTests.app().getPackageManager()).installPackage(chatApp);
        EventDetailActivity.start(AppTests.caller(), id, "10002");
        EventDetailActivity post = AppTests.follow(EventDetailActivity.class);
        AppTests.waitServed("the post", () -> AppTests.shownTexts(post).contains("The view from the top"));
        int before = WXAPIFactory.requests().size();
        AppTests.click(post, R.id.wy);
        choose(ShadowDialog.getLatestDialog(), "WeChat");
        AppTests.waitFor("the share sent to the chat app", () -> WXAPIFactory.requests().size() > before);
        SendMessageToWX.Req sent = (SendMessageToWX.Req) WXAPIFactory.requests().get(before);
        byte[] icon = BitmapThumbnailer.createThumbnailBytes(BitmapFactory.decodeResource(AppTests.app().getResources(),
                R.drawable.selrovel_icon_v2), 20, 100.0F, 100.0F);
        assertTrue(((WXWebpageObject) sent.message.mediaObject).webpageUrl.endsWith("feedId=" + id));
        assertFalse(java.util.Arrays.equals(icon, sent.message.thumbData));
    }

    /** The microblog's target without the microblog app: the microblog's share page opens in the browser with the link. */
    @Test
    public void anEventPostSharedToTheMicroblogOpensItsSharePage() {
        EventDetailActivity.start(AppTests.caller(), "300000003", "10002");
        EventDetailActivity post = AppTests.follow(EventDetailActivity.class);
        AppTests.waitServed("the post", () -> AppTests.shownTexts(post).contains("north gate"));
        AppTests.click(post, R.id.wy);
        choose(ShadowDialog.getLatestDialog(), "Weibo");
        Intent page = shadowOf(AppTests.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getData().getQueryParameter("title").contains("Saturday at eight by the north gate?"));
        assertTrue(page.getData().getQueryParameter("url").endsWith("feedId=300000003"));
    }

    /** With the share keys the configuration pushed at the link's start hands out (topic 8), the microblog's target goes to the microblog app. */
    @Test
    public void anEventPostSharedToTheMicroblogAppWithTheKeysHandedOut() {
        AppTests.waitServed("the share keys", () -> !new AppConfig(AppTests.app()).getWeiboAppKey().isEmpty());
        PackageInfo microblog = new PackageInfo();
        microblog.packageName = "com.sina.weibo";
        microblog.applicationInfo = new android.content.pm.ApplicationInfo();
        microblog.applicationInfo.packageName = "com.sina.weibo";
        microblog.applicationInfo.metaData = new android.os.Bundle();
        microblog.applicationInfo.metaData.putInt("com.sina.weibo.sdk.api_level", 10351);
        shadowOf(AppTests.app().getPackageManager()).installPackage(microblog);
        EventDetailActivity.start(AppTests.caller(), "300000003", "10002");
        EventDetailActivity post = AppTests.follow(EventDetailActivity.class);
        AppTests.waitServed("the post", () -> AppTests.shownTexts(post).contains("north gate"));
        AppTests.click(post, R.id.wy);
        choose(ShadowDialog.getLatestDialog(), "Weibo");
        Intent sent = shadowOf(AppTests.app()).getNextStartedActivity();
        assertEquals("com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY", sent.getAction());
        assertEquals("com.sina.weibo", sent.getPackage());
    }

    /** A friend's story snip (a picture) shared from the story player to the chat app; the video app missing is told. */
    @Test
    public void aStorySnipSharedToTheChatApp() {
        // the story player's animations follow the program's clock; the device has room for the snip's files
        ShadowChoreographer.setPaused(true);
        ShadowStatFs.registerStats("/", 262144, 262144, 262144);
        FriendsCache.syncFriends(AppTests.app(), null);
        AppTests.waitFor("Ann's friends", () -> FriendsCache.getFriend("10002") != null);
        UriRouter.openPath(AppTests.caller(), R.string.bf);
        StorySquareActivity square = AppTests.follow(StorySquareActivity.class);
        ListView friends = ((PullToRefreshListView) square.findViewById(R.id.ao8)).getRefreshableView();
        AppTests.waitFor("Bob's row", () -> AppTests.shownTexts(square).contains("Bob") && friends.getChildCount() >= 3);
        friends.getChildAt(1).performClick();
        StoryVideoActivity player = AppTests.follow(StoryVideoActivity.class);
        AppTests.waitFor("Bob's snip", () -> AppTests.shownTexts(player).contains("Morning at the harbor"));
        AppTests.click(player, R.id.apf);
        Dialog dialog = ShadowDialog.getLatestDialog();
        AppTests.waitFor("the targets", () -> AppTests.shownTexts(dialog.getWindow().getDecorView())
                .equals("WeChat\nWeChat Moments\nWeibo\nQQ\nQQ Zone\nMeipai\nCancel\n"));
        // the chat app installed: the snip's picture goes to it as a picture, with its thumbnail
        PackageInfo chatApp = new PackageInfo();
        chatApp.packageName = "com.tencent.mm";
        shadowOf(AppTests.app().getPackageManager()).installPackage(chatApp);
        int before = WXAPIFactory.requests().size();
        choose(dialog, "WeChat");
        AppTests.waitFor("the snip sent to the chat app", () -> WXAPIFactory.requests().size() > before);
        SendMessageToWX.Req sent = (SendMessageToWX.Req) WXAPIFactory.requests().get(before);
        WXImageObject picture = (WXImageObject) sent.message.mediaObject;
        assertTrue(picture.imageData != null || new java.io.File(picture.imagePath).isFile());
        assertTrue(sent.message.thumbData.length > 0);

        // the video app's target, that app missing: told so
        AppTests.click(player, R.id.apf);
        Dialog again = ShadowDialog.getLatestDialog();
        AppTests.waitFor("the targets again", () -> AppTests.shownTexts(again.getWindow().getDecorView()).contains("Meipai"));
        choose(again, "Meipai");
        AppTests.waitFor("the missing video app told", () -> "分享失败，请检查是否安装美拍或版本过低，".equals(ShadowToast.getTextOfLatestToast()));
    }
}
