package unnamed;

import static com.alibaba.android.babylon.AppTests.servers;
import static com.alibaba.android.babylon.AppTests.waitFor;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.MainActionBarActivity;
import com.alibaba.android.babylon.biz.im.chat.presenter.ChatListActivity;
import com.alibaba.android.babylon.im.chat.view.ChatContentListView;
import com.alibaba.android.babylon.push.Topics;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Chat eggs: the list the server hands out, their pictures, and a matching message's effect in the chat. */
@RunWith(RobolectricTestRunner.class)
public class EggManagerTest {

    private MainActionBarActivity tabs;

    @Before
    public void setUp() {
        servers().reset();
        AppTests.freshStart();
        tabs = AppTests.launch(AppTests.signIn("13800000001", "ann-pass-1"));
        AppTests.link();
    }

    @Test
    public void theEggsTheServerHandsOutPlayInTheChatWithinTheirDates() {
        // the server tells of a new version of the egg setting (topic "1"): the app loads the list and the pictures
        waitFor("the egg setting pushed", () -> servers().push("10001", Topics.CONF, "{\"1\": 2}"));
        waitFor("the birthday egg with its pictures", () -> EggManager.getInstance().findEgg("Happy birthday, Ann") != null);
        // the valentine egg's dates are past
        assertNull(EggManager.getInstance().findEgg("Happy valentine"));

        ListView list = tabs.findViewById(R.id.session_list);
        waitFor("Bob's chat", () -> row(list, "Bob") >= 0);
        list.performItemClick(list.getChildAt(row(list, "Bob")), row(list, "Bob"), 0);
        ChatListActivity chat = AppTests.follow(ChatListActivity.class);
        servers().ask("10002", "/message/mini/text/send", "conversationId", "200000001", "content", "Happy birthday, Ann!");
        waitFor("Bob's wishes", () -> AppTests.shownTexts(chat).contains("Happy birthday, Ann!"));
        ChatContentListView messages = chat.findViewById(R.id.chat_content_list);
        // the list's frames drawn as the screen draws them (Robolectric draws none itself)
        Canvas frame = new Canvas(Bitmap.createBitmap(Math.max(1, messages.getWidth()), Math.max(1, messages.getHeight()), Bitmap.Config.ARGB_8888));
        waitFor("the birthday egg's effect over the chat", () -> {
            messages.draw(frame);
            return effect(messages) != null && effect(messages).isAnimating();
        });
    }

    @Test
    public void anEggStoredWithoutKeywordsLeavesTheStoredEggsLoading() {
        PromotionInfo egg = new PromotionInfo();
        egg.setId("2000");
        egg.setTitle("No words");
        egg.setImageList(new ArrayList<PromotionInfo.ImageResource>());
        assertTrue(EggDao.insertEgg(AppTests.app(), egg));
        assertTrue(EggDao.loadEggs().stream().anyMatch(e -> "2000".equals(e.getId())));
    }

    /** The egg effect that the chat's message list draws over itself. */
    private static EggRenderer<?> effect(ChatContentListView messages) {
        try {
            Field shown = ChatContentListView.class.getDeclaredField("eggsEffectDisplayer");
            shown.setAccessible(true);
            return (EggRenderer<?>) shown.get(messages);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static int row(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(((TextView) list.getChildAt(i).findViewById(R.id.yq)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }
}
