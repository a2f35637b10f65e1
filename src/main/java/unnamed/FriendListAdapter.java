/*
 * Shows a list of ConnectionVO friends, one row each with an avatar and a display name. Rows are
 * recycled through a ViewHolder kept in the view tag. The name is the alias when it is not blank,
 * otherwise the plain name, and StringUtils.truncateWithDots shortens it with a limit of 14.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;
import com.selrovel.openapi.model.ConnectionVO;

import java.util.List;

public class FriendListAdapter extends ListItemAdapter<ConnectionVO> {

    private LayoutInflater inflater;

    public FriendListAdapter(Activity c, List<ConnectionVO> mList) {
        super(c, mList);
        this.inflater = LayoutInflater.from(c);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id is not tied to a friend once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.e6, null);
            holder = new ViewHolder();

            holder.avatar = (LWUserAvatarImage) convertView.findViewById(R.id.rp);
            holder.nameText = (TextView) convertView.findViewById(R.id.qp);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.avatar.loadAvatar(items.get(position).getAvatar());

        // An alias that is blank by StringUtils.isBlank falls back to getName; the item is looked
        // up again for each read.
        String name = !StringUtils.isBlank(items
                .get(position).getAliasName()) ?
                items.get(position).getAliasName() : items.get(position).getName();
        holder.nameText.setText(StringUtils.truncateWithDots(14, name));
        return convertView;
    }

    class ViewHolder {
        LWUserAvatarImage avatar;
        TextView nameText;
    }


}
