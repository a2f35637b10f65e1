package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;

/**
 * Session rows share one ViewHolder per row, kept in the view's tag.
 */
public class SessionListAdapter extends BaseListAdapter<BaseSessionItem> {

    public SessionListAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            view = createRow(layoutInflater);
        }

        // The tag is set by createRow, so convertView must come from this adapter.
        SessionViewHolder holder = (SessionViewHolder) view.getTag();
        BaseSessionItem sessionItem = items.get(position);
        // For a null item, a recycled row keeps showing the previous session.
        if (sessionItem != null) {
            sessionItem.bindAvatarViews(activity, holder);
            sessionItem.bindTextViews(activity, holder);
            sessionItem.bindTimeViews(activity, holder);
        }
        return view;
    }

    private View createRow(LayoutInflater layoutInflater) {
        // With a null parent, the layout params of the XML root are dropped.
        View view = layoutInflater.inflate(R.layout.ga, null);
        SessionViewHolder sessionViewHolder = new SessionViewHolder();
        sessionViewHolder.avatarView = (LWUserAvatarImage) view.findViewById(R.id.yp);
        sessionViewHolder.unreadCountView = (TextView) view.findViewById(R.id.ad);
        sessionViewHolder.timeView = (TextView) view.findViewById(R.id.yr);
        sessionViewHolder.titleView = (TextView) view.findViewById(R.id.yq);
        sessionViewHolder.extraView = (TextView) view.findViewById(R.id.ys);
        sessionViewHolder.contentView = (TextView) view.findViewById(R.id.yu);
        sessionViewHolder.muteIconView = (ImageView) view.findViewById(R.id.yv);
        sessionViewHolder.unreadDotView = (ImageView) view.findViewById(R.id.yw);
        sessionViewHolder.rootView = view.findViewById(R.id.yn);
        sessionViewHolder.statusView = (TextView) view.findViewById(R.id.yt);
        view.setTag(sessionViewHolder);
        return view;
    }

    /**
     * Removes the first item with this id. sessionId must not be null. Pass false to batch several
     * removals and notify afterwards. No match leaves the list unchanged.
     */
    public void removeSession(String sessionId, boolean isNotify) {
        int pos = -1;
        for (int i = 0; i < items.size(); i++) {
            BaseSessionItem item = items.get(i);
            if (sessionId.equals(item.getSessionId())) {
                pos = i;
                break;
            }
        }

        if (pos != -1) {
            items.remove(pos);
            if (isNotify) {
                notifyDataSetChanged();
            }
        }
    }

}
