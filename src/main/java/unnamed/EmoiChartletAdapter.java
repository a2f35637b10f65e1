/*
 * Grid adapter for emoticon items. For each position, getView picks a layout by the item's runtime
 * type: cover, package, chartlet or footer. A recycled view is reused only when its tag holder
 * matches that type; otherwise a new one is inflated. Package rows show selection, icon, name, a
 * delete mark and the download progress taken from EmotionDownloadManager. Clicks go to the single
 * OnItemClickListener, if one is set. findPackageById searches the current items for a package by
 * its data id.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.emotion.loader.EmoiDownloader;
import com.alibaba.android.babylon.emotion.view.EmoiImageView;
import com.alibaba.android.babylon.model.EmoiPackageModel;

public class EmoiChartletAdapter extends ListItemAdapter<EmoiItem> {
    private EmoiChartletAdapter.OnItemClickListener listener;
    /**
     * new Handler() binds to the Looper of the thread that builds the adapter, so construct it on
     * the thread that should receive loader callbacks.
     */
    private EmoiLoader emoiDataCache = new EmoiLoader(new Handler());
    /**
     * Reference to the adapter for use inside the anonymous click listener.
     */
    private EmoiChartletAdapter self = this;

    public EmoiChartletAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        EmoiItem model = items.get(i);

        ChartletViewHolder viewHolder;
        ChartletCoverHolder coverHolder;
        View typeView  = view;

        // A null item gets the cover layout with nothing bound and no click listener, and it stays
        // unclickable because the listener below is set only for non-null items.
        if (model == null) {
            if (typeView == null) {
                typeView = createCoverView(activity.getLayoutInflater());
            }
            typeView.setOnClickListener(null);
        } else if (model instanceof EmoiDetailItem) {
            // The tag type tells layouts apart; a recycled package view handed to a detail item is
            // not reused and is inflated again.
            if (typeView == null || !(typeView.getTag() instanceof ChartletCoverHolder)) {
                typeView = createCoverView(activity.getLayoutInflater());
            }
            coverHolder = (ChartletCoverHolder) typeView.getTag();

            coverHolder.emoiImage.setLoaderAndListener(emoiDataCache, null);
            coverHolder.emoiImage.loadEmoi(((EmoiDetailItem) model).getDetailModel(),
                    EmoiImageView.MagicFaceSize.S);
        } else if (model instanceof EmoiPackageItem) {

            if (typeView == null || !(typeView.getTag() instanceof ChartletViewHolder)) {
                typeView = createPackageView(activity.getLayoutInflater());
            }
            viewHolder = (ChartletViewHolder) typeView.getTag();

            EmoiPackageItem cModel = (EmoiPackageItem) model;

            viewHolder.container.setSelected(cModel.isSelected());
            EmoiPackageModel packageModel = cModel.getPackageModel();

            // Package rows are fully rebound on each call, because a recycled view can still show
            // another package's state.
            int packageType = packageModel.getType();
            // The icon is loaded only for dataId "1" or type 3. Otherwise the icon view is cleared.
            if ("1".equals(packageModel.getDataId()) || packageType == 3) {
                ImageLoaderManager.getImageLoader().displayImage(packageModel.getIcon(),
                        viewHolder.icon, ImageLoaderManager.getImageOptions().packageIconOptions);
            } else {
                viewHolder.icon.setImageDrawable(null);
            }
            viewHolder.titleView.setText(packageModel.getName());

            // The delete mark shows only when the description type is 3; any other value hides it
            // (GONE).
            if (packageModel.getDescType() == 3) {
                viewHolder.deleteIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.deleteIcon.setVisibility(View.GONE);
            }

            // The bar is hidden by default and tagged with the data id plus "#prg#Tag"; for
            // example, data id "12" gives the tag "12#prg#Tag".
            viewHolder.progressBar.setVisibility(View.INVISIBLE);
            viewHolder.progressBar.setTag(packageModel.getDataId() + "#prg#Tag");

            EmoiDownloader.DownloaderData data = EmotionDownloadManager.getInstance().getDownloadStatus(packageModel);

            // The bar is shown only while a download is in progress, using the recorded progress;
            // a null status leaves it hidden.
            if (data != null && data.status == EmoiDownloader.DownloadStatus.Downloading) {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setProgress(data.progress);
            }

        } else if (model instanceof EmoiChartletItem) {

            // Chartlet and footer rows only get their layout; no item data is bound.
            if (typeView == null || !(typeView.getTag() instanceof ChartletHolderB)) {
                typeView = createChartletView(activity.getLayoutInflater());
            }

        } else if (model instanceof EmoiFooterItem) {

            if (typeView == null || !(typeView.getTag() instanceof ChartletHolderA)) {
                typeView = createFooterView(activity.getLayoutInflater());
            }

        }

        if (model != null) {
            typeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The item is looked up by position when the click happens, not taken from
                        // the model bound here.
                        listener.onItemClick(v, self.getItems().get(i));
                    }

                }
            });
        }

        return typeView;
    }

    /**
     * The holder is stored as the view's tag, which is how getView recognises a recycled cover
     * view.
     */
    private static View createCoverView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.hz, null);
        ChartletCoverHolder holder2 = new ChartletCoverHolder();
        holder2.emoiImage = (EmoiImageView) view.findViewById(R.id.a3v);
        holder2.emoiImage.setDefaultEmotionSize(EmoiImageView.MagicFaceSize.S);
        holder2.container = (RelativeLayout) view.findViewById(R.id.a40);
        view.setTag(holder2);
        return view;
    }

    private static View createPackageView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.hy, null);
        ChartletViewHolder holder = new ChartletViewHolder();
        holder.container = (RelativeLayout) view.findViewById(R.id.a3x);
        holder.icon = (ImageView) view.findViewById(R.id.a3v);
        holder.titleView = (TextView) view.findViewById(R.id.a3w);
        holder.deleteIcon = (ImageView) view.findViewById(R.id.a3y);
        holder.progressBar = (ProgressBar) view.findViewById(R.id.wj);
        view.setTag(holder);

        return view;
    }

    /**
     * The empty holder exists only as a tag marking this view as a footer for recycling.
     */
    private static View createFooterView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.i0, null);
        ChartletHolderA holder = new ChartletHolderA();
        view.setTag(holder);

        return view;
    }

    /**
     * The empty holder marks this view as a chartlet row for recycling.
     */
    private static View createChartletView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.hx, null);
        ChartletHolderB holder = new ChartletHolderB();
        view.setTag(holder);

        return view;
    }

    /**
     * 根据packageId得到packageModel
     */
    public EmoiPackageModel findPackageById(String packageId) {
        // Returns the first package item whose data id equals packageId. It returns null for an
        // empty id, for null or empty items, and when nothing matches. Non-package items are
        // skipped.
        if (TextUtils.isEmpty(packageId) || items == null || items.size() == 0) {
            return null;
        }
        EmoiPackageModel targetModel = null;

        for (EmoiItem item : items) {
            if (item instanceof EmoiPackageItem) {
                EmoiPackageModel packageModel = ((EmoiPackageItem) item).getPackageModel();
                if (TextUtils.equals(packageId, packageModel.getDataId())) {
                    targetModel = packageModel;
                    break;
                }
            }
        }

        return targetModel;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, EmoiItem item);
    }
}
