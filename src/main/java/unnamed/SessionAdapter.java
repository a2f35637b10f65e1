/*
 * Renders session rows: each row shows a title truncated to 20 characters plus either a single
 * avatar or, for an isMTM() session whose header URL is a JSON array, a grid of avatars.
 * inflateRow builds each new row and stores a ViewHolder in its tag, and getView reads that tag
 * back for both new and recycled rows.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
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

public class SessionAdapter extends ListItemAdapter<SessionModel> {

     public SessionAdapter(Activity activity, boolean showArrow) {
        super(activity);
        this.showArrow = showArrow;
     }

    @Override
    public View getView(int i, View converetView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        View view = converetView;
        if(view == null) {
            final LayoutInflater inflater = activity.getLayoutInflater();
            view = inflateRow(inflater);
        }

        holder = (ViewHolder)view.getTag();
        final SessionModel session = items.get(i);
        session.getActionContent();
        if (session.isMTM()) {
            String headerImage = session.getHeaderUrl();
            // A header value that contains a comma is parsed as a JSON array of URLs, so a
            // two-element array gives two grid cells. A value without a comma gets the default
            // drawable instead.
            if(!TextUtils.isEmpty(headerImage) && headerImage.contains(",")) {
                JSONArray array = JSONArray.parseArray(headerImage);
                avatarUrls = new ArrayList<String>();
                for(int index=0;index < array.size();index ++){
                    avatarUrls.add(array.getString(index));
                }

                holder.gridView.setVisibility( View.VISIBLE );
                holder.avatarView.setVisibility( View.GONE );
                // A new 20×20 grid adapter and URL list are built on every bind and stored in the
                // shared fields, so those fields hold only the last row bound.
                imageAdapter = new AvatarGridAdapter(activity, 20, 20);
                imageAdapter.setItems(avatarUrls);
                holder.gridView.setAdapter(imageAdapter);
                imageAdapter.refresh();

            } else {
                holder.gridView.setVisibility(View.GONE);
                holder.avatarView.setVisibility( View.VISIBLE );
                holder.avatarView.setImageResource(R.drawable.l5);
            }
        } else {
            holder.gridView.setVisibility(View.GONE);
            holder.avatarView.setVisibility( View.VISIBLE );
            holder.avatarView.loadAvatar(session.getHeaderUrl());
        }

        holder.titleView.setText(StringUtils.truncateWithDots(20, session.getSessionTitle()));
        // The arrow view is only hidden here and never set visible. Because showArrow is fixed at
        // construction, every row gets the same result.
        if (!showArrow) {
            View flag = view.findViewById(R.id.jl);
            flag.setVisibility(View.GONE);
        }
        return view;
    }

    private AvatarGridAdapter imageAdapter;
    private List<String> avatarUrls;
    private boolean showArrow = true;

	/**
	 * Builds a row and attaches its holder as the tag; getView relies on this tag for every row,
	 * whether recycled or new.
	 */
	private static View inflateRow(final LayoutInflater inflater) {
		 final View view = inflater.inflate(R.layout.hm, null);
		 new ViewHolder();
		 ViewHolder holder = new ViewHolder();
		 holder.avatarView = (LWUserAvatarImage) view.findViewById(R.id.rp);
		 holder.titleView = (TextView)view.findViewById(R.id.qp);
		 holder.gridView = (CustomGridList) view.findViewById(R.id.f7);
        view.setTag(holder);
		 return view;
	}

    static final class ViewHolder {
        LWUserAvatarImage avatarView;
        CustomGridList gridView;
        TextView titleView;

        private ViewHolder() {}
    }
}
