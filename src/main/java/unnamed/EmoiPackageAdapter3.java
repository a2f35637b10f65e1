/*
 * Builds ListView rows from a list of EmoiItem entries, with two row kinds: package cover rows for
 * EmoiPackageItem and footer rows for EmoiFooterItem. A recycled convertView is reused only when
 * its tag holds the holder type for that row kind; otherwise a new view is inflated with the
 * matching holder. Cover rows show a one-shot selection background, an optional icon and an
 * optional delete icon. Every row gets a click listener that reports the entry at its position.
 * findPackage looks up a package model by its data id.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.model.EmoiPackageModel;

public class EmoiPackageAdapter3 extends ListItemAdapter<EmoiItem> {
    private OnChartletClickListener itemClickListener;

    /**
     * Lets the anonymous click listener read the adapter's current items when the row is tapped.
     */
    private EmoiPackageAdapter3 self = this;
    public EmoiPackageAdapter3(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        final EmoiItem chartletModel = items.get(position);

        if (chartletModel instanceof EmoiPackageItem) {
            // handle chartlet cover.
            if (itemView == null || !(itemView.getTag() instanceof ChartletViewHolder)) {
                itemView = createCoverView(activity.getLayoutInflater(), parent);
            }

            ChartletViewHolder holder = (ChartletViewHolder) itemView.getTag();
            final EmoiPackageItem chartletCoverModel = (EmoiPackageItem) chartletModel;
            // The selected flag is consumed when it is drawn: the highlighted background is shown
            // once and the flag is cleared, so the next rebind of this item draws the normal
            // background.
            if (chartletCoverModel.isSelected()) {
                holder.container.setBackgroundColor(getActivity2().getResources().getColor(R.color.ds));
                chartletCoverModel.setSelected(false);
            } else {
                holder.container.setBackgroundColor(getActivity2().getResources().getColor(R.color.dr));
            }

            EmoiPackageModel emoiPackageModel = ((EmoiPackageItem) chartletModel).getPackageModel();
            int type = emoiPackageModel.getType();
            // The icon is loaded only for the package with data id "1" or for type 3. In every
            // other case it is cleared so a recycled view does not keep an earlier package's icon.
            if ("1".equals(emoiPackageModel.getDataId())
                    || type == 3) {
                ImageLoaderManager.getImageLoader().displayImage(emoiPackageModel.getIcon(), holder.icon, ImageLoaderManager.getImageOptions().emoiIconOptions);
            } else {
                holder.icon.setImageDrawable(null);
            }

            // The delete icon is shown only when the description type is 3.
            if (emoiPackageModel.getDescType() == 3) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
            } else {
                holder.deleteIcon.setVisibility(View.GONE);
            }
        } else if (chartletModel instanceof EmoiFooterItem) {
            // handle the footer item.
            if (itemView == null || !(itemView.getTag() instanceof ChartletHolderA)) {
                itemView = createTextView(activity.getLayoutInflater(), parent);
            }
        }

        // The position is captured now, but the item is looked up at click time. If the list
        // changed since binding, the listener gets whatever entry is at that position then.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, self.getItems().get(position));
                }
            }
        });
        return itemView;
    }

    private static View createCoverView(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.ju, parent, false);

        // Stored as the tag so that getView can find the child views again and recognise the row
        // kind.
        ChartletViewHolder holder = new ChartletViewHolder();
        holder.container = (RelativeLayout) itemView.findViewById(R.id.a3x);
        holder.icon = (ImageView) itemView.findViewById(R.id.a3v);
        holder.deleteIcon = (ImageView) itemView.findViewById(R.id.a3y);
        holder.progressBar = (ProgressBar) itemView.findViewById(R.id.wj);

        itemView.setTag(holder);

        return itemView;
    }

    private static View createTextView(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.jv, parent, false);

        ChartletHolderA holder = new ChartletHolderA();

        itemView.setTag(holder);

        return itemView;
    }

    /**
     * Returns null for an empty id or an empty list. Footer entries are skipped, and the first
     * package whose data id matches wins.
     */
    public EmoiPackageModel findPackage(String dataId) {
        if (TextUtils.isEmpty(dataId) || items == null || items.size() == 0)
            return null;

        for (EmoiItem item : items) {
            if (item instanceof EmoiPackageItem) {
                EmoiPackageItem pkgItem = (EmoiPackageItem) item;
                EmoiPackageModel pkgModel = pkgItem.getPackageModel();
                if (TextUtils.equals(dataId, pkgModel.getDataId()))
                    return pkgModel;
            }
        }

        return null;
    }

    public void setOnItemClickListener(OnChartletClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
