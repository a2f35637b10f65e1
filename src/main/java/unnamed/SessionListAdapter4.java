/*
 * List adapter that draws each SessionItem2 as a row. It inflates or reuses a row view, takes the
 * ViewHolder2 stored in its tag, and has the item bind header, avatar, detail and footer into it
 * in that order.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.widget.CustomGridList;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;

public class SessionListAdapter4 extends ListItemAdapter<SessionItem2> {

    public SessionListAdapter4(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = convertView;
        // A reused row must have come from createRow, since its tag is cast to ViewHolder2.
        if (result == null) {
            result = createRow(activity.getLayoutInflater());
        }
        ViewHolder2 holder = (ViewHolder2) result.getTag();

        SessionItem2 showItem = items.get(position);
        // A null item leaves a reused row showing whatever it held before.
        if (showItem != null) {
            // The same holder serves all four binder calls because ViewHolder2 implements every
            // holder interface they take.
            ItemViewBinder itemShow = showItem;
            itemShow.bindHeader(activity, holder, position);
            itemShow.bindAvatar(activity, holder, position);
            itemShow.bindDetail(activity, holder, position);
            itemShow.bindFooter(activity, holder, position);
        }
        return result;
    }

    private static View createRow(LayoutInflater inflater) {
        // Inflated with no parent, so the inflater does not apply the layout root's layout
        // parameters.
        View rlView = inflater.inflate(R.layout.jd, null);
        ViewHolder2 holder = new ViewHolder2();
        holder.titleView = (TextView) rlView.findViewById(R.id.a77);
        holder.headerView = rlView.findViewById(R.id.a78);
        holder.avatarView = (LWUserAvatarImage) rlView.findViewById(R.id.yp);
        holder.valueView = (TextView) rlView.findViewById(R.id.a7b);
        holder.subtitleView = (TextView) rlView.findViewById(R.id.a7a);
        holder.countView = (TextView) rlView.findViewById(R.id.a7c);
        holder.imageView = (ImageView) rlView.findViewById(R.id.a7_);
        holder.avatarGrid = (CustomGridList) rlView.findViewById(R.id.f7);
        holder.extraView = (TextView) rlView.findViewById(R.id.a7d);
        holder.footerView = (TextView) rlView.findViewById(R.id.a76);
        rlView.setTag(holder);
        return rlView;
    }

}
