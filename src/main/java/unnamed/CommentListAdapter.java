/*
 * Builds the rows of a comment list, reusing each inflated row through a holder stored in the
 * row's tag. Each bound row shows the commenter's avatar and display name, the content with
 * mentions linked, and a relative creation time. When the adapter is marked as showing an event,
 * it also shows a member or admin badge, a level icon and a pinned marker. Row clicks and long
 * clicks, and long clicks on the content text, go to the listener given at construction with the
 * position captured at bind time.
 */
package unnamed;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.widget.LWUserAvatarImage;
import com.selrovel.openapi.model.CommentVO;

public class CommentListAdapter extends ListItemAdapter<CommentVO> {
    private String eventId;

    /**
     * Read on every bind, so a change only shows on rows bound after it is set.
     */
    private boolean fromEvent = false;

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setFromEvent(boolean fromEvent) {
        this.fromEvent = fromEvent;
    }

    /**
     * Caches the child views of one inflated row; the recycled-row branch of getView relies on
     * every row carrying one of these as its tag.
     */
    static class CommentViewHolder {
        LWUserAvatarImage avatar;
        TextView nickText;
        TextView contentText;
        TextView timeText;
        View commentContentLayout;
        ImageView rankIcon;
    }

    /**
     * Positions passed here are the adapter positions the row held when it was last bound.
     */
    public interface CommentActionListener {
        void onCommentClick(View view, int position);

        void onCommentLongClick(View view, int position);
    }

    private CommentActionListener actionListener;

    public CommentListAdapter(Activity context, CommentActionListener listener) {
        super(context);
        this.actionListener = listener;
    }

