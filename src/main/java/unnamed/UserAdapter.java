/*
 * Shows users as rows of avatar and name. A row is inflated only when none is recycled, and its
 * views are kept in a holder in the row's tag.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;
import com.selrovel.openapi.model.UserVO;

public class UserAdapter extends ListItemAdapter<UserVO> {

	public UserAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserHolder holder = null;
		View row = convertView;
		UserVO user = items.get(position);
		if (row == null) {
			row = activity.getLayoutInflater().inflate(R.layout.gg, null);
			holder = new UserHolder();
			holder.avatar = (LWUserAvatarImage) row.findViewById(R.id.yj);
			holder.name = (TextView) row.findViewById(R.id.qp);
			row.setTag(holder);
		} else {
			holder = (UserHolder) row.getTag();
		}
		holder.avatar.loadAvatar(user.getAvatar());
		// The nickname is used unless it is blank, in which case the plain name is used; either
		// goes through StringUtils.truncateWithDots with a limit of 14.
		String nick = StringUtils.isBlank(user.getNick()) ? user.getName() : user.getNick();
		holder.name.setText(StringUtils.truncateWithDots(14, nick));
		return row;
	}

	static class UserHolder {
		TextView name;
		LWUserAvatarImage avatar;
	}

}
