/*
 * Shows friends as avatar-and-name cells, where each item is a friend id resolved to a
 * ConnectionVO through getConnection. That method takes an LRU cache of 100 entries from
 * FriendsCache on first use and keeps it in connectionCache; a cache miss loads the friend from
 * FriendsCache and stores it, and if no cache is returned every lookup goes to FriendsCache
 * directly.
 */
package unnamed;

import android.app.Activity;
import android.support.v4.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;
import com.selrovel.openapi.model.ConnectionVO;

/**
 * 好友适配器
 * 
 */
public class FriendListAdapter2 extends ListItemAdapter<String> {
	private LruCache<String, ConnectionVO> connectionCache;

	public FriendListAdapter2(Activity context){
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		FriendViewHolder vh = null;
		if (view == null) {
			vh = new FriendViewHolder();
			view = activity.getLayoutInflater().inflate(R.layout.jj, null);
			vh.avatarImage = (LWUserAvatarImage) view.findViewById(R.id.yj);
			vh.nameText = (TextView) view.findViewById(R.id.qp);
			vh.nameText.setGravity(Gravity.CENTER);
			view.setTag(vh);
		} else {
			vh = (FriendViewHolder) view.getTag();
		}		
		
		String fid = items.get(position);		

		ConnectionVO friend = getConnection(fid);
		vh.avatarImage.loadAvatar(friend.getAvatar());

		// The alias wins unless blank; the chosen name is cut to 14 with dots.
		String name = !StringUtils.isBlank(friend.getAliasName()) ? friend.getAliasName() : friend.getName();
		vh.nameText.setText(StringUtils.truncateWithDots(14, name));

		return view;
	}
	
	public ConnectionVO getConnection(String fid) {
		// Retried on each call while FriendsCache keeps returning null.
		if (connectionCache == null) {
			connectionCache = FriendsCache.getFriendLruCache(100);
		}
		
		ConnectionVO vo;
		
		if (connectionCache == null) {
			vo = FriendsCache.getFriend(fid);
		} else {
			vo = connectionCache.get(fid);
			if (vo == null) {
				vo = FriendsCache.getFriend(fid);
				connectionCache.put(fid, vo);
			}
		}
		
		return vo;
	}
	
	static class FriendViewHolder {		
		TextView nameText;
		LWUserAvatarImage avatarImage;
	}	
}
