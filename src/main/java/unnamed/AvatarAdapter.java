/*
 * Feeds a list of avatar cells from AvatarItem entries. addUsers builds user entries, and
 * addAvatarType appends non-user entries with other type codes. getView inflates a cell or reuses
 * a recycled one, keeping its child views in an AvatarViewHolder tag, and bindAvatar then fills
 * the cell. What bindAvatar shows depends on the item's type and on the adapter-wide mode, userId
 * and hasOwner settings. Those settings are read only at bind time, so changing them affects
 * visible cells only after the list redraws, for example after notifyDataSetChanged.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;
import com.selrovel.openapi.model.UserVO;

import java.util.ArrayList;
import java.util.List;

public class AvatarAdapter extends BaseListAdapter<AvatarAdapter.AvatarItem> {
    // 这里的mode表示显示头像时的状态
    private int mode = 1;
    /**
     * In mode 2 each user's id is compared with this value, and the user whose id equals it gets
     * no badge. It starts as an empty string.
     */
    private String userId = "";
    /**
     * Only null versus non-null matters here: any non-null value, true or false, puts the owner
     * drawable on the first cell's name.
     */
    private Boolean hasOwner = null;

    public AvatarAdapter(Activity context) {
        super(context);

        // Gives items a fresh empty list, so the add methods can append before any data has been
        // set.
        items = new ArrayList<AvatarItem>();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return this.mode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setHasOwner(Boolean hasOwner) {
        this.hasOwner = hasOwner;
    }

    // isNotifiy:是否刷新整个列表
    public void addUsers(List<UserVO> users, boolean isClearData, boolean isNotifiy) {
        // A null or empty list does nothing: existing items stay and nothing redraws, even when
        // isClearData is true. Otherwise each user becomes a type 1 item, appended in list order
        // after the optional clear. For example, 3 users with isClearData false on 2 existing
        // items gives 5 items.
        if (users != null && users.size() > 0) {
            if (items != null && isClearData) {
                items.clear();
            }

            for (int i = 0; i < users.size(); i++) {
                AvatarItem avatar = new AvatarItem();
                avatar.type = 1;
                avatar.user = users.get(i);
                items.add(avatar);
            }

            if (isNotifiy) {
                notifyDataSetChanged();
            }
        }
    }

    // isNotifiy:是否刷新整个列表
    public void addAvatarType(int avatarType, boolean isNotifiy) {
        // Type 1 is refused because bindAvatar reads avatar.user for type 1, and this method has
        // no user to supply. Any other code is appended unchecked, with a null user.
        if (avatarType != 1) {
            AvatarItem avatar = new AvatarItem();
            avatar.type = avatarType;
            items.add(avatar);

            if (isNotifiy) {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        AvatarViewHolder holder;

        // A new cell is inflated only when there is no recycled view. Recycled views carry their
        // holder in the tag, so the findViewById lookups run once per cell.
        if (v == null) {
            v = activity.getLayoutInflater().inflate(R.layout.me, null);

            holder = new AvatarViewHolder();
            holder.container = (FrameLayout) v.findViewById(R.id.ed);
            holder.avatarImage = (LWUserAvatarImage) v.findViewById(R.id.oe);
            holder.badgeIcon = (ImageView) v.findViewById(R.id.adx);
            holder.nameView = (TextView) v.findViewById(R.id.a11);
            holder.markIcon = (ImageView) v.findViewById(R.id.yl);
            holder.typeIcon = (ImageView) v.findViewById(R.id.qq);

            v.setTag(holder);
        } else {
            holder = (AvatarViewHolder) v.getTag();
        }

        // position indexes items directly, so it must be below items.size().
        AvatarItem avatar = items.get(position);
        bindAvatar(position, holder, avatar);

        return v;
    }

    private void bindAvatar(int position, AvatarViewHolder holder, AvatarItem avatar) {
        // Each branch resets the visibility and icons the other branch sets, because a recycled
        // cell may last have shown the other kind of item.
        if (avatar.type == 1) {
            bindOwnerIcon(holder, position);

            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameView.setText(avatar.user.getName());
            holder.avatarImage.loadAvatar(avatar.user.getAvatar());

            // In mode 2 the badge shows on every user except the one whose id equals userId.
            // getId() must not return null here, or this line throws.
            if (mode == 2 && !avatar.user.getId().equals(userId)) {
                holder.badgeIcon.setVisibility(View.VISIBLE);
            } else {
                holder.badgeIcon.setVisibility(View.GONE);
            }

            holder.avatarImage.setBackgroundDrawable(null);
            holder.avatarImage.setVisibility(View.VISIBLE);

            holder.typeIcon.setVisibility(View.INVISIBLE);
        } else {
            // Non-user items hide the avatar and name, clear the container foreground and never
            // show the badge, so only typeIcon can be visible.
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.avatarImage.setVisibility(View.INVISIBLE);
            holder.nameView.setVisibility(View.INVISIBLE);
            holder.container.setForeground(null);

            holder.badgeIcon.setVisibility(View.GONE);

            // In mode 2 only codes 2 and 4 get an icon, and code 3 or any other code leaves
            // typeIcon invisible. In every other mode, codes 2, 3 and 4 each get their own
            // drawable and the rest stay invisible. For example, a type 3 item shows a drawable
            // only when mode is not 2.
            if (mode == 2) {
                holder.typeIcon.setVisibility(View.INVISIBLE);

                if (avatar.type == 2) {
                    holder.typeIcon.setImageResource(R.drawable.a1d);
                    holder.typeIcon.setVisibility(View.VISIBLE);
                }

                if (avatar.type == 4) {
                    holder.typeIcon.setImageResource(R.drawable.a1f);
                    holder.typeIcon.setVisibility(View.VISIBLE);
                }
            } else {
                holder.typeIcon.setVisibility(View.VISIBLE);

                if (avatar.type == 2) {
                    holder.typeIcon.setImageResource(R.drawable.a1d);
                } else if (avatar.type == 4) {
                    holder.typeIcon.setImageResource(R.drawable.a1f);
                } else if (avatar.type == 3) {
                    holder.typeIcon.setImageResource(R.drawable.a1e);
                } else {
                    holder.typeIcon.setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    private void bindOwnerIcon(AvatarViewHolder holder, int position) {
        // 只有在第一个位置显示
        if (position == 0 && hasOwner != null) {
            // The owner drawable goes at the start of the name text. The else branch clears it, so
            // a recycled cell bound at a later position does not keep it.
            Drawable drawable = activity.getResources().getDrawable(R.drawable.rc);
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Holds the child views of one cell; getView stores it as the cell's tag and reads it back on
     * reuse.
     */
    static class AvatarViewHolder {
        FrameLayout container;
        LWUserAvatarImage avatarImage;
        ImageView badgeIcon;
        TextView nameView;
        ImageView markIcon;
        ImageView typeIcon;

        private AvatarViewHolder() {}
    }

    /**
     * user is set only on type 1 entries. The private constructor means entries are created only
     * inside this adapter, through addUsers and addAvatarType.
     */
    public static class AvatarItem {
        public int type; // 1-用户头像
        public UserVO user;

        private AvatarItem() {}
    }
}
