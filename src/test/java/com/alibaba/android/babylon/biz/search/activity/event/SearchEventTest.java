package com.alibaba.android.babylon.biz.search.activity.event;

import static com.alibaba.android.babylon.AppTests.*;
import static org.junit.Assert.*;

import android.widget.ListView;

import com.alibaba.android.babylon.PlatformViewAnimator;
import com.alibaba.android.babylon.R;
import com.selrovel.openapi.model.EventVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.FolderItem;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlatformViewAnimator.class)
public class SearchEventTest {

    @Before
    public void setUp() {
        if (Boolean.getBoolean("log")) {
            ShadowLog.stream = System.out;
        }
        servers().reset();
        signIn("13800000001", "ann-pass-1");
    }

    private static SearchEventActivity search() {
        SearchEventActivity.startWithHotWords(caller(), null);
        return follow(SearchEventActivity.class);
    }

    private static void search(SearchEventActivity screen, String keyword) {
        type(screen, R.id.ku, keyword);
        click(screen, R.id.st);
    }

    @Test
    public void aKeywordListsTheEventsAndPostsTheServerFinds() {
        SearchEventActivity screen = search();
        search(screen, "hikers");
        waitFor("the event found", () -> shownTexts(screen).contains(screen.getString(R.string.lz, 1)));
        assertTrue(shownTexts(screen).contains("Weekend hikers"));
        search(screen, "north gate");
        waitFor("the post found", () -> shownTexts(screen).contains("Saturday at eight by the north gate?"));
        assertFalse(shownTexts(screen).contains("Weekend hikers\n"));
    }

    @Test
    public void moreResultsArePagedIn() {
        for (int i = 1; i <= 25; i++) {
            servers().ask("10002", "/event/add", "title", "Hill walk " + i);
        }
        SearchEventActivity screen = search();
        search(screen, "hill walk");
        waitFor("the first events", () -> shownTexts(screen).contains(screen.getString(R.string.lx, 25)));
        // the row under the first twenty that opens the others
        ListView found = screen.listView;
        int folder = 0;
        while (!(found.getItemAtPosition(folder) instanceof FolderItem)) {
            folder++;
        }
        found.getAdapter().getView(folder, null, found).performClick();
        SearchMoreEventsActivity more = follow(SearchMoreEventsActivity.class);
        waitFor("the first page", () -> shownTexts(more).contains("Hill walk 25"));
        assertEquals(21, more.listView.getAdapter().getCount() - more.listView.getHeaderViewsCount() - more.listView.getFooterViewsCount());
        // flung to the end of the list, it comes to rest there and the next page comes in
        ListView list = more.listView;
        for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight());
            waitFor("the scroll", () -> true);
        }
        ReflectionHelpers.callInstanceMethod(android.widget.AbsListView.class, list, "reportScrollStateChange",
                ReflectionHelpers.ClassParameter.from(int.class, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_FLING));
        ReflectionHelpers.callInstanceMethod(android.widget.AbsListView.class, list, "reportScrollStateChange",
                ReflectionHelpers.ClassParameter.from(int.class, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE));
        waitFor("the last five", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 26);
    }

    @Test
    public void anEmptyKeywordSendsNothing() {
        // without hot words to fall back on (the first is the hint an empty box searches)
        SearchEventActivity.startWithHotWords(caller(), new java.util.ArrayList<String>());
        SearchEventActivity screen = follow(SearchEventActivity.class);
        search(screen, "   ");
        waitFor("the refusal", () -> "搜索内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aForbiddenWordIsRefused() {
        SearchEventActivity screen = search();
        search(screen, "gamble tonight");
        waitFor("the refusal", () -> screen.getString(R.string.b0).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void thePostsOfOneEventAndItsMembersAreFound() {
        SearchPostsInEventsFlowActivity.launch(caller(), "400000001", "Weekend hikers");
        SearchPostsInEventsFlowActivity posts = follow(SearchPostsInEventsFlowActivity.class);
        // this screen searches as the words are typed
        type(posts, R.id.ku, "saturday");
        waitFor("the post found", () -> shownTexts(posts).contains("Saturday at eight by the north gate?"));

        EventVO event = new EventVO();
        event.setId("400000001");
        SearchEventMemberActivity.launch(caller(), event);
        SearchEventMemberActivity members = follow(SearchEventMemberActivity.class);
        type(members, R.id.ku, "bo");
        waitFor("the member found", () -> shownTexts(members).contains("Bob"));
        assertFalse(shownTexts(members).contains("Ann"));
    }
}
