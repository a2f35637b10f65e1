/*
 * List adapter for session rows. Each row gets a SessionItemViewHolder stored as its tag, and
 * every item binds itself into that holder. removeSession drops one session by id.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class SessionListAdapter extends BaseListAdapter<BaseSessionItem> {

    public SessionListAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = createRow();
        }

        // Recycled rows keep the holder tagged in createRow, so views are not looked up again.
        SessionItemViewHolder holder = (SessionItemViewHolder) view.getTag();
        BaseSessionItem sessionItem = items.get(position);
        // A null item leaves the row showing whatever it last bound.
        if (sessionItem != null) {
            sessionItem.bindHolder(activity, holder);
        }
        return view;
    }

    private View createRow() {
        // The row's views are looked up by the holder, which binds them for the session items.
        SessionItemViewHolder sessionViewHolder = new SessionItemViewHolder();
        View view = sessionViewHolder.createView(activity);
        view.setTag(sessionViewHolder);
        return view;
    }

    /**
     * Removes only the first item with this id, and sessionId must not be null. Without isNotify,
     * the caller must call notifyDataSetChanged itself.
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
