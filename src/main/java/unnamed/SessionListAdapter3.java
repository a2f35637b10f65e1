/*
 * Binds SessionModel items to rows with a title and either a single avatar or, for sessions whose
 * isMTM() is true, a grid of avatars. A group whose header URL field holds a JSON array containing
 * a comma is shown as a grid fed by a fresh AvatarGridAdapter. Any other group, and any person
 * without a header URL, gets a default image. The arrow view is hidden when the adapter was built
 * with showArrow false.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.model.SessionModel;
import com.alibaba.android.babylon.widget.CustomGridList;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class SessionListAdapter3 extends ListItemAdapter<SessionModel> {

    static class SessionHolder {
        LWUserAvatarImage avatarImage;
        TextView titleText;
        CustomGridList avatarGrid;
    }

    /**
     * Set only in the constructor, so every row of one adapter gets the same arrow treatment and
     * recycled rows never need it restored.
     */
    private boolean showArrow = true;

    public SessionListAdapter3(final Activity activity, final boolean showArrow) {
        super(activity);
        this.showArrow = showArrow;
    }

    /**
     * Reassigned on every grid bind. Each row's grid keeps its own adapter, so these fields only
     * hold the most recently bound group.
     */
    private List<String> avatarUrls;
    private AvatarGridAdapter avatarGridAdapter;

    @Override
    public View getView(final int position, View row, final ViewGroup parent) {
        SessionHolder holder;

        if (row == null) {
            holder = new SessionHolder();
            row = activity.getLayoutInflater().inflate(R.layout.hm, null);
            holder.avatarImage = (LWUserAvatarImage) row.findViewById(R.id.rp);
            holder.titleText = (TextView) row.findViewById(R.id.qp);
            holder.avatarGrid = (CustomGridList) row.findViewById(R.id.f7);
            row.setTag(holder);
        } else {
            holder = (SessionHolder) row.getTag();
        }

        final SessionModel sessionModel = items.get(position);
        String actionContent = sessionModel.getActionContent();
        //区分群和人，if群；else人

        if (sessionModel.isMTM()) {
            String content = sessionModel.getHeaderUrl();
            // The comma test decides grid versus default image. ["a","b"] parses into two URLs,
            // while a one-element array such as ["a"] has no comma and falls to the default image.
            if (!TextUtils.isEmpty(content) && content.contains(",")) {

                JSONArray pic = JSONArray.parseArray(content);
                avatarUrls = new ArrayList<String>();

                for (int i = 0; i < pic.size(); i++) {
                    avatarUrls.add(pic.getString(i));
                }

                // Each branch sets both views' visibility because a recycled row may come from the
                // other kind of session.
                holder.avatarGrid.setVisibility(View.VISIBLE);
                holder.avatarImage.setVisibility(View.GONE);
                avatarGridAdapter = new AvatarGridAdapter(activity, 20, 20);
                avatarGridAdapter.setItems(avatarUrls);
                holder.avatarGrid.setAdapter(avatarGridAdapter);
                avatarGridAdapter.refresh();
            } else {
                holder.avatarGrid.setVisibility(View.GONE);
                holder.avatarImage.setVisibility(View.VISIBLE);
                holder.avatarImage.setImageResource(R.drawable.l5);
            }
        } else {
            holder.avatarGrid.setVisibility(View.GONE);
            holder.avatarImage.setVisibility(View.VISIBLE);
            if (!StringUtils.isBlank(sessionModel.getHeaderUrl())) {
                holder.avatarImage.loadAvatar(sessionModel.getHeaderUrl());
            } else {
                holder.avatarImage.setImageResource(R.drawable.l5);
            }
        }

        holder.titleText.setText(StringUtils.truncateWithDots(14, items.get(position).getSessionTitle()));

        if (!showArrow) {
            row.findViewById(R.id.jl).setVisibility(View.GONE);
        }

        return row;
    }

}
