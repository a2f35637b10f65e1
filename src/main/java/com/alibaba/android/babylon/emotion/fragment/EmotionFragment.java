/*
 * Hosts the emotion input panel: a tab strip run by EmotionTabManager above a FrameLayout that
 * stacks up to four views of the same height, and refreshContent shows the one that fits the
 * current package. Type 1 shows the built-in EmotionPanel, type 5 the recommendation list, and
 * other packages the grid of downloaded emotions or, when they have no details yet, the download
 * view. When a tab is selected, the listener first creates the views that package needs and then
 * refreshes. Download, install, new-package, sort and uninstall events arrive through
 * CommandCenter with this class's name as category, and a broadcast receiver falls back to basic
 * emoticons while the SD card can't be used.
 */
package com.alibaba.android.babylon.emotion.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.emotion.EmotionPanel;
import com.alibaba.android.babylon.emotion.loader.EmoiDownloader;
import com.alibaba.android.babylon.emotion.view.EmoiPanelView;
import com.alibaba.android.babylon.emotion.view.EmoiPkgInfoPopupWindow;
import com.alibaba.android.babylon.emotion.view.EmoiTabView;
import com.alibaba.android.babylon.emotion.view.SelrovelHorizontalScrollView;
import com.alibaba.android.babylon.model.EmoiDetailModel;
import com.alibaba.android.babylon.model.EmoiPackageModel;
import com.selrovel.sdk.android.support.FileUtil;

import java.util.List;
import java.util.Map;

import unnamed.CommandCenter;
import unnamed.CommandHandlerBase;
import unnamed.DisplayUtils;
import unnamed.EmoiDownloadView;
import unnamed.EmoiLoader;
import unnamed.EmotionDownloadManager;
import unnamed.EmotionManager;
import unnamed.EmotionPackageLoader;
import unnamed.EmotionPackages;
import unnamed.EmotionRecommendView;
import unnamed.EmotionTabManager;
import unnamed.Logger2;
import unnamed.UserSession;

/**
 * emotion fragment
 * support:
 * 1. basic emoticons
 * 2. cloud emoticons
 */
@SuppressLint("ValidFragment")
public class EmotionFragment extends Fragment {

    /**
     * Makes the emotion fragment that an input panel shows, when the panel first needs it.
     */
    public interface Initializer {
        EmotionFragment create();
    }

    public static boolean enabled = true;
    private static final String TAG = "emotion";

    private Activity activity = null;
    private View rootView = null;
    private FrameLayout container = null;
    private EmotionPanel emotionPanel = null;
    private EmoiDownloadView downloadView = null;
    private EmoiPanelView panelView;
    private EmotionRecommendView installWindow;

    /**
     * False until the first onResume after the root view is built; that first resume skips the
     * reload, and later resumes reload packages and recommendations.
     */
    private boolean resumedOnce = false;
    private EditText inputEditText;
    private Handler handler = new Handler();

    private EmoiPanelView.GridConfig panelConfig;
    private CommandCenter eventManager;
    private EmoiLoader contentLoader;

    private EmotionTabManager packageManager;

    /**
     * Pixel height of 154dp, set in onCreateView; each content view uses it as its layout height,
     * so views are added only from onCreateView on.
     */
    private int panelHeight = -1;

    private boolean onlyShowBasic = false;

    // onlyShowBasic 为 true 时只显示自带表情
    public EmotionFragment(boolean onlyShowBasic) {
        // The flag goes to the tab manager at construction; the fragment's own copy never changes
        // afterwards, while switchToBasicOnly and switchToAll change only the manager.
        this.onlyShowBasic = onlyShowBasic;
        packageManager = new EmotionTabManager(this.onlyShowBasic);
    }

