/*
 * Lets the user pick stories from a list and returns the chosen IDs, and also shares the image or
 * video passed in the intent through share units. onCreate builds the adapter and shows any cached
 * "story_list" at once. It then requests a location, and the location callback starts
 * loadStoryList to refresh the list from the server. The right menu button starts disabled and is
 * enabled by the adapter's selection listener or once the load finishes. Clicking it sets the
 * activity result and finishes. transcodeResult keeps the processed video share content across
 * recreation, so prepareShareContent can share without processing again.
 */
package com.alibaba.android.babylon.story.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseActionbarActivity;
import com.alibaba.android.babylon.story.capture.present.VideoChecksumModel;
import com.alibaba.android.babylon.story.helper.GenerateTranscodeResult;
import com.alibaba.android.babylon.story.helper.LocationHelper;
import com.alibaba.android.babylon.story.widget.ShareStoryDialog;
import com.alibaba.android.babylon.tools.ImageUtils;
import com.selrovel.openapi.model.ResultCursorList;
import com.selrovel.openapi.model.SceneShareVO;
import com.selrovel.openapi.model.SceneStoryVO;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;

import java.util.ArrayList;
import java.util.List;

import unnamed.DataCache;
import unnamed.FluentList;
import unnamed.SelrovelApiCallback;
import unnamed.Provider;
import unnamed.ShareContent;
import unnamed.ShareDialog;
import unnamed.ShareUnit;
import unnamed.StoryGroupAdapter;
import unnamed.StoryShareHelper;
import unnamed.StatsTracker;
import unnamed.ToastUtils;
import unnamed.VideoShareUnit;

