package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.emotion.loader.EmoiDownloader;
import com.alibaba.android.babylon.model.EmoiPackageModel;
import com.selrovel.sdk.android.common.FileUtil;

/**
 * What the emotion panel shows for a package of the user that is not on this device yet: its
 * name and a download button, then the download's progress, or the error with a retry.
 * Downloads run in EmotionDownloadManager, whose progress the panel passes on here.
 */
public class EmoiDownloadView extends LinearLayout {
    private final Handler handler;
    private EmoiPackageModel model;
    private TextView titleView;
    private TextView tipView;
    private ProgressBar progressBar;
    private Button actionButton;

    public EmoiDownloadView(Context context, Handler handler) {
        super(context);
        this.handler = handler;
    }

    /**
     * Builds the views; must run before anything else.
     */
    public void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int pad = DisplayUtils.dipToPx(getContext(), 16.0F);
        setPadding(pad, pad, pad, pad);
        titleView = new TextView(getContext());
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tipView = new TextView(getContext());
        tipView.setGravity(Gravity.CENTER);
        tipView.setVisibility(GONE);
        addView(tipView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        actionButton = new Button(getContext());
        actionButton.setText(R.string.emoi_download);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });
        addView(actionButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows this package, in the state its download is in (none, running).
     */
    public void bindPackage(EmoiPackageModel model) {
        this.model = model;
        titleView.setText(model == null || model.getName() == null ? "" : model.getName());
        EmoiDownloader.DownloaderData data = model == null ? null : EmotionDownloadManager.getInstance().getDownloadStatus(model);
        if (data != null && data.status == EmoiDownloader.DownloadStatus.Downloading) {
            showDownloading();
            setProgress(data.progress);
        } else {
            showIdle();
        }
    }

    public EmoiPackageModel getEmoiPackageModel() {
        return model;
    }

    private void showIdle() {
        progressBar.setVisibility(GONE);
        tipView.setVisibility(GONE);
        actionButton.setVisibility(VISIBLE);
        actionButton.setEnabled(true);
        actionButton.setText(R.string.emoi_download);
    }

    public void showDownloading() {
        progressBar.setVisibility(VISIBLE);
        tipView.setVisibility(VISIBLE);
        tipView.setText(R.string.emoi_downloading);
        actionButton.setVisibility(GONE);
    }

    public void showError() {
        progressBar.setVisibility(GONE);
        tipView.setVisibility(VISIBLE);
        tipView.setText(R.string.emoi_download_failed);
        actionButton.setVisibility(VISIBLE);
        actionButton.setEnabled(true);
        actionButton.setText(R.string.emoi_download_retry);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(Math.max(0, Math.min(100, progress)));
    }

    /**
     * The text of the step the download is in (a string resource), such as installing.
     */
    public void setLabelTip(int labelTip) {
        tipView.setVisibility(VISIBLE);
        tipView.setText(labelTip);
    }

    /**
     * The network came or went: a failed download may be tried again now.
     */
    public void onNetworkChanged() {
        if (model != null && !NetworkUtils3.isNetworkAvailable(getContext()) && progressBar.getVisibility() == VISIBLE) {
            showError();
        }
    }

    private void startDownload() {
        if (model == null) {
            return;
        }
        if (!FileUtil.isCanUseSDCard()) {
            tipView.setVisibility(VISIBLE);
            tipView.setText(R.string.emoi_no_storage);
            return;
        }
        actionButton.setEnabled(false);
        showDownloading();
        setProgress(0);
        final EmoiPackageModel target = model;
        ThreadPools.getAsyncPool().execute(new Runnable() {
            @Override
            public void run() {
                target.setStatus(EmoiPackageModel.STATUS_UNAVAILABLE);
                EmotionPackageDao.mergePackage(getContext(), EmotionPackages.getCurrentUserId(), target);
                EmotionDownloadManager.getInstance().startDownload(target);
            }
        });
    }
}
