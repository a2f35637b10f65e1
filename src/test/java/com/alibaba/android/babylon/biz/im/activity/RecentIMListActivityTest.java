package com.alibaba.android.babylon.biz.im.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.friend.activity.ChooseSinglePeopleActivity;
import com.alibaba.android.babylon.biz.im.chat.presenter.ConfimDialogActivity;
import com.alibaba.android.babylon.widget.refresh.PullToRefreshListView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.FriendsCache;

@RunWith(RobolectricTestRunner.class)
public class RecentIMListActivityTest {

    @Before
    public void setUp() {
        AppTests.servers();
        AppTests.launch(AppTests.signIn("13800000001", "ann-pass-1"));
        AppTests.waitFor("the friends synced", () -> FriendsCache.getCachedFriendIds().contains("10002"));
    }

    /** Another app shares a text; Ann picks Bob and confirms, and the text reaches their chat. */
    @Test
    public void sharedTextIsSentIntoTheChosenChat() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "The lake at dawn")
                .setPackage(AppTests.app().getPackageName());
        ConfimDialogActivity confirm = chooseBob(send);
        AppTests.waitFor("the text to confirm", () -> AppTests.shownTexts(confirm).contains("Bob\nThe lake at dawn"));
        AppTests.click(confirm, R.id.confim_dialog_send);
        AppTests.waitServed("the text in Ann and Bob's chat", () -> AppTests.servers()
                .ask("10002", "/message/list", "conversationId", "200000001").contains("The lake at dawn"));
    }

    /** Another app shares a picture; Ann picks Bob and confirms, and the picture is uploaded into their chat. */
    @Test
    public void sharedPictureIsSentIntoTheChosenChat() throws Exception {
        File picture = new File(AppTests.app().getExternalCacheDir(), "harbor.png");
        Bitmap pixels = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            pixels.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String before = AppTests.servers().ask("10002", "/message/list", "conversationId", "200000001");
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture))
                .setPackage(AppTests.app().getPackageName());
        ConfimDialogActivity confirm = chooseBob(send);
        AppTests.waitFor("the picture to confirm", () -> confirm.findViewById(R.id.confim_dialog_image).isShown());
        AppTests.click(confirm, R.id.confim_dialog_send);
        AppTests.waitServed("a picture in Ann and Bob's chat", () -> {
            String now = AppTests.servers().ask("10002", "/message/list", "conversationId", "200000001");
            JSONObject newest = JSON.parseObject(now).getJSONArray("values").getJSONObject(0);
            return !now.equals(before) && "image".equals(newest.getString("attachmentType"))
                    && "10001".equals(newest.getJSONObject("sender").getString("id"));
        });
    }

    /** The share header leads to the friends; Bob's row opens the confirmation of what is shared. */
    private static ConfimDialogActivity chooseBob(Intent send) {
        RecentIMListActivity recent = AppTests.launch(send);
        ((View) recent.findViewById(R.id.rg).getParent()).performClick();
        ChooseSinglePeopleActivity choose = AppTests.follow(ChooseSinglePeopleActivity.class);
        AppTests.waitFor("Bob to choose", () -> AppTests.shownTexts(choose).contains("Bob"));
        ListView list = ((PullToRefreshListView) choose.findViewById(R.id.kx)).getRefreshableView();
        int bob = -1;
        for (int i = 0; i < list.getCount(); i++) {
            bob = "10002".equals(list.getItemAtPosition(i)) ? i : bob;
        }
        list.performItemClick(null, bob, 0);
        return AppTests.follow(ConfimDialogActivity.class);
    }
}
