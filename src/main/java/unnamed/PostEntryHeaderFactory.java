package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;

/**
 * Builds the "share something" entry shown at the top of a user's moments, which opens the post
 * editor. The entry shows only on the signed-in user's own moments: for anyone else's the header
 * is built but hidden.
 */
public class PostEntryHeaderFactory {

    private final Activity activity;
    private final String userId;

    public PostEntryHeaderFactory(Activity activity, String userId) {
        this.activity = activity;
        this.userId = userId;
    }

    private boolean isOwnMoments() {
        return !TextUtils.isEmpty(userId) && userId.equals(UserSession.getInstance().getUid());
    }

    /**
     * The entry as a list header.
     *
     * @param withAvatar whether the signed-in user's avatar is shown beside the entry
     */
    public InflatingLayout createHeader(View.OnClickListener clickListener, boolean withAvatar) {
        InflatingLayout header = new InflatingLayout(activity, R.layout.post_entry_header, R.id.post_entry);
        bindEntry(header, clickListener, withAvatar);
        if (!isOwnMoments()) {
            header.hide();
        }
        return header;
    }

    /**
     * The same entry inside container, which the screen keeps at the top while the list header
     * is scrolled away. Returns container, hidden until the screen shows it.
     */
    public ViewGroup createStickyHeader(ViewGroup container, View.OnClickListener clickListener) {
        container.removeAllViews();
        View entry = LayoutInflater.from(activity).inflate(R.layout.post_entry_header, container, false);
        container.addView(entry);
        bindEntry(container, clickListener, false);
        container.setVisibility(View.INVISIBLE);
        return container;
    }

    private void bindEntry(View root, View.OnClickListener clickListener, boolean withAvatar) {
        View entry = root.findViewById(R.id.post_entry);
        entry.setOnClickListener(clickListener);
        LWUserAvatarImage avatar = (LWUserAvatarImage) root.findViewById(R.id.post_entry_avatar);
        if (withAvatar && isOwnMoments()) {
            avatar.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(activity).displayImage(UserSession.getInstance().getAvatar(), avatar);
        } else {
            avatar.setVisibility(View.GONE);
        }
    }
}
