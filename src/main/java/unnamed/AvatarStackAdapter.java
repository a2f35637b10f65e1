/*
 * Stacks avatar images from a list of URLs: setUrls appends one AvatarItem per URL, and getView
 * binds each item to a row whose avatar is resized to 24×22 dp. When there is more than one item,
 * the first row's avatar is not loaded when position 0 is bound. Instead its view and URL are
 * stored in two fields and loaded only when position 1 is bound. Those two fields are the state
 * shared between getView calls.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;

import java.util.ArrayList;
import java.util.List;

public class AvatarStackAdapter extends ListItemAdapter<AvatarStackAdapter.AvatarItem> {
    private LWUserAvatarImage firstAvatarView;
    private String firstAvatarUrl;
    /**
     * These are raw pixel defaults; the constructor always overwrites them with dp values
     * converted for the screen density.
     */
    private int avatarWidth = 24;
    private int avatarHeight = 24;

    public AvatarStackAdapter(Activity context) {
        super(context);
        avatarWidth = DisplayUtils.dpToPx(context, 24.0F);
        avatarHeight = DisplayUtils.dpToPx(context, 22.0F);
        items = new ArrayList<AvatarItem>();
    }

    public void setUrls(List<String> urls, boolean isNotifiy) {
        if(urls != null && urls.size() > 0){
            for (int i=0;i<urls.size();i++) {
                AvatarItem avatar = new AvatarItem();
                avatar.url = urls.get(i);
                items.add(avatar);
            }
        }
    }

    @Override
    public View getView(int i, View converetView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        View view = converetView;
        if(view == null) {
            final LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.cc, null);
            holder = new ViewHolder();
            holder.avatarView = (LWUserAvatarImage) view.findViewById(R.id.oe);
            // The cast assumes the avatar's layout params are FrameLayout params, and the new size
            // is written into that existing params object.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)holder.avatarView.getLayoutParams();
            lp.width = avatarWidth;
            lp.height = avatarHeight;
            holder.container = (FrameLayout) view.findViewById(R.id.ed);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        AvatarItem avatars = items.get(i);
        // An item that is null or has an empty URL leaves the recycled row untouched, including
        // any image it showed before.
        if (avatars != null && !TextUtils.isEmpty(avatars.url)){
            // Example with three URLs: position 0 only records its view and URL, position 1 loads
            // the stored URL into that first view and then loads its own, and position 2 loads its
            // own. A single item takes the else branch and loads at once.
            if (getCount() > 1) {
                if (i == 0) {
                    firstAvatarView = holder.avatarView;
                    firstAvatarUrl = avatars.url;
                } else {
                    if (1 == i) {
                        if (firstAvatarView != null) {
                            firstAvatarView.loadAvatar(firstAvatarUrl);
                        }
                    }
                }

                if(i > 0) {
                    holder.avatarView.loadAvatar(avatars.url);
                }
            } else {
                holder.avatarView.loadAvatar(avatars.url);
            }
        }
        return view;
    }

    static class ViewHolder {
        LWUserAvatarImage avatarView;
        FrameLayout container;

        private ViewHolder() {}
    }

    public static class AvatarItem {
        public String url;

        private AvatarItem() {}
    }
}
