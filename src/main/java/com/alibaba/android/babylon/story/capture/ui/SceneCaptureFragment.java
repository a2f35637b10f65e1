/*
 * Capture tab that lets the user pick face stickers while StoryRecordingFragment drives recording.
 * onCreate builds the presenter and a FodderManager whose listener rebuilds the category strip or
 * refreshes items when lists change or downloads finish. initViews attaches the
 * FodderCategoryAdapter before calling refreshAsync, because those callbacks touch the views. The
 * adapter asks shouldSelect about each tapped item; this either starts a download or builds a
 * DynamicFaceStep for the presenter. The CaptureView2 callbacks hide the panel during recording
 * and open SceneNewEditActivity with request codes 1 or 2, which onActivityResult handles.
 */
package com.alibaba.android.babylon.story.capture.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.MainActionBarActivity;
import com.alibaba.android.babylon.biz.home.BaseTabFragment;
import com.alibaba.android.babylon.story.capture.fodder.DatModel;
import com.alibaba.android.babylon.story.capture.fodder.SoundModel;
import com.alibaba.android.babylon.story.capture.present.VideoChecksumModel;
import com.alibaba.facebeauty.sdk.FaceDynamicJni;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ChartletCategory;
import unnamed.DialogUtils;
import unnamed.CaptureView2;
import unnamed.FodderCategoryAdapter;
import unnamed.FodderItem;
import unnamed.FodderManager;
import unnamed.ImageLoader;
import unnamed.ImageLoaderManager;
import unnamed.ImageLoadingListener;
import unnamed.ModelFileSource;
import unnamed.ModelSource;
import unnamed.PreferenceUtils;
import unnamed.RomDetector;
import unnamed.SceneCaptureDialogClickListener;
import unnamed.SceneCaptureViewClickListener;
import unnamed.StatsTracker;
import unnamed.StoryRecordingFragment;
import unnamed.DynamicFaceStep;
import unnamed.UriRouter;

public class SceneCaptureFragment extends BaseTabFragment implements FodderCategoryAdapter.OnFodderSelectListener, CaptureView2 {

    private StoryRecordingFragment presenter;
    private FodderManager fodderManager;
    private View effectButton;
    private View newRemindBadge;
    private View stickerPanel;
    private View categoryPanel;
    private RecyclerView categoryRecycler;
    private LinearLayout categoryContainer;
    private View emptyView;
    private FodderCategoryAdapter fodderAdapter;
    /**
     * One holder per category, in display order. The list is rebuilt from scratch on every
     * refreshCategories.
     */
    private List<CategoryHolder> holders = new ArrayList<>();

    private long storyId = 0;
    /**
     * -1 means no category is selected. The value survives a rebuild so the same category can be
     * selected again.
     */
    private int selectedCategoryId = -1;
    /**
     * -1 means no sticker. It is also reported with recording stats.
     */
    private int selectedStickerId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new StoryRecordingFragment(this);
        fodderManager = new FodderManager(getContext());
        fodderManager.setListener(new FodderManager.FodderListener() {
            @Override
            public void onFodderListChanged(FodderManager controller) {
                refreshCategories();
            }

            @Override
            public void onFodderDownloaded(FodderManager controller, int fodderId) {
                // Category 0 refreshes the whole adapter. Other categories refresh only the item
                // view tagged with the downloaded fodder id.
                if (selectedCategoryId == 0) {
                    fodderAdapter.notifyDataSetChanged();
                } else {
                    View view = categoryRecycler.findViewWithTag(fodderId);
                    fodderAdapter.refreshSelection(view);
                }
            }
        });

