/*
 * Shows chartlet items in a RecyclerView and reports taps on them. Each image is loaded into an
 * EmoiImageView through one EmoiLoader that all rows share. setChartlets copies the caller's list
 * into the adapter's own list and rebinds everything. bindHolder stores each item as its row
 * view's tag, and the holder's click handler reads the item back from that tag. The click handler
 * calls the listener without checking it, so setOnItemClickListener must be called before rows can
 * be tapped.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.emotion.view.EmoiImageView;

import java.util.ArrayList;
import java.util.List;

public class ChartletAdapter extends RecyclerView.Adapter {
    /**
     * Null until the first setChartlets call; getItemCount reports 0 while it is null.
     */
    protected List<EmoiItem> chartlets;
    private Context context;
    private LayoutInflater inflater;
    /**
     * One loader is shared by every holder; bindHolder hands it to each image view.
     */
    private EmoiLoader asyncLoader;
    private OnChartletClickListener itemClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindHolder((ChartletViewHolder) holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int i) {
        return createHolder(group, i);
    }

    public class ChartletViewHolder extends RecyclerView.ViewHolder {
        private EmoiImageView emoiImage;
        private RelativeLayout container;

        public ChartletViewHolder(View convertView) {
            super(convertView);
            emoiImage = (EmoiImageView) convertView.findViewById(R.id.a3v);
            container = (RelativeLayout) convertView.findViewById(R.id.a40);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the item that bindHolder last stored on this row view.
                    itemClickListener.onItemClick(v,(EmoiItem) v.getTag());
                }
            });
        }
    }

    public ChartletAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // new Handler() binds to the looper of the thread running the constructor, so the adapter
        // must be built on a thread that has a looper.
        asyncLoader = new EmoiLoader(new Handler());
    }

    /**
     * The caller's items are copied rather than kept by reference, so later changes to the
     * caller's list do not reach the adapter; passing null just empties the list.
     */
    public void setChartlets(List<EmoiItem> chartlets) {
        if (this.chartlets != null) {
            this.chartlets.clear();
        } else {
            this.chartlets = new ArrayList<EmoiItem>();
        }
        if (chartlets != null) {
            this.chartlets.addAll(chartlets);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnChartletClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    public ChartletViewHolder createHolder(ViewGroup viewGroup, int i) {
        View convertView = inflater.inflate(R.layout.jw, viewGroup, false);
        ChartletViewHolder holder=new ChartletViewHolder(convertView);
        return holder;
    }

    public void bindHolder(ChartletViewHolder holder, int i) {
        EmoiItem chartletModel = chartlets.get(i);

        if (chartletModel != null) {
            // handle chartlet item.
            holder.emoiImage.setLoaderAndListener(asyncLoader, null);
            // Every non-null entry must be an EmoiDetailItem, or this cast throws
            // ClassCastException.
            holder.emoiImage.loadEmoi(((EmoiDetailItem) chartletModel).
                    getDetailModel(), EmoiImageView.MagicFaceSize.S);
            // Read back by the click listener set up in ChartletViewHolder.
            holder.itemView.setTag(chartlets.get(i));
        }
    }

    @Override
    public int getItemCount() {
        return chartlets == null ? 0 : chartlets.size();
    }
}
