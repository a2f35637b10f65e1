package com.selvanix.xiamisdk.ui;

import static com.alibaba.android.babylon.AppTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.moment.activity.CreateFeedActivity;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selvanix.musicapi.MusicApiStandIn;
import com.selvanix.xiamisdk.XiamiAPI;
import com.selvanix.xiamisdk.data.Song;
import com.selvanix.xiamisdk.service.PlayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The music pick, from where the program opens it (the post composer's music button; no chat screen
 * of this code opens it): a keyword lists the music API stand-in's matches, an empty one searches
 * nothing, and the song picked goes out with the post, which the server then holds.
 */
@RunWith(RobolectricTestRunner.class)
public class XiamiSearchActivityTest {

    @Before
    public void setUp() {
        servers().reset();
        MusicApiStandIn.start(app());
        bindable(PlayService.class);
        signIn("13800000001", "ann-pass-1");
    }

    private static ListView list(XiamiSearchActivity search) {
        return search.findViewById(android.R.id.list);
    }

    @Test
    public void aSongFoundByKeywordIsPostedWithTheText() {
        CreateFeedActivity.startFeed(caller());
        CreateFeedActivity feed = follow(CreateFeedActivity.class);
        type(feed, R.id.sw, "For the walk on Saturday");
        click(feed, R.id.tv);
        Intent pick = nextStarted(XiamiSearchActivity.class);
        XiamiSearchActivity search = launch(pick);

        // the search bar opens on a tap; the keyboard's search with nothing typed searches nothing
        click(search, R.id.xiami_edit_search_layout);
        EditText field = search.findViewById(R.id.xiami_edit_search);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the refusal", () -> "请输入查询内容再进行搜索".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(search.findViewById(R.id.xiami_btn_search).isShown());

        type(search, R.id.xiami_edit_search, "paper");
        click(search, R.id.xiami_btn_search);
        waitFor("the songs found", () -> list(search).getCount() == 3 && shownTexts(search).contains("Paper Moon Waltz"));
        assertTrue(shownTexts(search).contains("Slow Train North\nThe Paper Lanterns"));
        assertFalse(shownTexts(search).contains("Harbour Lights"));

        ListView songs = list(search);
        int row = 0;
        while (!"Paper Moon Waltz".equals(((Song) songs.getItemAtPosition(row)).getSongName())) {
            row++;
        }
        songs.performItemClick(songs.getAdapter().getView(row, null, songs), row, row);
        assertTrue(search.isFinishing());
        shadowOf(feed).receiveResult(pick, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        waitFor("the song on the post", () -> shownTexts(feed).contains("Paper Moon Waltz"));

        MenuItem send = shadowOf(feed).getOptionsMenu().findItem(1002);
        waitFor("send enabled", send::isEnabled);
        feed.onOptionsItemSelected(send);
        JSONObject[] post = new JSONObject[1];
        waitFor("the post on the server", () -> {
            runServices();
            post[0] = JSON.parseObject(servers().ask("10001", "/feed/main/list")).getJSONArray("values").getJSONObject(0);
            return "For the walk on Saturday".equals(post[0].getString("content"));
        });
        JSONObject music = post[0].getJSONArray("attachments").getJSONObject(0);
        assertEquals("music", music.getString("type"));
        assertTrue(music.toString(), music.toString().contains("Paper Moon Waltz"));
        // its link reads back as the song, so the post plays it again (SelroVelPlayerActivityTest)
        assertEquals(1004, XiamiAPI.getInstatce().decodeUrl(music.getString("link")));
    }

    @Test
    public void aSearchTakenFromTheHistoryCanBeChangedAndSearchedByTheKeyboard() {
        CreateFeedActivity.startFeed(caller());
        CreateFeedActivity feed = follow(CreateFeedActivity.class);
        click(feed, R.id.tv);
        XiamiSearchActivity first = launch(nextStarted(XiamiSearchActivity.class));
        click(first, R.id.xiami_edit_search_layout);
        type(first, R.id.xiami_edit_search, "paper");
        click(first, R.id.xiami_btn_search);
        waitFor("the songs found", () -> list(first).getCount() == 3);
        first.finish();

        // the pick opened again lists the earlier search; a tap searches it again
        click(feed, R.id.tv);
        XiamiSearchActivity search = launch(nextStarted(XiamiSearchActivity.class));
        waitFor("the search history", () -> shownTexts(search).contains("paper"));
        clickText(search, "paper");
        waitFor("the songs found again", () -> list(search).getCount() == 3);

        // the text changed and searched with the keyboard's search key
        type(search, R.id.xiami_edit_search, "harbour");
        ((EditText) search.findViewById(R.id.xiami_edit_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the new search's song", () -> list(search).getCount() == 1 && shownTexts(search).contains("Harbour Lights"));
    }
}
