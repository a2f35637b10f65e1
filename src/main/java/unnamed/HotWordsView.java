/*
 * Lays out hot search words from a HotWordsItem as rows of two tappable labels, and each tap posts
 * an event_do_search command for its word. In folded mode only a limited number of rows is built.
 * When there are many words, the last right cell instead opens SearchEventMoreHWActivity with the
 * full original list.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.search.activity.event.SearchEventMoreHWActivity;
import com.selrovel.sdk.android.common.MapTool;

import java.util.List;

public class HotWordsView implements ItemHolder {
    private LinearLayout container;

    private Activity activity;

    public HotWordsView(Activity act) {
        this.activity = act;
    }

    @Override
    public void init(View convertView) {
        container = (LinearLayout) convertView.findViewById(R.id.a5x);
    }

    @Override
    public void bind(Context ctx, View convertView, SearchItem item, int pos, int size) {
        // A null context or item leaves the container as it was.
        if (null != ctx && null != item) {
            bindHotWords(ctx, item);
        }
    }

    private void bindHotWords(Context ctx, SearchItem item) {
        if (item instanceof HotWordsItem) {
            HotWordsItem hotItem = (HotWordsItem) item;
            LinearLayout contentView = this.container;
            if (null == contentView) return;
            // The container is reused across binds, so old rows go first. An empty or null word
            // list then returns with no rows.
            if (contentView.getChildCount() > 0) {
                contentView.removeAllViews();
            }
            LayoutInflater inflater = LayoutInflater.from(ctx);

            final boolean needFold = hotItem.getNeedFold();
            List<String> contents = hotItem.getKeys();
            final List<String> originalContents = hotItem.getOriginalKeys();
            if ((null == contents) || contents.size() == 0) {
                return;
            }

            int c_size = contents.size();
            int limit;

            // limit is the folded row count: defaultLimit rows when there are more words than
            // that, otherwise half of defaultLimit.
            if (c_size > HotWordsItem.defaultLimit) {
                limit = HotWordsItem.defaultLimit;
            } else {
                limit = HotWordsItem.defaultLimit >>> 1;
            }

            // This is the row count for all words at two per row, rounded up: 7 words need 3 + 1 =
            // 4 rows.
            final int referSize = (c_size >>> 1) + c_size % 2;
            final int size = needFold ? limit : referSize;
            int j = 0;
            // Row i shows words j and j+1, where j = 2i, and the j test stops early when the
            // folded limit exceeds the words. For example, if defaultLimit were 4, 10 words give
            // limit 4. Folded, the rows show words 0 to 6 and the last right cell becomes the more
            // link, since 10 > 8. Unfolded, 5 rows show all 10.
            for (int i = 0; i < size && j < c_size; i++, j += 2) {
                final String leftText = contents.get(j);
                // With an odd count, this code gives the last row's right cell no text and no
                // listener.
                String rightText = ((j + 1) < c_size) ? contents.get(j + 1) : null;
                View v = inflater.inflate(R.layout.is, null);
                v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        DisplayUtils.dipToPx(ctx, 44.0F)));
                TextView labelLeft = (TextView) v.findViewById(R.id.a61);
                TextView labelRight = (TextView) v.findViewById(R.id.a62);
                labelLeft.setText(leftText);
                labelLeft.setOnClickListener(new KeywordClickListener(leftText));

                if (needFold && (i == size - 1) && (c_size > HotWordsItem.defaultLimit << 1)) {
                    labelRight.setText(ctx.getString(R.string.m1));
                    labelRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != activity) {
                                SearchEventMoreHWActivity.launch(activity,
                                        originalContents,
                                        100);
                            }
                        }
                    });
                } else if (rightText != null) {
                    labelRight.setText(rightText);
                    labelRight.setOnClickListener(new KeywordClickListener(rightText));
                }

                // The last folded row hides both bottom divider lines.
                boolean lastOneAndNeedFold = needFold && (i == size - 1);
                View leftBottomLine = v.findViewById(R.id.a5z);
                leftBottomLine.setVisibility(lastOneAndNeedFold ? View.INVISIBLE : View.VISIBLE);

                View rightBottomLine = v.findViewById(R.id.a60);
                rightBottomLine.setVisibility(lastOneAndNeedFold ? View.INVISIBLE : View.VISIBLE);

                contentView.addView(v);
            }
        }

    }

    /**
     * Posts an event_do_search command with its word under "key".
     */
    public class KeywordClickListener implements View.OnClickListener {
        private String key;

        public KeywordClickListener(String key) {
            super();
            this.key = key;
        }

        @Override
        public void onClick(View v) {
            MessageSender.send(MainHandler.getInstance(), new CommandRequest("event_do_search", MapTool.create().put("key", key).value()));
        }

    }
}
