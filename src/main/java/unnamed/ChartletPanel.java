/*
 * Builds a sticker picker panel: a horizontal strip of package covers read from the package DAO,
 * with a footer item placed first, and a four-column grid showing the details of the selected
 * package. Clicking a cover selects it, but a type-3 package with no local details instead shows
 * the loading bar and queues a PackageDownloadTask on the async pool, which clears its new flag
 * and marks it installed. Download-progress, install, uninstall and sort-change events arrive
 * through CommandCenter handlers, which post message codes to the panel's Handler to rebuild or
 * redraw the covers or show an installed package. Detail clicks go to the ChartletClickListener.
 */
package unnamed;

import android.app.Activity;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.emotion.activity.EmotionStoreActivity;
import com.alibaba.android.babylon.emotion.loader.EmoiDownloader;
import com.alibaba.android.babylon.emotion.view.SelrovelHorizontalScrollView;
import com.alibaba.android.babylon.model.EmoiDetailModel;
import com.alibaba.android.babylon.model.EmoiPackageModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Description 表情面板
 *
 */
public class ChartletPanel extends LinearLayout {

    private EmoiPackageAdapter3 coverAdapter;

    private ChartletAdapter detailAdapter;

    private SelrovelHorizontalScrollView emotionScrollView;

    private RecyclerView detailRecyclerView;

    private LinearLayout loadingLayout;

    private ProgressBar progressBar;

    private TextView progressText;

    /**
     * Holds the task most recently queued by selectCover; a new one is created for each queued
     * download.
     */
    private PackageDownloadTask downloadTask;

    private ChartletClickListener chartletClickListener;

    /**
     * The cover currently highlighted; the install handler may replace it before message 2 marks
     * it selected.
     */
    private EmoiPackageItem selectedCoverModel;

    private LayoutInflater layoutInflater;

    private CommandCenter eventCenter;

    private Activity activity;

    private View rootView;

    /**
     * One per panel; the event callbacks registered by this panel post through it.
     */
    private Handler handler;

    /**
     * Counts every panel ever created, so each panel gets a distinct eventCategory, e.g. the
     * second panel gets the class name followed by "#2".
     */
    private static int panelCount;
    private final String eventCategory = ChartletPanel.class.getName() + "#" + (++panelCount);

    /**
     * When false, refreshCovers hides packages with a nonzero desc type and those with data ids
     * "23", "5" and "1".
     */
    private boolean supportDynamicChartlet = true;

