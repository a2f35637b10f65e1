/*
 * Horizontal emoticon panel that first lists the user's packages as covers and, when one is
 * tapped, switches to that package's stickers. The constructor loads covers, builds a Handler on
 * the creating thread and registers four CommandCenter events under a per-instance category. Each
 * event callback posts message 0 (reload covers from the database) or 1 (redraw the cover adapter)
 * to that handler, or sets a progress bar directly. A tapped type-3 package without local details
 * is downloaded through ChartletDownloadTask on the async pool instead of being opened.
 */
package unnamed;

import android.app.Activity;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

public class ChartletPanelView extends LinearLayout {

    private static String TAG = "ChartletPanelView";
    /**
     * Receives the messages of the events this panel registered. It binds to the Looper of the
     * constructing thread, which lets event callbacks hand UI work back to that thread.
     */
    private Handler messageHandler;

    /**
     * Counts panels constructed in the process. The count makes each category unique, e.g. the
     * second panel gets the class name plus "#2", so clearCategory removes only that panel's
     * handlers.
     */
    private static int panelCount;
    private final String eventCategory = ChartletPanelView.class.getName() + "#" + (++panelCount);

    private Activity activity;
    private LayoutInflater inflater;

    private SelrovelHorizontalScrollView coverScrollView;
    private EmoiChartletAdapter coverAdapter;
    private SelrovelHorizontalScrollView detailScrollView;
    private EmoiChartletAdapter detailAdapter;

    private CommandCenter eventCenter;
    private ChartletDownloadTask updateTask;

    private boolean supportDynamicChartlet = true;

    public ChartletPanelView(Activity activity, boolean isSupportDynamicChartlet) {
        super(activity);

        this.activity = activity;
        this.supportDynamicChartlet = isSupportDynamicChartlet;
        this.inflater = activity.getLayoutInflater();

        coverAdapter = new EmoiChartletAdapter(activity);
        detailAdapter = new EmoiChartletAdapter(activity);

        // Runs before messageHandler and registerEvents exist, so the first load is synchronous
        // and no event can arrive during it; isDisplay true puts the cover strip into the panel.
        reloadChartlets(true, true);

        // Message 0 queries the database again and only notifies the adapter, without swapping
        // views; message 1 just redraws the current cover items.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        reloadChartlets(true, false);
                        break;
                    case 1:
                        coverAdapter.notifyDataSetChanged();
                        break;

                    default:
                        break;
                }

