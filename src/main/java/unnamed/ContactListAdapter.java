/*
 * Binds ConnectionVO items to rows that show an avatar and a name, with a header text and divider
 * on the first row only.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;
import com.selrovel.openapi.model.ConnectionVO;

public class ContactListAdapter extends ListItemAdapter<ConnectionVO> {

    /**
     * Caches the row's child views on the row's tag so recycled rows skip the findViewById
     * lookups.
     */
    public static class ContactHolder {
        TextView nameText;
        View divider;
        LWUserAvatarImage avatarImage;
        TextView displayName;
    }

    private boolean showArrow = true;

    public ContactListAdapter(Activity activity) {
        super(activity);
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        ContactHolder holder;

        if (row == null) {
            holder = new ContactHolder();
            row = activity.getLayoutInflater().inflate(R.layout.kw, null);
            holder.nameText = (TextView) row.findViewById(R.id.l0);
            holder.divider = row.findViewById(R.id.qn);
            holder.avatarImage = (LWUserAvatarImage) row.findViewById(R.id.rp);
            holder.displayName = (TextView) row.findViewById(R.id.qp);
            row.setTag(holder);
        } else {
            holder = (ContactHolder) row.getTag();
        }

        // Position 0 shows the header and divider. Every other position hides them, which also
        // clears them from a recycled row that once sat at position 0.
        if (position == 0) {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.nameText.setText(activity.getString(R.string.a43));
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.nameText.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
        }

        holder.avatarImage.loadAvatar(items.get(position).getAvatar());
        // The alias name is shown when it is not blank, otherwise the name, passed to
        // truncateWithDots with a limit of 14.
        String displayName = !StringUtils.isBlank(items.get(position).getAliasName()) ?
                items.get(position).getAliasName() : items.get(position).getName();
        holder.displayName.setText(StringUtils.truncateWithDots(14, displayName));
        return row;
    }
}
