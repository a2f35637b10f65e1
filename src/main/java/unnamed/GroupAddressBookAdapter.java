/*
 * Shows group chats as rows with a title and either a grid of member avatars or a default icon,
 * with a single header on the first row. The grid is used only when actionContent contains MTM and
 * headerUrls is a JSON array containing a comma; each such bind parses the URLs into a fresh list
 * and AvatarGridAdapter, which overwrite the avatarList and avatarGridAdapter fields. removeMember
 * deletes the first row matching a chat id and user id.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.model.GroupAddressBookModel;
import com.alibaba.android.babylon.widget.CustomGridList;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊通讯录adapter
 * 
 */
public class GroupAddressBookAdapter extends ListItemAdapter<GroupAddressBookModel> {
	private List<String> avatarList;	
	private AvatarGridAdapter avatarGridAdapter;	
	private String currentUserId = UserSession.getInstance().getUid();

	public GroupAddressBookAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		GroupViewHolder vh = null;
		if (view == null) {
			vh = new GroupViewHolder();
			view = activity.getLayoutInflater().inflate(R.layout.hm, null);
			vh.nameText = (TextView) view.findViewById(R.id.l0);
			vh.divider = view.findViewById(R.id.qn);
			vh.icon = (ImageView) view.findViewById(R.id.rp);
			vh.titleText = (TextView) view.findViewById(R.id.qp);
			vh.avatarGrid = (CustomGridList) view.findViewById(R.id.f7);
			view.setTag(vh);
		} else {
			vh = (GroupViewHolder) view.getTag();
		}

		GroupAddressBookModel gab = items.get(position);		

		// avatar list
		String actionContent = gab.getActionContent();		
		if (!TextUtils.isEmpty(actionContent)) {
			if (actionContent.contains("MTM")) {				
				String headerUrls = gab.getHeaderUrls();

				// The comma test sends single-entry arrays to the icon: ["u1"] shows the icon
				// while ["u1","u2"] shows a two-cell grid.
				if (!TextUtils.isEmpty(headerUrls) && headerUrls.contains(",")) {
					JSONArray array = JSONArray.parseArray(headerUrls);
					avatarList = new ArrayList<String>();
					for (int l = 0; l < array.size(); l++) {
						avatarList.add(array.getString(l));
					}
					vh.avatarGrid.setVisibility(View.VISIBLE);
					vh.icon.setVisibility(View.GONE);
					// Cells of 20 by 20 dp; a new adapter on every bind keeps a recycled row from
					// showing another group's avatars.
					avatarGridAdapter = new AvatarGridAdapter(activity, 20, 20);
					avatarGridAdapter.setItems(avatarList);
					vh.avatarGrid.setAdapter(avatarGridAdapter);
					avatarGridAdapter.refresh();
				} else {					
					vh.avatarGrid.setVisibility(View.GONE);
					vh.icon.setVisibility(View.VISIBLE);					
					vh.icon.setImageResource(R.drawable.a1m);
				}
			} else {
				vh.avatarGrid.setVisibility(View.GONE);
				vh.icon.setVisibility(View.VISIBLE);
				vh.icon.setImageResource(R.drawable.a1m);
			}
		} else {
			vh.avatarGrid.setVisibility(View.GONE);
			vh.icon.setVisibility(View.VISIBLE);
			vh.icon.setImageResource(R.drawable.a1m);
		}	
		
		// Only row 0 shows the section title and divider; all other rows hide them, including
		// recycled ones.
		if (position == 0) {
			vh.nameText.setVisibility(View.VISIBLE);
			vh.nameText.setText(activity.getString(R.string.om));
			vh.divider.setVisibility(View.VISIBLE);
		} else {
			vh.nameText.setVisibility(View.GONE);
			vh.divider.setVisibility(View.GONE);
		}
		
		String title = gab.getChatName();		
		vh.titleText.setText(StringUtils.truncateWithDots(14, title));		

		return view;
	}
	
	public void removeMember(String userId, String chatId, boolean isNotifyDataChanged) {	
		// Stays -1 when nothing matches, in which case the list is left untouched and no refresh
		// happens.
		int pos = -1;
		for (int i = 0; i < items.size(); i++) {
			GroupAddressBookModel model = items.get(i);
			if (model.getChatId().equals(chatId) && userId.equals(model.getUserId())) {			
				pos = i;
				break;
			}
		}
		
		if (pos != -1) {
			items.remove(pos);			
			// With false the caller must call notifyDataSetChanged itself so the list matches
			// items.
			if (isNotifyDataChanged) {
				notifyDataSetChanged();
			}
		}
	}
	
	static class GroupViewHolder {
		TextView nameText;
		View divider;
		ImageView icon;
		TextView titleText;
		CustomGridList avatarGrid;
	}
}
