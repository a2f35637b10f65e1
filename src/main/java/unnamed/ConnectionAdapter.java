/*
 * Renders each connection as a row of avatar, display name, rank icon and role icon. A row is
 * inflated only when no recycled one is passed in, and its child views are cached in a holder
 * stored as the row's tag. The role and rank icons come from two helpers that read the same item
 * by position. The role icon also depends on the user type given to the constructor.
 */
package unnamed;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;
import com.selrovel.openapi.model.ConnectionVO;

public class ConnectionAdapter extends ListItemAdapter<ConnectionVO> {
    /**
     * Read only by the role helper; when non-empty it must parse as an int, since Integer.valueOf
     * throws otherwise.
     */
    private String userType;

    public ConnectionAdapter(Activity context,String usertype) {
        super(context);
        userType = usertype;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConnectionHolder holder = null;
        View row = convertView;
        if (row == null) {
            row = activity.getLayoutInflater().inflate(R.layout.g8, null);
            holder = new ConnectionHolder();
            holder.avatar = (LWUserAvatarImage) row
                    .findViewById(R.id.yj);
            holder.name = (TextView) row.findViewById(R.id.qp);
            holder.rankIcon = (ImageView) row.findViewById(R.id.yk);
            holder.roleIcon = (ImageView) row.findViewById(R.id.yl);
            row.setTag(holder);
        } else {
            holder = (ConnectionHolder) row.getTag();
        }
        bindRoleIcon(position,holder);
        bindRankIcon(position, holder);
        holder.avatar.loadAvatar(items.get(position).getAvatar());
        // A non-blank alias is preferred over the plain name, and the chosen text goes through
        // StringUtils.truncateWithDots with a limit of 20.
        String finalName = "";
        if(!StringUtils.isBlank(items.get(position).getAliasName())){
            finalName = items.get(position).getAliasName();
        }else{
            finalName = items.get(position).getName();
        }
        holder.name.setText(StringUtils.truncateWithDots(20, finalName));
        return row;
    }

    /**
     * Chooses one of three role drawables: one for role 0, one for role 10, and one for roles 11
     * to 29 only when userType is "6". For example, userType "6" with role 20 gets the third icon
     * while role 30 gets none. The null in the last branch clears an icon left behind by a
     * recycled row.
     */
    private void bindRoleIcon(int position,ConnectionHolder holder) {
        ConnectionVO connectionVO = (ConnectionVO)getItem(position);
        int role = connectionVO.getRole();
        if(role == 0){
            Drawable adminRole = activity.getResources().getDrawable(R.drawable.a7b);
            holder.roleIcon.setImageDrawable(adminRole);
        }else if(role == 10){
            Drawable managerRole = activity.getResources().getDrawable(R.drawable.a7c);
            holder.roleIcon.setImageDrawable(managerRole);
        }else if(!TextUtils.isEmpty(userType) && Integer.valueOf(userType) == 6 && role > 10 && role < 30){
            Drawable guestRole = activity.getResources().getDrawable(R.drawable.a7d);
            holder.roleIcon.setImageDrawable(guestRole);
        }else{
            holder.roleIcon.setImageDrawable(null);
        }
    }

    /**
     * Maps a level to the rank array entry one below it, so level 3 shows entry 2; levels of 0 or
     * less show nothing. The TypedArray is recycled right after its one drawable is read.
     */
    private void bindRankIcon(int position,ConnectionHolder holder) {
        ConnectionVO connectionVO = (ConnectionVO)getItem(position);
        int level = connectionVO.getLevel();
        Drawable bitmap = null;
        if(level > 0){
            TypedArray mRankIcons = activity.getResources().obtainTypedArray(R.array.s);
            bitmap = mRankIcons.getDrawable(level-1);
            mRankIcons.recycle();
        }
        holder.rankIcon.setImageDrawable(bitmap);
    }

    static class ConnectionHolder {
        TextView name;
        LWUserAvatarImage avatar;
        ImageView rankIcon;
        ImageView roleIcon;
    }

}