    public ChartletPanel(Activity context, boolean supportDynamicChartlet, View rootView) {
        super(context);
        this.rootView = rootView;
        this.activity = context;
        this.supportDynamicChartlet = supportDynamicChartlet;

        // itemClickListener and eventCategory are field initializers, so they are already set when
        // the steps below use them.
        layoutInflater = activity.getLayoutInflater();
        coverAdapter = new EmoiPackageAdapter3(activity);
        registerEventListeners();
        initProgressViews();
        initDetailRecycler();
        refreshCovers();

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message codes: 0 rebuilds the cover list, 1 only redraws the covers, and 2
                // carries an installed package's data id in obj.
                switch(msg.what) {
                case 0:
                    refreshCovers();
                    break;
                case 1:
                    coverAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    // The loading bar is hidden even when the package or selection lookup below
                    // fails.
                    loadingLayout.setVisibility(View.GONE);
                    String dataId = (String) msg.obj;
                    EmoiPackageModel emoiPackageModel = coverAdapter.findPackage(dataId);
                    // With no matching cover or no selection, the grid and the highlight stay as
                    // they were.
                    if (emoiPackageModel == null || selectedCoverModel == null) {
                        break;
                    }
                    showPackageDetails(emoiPackageModel);
                    selectedCoverModel.setSelected(true);
                    coverAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
                }
                super.handleMessage(msg);
            }
        };
    }

    private void initProgressViews() {
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.a8t);
        progressBar = (ProgressBar) rootView.findViewById(R.id.wj);
        progressText = (TextView) rootView.findViewById(R.id.a8u);
    }

    private void initDetailRecycler() {
        DisplayMetrics dm = UiUtils.getDisplayMetrics2(activity);
        detailRecyclerView = (RecyclerView) rootView.findViewById(R.id.a8s);
        detailAdapter = new ChartletAdapter(activity);
        int spanCount = 4;
        GridLayoutManager layoutManager = new GridLayoutManager(activity, spanCount);
        int verticalSpacing = DisplayUtils.dip2px(activity, 15.0F);
        // Fits four 60dp cells between two 15dp margins and splits the leftover width across the
        // three gaps; e.g. if widthPixels is 1080 and the dip2px calls return 45 and 180, the gap
        // is (1080 - 90 - 720) / 3 = 90.
        int horizontalSpacing = (dm.widthPixels - DisplayUtils.dip2px(activity, 15.0F) * 2 - DisplayUtils.dip2px(activity, 60.0F) * 4) / 3;
        detailRecyclerView.setLayoutManager(layoutManager);
        // The final false makes SpacingItemDecoration add gaps only between cells, not at the
        // grid's outer edges.
        detailRecyclerView.addItemDecoration(new SpacingItemDecoration(spanCount, horizontalSpacing, verticalSpacing, false));
        detailRecyclerView.setAdapter(detailAdapter);
        // Starts the grid with an empty list until a cover is selected.
        detailAdapter.setChartlets(new ArrayList<EmoiItem>());
        detailAdapter.setOnItemClickListener(itemClickListener);
    }

    private void refreshCovers() {
        // The footer item goes in first, so it leads the strip and the rebuilt list is never
        // empty; selectFirstCover skips it.
        List<EmoiItem> chartletModelList = new ArrayList<EmoiItem>();
        EmoiFooterItem chartletMoreModel = new EmoiFooterItem();
        chartletModelList.add(chartletMoreModel);

        // Binds the strip and its adapter only on the first call; later refreshes reuse them.
        if (emotionScrollView == null) {
            emotionScrollView = (SelrovelHorizontalScrollView) rootView.findViewById(R.id.a8r);
            emotionScrollView.setAdapter(coverAdapter);
            coverAdapter.setItems(new ArrayList<EmoiItem>());
            coverAdapter.setOnItemClickListener(itemClickListener);
        }

        List<EmoiPackageModel> emoiPackages = null;
        try {
            emoiPackages = EmotionPackageDao.queryByStatus(activity,
                    EmotionPackages.getCurrentUserId(), new int[]{2, 1});
        } catch (SQLiteException e) {
            // On a query failure nothing below runs; on the first call the strip keeps the empty
            // list set just above, without even the footer.
            return;
        }

        if (emoiPackages != null && emoiPackages.size() > 0) {
            EmoiPackageItem ldcChartletCoverModel;
            for (EmoiPackageModel emoiPackageModel : emoiPackages) {
                if (!supportDynamicChartlet) {
                    String dataId = emoiPackageModel.getDataId();
                    if (emoiPackageModel.getDescType() != 0
                            || "23".equals(dataId) || "5".equals(dataId) || "1".equals(dataId)) {
                        continue;
                    }
                }

                int packageType = emoiPackageModel.getType();
                // A package with data id "1" and type 3 is left out whatever
                // supportDynamicChartlet says.
                if ("1".equals(emoiPackageModel.getDataId()) && packageType == 3) {
                    continue;
                }

                ldcChartletCoverModel = new EmoiPackageItem();
                ldcChartletCoverModel.setPackageModel(emoiPackageModel);
                ldcChartletCoverModel.setSelected(false);
                chartletModelList.add(ldcChartletCoverModel);
            }
        }
        coverAdapter.setItems(chartletModelList);
        coverAdapter.notifyDataSetChanged();
        selectFirstCover(chartletModelList);
    }

    /**
     * Picks the first EmoiPackageItem; if there is none, selectCover is not called and
     * selectedCoverModel keeps its old value.
     */
    private void selectFirstCover(List<EmoiItem> chartletModelList) {
        EmoiPackageItem firstChartletCoverModel = null;
        for (EmoiItem chartletModel : chartletModelList) {
            if (chartletModel instanceof EmoiPackageItem) {
                firstChartletCoverModel = (EmoiPackageItem) chartletModel;
                break;
            }
        }
        if (firstChartletCoverModel != null) {
            selectCover(firstChartletCoverModel);
        }
    }

    /**
     * Clears the old highlight first. A type-3 package with no local details shows the loading bar
     * with the last known progress, queues a download and returns without highlighting; the
     * highlight and details then come from the install event's message 2. Any other package is
     * highlighted and its details are shown at once.
     */
    private void selectCover(EmoiPackageItem chartletCoverModel) {
        if (this.selectedCoverModel != null) {
            this.selectedCoverModel.setSelected(false);
        }
        this.selectedCoverModel = chartletCoverModel;
        EmoiPackageModel emoiPackageModel = chartletCoverModel.getPackageModel();
        if (emoiPackageModel.getType() == 3) {
            List<EmoiDetailModel> details = EmotionManager.getDetailsOf(emoiPackageModel);
            if (details == null || details.size() <= 0) {
                loadingLayout.setVisibility(View.VISIBLE);
                EmoiDownloader.DownloaderData data = EmotionDownloadManager.getInstance().getDownloadStatus(
                        emoiPackageModel);
                if (data != null) {
                    progressText.setText(String.format(activity.getResources()
                            .getString(R.string.ap), data.progress));
                    progressBar.setProgress(data.progress);
                } else {
                    progressBar.setProgress(0);
                }
                // Each selection gets its own task, so a run still queued keeps its package.
                downloadTask = new PackageDownloadTask();
                downloadTask.setPackageModel(emoiPackageModel);
                ThreadPools.getAsyncPool().execute(downloadTask);
                return;
            }
        }

        selectedCoverModel.setSelected(true);
        coverAdapter.notifyDataSetChanged();

        showPackageDetails(emoiPackageModel);
    }

    /**
     * Details are loaded only for data id "1" or type 3; for other packages, or when the lookup
     * returns null, the grid keeps its previous contents.
     */
    private void showPackageDetails(EmoiPackageModel emoiPackageModel) {
        int packageType = emoiPackageModel.getType();
        List<EmoiDetailModel> details = null;
        if ("1".equals(emoiPackageModel.getDataId()) || packageType == 3) {
            details = EmotionManager.getDetailsOf(emoiPackageModel);
        }
        if (details != null) {
            List<EmoiItem> chartletModelList = new ArrayList<EmoiItem>();
            EmoiDetailItem chartletItemModel;
            for (EmoiDetailModel detail : details) {
                chartletItemModel = new EmoiDetailItem();
                chartletItemModel.setDetailModel(detail);
                chartletModelList.add(chartletItemModel);
            }

            detailAdapter.setChartlets(chartletModelList);
            detailAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shared by the cover strip and the detail grid, and dispatched by item type: a package item
     * selects that cover, the footer opens the emotion store and a detail item goes to
     * chartletClickListener. A null item is ignored.
     */
    private OnChartletClickListener itemClickListener = new OnChartletClickListener() {
        @Override
        public void onItemClick(View view, EmoiItem chartletModel) {
            if (chartletModel != null) {
                if (chartletModel instanceof EmoiPackageItem) {
                    StatsTracker.clickButton("LWPhotoEditorViewController_pic_edit_sticker_list_click");
                    EmoiPackageItem chartletCoverModel = (EmoiPackageItem) chartletModel;
                    selectCover(chartletCoverModel);
                } else if (chartletModel instanceof EmoiFooterItem) {
                    StatsTracker.clickButton("LWPhotoEditorViewController_pic_edit_sticker_plus_click");
                    EmotionStoreActivity.start(getContext());
                } else if (chartletModel instanceof EmoiDetailItem) {
                    StatsTracker.clickButton("LWPhotoEditorViewController_pic_edit_sticker_chose_click");
                    // A detail click needs setChartletClick to have been called first, since the
                    // listener is used without a null check.
                    chartletClickListener.onChartletClick(chartletModel);
                }
            }
        }
    };

    public void setChartletClick(ChartletClickListener click) {
        this.chartletClickListener = click;
    }

    /**
     * Scans the current cover items in order, skipping the footer, and returns the first package
     * whose data id matches, or null.
     */
    private EmoiPackageItem findCoverByDataId(String dataId) {
        List<EmoiItem> chartletModelList = coverAdapter.getItems();
        EmoiPackageItem ldcChartletCoverModel;
        for (EmoiItem chartletModel : chartletModelList) {
            if (!(chartletModel instanceof EmoiPackageItem)) {
                continue;
            }
            ldcChartletCoverModel = (EmoiPackageItem) chartletModel;
            if (ldcChartletCoverModel.getPackageModel().getDataId().equals(dataId)) {
                return ldcChartletCoverModel;
            }
        }
        return null;
    }

    /**
     * Runs on the async pool. It clears the package's new flag in the DAO and on the model only
     * when the flag is 1, then marks the package installed and starts its download.
     */
    class PackageDownloadTask implements Runnable {

        private EmoiPackageModel packageModel;

        private PackageDownloadTask() {}

        public void setPackageModel(EmoiPackageModel packageModel) {
            this.packageModel = packageModel;
        }

        @Override
        public void run() {
            if (this.packageModel != null) {
                if (this.packageModel.getNewFlag() == 1) {
                    EmotionPackageDao.updateNewFlag(activity,
                            EmotionPackages.getCurrentUserId(), this.packageModel.getType(),
                            this.packageModel.getDataId(), 0);
                    this.packageModel.setNewFlag(0);
                }
                markAsInstalled(this.packageModel);
            }
        }
    }

    /**
     * Guarded by eventCenter, so the handlers register once until unregisterEventListeners resets
     * it. All four share this panel's category, so clearCategory removes them together.
     */
    private void registerEventListeners() {
        // Handlers for the download progress event: an unknown data id rebuilds the covers (0);
        // Success redraws them (1); Error shows a toast and redraws (1); any other status empties
        // the grid and shows the progress value.
        if (eventCenter == null) {
            eventCenter = CommandCenter.getInstance();
            eventCenter.registerHandler("dwd:progressupdate", new CommandHandlerBase(
                    eventCategory) {
                @Override
                public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                    String dataId = (String) parameters.get("dataId");
                    EmoiDownloader.DownloadStatus status = (EmoiDownloader.DownloadStatus) parameters
                            .get(EmotionDownloadManager.KEY_STATUS);
                    // The progress entry must be present as an Integer, since it is unboxed with
                    // no null check.
                    int progressValue = ((Integer) parameters
                                    .get(EmotionDownloadManager.KEY_PROGRESS)).intValue();
                    EmoiPackageModel model = coverAdapter.findPackage(dataId);
                    if (model == null) {
                        handler.sendMessage(handler.obtainMessage(0));
                    } else if (status == EmoiDownloader.DownloadStatus.Success) {
                        handler.sendMessage(handler.obtainMessage(1));
                    } else if (status == EmoiDownloader.DownloadStatus.Error) {
                        Toast.makeText(activity, R.string.j2, Toast.LENGTH_LONG).show();
                        handler.sendMessage(handler.obtainMessage(1));
                    } else {
                        // View updates happen only after refreshCovers has bound the strip; the
                        // detail adapter and progress bar are checked as well.
                        if (emotionScrollView != null) {
                            if (detailAdapter != null) {
                                detailAdapter.setChartlets(new ArrayList<EmoiItem>());
                                detailAdapter.notifyDataSetChanged();
                            }
                            if (progressBar != null) {
                                loadingLayout.setVisibility(View.VISIBLE);
                                progressText.setText(String.format(activity
                                        .getResources().getString(R.string.ap), progressValue));
                                progressBar.setProgress(progressValue);
                            }
                        }
                    }
                }
            });
            eventCenter.registerHandler("com.selrovel.emotion.message.install", new CommandHandlerBase(
                    eventCategory) {
                @Override
                public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                    String dataId = (String) parameters.get("dataId");
                    // If no cover matches, the previous selection stays and message 2 works on
                    // that.
                    EmoiPackageItem chartletCoverModel = findCoverByDataId(dataId);
                    if (chartletCoverModel != null) {
                        selectedCoverModel = chartletCoverModel;
                    }
                    Message message = handler.obtainMessage(2);
                    message.obj = dataId;
                    handler.sendMessage(message);
                }
            });
            eventCenter.registerHandler("com.selrovel.emotion.message.uninstall", new CommandHandlerBase(
                    eventCategory) {
                @Override
                public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                    // An uninstall and a sort change (below) both send message 0 to rebuild the
                    // whole cover list.
                    handler.sendMessage(handler.obtainMessage(0));
                }
            });
            eventCenter.registerHandler("dwd:emoisortchanged", new CommandHandlerBase(
                    eventCategory) {
                @Override
                public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                    handler.sendMessage(handler.obtainMessage(0));
                }
            });
        }
    }

    /**
     * Removes all four handlers through their shared category; clearing eventCenter reopens the
     * guard in registerEventListeners, and a second call does nothing.
     */
    public void unregisterEventListeners() {
        if (eventCenter != null) {
            eventCenter.clearCategory(eventCategory);
            eventCenter = null;
        }
    }

    /**
     * Sets status 1 on the model before merging it into the DAO, so the stored row carries the new
     * status, then hands the package to the download manager.
     */
    private void markAsInstalled(final EmoiPackageModel packageModel) {
        packageModel.setStatus(1);
        EmotionPackageDao.mergePackage(activity, EmotionPackages.getCurrentUserId(), packageModel);
        EmotionDownloadManager.getInstance().startDownload(packageModel);
    }

    /**
     * Blurs the given bitmap and sets it as rootView's background, using setBackground from API 16
     * (Jelly Bean) and setBackgroundDrawable below that.
     */
    public void setBlurBitmap(Bitmap bitmap) {
        Bitmap outBitmap = BitmapBlur.blur(activity, bitmap);
        if (DisplayUtils.isApiLevelAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
            rootView.setBackground(new BitmapDrawable(activity.getResources(), outBitmap));
        } else {
            rootView.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), outBitmap));
        }

    }

    public interface ChartletClickListener {

        /**
         * Receives the clicked EmoiDetailItem, passed as an EmoiItem.
         */
        public void onChartletClick(EmoiItem chartletModel);

    }

}