                super.handleMessage(msg);
            }
        };
        registerEvents();
    }

    /**
     * isReload forces a query, and isDisplay chooses between putting the strip into the panel
     * (true) and only notifying the adapter (false). With isReload false and the strip already
     * built, it only swaps the strip back in, which the back item uses to leave the detail view.
     */
    private void reloadChartlets(boolean isReload, boolean isDisplay) {
        if (isReload || coverScrollView == null) {
            if (coverScrollView == null) {
                View dummyView = inflater.inflate(R.layout.i1, null);
                coverScrollView = (SelrovelHorizontalScrollView)dummyView.findViewById(R.id.a42);
                coverScrollView.setAdapter(coverAdapter);
                coverAdapter.setItems(new ArrayList<EmoiItem>());
                coverAdapter.setOnItemClickListener(adapterListener);
            }

            List<EmoiPackageModel> emoiPackages;
            // Loads the current user's packages with statuses 2 and 1. On SQLiteException the
            // method returns early and the existing items and views stay as they were.
            try {
                emoiPackages = EmotionPackageDao.queryByStatus(activity, EmotionPackages.getCurrentUserId(), new int[] { 2, 1 });
            } catch (SQLiteException e) {
                return;
            }

            List<EmoiItem> chartletModelList = new ArrayList<>();
            if (emoiPackages != null && emoiPackages.size() > 0) {
                EmoiPackageItem chartletCoverModel;
                for (EmoiPackageModel emoiPackageModel : emoiPackages) {
                    // With dynamic chartlets off, packages with a non-zero description type are
                    // left out, as are the ids "23" and "5".
                    if (!supportDynamicChartlet) {
                        String id = emoiPackageModel.getDataId();
                        if (emoiPackageModel.getDescType() != 0 || "23".equals(id) || "5".equals(id)) {
                            continue;
                        }
                    }

                    final int packageType = emoiPackageModel.getType();
                    // Only the package with id "1" and packages of type 3 become covers; e.g. a
                    // type-2 package with id "7" is skipped.
                    if (!"1".equals(emoiPackageModel.getDataId()) && packageType != 3) {
                        continue;
                    }

                    if ("1".equals(emoiPackageModel.getDataId())) {
                        emoiPackageModel.iconResourceId = R.drawable.li;
                    }

                    chartletCoverModel = new EmoiPackageItem();
                    chartletCoverModel.setPackageModel(emoiPackageModel);
                    chartletCoverModel.setSelected(false);
                    chartletModelList.add(chartletCoverModel);
                }
            }

            // The footer is always appended last, so even with no packages the list holds one
            // item, which opens the emotion store when clicked.
            EmoiFooterItem chartletMoreModel = new EmoiFooterItem();
            chartletModelList.add(chartletMoreModel);
            coverAdapter.setItems(chartletModelList);

            if (isDisplay) {
                removeAllViews();
                addView(coverScrollView);
            } else {
                coverAdapter.notifyDataSetChanged();
            }
        } else {
            this.removeAllViews();
            this.addView(coverScrollView);
        }
    }

    /**
     * Builds the detail strip once and reuses it. Details are fetched only for id "1" or type 3;
     * when none come back the panel keeps its current view, otherwise it shows a back item
     * followed by one item per detail.
     */
    public void showPackageDetails(EmoiPackageModel emoiPackageModel) {
        if (detailScrollView == null) {
            View dummyView = inflater.inflate(R.layout.i1, null);
            detailScrollView = (SelrovelHorizontalScrollView)dummyView.findViewById(R.id.a42);
            detailScrollView.setAdapter(detailAdapter);
            detailAdapter.setItems(new ArrayList<EmoiItem>());
            detailAdapter.setOnItemClickListener(adapterListener);
        }

        List<EmoiDetailModel> details = null;
        final int packageType = emoiPackageModel.getType();
        if ("1".equals(emoiPackageModel.getDataId()) || packageType == 3) {
            details = EmotionManager.getDetailsOf(emoiPackageModel);
        }

        if (details != null && !details.isEmpty()) {
            List<EmoiItem> chartletModelList = new ArrayList<>();

            EmoiChartletItem chartletBackModel = new EmoiChartletItem();
            chartletModelList.add(chartletBackModel);

            EmoiDetailItem chartletItemModel;
            for (EmoiDetailModel detail : details) {
                chartletItemModel = new EmoiDetailItem();
                chartletItemModel.setDetailModel(detail);
                chartletModelList.add(chartletItemModel);
            }

            detailAdapter.setItems(chartletModelList);
            removeAllViews();
            addView(detailScrollView);
        }
    }

    /**
     * Dispatches on the clicked item's class: covers open details or start a download, details go
     * to clickListener, the back item restores the cover strip without a query, and the footer
     * opens the store. A null item is ignored.
     */
    private EmoiChartletAdapter.OnItemClickListener adapterListener = new EmoiChartletAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, EmoiItem chartletModel) {
            if (chartletModel != null) {
                if (chartletModel instanceof EmoiPackageItem) {
                    EmoiPackageItem chartletCoverModel = (EmoiPackageItem)chartletModel;
                    EmoiPackageModel emoiPackageModel = chartletCoverModel.getPackageModel();

                    final int packageType = emoiPackageModel.getType();
                    if (packageType == 3) {
                        List<EmoiDetailModel> details = EmotionManager.getDetailsOf(emoiPackageModel);
                        // The tapped cell's progress bar is shown and starts at the download
                        // manager's tracked progress, or 0 when none is tracked; the download then
                        // runs off the UI thread and the details are not opened.
                        if (details == null || details.size() <= 0) {
                            // Expects the clicked view's tag to be a ChartletViewHolder; any other
                            // tag throws ClassCastException.
                            ChartletViewHolder holder = (ChartletViewHolder) view.getTag();
                            holder.progressBar.setVisibility(VISIBLE);

                            EmoiDownloader.DownloaderData data = EmotionDownloadManager.getInstance().getDownloadStatus(emoiPackageModel);
                            if (data != null) {
                                holder.progressBar.setProgress(data.progress);
                            } else {
                                holder.progressBar.setProgress(0);
                            }

                            // Each click builds a new task with its own model before the
                            // task is submitted.
                            updateTask = new ChartletDownloadTask();

                            updateTask.setModel(emoiPackageModel);
                            ThreadPools.getAsyncPool().execute(updateTask);

                            return;
                        }
                    }

                    showPackageDetails(emoiPackageModel);
                } else if (chartletModel instanceof EmoiDetailItem) {
                    // clickListener must be set through setChartletClick before any sticker is
                    // tapped.
                    clickListener.onChartletSelected(chartletModel);
                } else if (chartletModel instanceof EmoiChartletItem) {
                    reloadChartlets(false, true);
                } else if (chartletModel instanceof EmoiFooterItem) {
                    EmotionStoreActivity.start(getContext());
                }
            }
        }
    };

    private void registerEvents() {
        if (eventCenter == null) {
            eventCenter = CommandCenter.getInstance();

            eventCenter.registerHandler("dwd:progressupdate", new CommandHandlerBase(eventCategory) {
                @Override
                public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                    // Progress events carry the package id, a DownloadStatus and an Integer
                    // progress under the download manager's keys.
                    String dataId = (String) parameters.get("dataId");

                    EmoiDownloader.DownloadStatus status = (EmoiDownloader.DownloadStatus) parameters.get(EmotionDownloadManager.KEY_STATUS);
                    int progressValue = (Integer) parameters.get(EmotionDownloadManager.KEY_PROGRESS);

                    EmoiPackageModel model = coverAdapter.findPackageById(dataId);
                    // A package that is not among the current covers means the list is out of
                    // date, so a full reload is queued instead of a progress update.
                    if (model == null) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(0));
                        return;
                    }

                    // Success and Error both only redraw the covers, and Error also shows a toast.
                    // Any other status sets the progress bar tagged "<dataId>#prg#Tag", e.g.
                    // "9#prg#Tag", if such a view exists in the strip.
                    if (status == EmoiDownloader.DownloadStatus.Success) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(1));
                    } else {
                        if (status == EmoiDownloader.DownloadStatus.Error) {
                            Toast.makeText(activity, R.string.j2, Toast.LENGTH_LONG).show();
                            messageHandler.sendMessage(messageHandler.obtainMessage(1));
                        } else {
                            if (coverScrollView != null) {
                                ProgressBar progress = (ProgressBar)coverScrollView.findViewWithTag(model.getDataId() + "#prg#Tag");
                                if (progress != null) {
                                    progress.setProgress(progressValue);
                                }
                            }
                        }
                    }
                }
            });

            // Install events only redraw the covers; the uninstall and sort-change events below
            // queue a full reload instead.
            eventCenter.registerHandler("com.selrovel.emotion.message.install", new CommandHandlerBase(eventCategory) {
                @Override
                public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(1));
                }
            });

            eventCenter.registerHandler("com.selrovel.emotion.message.uninstall", new CommandHandlerBase(eventCategory) {
                @Override
                public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(0));
                }
            });

            eventCenter.registerHandler("dwd:emoisortchanged", new CommandHandlerBase(eventCategory) {
                @Override
                public void execute(Map<String, Object> parameters, Bundle extraBundle) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(0));
                }
            });
        }
    }

    /**
     * Removes the handlers registered under this panel's category; until this runs they keep
     * references to this view and its handler.
     */
    public void unregisterEvents() {
        if (eventCenter != null) {
            eventCenter.clearCategory(eventCategory);
            eventCenter = null;
        }
    }

    /**
     * Runs on the async pool. It clears a package's new flag in both the database and the model,
     * then installs the package.
     */
    class ChartletDownloadTask implements Runnable {
        private EmoiPackageModel model;

        private ChartletDownloadTask() {
        }

        public void setModel(EmoiPackageModel model) {
            this.model = model;
        }

        @Override
        public void run() {
            if (model != null) {
                if (model.getNewFlag() == 1) {
                    EmotionPackageDao.updateNewFlag(activity, EmotionPackages.getCurrentUserId(), model.getType(), model.getDataId(), 0);
                    model.setNewFlag(0);
                }

                installPackage(model);
            }
        }
    }

    /**
     * Sets status 1 before merging, so the row written for the current user carries it, and only
     * then starts the download.
     */
    private void installPackage(EmoiPackageModel model) {
        model.setStatus(1);

        EmotionPackageDao.mergePackage(activity, EmotionPackages.getCurrentUserId(), model);
        EmotionDownloadManager.getInstance().startDownload(model);
    }

    private ChartletClickListener clickListener;
    public void setChartletClick(ChartletClickListener click) {
        clickListener = click;
    }

    public interface ChartletClickListener {
        void onChartletSelected(EmoiItem chartletModel);

        void onDisableChartletFunctionChanged(boolean isDisableChartletFunction);
    }
}