public class PickupStoryActivity extends BaseActionbarActivity {
    private RecyclerView recyclerView;
    private StoryGroupAdapter adapter;
    private ImageView emptyView;
    private ShareDialog unitProvider;
    private Uri imageUri;
    private VideoChecksumModel[] videoModels;
    /**
     * The watermarked image is built once and reused for later shares until it is recycled.
     */
    private Bitmap composedBitmap;
    private String composedPath;
    /**
     * Holds share content per channel and a thumbnail path. It is restored from saved state in
     * onCreate and saved in onSaveInstanceState.
     */
    private GenerateTranscodeResult transcodeResult;
    private String type;
    private String TAG = "PickupStoryActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            transcodeResult = (GenerateTranscodeResult) savedInstanceState.getSerializable("transcoderesult");
        }
        if (transcodeResult == null) {
            transcodeResult = new GenerateTranscodeResult();
        }
        unitProvider = new ShareDialog(this);
        setContentView(R.layout.ba);
        emptyView = (ImageView) findViewById(R.id.kn);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView = (RecyclerView) findViewById(R.id.km);
        recyclerView.setLayoutManager(layoutManager);
        try{
            // Any type other than "video", including null, takes the image path and reads the
            // "image" extra.
            this.type = getIntent().getStringExtra("type");
            adapter = new StoryGroupAdapter(this, unitProvider.getShareUnits(type));
            if ("video".equals(type)) {
                // Each Parcelable in the "video" array is cast to VideoChecksumModel, so an
                // element of another type throws and is caught below.
                videoModels = FluentList.mapArray(getIntent().getParcelableArrayExtra("video"), PickupStoryActivity::toVideoModel).toArray(new VideoChecksumModel[]{});
            } else {
                imageUri = getIntent().getParcelableExtra("image");
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        recyclerView.setAdapter(adapter);
        // Starts disabled; afterwards each selection change toggles the button directly.
        setRightEnabled(false);
        adapter.setSelectListener(this::setRightEnabled);
        adapter.setShareListener(new StoryGroupAdapter.ShareStoryListener() {
            @Override
            public void onShareStory(ShareUnit shareUnit) {
                // a unit whose media is not ready yet only shows the dialog
                if (shareUnit instanceof VideoShareUnit
                        && ("video".equals(PickupStoryActivity.this.type)
                                ? !((VideoShareUnit) shareUnit).isVideoReady()
                                : !((VideoShareUnit) shareUnit).isImageReady())) {
                    ShareStoryDialog.ShareCallback shareBuilder = ShareStoryDialog.builder(getContext());
                    shareBuilder.build().show();
                } else {
                    // The channel is used only by the video path; images are shared without it.
                    String shareChannel = StoryShareHelper.getShareChannel(shareUnit);
                    if ("video".equals(PickupStoryActivity.this.type)) {
                        shareVideo(shareUnit, shareChannel);
                    } else {
                        shareImage(shareUnit);
                    }
                }
            }
        });
        setTitle(com.alibaba.android.babylon.R.string.a4j);
        setRightText(getString(R.string.uc));
        // The cached list fills the screen while the location and network requests run. A missing
        // or empty cache leaves the adapter untouched until loadStoryList responds.
        List<SceneStoryVO> stories = (List<SceneStoryVO>) DataCache.get(this, "story_list");
        if(stories != null && !stories.isEmpty()){
            showStories(stories);
        }
        LocationHelper.getInstance(this).requestLocation(false, this::onLocationUpdated);
    }
    public static VideoChecksumModel toVideoModel(Parcelable parcelable) {
        return (VideoChecksumModel) parcelable;
    }
    public void onLocationUpdated(Double longitude, Double latitude) {
        // The location can arrive after the user has left, so no request is started for a
        // finishing activity.
        if (!isFinishing()) {
            loadStoryList(longitude, latitude);
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("transcoderesult", transcodeResult);
    }
    private void shareImage(ShareUnit unit) {
        if (imageUri != null) {
            // Composition is repeated only when no usable bitmap exists, for example after the
            // earlier one was recycled.
            if (composedBitmap == null || composedBitmap.isRecycled()) {
                try{
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), imageUri);
                    Bitmap wmBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.r0);
                    // For example, "/x/photo.jpg" becomes "/x/photo_2.jpg". A path without ".jpg"
                    // stays unchanged, so the composed path equals the source path.
                    composedPath = imageUri.getPath().replace(".jpg", "_2.jpg");
                    composedBitmap = ImageUtils.applyWatermark(bitmap, wmBitmap, 80, 40, composedPath);
                    // Only the inputs are recycled; the composed bitmap is kept in the field for
                    // repeat shares.
                    bitmap.recycle();
                    wmBitmap.recycle();
                }catch (Exception e){
                    e.printStackTrace();
                    ToastUtils.showToast(getContext(), R.string.story_share_failed);
                    // Returning here skips sharing, so a failed composition shows the toast and
                    // nothing else.
                    return;
                }
            }
            try {
                ShareContent info = StoryShareHelper.buildShareInfoFromImage(composedBitmap, composedPath);
                unit.share(info);
            } catch (Exception e) {
                // Failures while building or sending the share are only printed, and unlike the
                // composition step no toast is shown.
                e.printStackTrace();
            }
        }
    }
    private void shareVideo(ShareUnit unit, String sharefor) {
        if (videoModels != null && videoModels.length != 0) {
            // When transcodeResult already has content for this channel the unit shares at once.
            // Otherwise the dialog is shown while processStoryModel builds the content.
            if (!prepareShareContent(unit, sharefor)) {
                final ShareStoryDialog.ShareCallback shareBuilder = buildShareDialog(unit, sharefor);
                final ShareStoryDialog shareStoryDialog = shareBuilder.build();
                shareStoryDialog.show();
                // The check is made lazily when a result arrives, so results that come after the
                // dialog is closed or the activity is finishing do not touch the dialog.
                final Provider<Boolean> enableWorking = () -> isDialogShowing(shareStoryDialog);
                StoryShareHelper.processStoryModel(getContext(), videoModels, transcodeResult, true, true, true, sharefor).subscribe(
                        model -> onShareSucceeded(enableWorking, shareBuilder, model),
                        throwable -> onShareFailed(enableWorking, shareBuilder, throwable));
            }
        }
    }
    public Boolean isDialogShowing(ShareStoryDialog shareStoryDialog){
        return shareStoryDialog.isShowing() && !isFinishing();
    }
    /**
     * enableWorking is a raw Provider, so its value is cast. The dialog builder is told of success
     * only while the dialog is still showing.
     */
    public static void onShareSucceeded(Provider enableWorking, ShareStoryDialog.ShareCallback shareBuilder, GenerateTranscodeResult model) {
        if ((Boolean) enableWorking.get()) {
            shareBuilder.onSuccess();
        }
    }
    public static void onShareFailed(Provider enableWorking, ShareStoryDialog.ShareCallback shareBuilder, Throwable throwable) {
        if ((Boolean) enableWorking.get()) {
            shareBuilder.onFailure();
        }
    }
    private boolean prepareShareContent(ShareUnit unit, String sharefor) {
        SceneShareVO shareContent = transcodeResult.getShareContent(sharefor);
        // Both the channel's share content and a thumbnail path are required. If the thumbnail
        // cannot be loaded, the app icon stands in as the bitmap.
        if (shareContent != null && transcodeResult.thumbnailPath != null) {
            Bitmap bitmap = ImageUtils.loadBitmap(transcodeResult.thumbnailPath);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.selrovel_icon_v2);
            }
            unit.share(StoryShareHelper.buildShareInfo(shareContent, bitmap));
            return true;
        } else {
            return false;
        }
    }
    private void showStories(List<SceneStoryVO> models) {
        // Non-private stories are kept only when they are not read-only. For example, [private,
        // read-only public, writable public] gives one private and one public entry. A list where
        // every story is a read-only public one shows the empty view.
        if (models == null || models.isEmpty()) {
            showEmptyView();
        } else {
            List<SceneStoryVO> privateModels = new ArrayList<>();
            List<SceneStoryVO> publicModels = new ArrayList<>();
            for(SceneStoryVO model : models) {
                if ("private".equals(model.getStoryType())) {
                    privateModels.add(model);
                } else if (!model.isReadOnly()) {
                    publicModels.add(model);
                }
            }
            if(privateModels.isEmpty() && publicModels.isEmpty()){
                showEmptyView();
            } else {
                applyContentInsets();
                adapter.setStories(privateModels, publicModels);
            }
        }
    }

    private void loadStoryList(Double longitude, Double latitude) {
        Selrovel.getStoryService().listStory("", 0L, 0, longitude, latitude, new SelrovelApiCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResult((ResultCursorList<SceneStoryVO>) o);
            }

            public void handleResult(ResultCursorList<SceneStoryVO> data) {
                // A null result clears the list to the empty view. In both cases the right button
                // is enabled once the request has answered.
                if (!isFinishing()) {
                    if (data != null) {
                        showStories(data.getValues());
                    } else {
                        showEmptyView();
                    }
                    setRightEnabled(true);
                }
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                super.onNetworkException(exception);
                if (!isFinishing()) {
                    // On failure, stories already shown from the cache are kept, and the empty
                    // view appears only when the adapter has none.
                    if (adapter.getItemCount() == 0) {
                        showEmptyView();
                    }
                    setRightEnabled(true);
                }
            }

            @Override
            public void onServiceException(ServiceException exception) {
                super.onServiceException(exception);
                if (!isFinishing()) {
                    if (adapter.getItemCount() == 0) {
                        showEmptyView();
                    }
                    setRightEnabled(true);
                }
            }
        });
    }
    private void applyContentInsets() {
        emptyView.setVisibility(View.GONE);
    }
    private void showEmptyView() {
        // The adapter is also cleared, so stale cached stories do not remain under the empty view.
        adapter.setStories(new ArrayList<SceneStoryVO>(), new ArrayList<SceneStoryVO>());
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRightMenuClick() {
        super.onRightMenuClick();
        long[] ids = adapter.getIds();
        // With no selection the result is RESULT_CANCELED and no extra is set. The statistics
        // event is sent only when more than one story is chosen. finish runs on both branches.
        if (ids == null || ids.length == 0) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra("storyIds", ids);
            setResult(RESULT_OK, data);
            if(ids.length>1){
                StatsTracker.clickButton("Storylistselect_select_click");
            }
        }
        finish();
    }

    private ShareStoryDialog.ShareCallback buildShareDialog(final ShareUnit unit, final String sharefor) {
        ShareStoryDialog.ShareCallback builder = new ShareStoryDialog.ShareCallback(getContext());
        builder.setTitle(R.string.s7);
        builder.setCancelable(true);
        // Confirming tries prepareShareContent again rather than starting new processing.
        builder.setPositiveButton(R.string.d9, R.color.hq, false, (dialog, which) -> onConfirmShare(unit, sharefor, dialog, which));
        builder.setNegativeButton(R.string.da, PickupStoryActivity::dismissDialog);
        return builder;
    }
    public void onConfirmShare(final ShareUnit unit, final String sharefor, DialogInterface dialog, int which) {
        // The result is ignored: if the content is still not ready, the dialog simply closes
        // without sharing.
        prepareShareContent(unit, sharefor);
        dialog.dismiss();
    }

    public static void dismissDialog(DialogInterface dialog, int which){
        dialog.dismiss();
    }
}
