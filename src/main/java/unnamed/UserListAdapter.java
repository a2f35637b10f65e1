/*
 * Lists users grouped by the first letter of each user's pinyin. A section title and divider
 * appear on a row only when its letter differs from the row above. An optional per-row operation
 * icon depends on operationMode and the current user id. It can be refreshed on visible rows
 * without rebinding, and clicks on it go to an OnUserClickListener. When headerEnabled is
 * non-null, position 0 gets a leading drawable and no section title.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;
import com.selrovel.openapi.model.UserVO;

public class UserListAdapter extends ListItemAdapter<UserVO> {

    /**
     * Only null versus non-null matters here; the Boolean value itself is never read.
     */
    private Boolean headerEnabled = null;
    private String currentUserId;

    public void setHeaderEnabled(Boolean headerEnabled) {
        this.headerEnabled = headerEnabled;
    }

    public void setCurrentUserId(String userId) {
        this.currentUserId = userId;
    }

    /**
     * Stores the mode for later binds, then updates the icon on the rows the ListView currently
     * has attached, so visible rows change without a data reload.
     */
    public void refreshOperations(int operationMode, ListView listView) {
        this.operationMode = operationMode;
        if(listView == null) {
            return;
        }
        int childCount = listView.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View childView = listView.getChildAt(i);
                if (childView != null) {
                    ImageView userOperation = (ImageView) childView.findViewById(R.id.qq);
                    updateOperationIcon(operationMode, userOperation);
                }
            }
        }
    }

    public int operationMode = 1;

    public UserListAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int i, View converetView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        View view = converetView;
        if(view == null) {
            holder = new ViewHolder();
            final LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.dr, null);
            holder.titleView = (TextView)view.findViewById(R.id.l0);
            holder.divider = view.findViewById(R.id.qn);
            holder.avatarView = (LWUserAvatarImage)view.findViewById(R.id.qo);
            holder.operationView = (ImageView) view.findViewById(R.id.qq);
            holder.nameView = (TextView)view.findViewById(R.id.qp);
            holder.nameView.setGravity(Gravity.CENTER);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        final UserVO userVO = items.get(i);
        updateHeaderIcon(holder, i);
        // The user id goes into the icon's tag because updateOperationIcon reads it from there to
        // hide the icon for the current user.
        holder.operationView.setTag(userVO.getId());
        updateOperationIcon(operationMode, holder.operationView);
        // A listener is attached only when one is set, and each bind creates a new one that
        // captures this row's user.
        if (userClickListener != null) {
            holder.operationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    userClickListener.onUserClick(view, userVO);
                }
            });
        }
        holder.avatarView.loadAvatar(userVO.getAvatar());
        holder.nameView.setText(StringUtils.truncateWithDots(14, userVO.getName()));
        String title = userVO.getPinyin();
        if (TextUtils.isEmpty(title)) {
            title = "";
        } else {
            title = title.substring(0, 1);
        }

        // Despite its name, this holds the first letter of the previous row's pinyin. Example: li,
        // liu, wang give the titles L, hidden, W. At position 0 it stays null, so the title shows
        // unless headerEnabled is set.
        String nextTitle = null;
        if(i > 0) {
            UserVO nextModel = items.get(i - 1);
            try{
                String nextPinyin = nextModel.getPinyin();
                nextTitle = nextPinyin.isEmpty() ? "" : nextPinyin.substring(0, 1);
            } catch(NullPointerException e) {
                Logger2.errorOrFile("IM", "get pin yin null", e, true);
            }

        }
        if(title.equalsIgnoreCase(nextTitle) || (headerEnabled != null && i == 0)) {
            holder.titleView.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.titleView.setText(title.toUpperCase());
            holder.titleView.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public void updateOperationIcon(int OPERATE_MODEL, ImageView operationView){
        if (operationView == null) {
            return;
        }
        // mode 2 shows the operation icon for every user except the current one
        if (OPERATE_MODEL == 2) {
            String userId = String.valueOf(operationView.getTag());
            if (userId == null || userId.equals(currentUserId)) {
                operationView.setVisibility(View.GONE);
            } else {
                operationView.setVisibility(View.VISIBLE);
                int id = R.drawable.kv;
                try {
                    operationView.setImageResource(id);
                } catch (Throwable e) {
                }
            }
        } else {
            // Any mode other than 2, including the default 1, hides the icon.
            operationView.setVisibility(View.GONE);
        }
    }

    private OnUserClickListener userClickListener;

    public void setOnUserClickListener(OnUserClickListener listener) {
        this.userClickListener = listener;
    }

    public interface OnUserClickListener {

        public void onUserClick(View view, UserVO user);

    }

    private void updateHeaderIcon(ViewHolder holder, int position) {
        // Must run on every bind so that a recycled row that was once position 0 loses the
        // drawable.
        if (position == 0 && headerEnabled != null) {
            Drawable add = activity.getResources().getDrawable(R.drawable.rc);
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(add, null, null, null);
        } else {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    static final class ViewHolder {
        LWUserAvatarImage avatarView;
        ImageView operationView;
        TextView nameView;
        TextView titleView;
        View divider;

        private ViewHolder() {}
    }

    /**
     * Removes only the first user whose id equals uid, then notifies the list. Returns true only
     * if a user was removed, and false for a null uid, an empty list or no match.
     */
    public boolean removeUser(String uid) {
        boolean result = false;
        int count = getCount();
        if (uid != null && count > 0) {
            int index = -1;
            for (int i = 0; i < count; i ++) {
                UserVO model = items.get(i);
                if (model != null) {
                    if (uid.equals(model.getId())) {
                        index = i;
                        break;
                    }
                }
            }
            try {
                if (index >= 0 && items.remove(index) != null) {
                    notifyDataSetChanged();
                    result = true;
                }
            } catch (Throwable e) {
            }
        }
        return result;
    }
}
