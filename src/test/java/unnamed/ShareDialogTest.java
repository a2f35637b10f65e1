package unnamed;

import static com.alibaba.android.babylon.AppTests.servers;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.alibaba.android.babylon.AppTests;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.activity.EventDetailActivity;
import com.alibaba.android.babylon.biz.im.activity.SelrovelShareActivity;

import com.selvanix.xiamisdk.service.PlayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Sharing out through the share dialog, from the screens that open it. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    @Before
    public void setUp() {
        servers();
        AppTests.bindable(PlayService.class);
        AppTests.signIn("13800000001", "ann-pass-1");
        // the push service that the main tabs started, its link up
        AppTests.link();
    }

    /** Taps the dialog's target with this title (a cell of its grid). */
    private static void choose(Dialog dialog, String title) {
        choose(dialog.getWindow().getDecorView(), title);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean choose(View view, String title) {
        if (view instanceof GridView) {
            GridView grid = (GridView) view;
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (AppTests.shownTexts(grid.getChildAt(i)).trim().equals(title)) {
                    return grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (choose(((ViewGroup) view).getChildAt(i), title)) {
                    return true;
                }
            }
        }
        return false;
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
    }
}
