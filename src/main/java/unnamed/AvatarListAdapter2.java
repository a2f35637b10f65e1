/*
 * Shows one avatar per user. setUsers wraps each UserVO in a UserItem and appends it to the
 * inherited items list, and getView loads that user's avatar into a row. Each row keeps a
 * ViewHolder in its view tag, so the avatar view is looked up only when the row is first inflated
 * and is read back from the tag when the row is recycled.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;
import com.selrovel.openapi.model.UserVO;

import java.util.ArrayList;
import java.util.List;

public class AvatarListAdapter2 extends ListItemAdapter<AvatarListAdapter2.UserItem> {
    public AvatarListAdapter2(Activity context) {
        super(context);
        items = new ArrayList<UserItem>();
    }

    /**
     * Appends rather than replaces, so a second call keeps the users added earlier; a null or
     * empty list leaves items unchanged.
     */
    public void setUsers(List<UserVO> users,boolean isNotifiy) {
        if(users != null && users.size() > 0){
            for (int i=0;i<users.size();i++) {
                UserItem avatar = new UserItem();
                avatar.user = users.get(i);
                items.add(avatar);
            }
        }
    }

    @Override
    public View getView(int i, View converetView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        View view = converetView;
        // A null convertView means there is no row to recycle, so one is inflated and its avatar
        // view is cached in a holder tag; otherwise the tag stored here is read back.
        if(view == null) {
            final LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.cc, null);
            holder = new ViewHolder();
            holder.avatarView = (LWUserAvatarImage) view.findViewById(R.id.oe);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        final UserItem avatars = items.get(i);
        holder.avatarView.loadAvatar(avatars.user.getAvatar());
        return view;
    }
    static class ViewHolder {
        LWUserAvatarImage avatarView;

        private ViewHolder() {}
    }

    public static class UserItem {
        public UserVO user;

        private UserItem() {}
    }
}
