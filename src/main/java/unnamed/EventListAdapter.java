/*
 * Binds event records into list rows, each showing the title, a line built from the creator and
 * creation date, and a cover image or placeholder. Rows are recycled through a holder stored in
 * the row's tag.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;
import com.selrovel.openapi.model.EventVO;

public class EventListAdapter extends ListItemAdapter<EventVO> {

    public EventListAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EventViewHolder holder = null;
        View row = convertView;
        // A new row is inflated and its child views are looked up once; a recycled row takes the
        // holder back from its tag.
        if (row == null) {
            holder = new EventViewHolder();
            row = activity.getLayoutInflater().inflate(R.layout.g1, null);
            holder.titleView = (TextView) row.findViewById(R.id.xg);
            holder.timeView = (TextView) row.findViewById(R.id.y6);
            holder.avatar = (LWUserAvatarImage) row.findViewById(R.id.rp);
            holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.setTag(holder);
        } else {
            holder = (EventViewHolder) row.getTag();
        }

        EventVO eventVO = items.get(position);
        holder.titleView.setText(eventVO.getTitle());

        // Joins the creator name, a resource string and the month-day of the creation time, with
        // no separators added here.
        StringBuffer sb = new StringBuffer(eventVO.getCreator().getName());
        sb.append(activity.getString(R.string.hu));
        sb.append(DateFormatter.formatMonthDay(eventVO.getCreatedAt().getTime()));
        holder.timeView.setText(sb.toString());

        String snapshot = eventVO.getCoverPostPic();
        // A null or empty cover falls back to a fixed drawable, which also replaces any image left
        // over from a recycled row.
        if (!TextUtils.isEmpty(snapshot)) {
            holder.avatar.loadAvatar(snapshot);
        } else {
            holder.avatar.setImageResource(R.drawable.l5);
        }

        return row;
    }

    static final class EventViewHolder {
        LWUserAvatarImage avatar;
        TextView titleView;
        TextView timeView;
    }
}
