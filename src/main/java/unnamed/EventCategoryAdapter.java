/*
 * Binds event categories into a RecyclerView and reports taps to an optional listener. Each cell's
 * image is square, sized when the holder is created from the screen width and the item count at
 * that moment. A tap looks the item up by its current adapter position, so the events list is read
 * at click time rather than captured at bind time.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.selrovel.event.model.EventCategoryVO;

import java.util.ArrayList;
import java.util.List;

public class EventCategoryAdapter extends RecyclerView.Adapter {
    public class EventViewHolder2 extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView titleView;
        View clickView;
        public EventViewHolder2(View itemView, int size) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.a9g);
            titleView = (TextView) itemView.findViewById(R.id.xg);
            clickView = itemView.findViewById(R.id.a9f);
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = getAdapterPosition();
                    // NO_POSITION comes back while the holder is being removed or the adapter is
                    // updating. Indexing with it would throw.
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    EventCategoryVO eventCategoryVO = events.get(pos);
                    // Taps are dropped when there is no listener or the entry is null.
                    if (eventCategoryVO != null && clickListener != null) {
                        clickListener.onEventClick(eventCategoryVO);
                    }
                }
            });
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // The same size for width and height gives a square image.
            layoutParams.width = size;
            layoutParams.height = size;
            imageView.setLayoutParams(layoutParams);
        }
    }

    private List<EventCategoryVO> events;
    private LayoutInflater inflater;
    private EventCategoryAdapter.OnEventClickListener clickListener;

    public void setEvents(List<EventCategoryVO> events) {
        // Keeps the caller's list reference instead of copying it. Null is allowed and counts as
        // zero items.
        this.events = events;
    }

    public void setOnEventClickListener(EventCategoryAdapter.OnEventClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnEventClickListener {
        void onEventClick(EventCategoryVO eventCategoryVO);
    }

    public EventCategoryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        events = new ArrayList<EventCategoryVO>();
    }

    public EventCategoryAdapter.EventViewHolder2 createEventViewHolder(ViewGroup viewGroup, int type) {
        View root = inflater.inflate(R.layout.discover_event_item, viewGroup, false);
        // The size is fixed per holder at creation time, so holders built while the list is empty
        // get size 0.
        int itemSize = ItemSizeUtils.getEventItemWidth(viewGroup.getContext(), getItemCount());
        return new EventCategoryAdapter.EventViewHolder2(root, itemSize);
    }

    public void bindEvent(EventCategoryAdapter.EventViewHolder2 eventViewHolder, int position) {
        EventCategoryVO eventCategoryVO = events.get(position);
        eventViewHolder.titleView.setText(eventCategoryVO.getName());

        String imgUrl = eventCategoryVO.getImg();
        if (!imgUrl.startsWith("http")) {
            imgUrl = "http:" + imgUrl;
        }
        ImageLoaderManager.getImageLoader().displayImage(imgUrl, eventViewHolder.imageView);
    }

    @Override
    public int getItemCount() {
        return events == null ? 0 : events.size();
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindEvent((EventCategoryAdapter.EventViewHolder2)viewHolder, i);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createEventViewHolder(viewGroup, i);
    }
}
