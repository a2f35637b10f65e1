package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.android.babylon.model.GroupAddressBookModel;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Searches the user's saved groups by name away from the main thread; a blank name gives all
 * of them. Only the newest search's result reaches the callback, on the main thread.
 */
public class GroupAddressBookSearcher {
    public interface SearchCallback {
        void onResult(List<GroupAddressBookModel> groups);
    }

    private final SearchCallback callback;
    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger generation = new AtomicInteger();

    public GroupAddressBookSearcher(SearchCallback callback, Activity activity) {
        this.callback = callback;
        this.activity = activity;
    }

    public void search(final String name) {
        final int current = generation.incrementAndGet();
        final String userId = UserSession.getInstance().getUid();
        ThreadPools.getAsyncPool().execute(new Runnable() {
            @Override
            public void run() {
                final List<GroupAddressBookModel> groups = TextUtils.isEmpty(name)
                        ? GroupAddressBookDao.queryAddressBooks(activity, userId, 0, 60)
                        : GroupAddressBookDao.searchAddressBooks(activity, userId, name);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (current == generation.get() && callback != null && !activity.isFinishing()) {
                            callback.onResult(groups);
                        }
                    }
                });
            }
        });
    }
}
