/*
 * Feeds a list view with one row per AccountInfo, showing the name, a label for the site and the
 * avatar. getView inflates the row layout only when it is offered no recycled view, and stores the
 * row's subviews in an AccountViewHolder kept as the view's tag. It then rebinds that holder from
 * the account at the requested position. The count and the items are read straight from the list
 * passed in, so a null list fails on first use.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;

import java.util.List;

public class AccountListAdapter extends BaseAdapter {

    private Activity activity;

    private List<AccountInfo> accounts;
    
	public AccountListAdapter(Activity context, List<AccountInfo> accountList) {
		super();
		this.activity = context;
        accounts=accountList;
	}

	@Override
	public int getCount() {
		return accounts.size();
	}

	@Override
	public Object getItem(int position) {
		return accounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an id does not stay with an account if the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AccountViewHolder holder;
		// Inflation and view lookups happen once per new row; recycled rows reuse the holder found
		// in their tag.
		if(null==convertView){
            LayoutInflater inflater=activity.getLayoutInflater();
            // With a null root, the layout params on the inflated root are not applied against the
            // parent.
            convertView=inflater.inflate(R.layout.e1,null);
            holder=new AccountViewHolder();
            holder.avatarView=(LWUserAvatarImage)convertView.findViewById(R.id.oe);
            holder.nameView=(TextView) convertView.findViewById(R.id.rd);
            holder.siteView=(TextView)convertView.findViewById(R.id.re);
            holder.backgroundView=convertView.findViewById(R.id.rc);
            // The background is set only when the row is created, so every row keeps the same
            // background.
            holder.backgroundView.setBackgroundResource(R.drawable.at);

            convertView.setTag(holder);
		}else{
			holder=(AccountViewHolder)convertView.getTag();
		}

        AccountInfo vo=accounts.get(position);
        // A null entry leaves the recycled row showing whatever it displayed before.
        if(null!=vo){
            String name=vo.getName();
            // A null name clears whatever text the view already shows.
            holder.nameView.setText(name);

            int site=vo.getSite();
            // Site 5 picks one label; every other value, including the default 0, picks the other.
            if(5==site){
                holder.siteView.setText(R.string.qb);
            }else{
                holder.siteView.setText(R.string.a5j);
            }

            holder.avatarView.loadAvatar(vo.getAvatar());
        }
		
		return convertView;
	}
	/**
	 * Caches the row's subviews so that rebinding a recycled row needs no findViewById calls.
	 */
	class AccountViewHolder {

        LWUserAvatarImage avatarView;

        TextView nameView;

        TextView siteView;

        View backgroundView;
	}

}
