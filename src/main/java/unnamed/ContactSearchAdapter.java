/*
 * Lists phone contacts with alphabetical section headers, avatars and a per-contact relation
 * state, and lets the user send a friend request from a row. Section headers come from alphaIndex,
 * which setAlphaIndexMap fills by inverting a label-to-position map, and are hidden in search
 * mode. Each bind picks one of three states from the contact's uid and relation: no uid, a uid
 * that is not yet a friend (following or addable), or a friend. A successful request marks every
 * contact with that uid as following, refreshes the list and saves the new relation.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.model.PhoneContactModel;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.spi.http.Callback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactSearchAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Activity activity;
    private ContactPhotoLoader avatarLoader;
	/**
	 * Row position to section label; a key here means that row starts a section.
	 */
	private Map<Integer, String> alphaIndex = new HashMap<Integer, String>();
    private List<PhoneContactModel> contacts;
	private boolean searchMode;
	
    public ContactSearchAdapter(Activity context, List<PhoneContactModel> data) {
		activity = context;
		inflater = LayoutInflater.from(context);
		contacts = data;
        avatarLoader = new ContactPhotoLoader(context, R.drawable.l5);
    }

    public void setContacts(List<PhoneContactModel> data) {
        contacts = data;
    }
	
	/**
	 * Entries are added and never cleared, so labels from an earlier map stay unless a new one
	 * uses the same position; two labels with one position leave whichever the HashMap iterates
	 * last. Example: {"A"=0, "B"=3} shows header A on row 0 and B on row 3.
	 */
	public void setAlphaIndexMap(Map<String, Integer> index){
		for (Map.Entry<String, Integer> e : index.entrySet()) {
			alphaIndex.put(e.getValue(), e.getKey());
		}		
	}
	
	public void setSearchMode(boolean isSearch){
		searchMode = isSearch;
	}

    @Override
    public int getCount() {
        // contacts must be non-null here; there is no empty fallback.
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		ContactSearchViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.j7, null);
			vh = new ContactSearchViewHolder();
			vh.nameText = (TextView) convertView.findViewById(R.id.a11);
			vh.phoneText = (TextView) convertView.findViewById(R.id.a6t);
			vh.statusLabel = (TextView) convertView.findViewById(R.id.a6u);
			vh.avatarView = (ImageView) convertView.findViewById(R.id.a6y);
			vh.addButton = (Button) convertView.findViewById(R.id.a6v);
			vh.friendTag = (TextView) convertView.findViewById(R.id.a6x);
			vh.followingLabel = (TextView) convertView.findViewById(R.id.a6w);
			vh.alphaLabel = (TextView) convertView.findViewById(R.id.l0);
			vh.alphaDivider = convertView.findViewById(R.id.qn);
			vh.avatarImage = (LWUserAvatarImage) convertView.findViewById(R.id.xj);
			convertView.setTag(vh);
		} else {
			vh = (ContactSearchViewHolder) convertView.getTag();
		}

		final PhoneContactModel phoneContact = contacts.get(position);
		if(!searchMode && alphaIndex.containsKey(position)){
			vh.alphaLabel.setVisibility(View.VISIBLE);	
			vh.alphaDivider.setVisibility(View.VISIBLE);
			String alphaText = alphaIndex.get(position); 
			// This marker key shows a string resource in place of the raw character.
			if("\u2606".equals(alphaText)){
				alphaText = activity.getString(R.string.bh);
			}
			vh.alphaLabel.setText(alphaText);
		}else {
			vh.alphaLabel.setVisibility(View.GONE);	
			vh.alphaDivider.setVisibility(View.GONE);
		}
		
		// set default avatar directly
		vh.avatarImage.loadAvatar("");

		//优先显示通讯的头像，其次是系统的头像
		if(!TextUtils.isEmpty(phoneContact.getLwAvatar())){
			vh.avatarImage.loadAvatar(phoneContact.getLwAvatar());
			
		}else if(phoneContact.getPhotoId() != 0){
			avatarLoader.loadPhoto(vh.avatarImage, phoneContact.getPhotoId());
		}

		// With an account name the row reads name(account name), for example "A" and "B" give
		// "A(B)".
		if(!TextUtils.isEmpty(phoneContact.getLwName())){
			vh.nameText.setText(phoneContact.getName()+"("+phoneContact.getLwName()+")");
		}else{
			vh.nameText.setText(phoneContact.getName());
		}
		
		vh.phoneText.setText(phoneContact.getPhoneNumber());
		// Hidden on every bind and shown again only in the no-uid branch below, so recycled rows
		// do not keep it.
		vh.avatarView.setVisibility(View.GONE);
		
		// Edits the name view's existing RelativeLayout params in place; the cast fails if the
		// layout gives it another parent type.
		RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) vh.nameText.getLayoutParams();	
		llp.leftMargin = DisplayUtils.toPixels(activity, 15.0F);
		llp.topMargin = DisplayUtils.toPixels(activity, 8.0F);
		
		// No uid: only the status label and the avatarView image show; the add, friend and
		// following views are hidden.
		if (TextUtils.isEmpty(phoneContact.uid)) {
			vh.statusLabel.setVisibility(View.VISIBLE);
			vh.addButton.setVisibility(View.GONE);
			vh.friendTag.setVisibility(View.GONE);
			vh.followingLabel.setVisibility(View.GONE);
			vh.avatarView.setVisibility(View.VISIBLE);
			
		} else if(!TextUtils.isEmpty(phoneContact.uid) && !"friend".equals(phoneContact.relation)){
			vh.statusLabel.setVisibility(View.GONE);	
			vh.friendTag.setVisibility(View.GONE);

			// A uid with relation following shows the label; any other non-friend relation gets
			// the add button.
			if("following".equals(phoneContact.relation)){
				vh.followingLabel.setVisibility(View.VISIBLE);
				vh.addButton.setVisibility(View.GONE);					
			}else {
				vh.followingLabel.setVisibility(View.GONE);
				vh.addButton.setVisibility(View.VISIBLE);
				// The callback updates this holder's views directly, before the list refresh
				// rebinds rows.
				final ContactSearchViewHolder temp = vh;
				vh.addButton.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {

	                	StatsTracker.clickButton("brief_friend_add_success");
	                    // Sends the request with an empty message.
	                    Selrovel.getInternalService().requestFriend(phoneContact.uid,
	                            SourceLabels.sourceCode4, "", new SelrovelApiCallback(activity, true,
	                            activity.getString(R.string.a5p), activity.getString(R.string.a5t)) {
	                        @Override
	                        public void onSuccess(Object o) {
	                            handleSuccess((Callback.Void) o);
	                        }

	                        public void handleSuccess(Callback.Void result) {
	                            // 添加好友成功, 提示用户并修改参数
	                            Toast.makeText(activity, activity.getString(R.string.oq), Toast.LENGTH_SHORT).show();
	                            temp.addButton.setVisibility(View.GONE);
	                            temp.followingLabel.setVisibility(View.VISIBLE);
	                            phoneContact.relation = "following";

								// Marks every list entry with the same uid, so duplicate rows for
								// one account all switch to following after notifyDataSetChanged.
								for (PhoneContactModel model : contacts) {
									if (phoneContact.uid.equals(model.uid)) {
										model.relation = "following";
									}
								}
								//update listview
								ContactSearchAdapter.this.notifyDataSetChanged();
							                
	                            //保存数据
	                            PhoneContactManager.updateRelationByFid(activity, 
										UserSession.getInstance().getUid(), 
										phoneContact.uid, 
										"following");	                            
	                        }
	                    });
	                }
	            });
			}
		}else{
			// Relation friend: only the friend tag shows.
			vh.statusLabel.setVisibility(View.GONE);
			vh.addButton.setVisibility(View.GONE);

			vh.friendTag.setVisibility(View.VISIBLE);
			vh.followingLabel.setVisibility(View.GONE);			
		}		
	
		return convertView;
    }

	class ContactSearchViewHolder {
		TextView nameText;
		TextView phoneText;
		ImageView avatarView;
		LWUserAvatarImage avatarImage;
		TextView statusLabel;
		Button addButton;
		TextView friendTag;
		TextView followingLabel;
		TextView alphaLabel;
		View alphaDivider;
	}
}