    // 显示所有表情
    public EmotionFragment() {
        this(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // saveActivity keeps only the first activity it is given, here or from attach, and
        // registerEvents does nothing if attach already registered.
        saveActivity(getActivity());
        registerEvents();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Events are cleared here and in onDetach; unregisterEvents nulls eventManager, so the
        // second call does nothing and a later attach or onActivityCreated can register again.
        unregisterEvents();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unregisterEvents();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // rootView is null until onCreateView, so a show before then does nothing. Tabs load on a
        // show if the manager isn't initialized, then the current tag is selected again, which
        // also refreshes the content.
        super.onHiddenChanged(hidden);
        //refresh tab when displayed
        if (rootView != null && !hidden) {
            if (!packageManager.isInitialized()) {
                //if not init, first
                packageManager.loadTabs();
            }
            selectTab(packageManager.getCurrentTag());
            packageManager.refreshTabState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.debug(TAG, "emotion on resume");

        refreshOnResume();
    }

    private void refreshOnResume() {
        // A reload needs a resume after the first one; onCreateView resets the flag whenever it
        // builds the view tree.
        if (!resumedOnce) {
            resumedOnce = true;
            //don't refresh on first create
        } else {
            if (installWindow != null) {
                installWindow.loadRecommendations();
            }
            packageManager.reloadPackages();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * set loader to loader chartlet images
     * necessary for cloud emoticons
     *
     * @param loader
     */
    public void setContentLoader(EmoiLoader loader) {
        contentLoader = loader;
    }

    private void saveActivity(Activity a) {
        if (activity == null) {
            activity = a;
        }
    }

    /**
     * Prefers the current host; when getActivity() is null it returns the saved activity, which is
     * null until saveActivity has run.
     */
    private Activity getSafeActivity() {
        Activity a = getActivity();
        if (a == null) {
            a = activity;
        }
        return a;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        panelHeight = DisplayUtils.dipToPx(getSafeActivity(), 154.0F);
        // Built only once, so a later onCreateView keeps the config already in place.
        if (panelConfig == null) {
            panelConfig = new EmoiPanelView.GridConfig();
            panelConfig.columnHeight = DisplayUtils.dipToPx(getSafeActivity(), 60.0F);
            panelConfig.columnWidth = panelConfig.columnHeight;
            panelConfig.maxItemCount = 8;
            panelConfig.numColumns = 4;
        }

        // The view tree is inflated once and returned again on each later onCreateView, so tab and
        // panel state survive view re-creation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.f9, null);

            this.container = (FrameLayout) rootView.findViewById(R.id.vs);
            SelrovelHorizontalScrollView lstEmotionTab = (SelrovelHorizontalScrollView) rootView.findViewById(R.id.vt);
            packageManager.attach(getSafeActivity(), handler, lstEmotionTab);
            packageManager.setPackageSelectListener(packageSelectListener);

            resumedOnce = false;
            // Only the built-in panel is added now; the other three views are created on demand by
            // the ensure methods when a package needing them is selected.
            addEmotionPanel(this.container);
        }

        // Without a usable SD card the manager drops to basic-only; in both branches tabs load
        // right away. When cloud packages are allowed and the card is usable, nothing loads here,
        // and onHiddenChanged loads the tabs when the fragment is shown and the manager is not
        // initialized.
        if (!onlyShowBasic && !FileUtil.isCanUseSDCard()) {
            //sdcard not available, only display basic emoticons
            packageManager.switchToBasicOnly();
            packageManager.loadTabs();
        } else if (onlyShowBasic) {
            packageManager.loadTabs();
        }

        return rootView;
    }

    private void addDownloadView(FrameLayout container) {
        downloadView = new EmoiDownloadView(container.getContext(), handler);
        downloadView.init();
        downloadView.setVisibility(View.GONE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, panelHeight);
        container.addView(downloadView, params);
    }

    /**
     * Acts only when the event's tag equals the download tag of the package the download view is
     * bound to; events for other packages, or before any package is bound, are dropped. Progress 0
     * switches to the downloading state before the bar is set, and Success hides the view and,
     * only if that package is still the current tab, marks it downloaded and refreshes so the grid
     * can take its place.
     */
    private void onDownloadProgress(String pageTag, EmoiDownloader.DownloadStatus status, int progress) {
        if (downloadView != null) {
            EmoiPackageModel currentModel = downloadView.getEmoiPackageModel();
            if (currentModel != null) {
                String tag = EmotionPackageLoader.buildDownloadTag(currentModel);
                if (tag != null && tag.equals(pageTag)) {
                    switch (status) {
                        case Error:
                            downloadView.showError();
                            break;
                        case Success:
                            downloadView.setVisibility(View.GONE);
                            String currentTag = EmotionPackageLoader.buildTag(currentModel);
                            if (currentTag.equals(packageManager.getCurrentTag())) {
                                packageManager.onPackageDownloaded(currentTag);
                                Logger2.debug(TAG, "success download " + currentTag + " " + currentModel.getName());
                                refreshContent();
                            }
                            break;
                        case Downloading:
                            if (progress == 0) {
                                downloadView.showDownloading();
                            }
                            downloadView.setProgress(progress);
                            break;
                    }
                }
            }
        }
    }

    private void addInstallWindow(FrameLayout container) {
        // Created on the first selection of a type 5 package. Installing from it moves the package
        // out of the recommendations and into the tabs; any exception from either step is ignored.
        installWindow = new EmotionRecommendView(container.getContext());
        installWindow.loadRecommendations();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, panelHeight);
        container.addView(installWindow, params);
        installWindow.setOnInstallListener(new EmoiPkgInfoPopupWindow.OnInstallListener() {
            @Override
            public void onInstall(EmoiPackageModel model) {
                try {
                    installWindow.removePackage(model);
                    packageManager.addPackage(model);
                } catch (Exception e) {
                }
            }
        });
    }

    private void addEmotionPanel(FrameLayout container) {
        // If setInputEditText ran before this view existed, its EditText is handed over here;
        // setInputEditText covers the opposite order.
        emotionPanel = new EmotionPanel(container.getContext(), 21);
        if (inputEditText != null) {
            emotionPanel.setEmotionPanelEditText(inputEditText);
        }
        emotionPanel.setVisibility(View.GONE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, panelHeight);
        container.addView(emotionPanel, params);
    }

    private EmoiPanelView.ItemClickListener emotionClickListener;

    /**
     * The grid always gets this forwarder, which reads emotionClickListener at click time, so the
     * listener can be set before or after the grid exists and a null listener drops the click.
     */
    private EmoiPanelView.ItemClickListener chartletClickListener = new EmoiPanelView.ItemClickListener() {
        @Override
        public void onEmotionClick(EmoiDetailModel detail) {
            if (emotionClickListener != null) {
                emotionClickListener.onEmotionClick(detail);
            }
        }
    };

    private void addEmoiPanelView(FrameLayout container) {
        panelView = new EmoiPanelView(container.getContext());
        panelView.setGridConfig(panelConfig);
        panelView.setChartletContentLoader(contentLoader);
        panelView.setChartletEmotionClick(chartletClickListener);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, panelHeight);
        panelView.setVisibility(View.GONE);
        container.addView(panelView, params);
    }

    /**
     * listener to listen on emotion click
     *
     * @param chartletClickListener
     */
    public void setEmotionClickListener(EmoiPanelView.ItemClickListener chartletClickListener) {
        this.emotionClickListener = chartletClickListener;
    }

    /**
     * The views a package needs are created before refreshContent, because updateVisibility only
     * toggles views that already exist.
     */
    private EmotionTabManager.PackageSelectListener packageSelectListener = new EmotionTabManager.PackageSelectListener() {
        @Override
        public void onPackageSelected(EmoiPackageModel model) {
            ensureInstallWindow(model);
            ensureEmoiPanelView(model);
            ensureDownloadView(model);
            refreshContent();
        }
    };


    /**
     * select the emotion track given by tag
     *
     * @param tag emotion track identifier plus package id(cid)
     */
    public void selectTab(String tag) {
        // Highlights the tag the manager holds after setCurrentTag rather than the argument, so
        // the highlight follows the manager's current tag.
        packageManager.setCurrentTag(tag);
        packageManager.highlightTab(packageManager.getCurrentTag());
        refreshContent();
    }

    /**
     * refresh emotions and emotion tab
     * generally used to refresh tabs when tab infos are updated(eg: new tab insert)
     * or switch tracks
     */
    public void refreshContent() {
        // With no current package, for example before tabs load, nothing changes.
        EmoiPackageModel model = packageManager.getCurrentPackage();

        if (model != null) {
            updateVisibility(model);
            clearNewFlag(model);
        }
    }

    private void updateVisibility(EmoiPackageModel model) {
        // Basic-only mode shows and refreshes the built-in panel and leaves every other view
        // untouched. Otherwise type 1 shows the built-in panel, type 5 the recommendations, and
        // any other type the grid when its details list is non-empty and the grid exists, else the
        // download view bound to the package; if that view doesn't exist either, no content view
        // is visible.
        if (onlyShowBasic) {
            emotionPanel.setVisibility(View.VISIBLE);
            emotionPanel.refreshCurrentPage();
        } else if (model.getType() == 1) {// basic emotion
            emotionPanel.setVisibility(View.VISIBLE);
            emotionPanel.refreshCurrentPage();
            setViewVisibility(panelView, View.GONE);
            setViewVisibility(downloadView, View.GONE);
            setViewVisibility(installWindow, View.GONE);
        } else if (model.getType() == 5) {//info window
            emotionPanel.setVisibility(View.GONE);
            setViewVisibility(panelView, View.GONE);
            setViewVisibility(downloadView, View.GONE);
            setViewVisibility(installWindow, View.VISIBLE);
            // Showing the recommendations clears the flag for the user in session.
            EmotionPackageLoader.setHasNewPublicPackages(UserSession.getInstance().getUid(), false);
        } else {//cloud emoticons
            setViewVisibility(installWindow, View.GONE);
            emotionPanel.setVisibility(View.GONE);

            List<EmoiDetailModel> details = EmotionManager.getDetailsOf(model);
            if (details != null && details.size() > 0 && panelView != null) {//downloaded
                panelView.setVisibility(View.VISIBLE);
                setViewVisibility(downloadView, View.GONE);
                panelView.setEmotionItems(details);
                panelView.selectPage(0);
            } else {// not downloaded
                setViewVisibility(panelView, View.GONE);
                if (downloadView != null) {
                    downloadView.setVisibility(View.VISIBLE);
                    downloadView.bindPackage(model);
                }
            }
        }
    }

    private void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * cloud emoticons has new flags
     * clear new flag if showed
     *
     * @param model current emoticon to be displayed
     */
    private void clearNewFlag(EmoiPackageModel model) {
        // Acts only when a tab view is current and the flag is 1; the flag is cleared on the model
        // and through EmotionPackages.updatePackageNewFlag, so it is written once per package.
        EmoiTabView tabView = packageManager.getCurrentTabView();
        if (tabView != null) {
            if (model.getNewFlag() == 1) {
                model.setNewFlag(0);
                EmotionPackages.updatePackageNewFlag(model.getDataId(), model.getType(), 0);
            }
        }
    }

    /**
     * input editText to insert emoticon code
     *
     * @param emotionPanelEditText
     */
    public void setInputEditText(EditText emotionPanelEditText) {
        this.inputEditText = emotionPanelEditText;
        if (emotionPanel != null) {
            emotionPanel.setEmotionPanelEditText(inputEditText);
        }
    }

    /**
     * The ensure methods add to container, so they need onCreateView to have run. Type 5 gets the
     * recommendation view, types other than 1 and 5 get the grid, and a package with no details,
     * of any type, gets the download view; each view is created at most once.
     */
    private void ensureInstallWindow(EmoiPackageModel model) {//lazy init
        if (model != null) {
            if (installWindow == null && model.getType() == 5) {
                addInstallWindow(container);
            }
        }
    }

    private void ensureEmoiPanelView(EmoiPackageModel model) {
        if (model != null) {
            int type = model.getType();
            if (type != 5 && type != 1) {
                if (panelView == null) {
                    addEmoiPanelView(container);
                }
            }
        }
    }

    private void ensureDownloadView(EmoiPackageModel model) {
        if (model != null) {
            List<EmoiDetailModel> details = EmotionManager.getDetailsOf(model);
            if (details == null || details.size() <= 0) {
                if (downloadView == null) {
                    addDownloadView(container);
                }
            }
        }
    }

    private void registerEvents() {
        // The null check makes attach and onActivityCreated register the five handlers once; all
        // use this class name as category, so unregisterEvents removes them together.
        if (eventManager == null) {
            eventManager = CommandCenter.getInstance();
            eventManager.registerHandler("dwd:progressupdate",
                    new CommandHandlerBase(EmotionFragment.class.getName()) {

                        @Override
                        public void execute(Map<String, Object> args, Bundle extra) {
                            if (args != null) {
                                final EmoiDownloader.DownloadType type = (EmoiDownloader.DownloadType) args.get(EmotionDownloadManager.KEY_DOWNLOAD_TYPE);
                                final String tag = args.get(EmotionDownloadManager.KEY_DOWNLOAD_TAG) + "";
                                final EmoiDownloader.DownloadStatus status = (EmoiDownloader.DownloadStatus) args.get(EmotionDownloadManager.KEY_STATUS);
                                // Only zip downloads are forwarded, with the tag turned to text by
                                // + "". The update is posted to handler, so onDownloadProgress
                                // runs on the looper of the thread that built the fragment.
                                if (type == EmoiDownloader.DownloadType.zip) {
                                    final int progress = (Integer) args.get(EmotionDownloadManager.KEY_PROGRESS);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            onDownloadProgress(tag, status, progress);
                                        }
                                    });
                                }
                            }
                        }
                    });
            eventManager.registerHandler("dwd:emotion:installing",
                    new CommandHandlerBase(EmotionFragment.class.getName()) {

                        @Override
                        public void execute(Map<String, Object> args, Bundle extra) {
                            int labelTip = (Integer) args.get("emotion:downloader_label_tip");
                            if (downloadView != null) {
                                downloadView.setLabelTip(labelTip);
                            }
                        }
                    });
            eventManager.registerHandler("emtion:newPackage", new CommandHandlerBase(EmotionFragment.class.getName()) {
                @Override
                public void execute(Map<String, Object> args, Bundle extra) {
                    Logger2.debug(TAG, "receive has new package msg");
                    // Tabs and recommendations are reloaded only once the recommendation view
                    // exists; before that the message changes nothing.
                    if (installWindow != null && packageManager != null) {
                        packageManager.reloadPackages();
                        installWindow.loadRecommendations();
                    }
                }
            });
            eventManager.registerHandler("dwd:emoisortchanged", new CommandHandlerBase(EmotionFragment.class.getName()) {
                @Override
                public void execute(Map<String, Object> args, Bundle extra) {
                    // EmotionManageFragment sends this command after it saves a new package order,
                    // so the tabs reload in that order.
                    packageManager.reloadPackages();
                }
            });
            eventManager.registerHandler("com.selrovel.emotion.message.uninstall", new CommandHandlerBase(EmotionFragment.class.getName()) {
                @Override
                public void execute(Map<String, Object> args, Bundle extra) {
                    String dataId = (String) args.get("dataId");
                    EmoiPackageModel emoiPackageModel = packageManager.getCurrentPackage();
                    // Only an uninstall of the package on screen matters: tabs reload and content
                    // refreshes so the panel leaves it; an empty dataId or no current package is
                    // ignored.
                    if (emoiPackageModel != null && !TextUtils.isEmpty(dataId)) {
                        if (dataId.equals(emoiPackageModel.getDataId())) { //停留在已经删除表情包页面， 选中当前表情包
                            packageManager.loadTabs();
                            refreshContent();
                        }
                    }
                }
            });
        }

    }

    private void unregisterEvents() {
        if (eventManager != null) {
            // Nulling eventManager lets registerEvents register again on the next attach.
            eventManager.clearCategory(EmotionFragment.class.getName());
            eventManager = null;
        }
    }

    private BroadcastReceiver mediaReceiver = null;

    /**
     * register sd card and network receiver
     * SD card receiver to listen on sdcard install/remove
     * don't forget to unregister
     */
    public void registerMediaReceiver(Activity activity) {
        try {
            // The receiver is made once and kept, so unregisterMediaReceiver removes the same
            // instance; any error while registering is ignored.
            if (mediaReceiver == null) {
                mediaReceiver = createMediaReceiver();
            }

            activity.registerReceiver(mediaReceiver, createMediaIntentFilter());
        } catch (Throwable t) {

        }
    }

    /**
     * unregister sd card and network receiver
     */
    public void unregisterMediaReceiver(Activity activity) {
        try {
            if (mediaReceiver != null) {
                activity.unregisterReceiver(mediaReceiver);
            }
        } catch (Throwable t) {

        }
    }

    private BroadcastReceiver createMediaReceiver() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String action = intent.getAction();
                    // For any of the four media actions the card's current state decides, not the
                    // action; connectivity changes go only to the download view, if it exists.
                    if (Intent.ACTION_MEDIA_MOUNTED.equals(action)
                            || Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)
                            || Intent.ACTION_MEDIA_REMOVED.equals(action)
                            || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
                        if (!FileUtil.isCanUseSDCard()) {//on sd card unavailable
                            onSdCardUnavailable();
                        } else {//sd card available
                            onSdCardAvailable();
                        }
                    }
                    if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action) && downloadView != null) {
                        downloadView.onNetworkChanged();
                    }
                }
            }
        };
        return receiver;
    }

    private IntentFilter createMediaIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        return filter;
    }

    private void onSdCardUnavailable() {
        try {
            // Drops to basic emoticons and reloads tabs and content at once; any error is ignored.
            packageManager.switchToBasicOnly();
            packageManager.loadTabs();
            refreshContent();
        } catch (Throwable t) {

        }
    }

    private void onSdCardAvailable() {
        // Only switches the manager back to all packages; tabs and content are not reloaded here.
        packageManager.switchToAll();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the recommendation view's info popup when the host pauses.
        if (installWindow != null) {
            installWindow.hideInfoPopup();
        }
    }

    /**
     * Shows or hides the whole panel (tabs and content) inside the fragment.
     */
    public void setPanelVisibility(int visibility) {
        if (rootView != null) {
            rootView.setVisibility(visibility);
        }
    }

    /**
     * Ties the fragment to the screen that shows it and starts following the emotion events
     * (downloads, new packages), before the fragment manager attaches it.
     */
    public void attach(Activity a) {
        // Can run before the fragment manager attaches the fragment; onActivityCreated later finds
        // the events already registered and the activity already saved.
        saveActivity(a);
        registerEvents();
    }

    /**
     * Stops following the emotion events for the screen that goes away.
     */
    public void detach(Activity a) {
        unregisterEvents();
    }

    /**
     * Shows again the emotion package a chat's panel showed when the chat was left (its tab tag);
     * null keeps the current one.
     */
    public void loadChatInputData(String emotionState) {
        // An empty string is ignored as well.
        if (!TextUtils.isEmpty(emotionState)) {
            selectTab(emotionState);
        }
    }

    /**
     * The tag of the emotion package the panel shows.
     */
    public String getCurrentTag() {
        return packageManager.getCurrentTag();
    }

    /**
     * True while the panel must stay open: the user holds an emotion to preview it.
     */
    public boolean isHideBlocked() {
        // False while the grid has not been created.
        return panelView != null && panelView.isPreviewShowing();
    }
}
