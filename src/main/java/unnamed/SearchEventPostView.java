/*
 * Binds a SearchEventPostItem into a post row with a type icon, a title, a comment count and a
 * shortened poster name. The info line shows either the relative post time or the event the post
 * was shared in. The item's type is read as bit flags that choose both the icon and the title
 * form. Tapping logs a stats click and opens EventDetailActivity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.activity.EventDetailActivity;
import com.alibaba.android.babylon.biz.search.activity.event.SearchPostsInEventsFlowActivity;

public class SearchEventPostView extends SearchViewHolder {

    /**
     * These are title suffixes appended to the poster name, keyed by type; -1 is the fallback for
     * any type without an entry.
     */
    private static final SparseArray<String> TYPE_LABELS = new SparseArray<String>();

    /**
     * Only types 2, 8 and 16 have icons; get returns 0 for any other key, and a 0 hides the icon.
     */
    private static final SparseIntArray TYPE_ICONS = new SparseIntArray();

    static {
        TYPE_LABELS.append(2, "分享的图片");
        TYPE_LABELS.append(4, "分享的一个链接");
        TYPE_LABELS.append(8, "分享的一个短视频");
        TYPE_LABELS.append(16, "分享的一段音乐");
        TYPE_LABELS.append(128, "分享的有声图片");
        TYPE_LABELS.append(-1, "的分享");

        TYPE_ICONS.append(2, R.drawable.mj);
        TYPE_ICONS.append(8, R.drawable.mk);
        TYPE_ICONS.append(16, R.drawable.mi);
    }

    private TextView titleView;

    private TextView infoView;

    private TextView posterView;

    private TextView commentView;

    private ImageView typeIconView;

    public SearchEventPostView(Activity ctx) {
        super(ctx);
    }

    @Override
    public void init(View convertView) {
        super.init(convertView);
        titleView = (TextView) convertView.findViewById(R.id.us);
        infoView = (TextView) convertView.findViewById(R.id.a5o);
        posterView = (TextView) convertView.findViewById(R.id.a5n);
        commentView = (TextView) convertView.findViewById(R.id.a5m);
        typeIconView = (ImageView) convertView.findViewById(R.id.a5l);
    }

    @Override
    public void bind(Context ctx, View convertView, SearchItem item, int pos, int size) {
        super.bind(ctx, convertView, item, pos, size);
        if (null != item && item instanceof SearchEventPostItem) {
            final SearchEventPostItem searchEventPostsItem = (SearchEventPostItem) item;
            int type = searchEventPostsItem.type;
            bindTypeIcon(type);
            final String key = searchEventPostsItem.keyWords;
            // When bit 0 is clear, the title is the poster name plus a type label. Otherwise it is
            // the description, highlighted when keywords exist.
            if (isPlainType(type)) {
                bindTitle(stripRedTags(searchEventPostsItem.posterName), type);

            } else if (TextUtils.isEmpty(key)) {
                titleView.setText(searchEventPostsItem.description);
            } else {
                titleView.setText(highlightKeyword(searchEventPostsItem.description, searchEventPostsItem.keyWords));
            }

            // One buffer serves the comment line and then the info line, so it is emptied after
            // the first use.
            StringBuffer sb = new StringBuffer();
            String comments = formatCount(searchEventPostsItem.commentsCount);
            if (searchEventPostsItem.commentsCount >= 0) {
                sb.append("评论：").append(comments);
                commentView.setText(sb.toString());
                sb.delete(0, sb.length());
            } else {
                commentView.setText("");
            }
            CharSequence cs = highlightKeyword(searchEventPostsItem.posterName, searchEventPostsItem.keyWords);
            cs = cs == null ? "" : cs;
            // Poster names longer than 4 characters are cut to 4 and given an ellipsis. The cast
            // expects highlightKeyword to return a SpannableStringBuilder, and any exception
            // blanks the poster.
            if (cs.length() > 4) {
                try {
                    cs = ((SpannableStringBuilder) cs.subSequence(0, 4)).append("...");
                } catch (Exception e) {
                    cs = "";
                }
            }
            posterView.setText(cs);


            String event = truncate(searchEventPostsItem.eventName, 6);
            sb.append("  ");

            if (searchEventPostsItem.scene == 3 && searchEventPostsItem.createTime != 0) {
                sb.append(DateFormatter.formatRelativeDate(searchEventPostsItem.createTime));
                infoView.setText(sb.toString());
            } else {
                sb.append("分享于").append("  ").append(event);
                int eventNameColor = Color.rgb(68, 68, 68);
                SpannableString span = new SpannableString(sb.toString());
                // The prefix is two spaces, three label characters and two more spaces. So the
                // event name starts at index 7 and runs for its truncated length, at most 9 with
                // the ellipsis.
                span.setSpan(new ForegroundColorSpan(eventNameColor), 7, 7 + event.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                infoView.setText(span);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The stats tag depends on whether the host is
                    // SearchPostsInEventsFlowActivity; both tags carry the post id and the
                    // keyword.
                    if (activity instanceof SearchPostsInEventsFlowActivity) {
                        StatsTracker.clickButtonWithArgs("event_search_in_click", new String[]{"post_id=" + searchEventPostsItem.postId, "kw=" + key});
                    } else {
                        StatsTracker.clickButtonWithArgs("event_search_click_wenzhang", new String[]{"post_id=" + searchEventPostsItem.postId, "kw=" + key});
                    }
                    EventDetailActivity.start(activity, searchEventPostsItem.postId, searchEventPostsItem.authorId);
                }
            });
        }
    }

    /**
     * Counts below 10000 show as they are, and counts of 1000000 and up show a fixed cap. Counts
     * in between are given in units of 10000, cut to one decimal without rounding. For example,
     * 12345 gives 1.2345, which is cut after one digit past the dot to 1.2. 20000 gives 2.0, which
     * stays as it is.
     */
    protected String formatCount(int count) {
        StringBuffer sb = new StringBuffer();
        if (count >= 1000000) {
            sb.append("100").append("万").append("+");
        } else if (count >= 10000) {
            float f = count * 1f / 10000f;
            String fstr = Float.toString(f);
            for (int i = 0; i < fstr.length(); i++) {
                if (fstr.charAt(i) == '.' && i < fstr.length() - 2) {
                    fstr = fstr.substring(0, i + 2);
                    break;
                }
            }
            sb.append(fstr).append("万");

        } else {
            sb.append(count);
        }

        return sb.toString();
    }

    /**
     * Returns true when bit 0 is clear: type 2 is plain, and type 3 is not.
     */
    private boolean isPlainType(int type) {
        return (type & 1) != 1;
    }

    private void bindTitle(String name, int type) {
        if (TYPE_LABELS != null) {
            // Bit 128 wins over the others. Other combined types, such as 6, have no entry and get
            // the -1 suffix.
            if ((type & 128) == 128) {
                type = 128;

            }

            StringBuffer sb = new StringBuffer();
            sb.append(name);
            String suffix = TYPE_LABELS.get(type);
            if (TextUtils.isEmpty(suffix)) {
                suffix = TYPE_LABELS.get(-1);
            }

            sb.append(suffix);
            titleView.setText(sb.toString());
        }
    }

    /**
     * Picks one icon key in the order 128, 2, 16, 8. For example, type 130 becomes 128, which has
     * no icon, so the icon hides; type 10 becomes 2.
     */
    private void bindTypeIcon(int type) {
        if ((type & 128) == 128) {
            type = 128;
        } else if ((type & 2) == 2) {
            type = 2;
        } else if ((type & 16) == 16) {
            type = 16;
        } else if ((type & 8) == 8) {
            type = 8;
        }


        Integer resId = TYPE_ICONS.get(type);
        if (0 == resId) {
            typeIconView.setVisibility(View.GONE);
        } else {
            typeIconView.setImageResource(resId);
            typeIconView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Returns an empty string for null or empty text, and adds an ellipsis after len characters.
     * An 8-character name with len 6 keeps 6 characters plus "...".
     */
    private String truncate(String text, int len) {
        String s;
        if (!TextUtils.isEmpty(text)) {
            s = text;
            if (s.length() > len) {
                s = s.substring(0, len) + "...";
            }
        } else {
            s = "";
        }
        return s;
    }
}
