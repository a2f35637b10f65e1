/*
 * Binds a HistoryItem row and wires two taps that post commands to the main handler through
 * MessageSender. The row shows the stored result text, run through highlightMatch with the key
 * when a key exists; one tap deletes the entry and the other searches again.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.selrovel.sdk.android.common.MapTool;

public class HistoryView extends SearchViewHolder {

    protected TextView historyText;

    protected LinearLayout deleteButton;

    protected ImageView iconView;

    public HistoryView(Activity ctx) {
        super(ctx);
    }

    @Override
    public void init(View convertView) {

        super.init(convertView);

        historyText = (TextView) convertView.findViewById(R.id.a5w);
        deleteButton = (LinearLayout) convertView.findViewById(R.id.a5v);
        iconView = (ImageView) convertView.findViewById(R.id.a5u);
    }

    @Override
    public void bind(final Context ctx, View convertView, SearchItem item, int pos,
                     int size) {
        super.bind(ctx, convertView, item, pos, size);
        if (null == item || !(item instanceof HistoryItem)) return;

        HistoryItem hisItem = (HistoryItem) item;

        final String key = hisItem.historyKey;
        final String result = hisItem.historyResult;
        // A null or empty key skips highlighting and shows the result as it is.
        if (TextUtils.isEmpty(key)) {
            historyText.setText(result);
        } else {
            historyText.setText(highlightMatch(result, key));
        }


        // Both commands put the result text, not historyKey, under "key". The delete button takes
        // its own tap, so tapping it does not also fire the row's search.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageSender.send(MainHandler.getInstance(),
                        new CommandRequest(
                                "event_search_del_history",
                                MapTool.create().put("key", result).value()));
            }
        });

        // This listener is set again on each bind, so the row always searches for the entry it
        // currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MessageSender.send(MainHandler.getInstance(),
                        new CommandRequest(
                                "event_do_search",
                                MapTool.create().put("key", result).value()));
            }
        });
    }
}
