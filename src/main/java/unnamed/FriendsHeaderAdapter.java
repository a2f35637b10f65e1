/*
 * Lists ConnectionVO friends with an avatar and a display name, where only the first row also
 * shows a header label and header layout. Rows are recycled through a ViewHolder in the view tag,
 * so every bind sets the header visibility, background, avatar and name again. The name is the
 * alias when it is not blank, otherwise getName, and StringUtils.truncateWithDots shortens it with
 * a limit of 14.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;
import com.selrovel.openapi.model.ConnectionVO;

public class FriendsHeaderAdapter extends ListItemAdapter<ConnectionVO> {

    public FriendsHeaderAdapter(Activity c) {
        super(c);
    }

    public static class ViewHolder {
        TextView headerText;
        TextView nameText;
        View headerLayout;
        View headerDivider;
        LWUserAvatarImage avatar;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        if (view == null) {
            holder = new ViewHolder();
            view = activity.getLayoutInflater().inflate(R.layout.kw, null);
            holder.headerText = (TextView) view.findViewById(R.id.l0);
            holder.headerLayout = view.findViewById(R.id.qn);
            holder.headerDivider = view.findViewById(R.id.aa2);

            holder.avatar = (LWUserAvatarImage) view.findViewById(R.id.rp);
            holder.nameText = (TextView) view.findViewById(R.id.qp);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The header is tied to position 0 and hidden on every other row; otherwise a recycled
        // first row would keep showing it further down.
        if(position == 0) {
            holder.headerText.setVisibility(View.VISIBLE);
            holder.headerText.setText(activity.getString(R.string.dy));
            holder.headerLayout.setVisibility(View.VISIBLE);
        }else{
            holder.headerText.setVisibility(View.GONE);
            holder.headerLayout.setVisibility(View.GONE);
        }
        // The background is applied again on every bind, not only when the row is inflated.
        view.setBackgroundResource(R.drawable.ci);

        holder.avatar.loadAvatar(items.get(position).getAvatar());

        // An alias that is blank by StringUtils.isBlank falls back to getName.
        String name = !StringUtils.isBlank(items
                .get(position).getAliasName()) ?
                items.get(position).getAliasName() : items.get(position).getName();
        holder.nameText.setText(StringUtils.truncateWithDots(14, name));

        return view;
    }


}