        Bundle param = getArguments();
        if (param != null) {
            // getLong returns 0 when the key is absent, so storyId stays 0.
            storyId = param.getLong("storyId");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.p3;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter.onViewCreated(rootView, savedInstanceState);

        // Gives the camera image a white background on KitKat and later, but only when
        // RomDetector.isMeizu() reports true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (RomDetector.isMeizu()) {
                View cameraImage = rootView.findViewById(R.id.anp);
                if (cameraImage != null) {
                    cameraImage.setBackgroundColor(0xFFFFFFFF);
                }
            }
        }

        initViews();
        showTip();
    }

    private void initViews() {
        effectButton = rootView.findViewById(R.id.anu);
        newRemindBadge = rootView.findViewById(R.id.anw);
        stickerPanel = rootView.findViewById(R.id.anx);
        categoryContainer = (LinearLayout) rootView.findViewById(R.id.ao1);
        categoryPanel = rootView.findViewById(R.id.any);
        categoryRecycler = (RecyclerView) rootView.findViewById(R.id.anz);
        emptyView = rootView.findViewById(R.id.ao0);

        //底部贴纸列表recyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        categoryRecycler.setLayoutManager(layoutManager);
        fodderAdapter = new FodderCategoryAdapter(getActivity());
        fodderAdapter.setListener(this);
        categoryRecycler.setAdapter(fodderAdapter);
        // Requested only after the adapter is attached, since onFodderListChanged calls
        // refreshCategories, which uses categoryContainer and fodderAdapter.
        fodderManager.refreshAsync();


        effectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsTracker.clickButton("LWStoryRecordingViewController_Effect_Open_Click");
                // Clearing this preference keeps updateNewRemindBadge from showing the badge on
                // later resumes.
                PreferenceUtils.getInstance().putBoolean2("fodder_new_remind", false);

                if (effectButton != null && effectButton.getVisibility() == View.VISIBLE) {
                    newRemindBadge.setVisibility(View.GONE);    //隐藏新素材提示
                }

                // Opens the panel only when it is not already shown. It hides the effect button
                // and the presenter's controls, which reset() restores.
                if (stickerPanel != null && stickerPanel.getVisibility() != View.VISIBLE) {
                    effectButton.setVisibility(View.GONE);
                    if (presenter != null) {
                        presenter.setControlsVisibility(View.GONE);
                    }
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.b0);
                    stickerPanel.setAnimation(anim);
                    stickerPanel.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void updateNewRemindBadge() {
        // Does nothing while the sticker panel has hidden the effect button.
        if (effectButton != null && effectButton.getVisibility() == View.VISIBLE) {
            boolean hasNew = PreferenceUtils.getInstance().getBoolean("fodder_new_remind", false);
            newRemindBadge.setVisibility(hasNew ? View.VISIBLE : View.GONE);
        }
    }

    private void refreshCategories() {
        Activity activity = getActivity();
        // The manager's callback can arrive after the host activity is gone or finishing. In that
        // case there are no views left to rebuild, so nothing happens.
        if (activity != null && !activity.isFinishing()) {
            List<ChartletCategory> categories = fodderManager.getCategories();
            // A null or empty list hides the whole panel and returns before the old category views
            // are removed.
            if (categories == null || categories.isEmpty()) {
                stickerPanel.setVisibility(View.GONE);
                return;
            }

            LayoutInflater inflater = activity.getLayoutInflater();
            // Both are cleared so that holders keep matching the child views of categoryContainer
            // one to one.
            categoryContainer.removeAllViews();
            holders.clear();
            boolean flag = false;
            // Every category cell gets the same width from R.dimen.g8 and fills the container's
            // height.
            int width = getResources().getDimensionPixelSize(R.dimen.g8);
            for (ChartletCategory category : categories) {
                CategoryHolder holder = new CategoryHolder();
                View itemView = inflater.inflate(R.layout.k5, null);
                itemView.setOnClickListener(categoryClickListener);
                // The Integer tag is read back by categoryClickListener to know which category was
                // tapped.
                itemView.setTag(category.getCategoryId());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
                categoryContainer.addView(itemView, params);
                if (category.getCategoryId() == selectedCategoryId) {
                    flag = true;
                }

                holder.itemView = itemView;
                holder.category = category;
                holder.iconView = (ImageView) itemView.findViewById(R.id.cy);
                holder.badgeView = itemView.findViewById(R.id.a9n);
                // Every holder starts unselected. selectCategory below marks the chosen one.
                holder.updateSelection(false);
                holder.setBadgeVisible(category.isRedFlag());
                holders.add(holder);

                // Category 0 takes its icons from resources in updateSelection, so only the other
                // categories request both icon URLs here, with no target view.
                if (category.getCategoryId() != 0) {
                    ImageLoader.getInstance(activity).displayImage(category.getIconNormalUrl(), (ImageLoadingListener) null);
                    ImageLoader.getInstance(activity).displayImage(category.getIconSelectedUrl(), (ImageLoadingListener) null);
                }
            }

            // Falls back to the category at index 1, or to the only category, when the
            // remembered id is no longer in the list.
            if (!flag) {
                //选中的分类不在列表里，默认取第二个分类
                CategoryHolder holder = holders.get(Math.min(1, holders.size() - 1));
                // holders cannot be empty here, because an empty category list returned earlier.
                selectedCategoryId = holder.category.getCategoryId();
            }
            // Runs even when the id did not change, so the adapter always gets the items for the
            // rebuilt category.
            selectCategory(selectedCategoryId);

        }
    }

    @Override
    public boolean shouldSelect(FodderItem fodderItem) {
        if (fodderItem != null) {
            // Recorded before any check, so the id is kept even for a sticker that is still
            // downloading.
            selectedStickerId = fodderItem.getFodderId();

            int state = fodderItem.getStatus();
            // Status 2 is refused without any action. Statuses 0 and 3 start a download instead.
            if (state == 2) {
                return false;
            }
            if (state == 0 || state == 3) {
                fodderManager.downloadFodder(fodderItem);
                return false;
            }

            if (fodderItem.getDatModels() == null || fodderItem.getSoundModels() == null) {
                return false;
            }

            File dir = fodderItem.getResourceDir();
            // isResourceComplete is consulted before the null check on dir, so it receives the
            // directory as returned, which may be null.
            if (!fodderManager.isResourceComplete(fodderItem, dir)) {
                fodderManager.downloadFodder(fodderItem);
                return false;
            }

            if (dir == null) {
                fodderManager.downloadFodder(fodderItem);
                return false;
            }

            //直接使用文件
            int datCount = fodderItem.getDatModels().length;
            String[] files = new String[datCount];
            float[] weights = new float[datCount];
            for (int i = 0; i < datCount; i++) {
                DatModel datModel = fodderItem.getDatModels()[i];
                File file = new File(dir, datModel.getName());
                files[i] = file.getAbsolutePath();
                weights[i] = datModel.getWeight();
            }

            FaceDynamicJni.DynamicRandomModel[] randomModels = null;
            // Expects a JSON array of objects, each with an "indexes" int array. For example,
            // [{"indexes":[0,2]}] yields one model built from {0, 2}. Any parse error drops all
            // random models rather than refusing the sticker.
            if (!TextUtils.isEmpty(fodderItem.getRandomModel())) {
                try {
                    JSONArray jsonArray = new JSONArray(fodderItem.getRandomModel());
                    randomModels = new FaceDynamicJni.DynamicRandomModel[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        JSONArray indexJsonArray = object.getJSONArray("indexes");
                        int[] indexArray = new int[indexJsonArray.length()];
                        for (int j = 0; j < indexJsonArray.length(); j++) {
                            indexArray[j] = indexJsonArray.getInt(j);
                        }
                        randomModels[i] = DynamicFaceStep.createRandomModel(indexArray);
                    }
                } catch (Exception ex) {
                    randomModels = null;
                }
            }

            int soundFlag = 0;
            int soundType = 0;
            String soundPath = null;
            // Only the first sound model is used, and only when its file exists in dir. Otherwise
            // soundPath stays null and the flag and type stay 0. A flag of 0 read from the model
            // is replaced by 2.
            if (fodderItem.getSoundModels() != null && fodderItem.getSoundModels().length > 0) {
                SoundModel soundModel = fodderItem.getSoundModels()[0];
                File file = new File(dir, soundModel.getName());
                if (file.exists()) {
                    soundPath = file.getAbsolutePath();
                    soundFlag = soundModel.getFlag();
                    soundType = soundModel.getType();
                    if (soundFlag == 0) {
                        soundFlag = 2;
                    }
                }
            }
            ModelSource source = ModelFileSource.fromFiles(files);
            DynamicFaceStep resource = new DynamicFaceStep(fodderItem.getFodderId(), source, soundFlag, soundType, soundPath, weights,
                    fodderItem.getInteractionText(), fodderItem.getIntervalFrameNum(),
                    randomModels);
            // The presenter receives the finished step, and the click is logged only after that
            // succeeds.
            presenter.setResource(resource);

            fodderManager.logStickerClick(fodderItem.getFodderId());
        } else {
            // A null item clears the current effect and still returns true.
            presenter.setResource((DynamicFaceStep)null);
        }
        return true;
    }

    /**
     * 弹窗确认清除选中效果
     */
    @Override
    public void onClearSelection() {
        // Asks the user before clearing. The positive button's listener comes from
        // SceneCaptureDialogClickListener.create(this).
        DialogUtils.builder(getActivity())
                   .setMessage(R.string.ay)
                   .setPositiveButton(R.string.ax, SceneCaptureDialogClickListener.create(this))
                   .setNegativeButton(R.string.aw, null)
                   .show();
    }

    /**
     * Clears the applied effect, resets the remembered sticker to -1 and passes that to the
     * adapter, then has FodderManager clear its downloaded data.
     */
    public void onDialogConfirmed(DialogInterface dialog, int which) {
        presenter.setResource((DynamicFaceStep)null);
        selectedStickerId = -1;
        fodderAdapter.setSelectedId(selectedStickerId);
        fodderManager.clearDownloaded();
    }

    /**
     * Linear scan that returns null when no holder has the id.
     */
    private CategoryHolder findHolderByCategoryId(int categoryId) {
        for (CategoryHolder holder : holders) {
            if (holder.category.getCategoryId() == categoryId) {
                return holder;
            }
        }
        return null;
    }

    /**
     * First deselects the current holder, resetting the id to -1 only if that holder exists, then
     * selects the new one if it exists. For example, going from an existing 5 to a missing 9
     * leaves the id at -1, and the adapter gets the items for -1.
     */
    private void selectCategory(int cagegoryId) {
        if (selectedCategoryId != -1) {
            CategoryHolder slectedHolder = findHolderByCategoryId(selectedCategoryId);
            if (slectedHolder != null) {
                selectedCategoryId = -1;
                slectedHolder.updateSelection(false);
            }
        }

        CategoryHolder selectedHolder = findHolderByCategoryId(cagegoryId);
        if (selectedHolder != null) {
            selectedCategoryId = cagegoryId;
            selectedHolder.updateSelection(true);

            //检测到有红点，这里做下清零
            if (selectedHolder.category.isRedFlag()) {
                selectedHolder.category.setRedFlag(false);
                fodderManager.saveCategoryUpdateTime(selectedHolder.category);
                selectedHolder.setBadgeVisible(false);
            }
        }

        List<FodderItem> items = fodderManager.getItemsByCategory(selectedCategoryId);
        fodderAdapter.setCategory(selectedCategoryId, items);
        // The empty view is shown only for category 0 with no items. Other empty categories show
        // just the blank list.
        if (selectedCategoryId == 0 && items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

    }

    /**
     * Caches the preference so it is read at most once while it is false.
     */
    private boolean tipShown = false;

    private void showTip() {
        if (!tipShown) {
            tipShown = PreferenceUtils.getInstance().getBoolean("SCENE_CAPTURE_TIP_650", false);
            if (!tipShown) {
                ViewStub tipStub = (ViewStub) rootView.findViewById(R.id.ao2);
            // A ViewStub can be inflated only once. The tipShown check and the saved preference
            // keep this to the first time ever.
            View tipView = tipStub.inflate();
                tipView.setOnClickListener(SceneCaptureViewClickListener.getInstance());
                PreferenceUtils.getInstance().putBoolean2("SCENE_CAPTURE_TIP_650", true);
                tipShown = true;
            }
        }
    }

    /**
     * Public static helper that hides any view passed to it.
     */
    public static void hideView(View v){
        v.setVisibility(View.GONE);
    }

    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the boxed category id set in refreshCategories. Tapping the current
            // category again skips reselection and stats but still opens the category panel.
            int categoryId = (Integer)v.getTag();
            if (selectedCategoryId != categoryId) {
                selectCategory(categoryId);
                StatsTracker.clickButtonWithArgs("Camera_sticker_list_click", new String[]{"categoryId=" + categoryId});
            }

            if (categoryPanel != null && categoryPanel.getVisibility() != View.VISIBLE) {
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.b0);
                categoryPanel.setAnimation(anim);
                categoryPanel.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * View references for one category cell. updateSelection and setBadgeVisible both require
     * category, itemView, iconView and badgeView to be set first.
     */
    class CategoryHolder {
        ChartletCategory category;
        View itemView;
        ImageView iconView;
        View badgeView;

        public void updateSelection(boolean selected) {
            itemView.setSelected(selected);
            // Category 0 swaps between local resource icons. Other categories load the matching
            // URL into iconView with the icon image options.
            if (category.getCategoryId() == 0) {
                iconView.setImageResource(selected ? category.getIconSelectedResId() : category.getIconNormalResId());
            } else {
                String url = selected ? category.getIconSelectedUrl() : category.getIconNormalUrl();
                ImageLoader.getInstance(getContext()).displayImage(url, iconView, ImageLoaderManager.getImageOptions().iconOptions);
            }
        }

        public void setBadgeVisible(boolean flag) {
            badgeView.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter is started before the badge is updated on each resume.
        presenter.onStart();

        updateNewRemindBadge();
    }

    @Override
    public void onPause() {
        presenter.onResume();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        presenter.onPause();
        fodderManager.unregisterReceiver2();
        super.onDestroy();
    }

    @Override
    public void onToggle(boolean toggle) {
        super.onToggle(toggle);
        // Passes the tab's toggle state on to the presenter as a focus change.
        presenter.onFocusChanged(toggle);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1 and 2 come from setVideo and setClips. An OK result switches to tab 2 and may
        // close the activity, while a non-OK result for these codes is ignored.
        if (requestCode == 2
                || requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                selectTab(2);
                finishIfToStorySquare();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void finishIfToStorySquare() {
        // Requires arguments to be set, since getArguments() is used without the null check done
        // in onCreate.
        boolean isNeedToStorySquare = getArguments().getBoolean("toStorySquare",
                false);
        if (isNeedToStorySquare) {
            getActivity().finish();
            UriRouter.openPath(getActivity(), R.string.bf);
        }
    }

    /**
     * 点击屏幕时收起贴纸面板
     */
    @Override public void reset() {
        // Undoes the effect button's click: shows the button and controls again and animates the
        // panel out. INVISIBLE keeps its layout space, whereas setDuration uses GONE.
        if (stickerPanel != null && stickerPanel.getVisibility() == View.VISIBLE) {
            StatsTracker.clickButton("camera_screen_click");
            if (effectButton != null) {
                effectButton.setVisibility(View.VISIBLE);
            }
            if (presenter != null) {
                presenter.setControlsVisibility(View.VISIBLE);
            }
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.b1);
            stickerPanel.setAnimation(anim);
            stickerPanel.setVisibility(View.INVISIBLE);
        }
    }

    @Override public void startRecording() {
        // Logs -1 as the sticker id when no sticker is selected.
        StatsTracker.clickButtonWithArgs("Camera_sticker_recording", new String[]{"stickerId=" + selectedStickerId});
    }

    /**
     * 录制时长达到200后隐藏贴纸面板
     */
    @Override public void setDuration(long recordDuration) {
        // Once the reported duration reaches 200, in whatever unit the caller uses, the panel is
        // removed from layout. Nothing here shows it again.
        if (recordDuration >= 200) {
            stickerPanel.setVisibility(View.GONE);
        }
    }

    @Override public void stopRecording() {}

    /**
     * Opens the editor with the edit-video action for recorded clips, using request code 2.
     */
    @Override public void setClips(VideoChecksumModel[] file) {
        Intent intent = new Intent(getActivity(), SceneNewEditActivity.class);
        intent.setAction("com.alibaba.android.babylon.story.capture.ui.ACTION_EDIT_VIDEO");
        intent.putExtra("video", file);
        intent.putExtra("storyId", this.storyId);
        startEditorActivity(intent, 2);
        StatsTracker.clickButton("camera_press");
    }

    /**
     * Despite its name, this opens the editor with the edit-image action and the URI as data,
     * using request code 1.
     */
    @Override public void setVideo(Uri uri) {
        Intent intent = new Intent(getActivity(), SceneNewEditActivity.class);
        intent.setAction("com.alibaba.android.babylon.story.capture.ui.ACTION_EDIT_IMAGE");
        intent.setData(uri);
        intent.putExtra("storyId", this.storyId);
        startEditorActivity(intent, 1);
        StatsTracker.clickButton("camera_click");
    }

    /**
     * Uses a result-based start when hosted by MainActionBarActivity or when toStorySquare is set.
     * Otherwise it starts the editor, finishes the host, and onActivityResult never runs.
     */
    private void startEditorActivity(Intent intent, int requestCode) {
        boolean isNeedToStorySqure = getArguments().getBoolean("toStorySquare",
                false);
        Activity activity = getActivity();
        if (activity instanceof MainActionBarActivity  || isNeedToStorySqure) {
            startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