    /**
     * Linear scan that returns the first position whose comment id equals the given id, or -1 when
     * none does; for example, a match at the third item returns 2.
     */
    public int findPositionById(String id) {
        for (int i = 0; i < getCount(); i++) {
            Object item = getItem(i);
            // The instanceof test alone already rejects null items.
            if (item != null && item instanceof CommentVO) {
                CommentVO commentVO = (CommentVO) item;
                if (commentVO.getId().equals(id)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        CommentViewHolder holder;
        // Only freshly inflated rows look up their children; recycled rows reuse the holder from
        // their tag.
        if (rowView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.n6, null);
            holder = new CommentViewHolder();
            holder.avatar = (LWUserAvatarImage) rowView.findViewById(R.id.afn);
            holder.nickText = (TextView) rowView.findViewById(R.id.ab);
            holder.contentText = (TextView) rowView.findViewById(R.id.aa);
            holder.timeText = (TextView) rowView.findViewById(R.id.afo);
            holder.commentContentLayout = rowView.findViewById(R.id.afp);
            holder.rankIcon = (ImageView) rowView.findViewById(R.id.xl);
            rowView.setTag(holder);
        } else {
            holder = (CommentViewHolder) rowView.getTag();
        }
        CommentVO model = items.get(position);
        // A missing comment or commenter clears every field and listener an earlier bind may have
        // set, because a recycled row keeps its old text, drawables and handlers; the avatar stays
        // INVISIBLE so it keeps its space.
        if (model == null || model.getCommentor() == null) {
            holder.avatar.setVisibility(View.INVISIBLE);
            holder.rankIcon.setVisibility(View.GONE);
            holder.nickText.setText(null);
            holder.nickText.setCompoundDrawables(null, null, null, null);
            holder.contentText.setText(null);
            holder.timeText.setText(null);
            holder.contentText.setOnLongClickListener(null);
            rowView.setOnClickListener(null);
            rowView.setOnLongClickListener(null);
            return rowView;
        }
        holder.avatar.setVisibility(View.VISIBLE);
        holder.avatar.loadAvatar(model.getCommentor().getAvatar());

        // Reset before the checks so a recycled row never keeps a stale badge; the member check
        // runs first, so a comment matching both checks shows the member icon.
        holder.rankIcon.setVisibility(View.GONE);
        if (fromEvent) {
            if (FeedPermissions.isMemberComment(model)) {
                holder.rankIcon.setVisibility(View.VISIBLE);
                holder.rankIcon.setImageResource(R.drawable.a7b);
            } else if (FeedPermissions.isAdminComment(model)) {
                holder.rankIcon.setVisibility(View.VISIBLE);
                holder.rankIcon.setImageResource(R.drawable.a7c);
            }
        }

        // The last row's content starts at the left edge with its RIGHT_OF anchor cleared by
        // passing 0. Other rows are indented by a dimension plus the avatar's current width, which
        // is still 0 on a row that has not been laid out yet.
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) holder.commentContentLayout.getLayoutParams();
        // if last item
        if (position == items.size() - 1) {
            lParams.leftMargin = 0;
            lParams.addRule(RelativeLayout.RIGHT_OF, 0);
        } else {
            lParams.leftMargin = activity.getResources().getDimensionPixelSize(R.dimen.cc)
                    + holder.avatar.getWidth();
            lParams.addRule(RelativeLayout.RIGHT_OF, R.id.ed);
        }
        holder.commentContentLayout.setLayoutParams(lParams);

        // The signed-in user's own comments show a fixed string; otherwise the nick is shown, or
        // the name when the nick is null or empty.
        if (model.getCommentor().getId().equals(UserSession.getInstance().getUid())) {
            holder.nickText.setText(R.string.rr);
        } else {
            if (!TextUtils.isEmpty(model.getCommentor().getNick())) {
                holder.nickText.setText(model.getCommentor().getNick());
            } else {
                holder.nickText.setText(model.getCommentor().getName());
            }
        }
        // Level maps to array index level-1, and levels at or below 0 use index 0; for example,
        // level 3 picks index 2, and levels 0 and 1 both pick index 0. The TypedArray is recycled
        // right after the read.
        if (fromEvent) {
            int rank = model.getLevel();
            TypedArray mRankIcons = activity.getResources().obtainTypedArray(R.array.s);
            Drawable dw = null;
            if (rank > 0) {
                dw = mRankIcons.getDrawable(rank - 1);
            } else {
                dw = mRankIcons.getDrawable(0);
            }
            mRankIcons.recycle();

            // setCompoundDrawables draws with each drawable's own bounds, so bounds are set first;
            // a pinned comment (isTop == 1) gets its marker on the left and the level icon on the
            // right.
            if (dw != null) {
                dw.setBounds(0, 0, dw.getMinimumWidth(), dw.getMinimumHeight());
                if (model.getIsTop() == 1) {
                    Drawable ecom = activity.getResources().getDrawable(R.drawable.a_e);
                    ecom.setBounds(0, 0, ecom.getMinimumWidth(), ecom.getMinimumHeight());
                    holder.nickText.setCompoundDrawables(ecom, null, dw, null);
                } else {
                    holder.nickText.setCompoundDrawables(null, null, dw, null);
                }
            }
        }

        // A final copy of the row, so the anonymous listener below can check its pressed state.
        final View rrr = rowView;
        // Long clicks on the content only reach the listener while the row itself is pressed.
        // Returning false reports the long click as not consumed.
        holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
            // Captured at bind time; each bind installs a new listener, so a recycled row never
            // reports an old position.
            private int commentPosition = position;

            public boolean onLongClick(View view) {
                if (rrr.isPressed()) {
                    actionListener.onCommentLongClick(view, commentPosition);
                }
                return false;
            }
        });

        MentionLinkifier.setMentionText(activity, holder.contentText, model.getContent());

        rowView.setOnClickListener(new View.OnClickListener() {
            private int clickPosition = position;

            @Override
            public void onClick(View view) {
                actionListener.onCommentClick(view, clickPosition);
            }
        });

        rowView.setOnLongClickListener(new View.OnLongClickListener() {
            private int clickPosition = position;

            @Override
            public boolean onLongClick(View view) {
                actionListener.onCommentLongClick(view, clickPosition);
                return false;
            }
        });

        // Formats the creation time in milliseconds relative to now.
        holder.timeText.setText(DateFormatter.formatRelativeDate(items.get(position).getCreatedAt().getTime()));
        return rowView;
    }

}
