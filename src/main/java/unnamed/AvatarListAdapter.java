/*
 * Backs a list of avatar cells where each AvatarItem is either a user entry (type 1, holding a
 * ConnectionVO) or an icon entry (any other type, with no connection). User entries are inserted
 * at the front of items and icon entries are appended at the end, so icons stay after every user.
 * Each add or remove method calls notifyDataSetChanged only when its isNotify flag is set, so
 * callers can batch several changes and refresh once. getView reuses recycled rows through a
 * ViewHolder and, by item type, shows either the avatar frame or the icon view.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;
import com.selrovel.openapi.model.ConnectionVO;

import java.util.ArrayList;
import java.util.List;

public class AvatarListAdapter extends ListItemAdapter<AvatarListAdapter.AvatarItem> {

    public static class AvatarItem {
        public int type;
        public ConnectionVO connection;

        private AvatarItem(int type, ConnectionVO vo) {
            this.type = type;
            this.connection = vo;
        }
    }

    public AvatarListAdapter(Activity c) {
        super(c);
        // The list is created here, after the super constructor, so the add methods never see a
        // null list.
        items = new ArrayList<AvatarItem>();
    }

    public void addUsers(List<ConnectionVO> items, boolean isNotify) {
        if (null != items && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                // Each user is inserted at index 0, so a batch ends up reversed at the front:
                // adding [A, B, C] yields C, B, A, followed by the earlier items. A null or empty
                // list changes nothing and skips the refresh.
                this.items.add(0, new AvatarItem(1, items.get(i)));
            }
            if (isNotify)
                notifyDataSetChanged();
        }
    }

    public void addUser(ConnectionVO vo, boolean isNotify) {
        if (null != vo) {
            this.items.add(0, new AvatarItem(1, vo));
            if (isNotify)
                notifyDataSetChanged();
        }
    }

    public void removeUser(final String uid, boolean isNotify) {
        if (null != uid) {
            int index = ListUtils2.indexOf(this.items, new Comparable<AvatarItem>() {
                @Override
                public int compareTo(AvatarItem another) {
                    // Yields 0 only for an item whose connection is non-null and whose id equals
                    // uid, so icon entries with a null connection never match; every other item
                    // gets -1.
                    return another.connection != null && another.connection.getId().equals(uid) ? 0 : -1;
                }
            });
            // An index of -1 means no match and nothing is removed, but the refresh below still
            // runs when requested.
            if (index != -1)
                this.items.remove(index);
            if (isNotify) {
                notifyDataSetChanged();
            }
        }
    }

    // type 1 items carry a user avatar; other types are icon entries
    public void addAvatarType(int type, boolean isNotify) {
        // Type 1 is refused because getView reads item.connection for that type, and this method
        // stores a null connection.
        if (type != 1) {
            AvatarItem item = new AvatarItem(type, null);
            items.add(item);
            if (isNotify)
                notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.e2, null);
            holder = new ViewHolder();

            holder.avatarLayout = (FrameLayout) view.findViewById(R.id.ed);
            holder.avatar = (LWUserAvatarImage) view.findViewById(R.id.oe);

            holder.iconView = (ImageView) view.findViewById(R.id.rf);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final AvatarItem item = items.get(position);

        // Both visibilities are set in each branch because a recycled row may still show the other
        // kind of content.
        if (item.type == 1) {
            holder.avatarLayout.setVisibility(View.VISIBLE);
            holder.avatar.loadAvatar(item.connection.getAvatar());
            holder.iconView.setVisibility(View.GONE);
        } else {
            holder.avatarLayout.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.VISIBLE);
            if (item.type == 2) {
                // The background is cleared because a recycled row that last showed the other icon
                // style still carries a background drawable.
                holder.iconView.setBackgroundResource(0);
                holder.iconView.setImageResource(R.drawable.jv);
            } else {
                holder.iconView.setBackgroundResource(R.drawable.jv);
                holder.iconView.setImageResource(R.drawable.ll);
            }
        }
        return view;
    }

    static class ViewHolder {
        FrameLayout avatarLayout;
        ImageView iconView;
        LWUserAvatarImage avatar;

        private ViewHolder() {}
    }

}
