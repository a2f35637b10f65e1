/*
 * Shows a list of downloadable emoticon packages, where each row is in one of three states: not
 * downloaded, downloading with a progress bar, or done. getView recycles rows through a ViewHolder
 * stored as the view's tag. bindItem works out the state from the model's status field and from
 * whether the download manager still holds a loader for that package. Tapping download switches
 * the row to the progress state on the UI thread, then runs a DownloadTask on an async pool that
 * clears the new flag, saves status 1 and starts the download. Cancel resets the row and asks the
 * manager to stop.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.emotion.loader.EmoiDownloader;
import com.alibaba.android.babylon.model.EmoiPackageModel;
import com.selrovel.sdk.android.common.FileUtil;

import java.util.ArrayList;

public class EmoiDownloadAdapter extends ListItemAdapter<EmoiPackageModel> {

    /**
     * Holds the most recently submitted task; each tap replaces it.
     */
    private DownloadTask downloadTask;

    public EmoiDownloadAdapter(Activity activity) {
        super(activity);
    }

    /**
     * Linear scan by dataId that returns the first match; returns null for an empty id, an empty
     * or null list, or no match.
     */
    public EmoiPackageModel findByDataId(String dataId) {
        if (TextUtils.isEmpty(dataId) || items == null || items.size() == 0) {
            return null;
        }
        for (EmoiPackageModel model : items) {
            if (TextUtils.equals(dataId, model.getDataId())) {
                return model;
            }
        }

        return null;
    }

    public void addModel(EmoiPackageModel model) {
        if (model == null) {
            return;
        }
        // 具有相同Id的不被重复添加
        if (items == null || items.size() == 0) {
            // A null or empty list is replaced by a new list rather than added to.
            items = new ArrayList<EmoiPackageModel>(2);
            items.add(model);
            notifyDataSetChanged();
            return;
        }

        String dataId = model.getDataId();

        for (EmoiPackageModel packageModel : items) {
            if (TextUtils.equals(dataId, packageModel.getDataId())) {
                // The adapter is refreshed even when a duplicate is skipped.
                notifyDataSetChanged();
                return;
            }
        }
        items.add(model);
        notifyDataSetChanged();
    }

    /**
     * The maximum is fixed at 100, so the value is a percentage: 45 fills 45% of the bar. A null
     * bar is ignored.
     */
    public void updateProgress(ProgressBar progress, int value) {
        if (progress != null) {
            progress.setMax(100);
            progress.setProgress(value);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Inflated without a parent; a holder is created only for a freshly inflated view and
            // read back from the tag afterwards.
            convertView = activity.getLayoutInflater().inflate(R.layout.ff, null);
            holder = createHolder(convertView);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        EmoiPackageModel model = (EmoiPackageModel)getItem(position);
        bindItem(holder, model);

        return convertView;
    }

    private ViewHolder createHolder(View itemView) {
        final ViewHolder holder = new ViewHolder();

        holder.newFlagView = (ImageView)itemView.findViewById(R.id.w6);
        holder.iconView = (ImageView)itemView.findViewById(R.id.wd);
        holder.typeView = (ImageView)itemView.findViewById(R.id.wa);
        holder.nameView = (TextView)itemView.findViewById(R.id.wl);
        holder.descView = (TextView)itemView.findViewById(R.id.wm);
        holder.initPanel = itemView.findViewById(R.id.wf);
        holder.downloadButton = (Button) itemView.findViewById(R.id.wg);
        holder.successText = (TextView) itemView.findViewById(R.id.wh);
        holder.progressPanel = itemView.findViewById(R.id.wi);
        holder.progressBar = (ProgressBar)itemView.findViewById(R.id.wj);
        holder.cancelView = (ImageView)itemView.findViewById(R.id.wk);

        // getView reads this tag back when a view is recycled, so it must stay paired with
        // createHolder.
        itemView.setTag(holder);

        return holder;
    }

    private void bindItem(final ViewHolder holder, final EmoiPackageModel model) {
        if (model == null) {
            return;
        }
        holder.nameView.setText(model.getName());
        holder.descView.setText(getDescText(model));

        ImageLoaderManager.getImageLoader().displayImage(model.getIcon(), holder.iconView, ImageLoaderManager.getImageOptions().thumbnailOptions);
        // The new badge shows only for type 3 packages whose newFlag is 1; INVISIBLE keeps its
        // space in the layout.
        int flagVisibility = isNewEmoi(model)? View.VISIBLE : View.INVISIBLE;
        holder.newFlagView.setVisibility(flagVisibility);

        // GONE for any descType other than 3, so the type icon takes no space.
        int typeFlagVisibility = model.getDescType() == 3? View.VISIBLE : View.GONE;
        holder.typeView.setVisibility(typeFlagVisibility);

        // Re-tagged on every bind, so a recycled row's bar carries the key of the package it now
        // shows, e.g. "7#prg#Tag" for dataId "7".
        holder.progressBar.setTag(model.getDataId() + "#prg#" + "Tag");
        EmoiDownloader.DownloadStatus status = getDownloadStatus(model);
        bindStatus(holder, status, model);
    }

    /**
     * descType 0 and 3 each get their own string; every other value shares the fallback string.
     */
    private String getDescText(EmoiPackageModel model) {
        String desc;
        switch (model.getDescType()) {
            case 0:
                desc = activity.getString(R.string.j9);
                break;
            case 3:
                desc = activity.getString(R.string.j_);
                break;
            default:
                desc = activity.getString(R.string.j8);
                break;
        }

        return desc;
    }

    private boolean isNewEmoi(EmoiPackageModel model) {
        return model.getType() == 3 && model.getNewFlag() == 1;
    }

    private EmoiDownloader.DownloadStatus getDownloadStatus(EmoiPackageModel model) {
        // 1. 是否在下载
        String key = EmotionDownloadManager.buildKey(model.getDataId());
        // Downloading needs both status 1 and a live loader in the manager. A status 1 row with no
        // loader falls through to Init, because only status 2 counts as Success.
        boolean loading = model.getStatus() == 1 && EmotionDownloadManager.getInstance().hasLoader(key);
        return loading? EmoiDownloader.DownloadStatus.Downloading :
                model.getStatus() == 2 ? EmoiDownloader.DownloadStatus.Success : EmoiDownloader.DownloadStatus.Init;
    }

    private void bindStatus(ViewHolder holder, EmoiDownloader.DownloadStatus status, EmoiPackageModel model) {
        // A status value not handled here leaves the row's visibility as it was.
        switch (status) {
            case Init:
                showInitState(holder, model);
                break;
            case Downloading:
                showDownloadingState(holder, model);
                break;
            case Success:
                showSuccessState(holder);
                break;
        }
    }

    /**
     * The listener is set again on every bind, so it captures the current holder and model of a
     * recycled row.
     */
    private void showInitState(final ViewHolder holder, final EmoiPackageModel model) {
        holder.progressPanel.setVisibility(View.GONE);
        holder.initPanel.setVisibility(View.VISIBLE);
        holder.successText.setVisibility(View.GONE);
        holder.downloadButton.setVisibility(View.VISIBLE);
        holder.downloadButton.setClickable(true);
        holder.downloadButton.setEnabled(true);
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the SD card cannot be used, only a toast is shown and the row stays in the
                // init state.
                if (FileUtil.isCanUseSDCard() == false) {
                    Toast.makeText(getActivity2(), "SD卡不可用", Toast.LENGTH_LONG).show();
                } else {
                    // 显示进度view[progressPanel]
                    v.setEnabled(false);
                    // Disabling the button before submitting stops a second tap from queuing
                    // another task for the same row.
                    v.setClickable(false);

                    // A new task instance is created for each submit so every tap keeps its own
                    // model.
                    downloadTask = new DownloadTask();

                    downloadTask.setModel(model);

                    // The progress UI appears at once on the UI thread, before the background task
                    // has started the download, so it shows whatever progress the manager already
                    // reports, or 0.
                    showDownloadingState(holder, model);

                    // 更新newFlag
                    ThreadPools.getAsyncPool().execute(downloadTask);
                }
            }
        });
    }

    /**
     * Success keeps the init panel visible with the success text, and uses INVISIBLE so the hidden
     * button keeps its space.
     */
    private void showSuccessState(ViewHolder holder) {
        holder.progressPanel.setVisibility(View.GONE);
        holder.initPanel.setVisibility(View.VISIBLE);
        holder.successText.setVisibility(View.VISIBLE);
        holder.downloadButton.setVisibility(View.INVISIBLE);
    }

    public void showDownloadingState(final ViewHolder holder, final EmoiPackageModel model) {
        holder.progressPanel.setVisibility(View.VISIBLE);
        holder.initPanel.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.VISIBLE);
        EmoiDownloader.DownloaderData data = EmotionDownloadManager.getInstance().getDownloadStatus(model);
        int max = 100;
        // The starting value comes from the manager's stored data for this model, or 0 when it has
        // none.
        int defauleProgress = data != null? data.progress : 0;
        holder.progressBar.setMax(max);
        holder.progressBar.setProgress(defauleProgress);
        holder.cancelView.setVisibility(View.VISIBLE);
        holder.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is reset before the cancel request, so it responds at once whatever the
                // manager does.
                showInitState(holder, model);
                cancelDownload(model);
            }
        });
    }

    /**
     * Status 1 is saved before the download starts, so a later bind can see the row as downloading
     * together with the manager's loader. This runs from DownloadTask on the async pool, so the
     * DAO write stays off the UI thread.
     */
    private void markDownloading(EmoiPackageModel model) {
        model.setStatus(1);
        EmotionPackageDao.mergePackage(activity, EmotionPackages.getCurrentUserId(), model);

        // 开始下载
        EmotionDownloadManager.getInstance().startDownload(model);

    }

    private void cancelDownload(EmoiPackageModel model) {
        EmotionDownloadManager.getInstance().cancelDownload(model);
    }

    /**
     * An inner class, so run can reach the adapter's activity and markDownloading; run does
     * nothing unless setModel was called first.
     */
    class DownloadTask implements Runnable {
        private EmoiPackageModel model;

        private DownloadTask() {
        }

        public void setModel(EmoiPackageModel model) {
            this.model = model;
        }

        @Override
        public void run() {
            if (model == null) {
                return;
            }
            // 点击的时候，将newFlag设置为0
            if (model.getNewFlag() == 1) {
                // The flag is cleared in the database and then on the in-memory model, so the next
                // bind of this row hides the badge.
                EmotionPackageDao.updateNewFlag(getActivity2(), EmotionPackages.getCurrentUserId(), model.getType(), model.getDataId(), 0);
                model.setNewFlag(0);
            }
            markDownloading(model);
        }
    }

    /**
     * Every field is looked up once per inflated row in createHolder.
     */
    static class ViewHolder {
        // 头视图
        ImageView newFlagView;
        ImageView iconView;
        ImageView typeView;
        TextView nameView;
        TextView descView;

        // 初始视图区
        View initPanel;
        Button downloadButton;
        TextView successText;

        // 下载中区
        View progressPanel;
        ProgressBar progressBar;
        ImageView cancelView;
    }
}
