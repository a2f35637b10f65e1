/*
 * Shows matching events in one horizontal row of tiles, each an event icon over a one-line title,
 * as many as the screen width allows. Only when some events did not fit does a more indicator
 * appear and the row open SearchMyEventsActivity with all the data. Tapping a tile tracks it and
 * opens that event's post list.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.activity.EventPostListActivity;
import com.alibaba.android.babylon.biz.event.widget.EventIconView;
import com.alibaba.android.babylon.biz.search.activity.event.SearchMyEventsActivity;
import com.alibaba.android.babylon.biz.search.models.event.SearchEventItem;

import java.util.ArrayList;

public class SearchMyEventsView extends SearchViewHolder {

    private LinearLayout contentLayout;

    private ImageView moreTag;

    private View rootView;

    public SearchMyEventsView(Activity ctx) {
        super(ctx);
    }

    @Override
    public void init(View convertView) {
        super.init(convertView);
        contentLayout = (LinearLayout) convertView.findViewById(R.id.a64);
        moreTag = (ImageView) convertView.findViewById(R.id.a63);
    }

    @Override
    public void bind(Context ctx, View convertView, SearchItem item, int pos, int size) {
        super.bind(ctx, convertView, item, pos, size);
        // Kept so that bindEvents can attach the row click to the view being bound.
        rootView = convertView;
        if (null != item && item instanceof MyEventItem) {
            MyEventItem eventItem = (MyEventItem) item;
            final ArrayList<SearchEventItem> data = eventItem.getData();
            String key = eventItem.getKey();
            // An empty key skips binding, which leaves the previous bind's tiles on a reused row.
            if (!TextUtils.isEmpty(key)) {
                final int total = eventItem.getTotal();
                bindEvents(ctx, key, total, data);
            }
        }
    }

    private void bindEvents(final Context ctx, final String key, final int total, final ArrayList<SearchEventItem> data) {

        final LinearLayout contentLayout = this.contentLayout;


        // Old tiles are removed because the layout is reused between binds.
        if (contentLayout.getChildCount() > 0) {
            contentLayout.removeAllViews();
        }

        final View imgTag = this.moreTag;
        final View rootView = this.rootView;

        // Each tile is 50dp wide with 10dp after it, and the usable width is the screen minus
        // 55dp. For example, on a 360px screen at 1px per dp, 305 / 60 gives 5 tiles.
        int d_width = DisplayUtils.dipToPx(ctx, 50.0F);
        int d_height = d_width;
        int d_defaultWrapping = DisplayUtils.dipToPx(ctx, 10.0F);
        int d_wrapWidth = d_width + d_defaultWrapping;

        int scr_width = DisplayUtils.getScreenWidth(BBLApplication.getInstance());
        int contentWidth = scr_width - DisplayUtils.dipToPx(ctx, 55.0F);

        int childCount = (contentWidth / d_wrapWidth);
        // data must not be null; fewer events than fit simply give fewer tiles.
        final int count = Math.min(childCount, data.size());
        for (int i = 0; i < count; i++) {
            final SearchEventItem m = data.get(i);
            LinearLayout.LayoutParams p_params = new LinearLayout.LayoutParams(d_width, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams text_params = new LinearLayout.LayoutParams(d_width, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams img_params = new LinearLayout.LayoutParams(d_width, d_height);
            LinearLayout l = new LinearLayout(ctx);
            l.setOrientation(LinearLayout.VERTICAL);
            // The last tile drops its right margin, though the count above still reserved that
            // 10dp for it.
            if (i == count - 1) {
                p_params.rightMargin = 0;
            } else {
                p_params.rightMargin = d_defaultWrapping;
            }

            l.setLayoutParams(p_params);

            EventIconView image = new EventIconView(ctx);
            image.setLayoutParams(img_params);
            // A default drawable is set before loadAvatar is given the thumb URL.
            image.setImageResource(R.drawable.k8);
            // A cert of 1 shows the icon's tag.
            image.setTagVisible(m.cert == 1);
            l.addView(image);

            TextView text = new TextView(ctx);
            text.setLayoutParams(text_params);
            text.setSingleLine();
            text.setEllipsize(TextUtils.TruncateAt.END);
            text.setTextSize(12);
            text.setTextColor(Color.rgb(66, 66, 66));
            l.addView(text);
            l.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m.trackEvent();
                    String id = m.eventId;
                    // A tile with an empty eventId only makes the tracking call.
                    if (!TextUtils.isEmpty(id)) {
                        EventPostListActivity.start(activity, id);
                    }
                }
            });
            contentLayout.addView(l);
            text.setText(highlightKeyword(m.title, m.keyWords));
            image.loadAvatar(data.get(i).thumb);
        }

        // INVISIBLE keeps the indicator's space, so the row layout does not shift.
        final boolean hasMore = count < data.size();
        imgTag.setVisibility(hasMore ? View.VISIBLE : View.INVISIBLE);
        // This listener is replaced on each bind; when all events fit, tapping the row does
        // nothing.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasMore) {
                    SearchMyEventsActivity.launch(ctx, key, total, data);

                }
            }
        });
    }
}
