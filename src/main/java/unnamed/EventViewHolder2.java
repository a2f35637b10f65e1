/*
 * Binds one event row in a search result list: the title, the summary line of counts, the event
 * icon with its certification tag, and a click that opens the event's post list. init must run on
 * the inflated row before bind, because bind writes to the views that init looks up.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.event.activity.EventPostListActivity;
import com.alibaba.android.babylon.biz.event.widget.EventIconView;
import com.alibaba.android.babylon.biz.search.models.event.SearchEventItem;

public class EventViewHolder2 extends SearchViewHolder {

	private TextView titleView;
	private TextView infoView;
	private EventIconView iconView;
	
	public EventViewHolder2(Activity context) {
		super(context);
	}

	@Override
	public void init(View view) {
		super.init(view);
		titleView = (TextView) view.findViewById(R.id.d2);
		infoView = (TextView) view.findViewById(R.id.a5q);
		iconView = (EventIconView) view.findViewById(R.id.a5p);
	}

	@Override
	public void bind(Context context, View view, final SearchItem data, int position, int count) {
		super.bind(context, view, data, position, count);
		
		// Rows of another item type return here, but only after the base class has set the
		// divider.
		if(data == null || !(data instanceof SearchEventItem)) return;
		
		final SearchEventItem itemData = (SearchEventItem) data;
		
		String keywords = itemData.keyWords;
		// With no keywords the title is shown as given; otherwise its tagged segments are colored
		// and emoticons are applied.
		if(TextUtils.isEmpty(keywords)){
			titleView.setText(itemData.title);
		}else{
			titleView.setText(this.highlightKeyword(itemData.title, keywords));
		}

		StringBuffer infoStr = new StringBuffer();
		// For memberAmount 12, sharedCount 3 and eventHot "80" this builds 人数：12    分享：3
		// 热度：80℃, and the last part is left out when eventHot is empty.
		infoStr.append("人数：").append(itemData.memberAmount).append("    ").
				append("分享：").append(itemData.sharedCount);
		if (!TextUtils.isEmpty(itemData.eventHot)) {
			infoStr.append("    ").append("热度：").append(itemData.eventHot).append("℃");
		}
		infoView.setText(infoStr.toString());
		
		iconView.loadAvatar(itemData.thumb);
		iconView.setTagVisible(itemData.cert == 1);
		// A new listener is set on every bind, so a recycled row opens the event of the item that
		// was bound last.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    itemData.trackEvent();
				EventPostListActivity.start(activity, itemData.eventId);
			}
		});
	}

}
