/*
 * Shows the first video of the handed-in list in a loop, lets the user type an optional summary
 * over it, and sends a video snip to stories. The activity's arguments supply the videos and the
 * story id. bindViews wires the views, onActivityCreated loads the videos and click handlers, and
 * performTask reacts to task ids from the base editor. The editing flag ties together the soft
 * keyboard, the summary container and playback: showing the input pauses the video and hiding it
 * resumes playback. Sending reads location from the host activity, caches the snip, queues an
 * offline job and finishes the activity.
 */
package com.alibaba.android.babylon.story.capture.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.VideoView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.offline.AbsSendJob;
import com.alibaba.android.babylon.model.SceneStorySnipModel;
import com.alibaba.android.babylon.story.capture.present.VideoChecksumModel;
import com.alibaba.android.babylon.story.capture.service.VideoSnipSendJob;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.List;

import unnamed.DisplayUtils;
import unnamed.FluentList;
import unnamed.OfflineTaskHelper;
import unnamed.SceneEditCompletionListener;
import unnamed.SceneEditFragmentIntentAction;
import unnamed.SceneEditParcelFunc;
import unnamed.SceneEditInputClickListener;
import unnamed.SceneEditPreparedListener;
import unnamed.SceneSnipFactory;
import unnamed.SceneStorySnipCache;
import unnamed.SnipRangeSource;
import unnamed.ToastUtils;
import unnamed.UriRouter;
import unnamed.StatsTracker;

public class SceneEditFragment extends BaseEditFragment {

    private View overlayView;

    private View bottomBar;

    public SceneEditFragment() {
    }

    private VideoView videoView;

    private VideoChecksumModel[] videos;
    private EditText summaryInput;

    /**
     * True while the summary input is active; it keeps playback paused across onResume.
     */
    private boolean editing = false;

    private View clickArea;
    private View summaryContainer;

    /**
     * Summary position as a fraction of the video height. It is set on confirm and saved across
     * recreation.
     */
    private float summaryTop;

    /**
     * Makes the add-copy click stat fire at most once per onActivityCreated.
     */
    private boolean firstEdit = true;

    /**
     * Limits the download click stat and toast to the first tap when no downloaded file is set.
     */
    private boolean downloadClicked = false;
    /**
     * Request code for the story picker. It is static, so every instance shares it.
     */
    private static int storyRequestCode = 1;
    private File downloadedFile = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.h8, container, false);
        // Views are bound before onActivityCreated loads the videos, so on first creation the
        // setupVideo call inside bindViews finds videos null and does nothing.
        bindViews(view);
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.h8;
    }

    private void bindViews(View root) {
        clickArea = root.findViewById(R.id.a1d);
        overlayView = root.findViewById(R.id.a1i);
        bottomBar = root.findViewById(R.id.xw);
        videoView = (VideoView) root.findViewById(R.id.a1f);
        videoView.setOnPreparedListener(SceneEditPreparedListener.create(this));
        summaryInput = (EditText) root.findViewById(R.id.a1h);
        summaryContainer = root.findViewById(R.id.a1e);
        setupVideo();
        adjustBottomMargin();
    }

    /**
     * Playback starts once the player is prepared, both on first load and after each loop restart.
     */
    public void onVideoPrepared(MediaPlayer mp) {
        videoView.start();
    }

    /**
     * Only the first video is played. The completion listener calls back here to set the same path
     * again, which makes playback loop.
     */
    private void setupVideo() {
        if (videos != null && videos.length != 0 && videoView != null) {
            videoView.setVideoPath(videos[0].getVideoBean().videoFile);
            videoView.setOnCompletionListener(SceneEditCompletionListener.create(this));
        }
    }

    public void onVideoCompletion(MediaPlayer mp) {
        setupVideo();
    }

    @Override
    public void performTask(int taskId, Bundle data) {
        // Task ids: 0 resets and toggles the input, 4 toggles it, 5 confirms and sends, 6 shows
        // the download hint; other ids are ignored.
        switch (taskId) {
            case 0:
                resetEditor();
                break;
            case 4:
                toggleInput();
                break;
            case 5:
                StatsTracker.clickButton("24hours_edit_verify");
                // The summary position is captured at confirm time so that buildExtraJson can put
                // it into the snip's extra JSON.
                summaryTop = computeSummaryTop();
                // With no given story the picker opens and sending continues in onActivityResult;
                // otherwise the given story is used at once.
                if (storyId == 0) {
                    UriRouter.openPathForFragment(this, R.string.wu, storyRequestCode, SceneEditFragmentIntentAction.create(this));
                } else {
                    sendToStories(new long[]{storyId});
                }
                break;
            case 6:
                showDownloadHint();
        }
    }

    public void fillResult(Intent intent) {
        // videos is set in onActivityCreated, so this must run after it; the type is added even
        // when no videos are present.
        if (videos.length > 0) {
            intent.putExtra("video", videos);
        }
        intent.putExtra("type", "video");
    }

    private long storyId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Argument parcelables are mapped to models. A non-empty array is expected here, because
        // the activity finishes instead of adding the fragment otherwise.
        List<VideoChecksumModel> array = FluentList.mapArray(getArguments().getParcelableArray("video"), SceneEditParcelFunc.getInstance());
        videos = array.toArray(new VideoChecksumModel[array.size()]);
        int videoWidth = videos[0].getVideoBean().videoWidth;
        int videoHeight = videos[0].getVideoBean().videoHeight;
        // The story id was stored with putLong, so the boxed value casts to Long.
        storyId = (Long) getArguments().get("storyId");
        // Now that videos is set, this call actually sets the video path.
        setupVideo();
        firstEdit = true;
        summaryInput.setOnClickListener(SceneEditInputClickListener.create(this));
        clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While editing, a tap closes the input and reports (0, 0). When idle, a tap opens
                // the input only if the summary is empty and reports (4, GONE), so an existing
                // summary is not reopened from here.
                if (editing) {
                    SceneEditFragment.this.hideInput();
                    if (progressListener != null) {
                        progressListener.onProgress(0, 0);
                    }
                } else {
                    if (summaryInput.getText().length() == 0) {
                        SceneEditFragment.this.showInput();
                        if (progressListener != null) {
                            progressListener.onProgress(4, View.GONE);
                        }
                    }
                }
            }
        });
    }

    public static VideoChecksumModel asVideoModel(Parcelable parcelable) {
        return (VideoChecksumModel) parcelable;
    }

    /**
     * Enters editing mode and pauses playback, without the container, keyboard or stat handling
     * that showInput does.
     */
    public void onEditClick(View view) {
        editing = true;
        videoView.pause();
        summaryInput.setLongClickable(true);
        summaryInput.setCursorVisible(true);
    }

    /**
     * With text, the result holds fontTop, for example {"fontTop":0.25}; with no text it is an
     * empty JSON object.
     */
    private String buildExtraJson() {
        JSONObject extraJo = new JSONObject();
        if (!TextUtils.isEmpty(summaryInput.getText())) {
            extraJo.put("fontTop", summaryTop);
        }
        return extraJo.toString();
    }

    private void showDownloadHint() {
        // When a downloaded file is known, its path is shown on every tap. Otherwise only the
        // first tap logs the click and shows the first video's path, and later taps do nothing.
        if (videos != null && videos.length != 0) {
            if (downloadedFile != null) {
                ToastUtils.showLongToast(getActivity(), getString(R.string.bp, downloadedFile.getAbsolutePath()));
            } else if (!downloadClicked) {
                downloadClicked = true;
                StatsTracker.clickButtonWithArgs("VideoEditor_download_click", new String[]{"type=video", "sources=preview"});
                ToastUtils.showLongToast(getActivity(), getString(R.string.bp, videos[0].getVideoBean().videoFile));
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback is not resumed while the user is typing a summary.
        if (!editing && videoView != null) {
            videoView.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Container visibility, text and position are saved so onViewStateRestored can rebuild the
        // overlay.
        outState.putBoolean("is_show_summary", summaryContainer.getVisibility() == View.VISIBLE);
        outState.putString("summary", summaryInput.getText().toString());
        outState.putFloat("summary_top", summaryTop);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            boolean showSummary = savedInstanceState.getBoolean("is_show_summary");
            summaryContainer.setVisibility(showSummary ? View.VISIBLE : View.GONE);
            String summary = savedInstanceState.getString("summary");
            summaryInput.setText(summary);
            summaryTop = savedInstanceState.getFloat("summary_top");
            // Calling hideInput after restoring closes the keyboard, clears editing and restarts
            // playback. It also resets container visibility from whether the restored text is
            // empty, which overrides the restored flag.
            hideInput();
        }
    }

    private void resetEditor() {
        // Reports (0, 0) to the progress listener before toggling the input.
        if (progressListener != null) {
            progressListener.onProgress(0, 0);
        }
        toggleInput();
    }

    private void toggleInput() {
        if (editing) {
            hideInput();
        } else {
            showInput();
        }
    }

    private void showInput() {
        summaryInput.requestFocus();
        summaryInput.setCursorVisible(true);
        summaryInput.setLongClickable(true);
        summaryContainer.setVisibility(View.VISIBLE);
        DisplayUtils.showSoftInput(getActivity(), summaryInput);
        editing = true;
        // The stat is sent only on the first showInput since onActivityCreated reset firstEdit.
        if (firstEdit) {
            StatsTracker.clickButton("VideoEditor_addcopy_click");
            firstEdit = false;
        }
        videoView.pause();
    }

    private void hideInput() {
        // An empty summary hides the container; any text keeps it visible over the video.
        int visibility = summaryInput.getText().length() == 0 ? View.GONE : View.VISIBLE;
        summaryContainer.setVisibility(visibility);
        DisplayUtils.hideSoftInput(getActivity(), summaryInput);
        summaryInput.setCursorVisible(false);
        summaryInput.setLongClickable(false);
        summaryInput.clearFocus();
        editing = false;
        videoView.start();
    }

    /**
     * Returns the input's offset below the video's top divided by the video height, both measured
     * in window coordinates. For example, a video top at 100 px, an input at 400 px and a height
     * of 1200 px give (400 - 100) / 1200 = 0.25.
     */
    private float computeSummaryTop() {
        int[] windowOffset = new int[2];
        videoView.getLocationInWindow(windowOffset);
        int top = windowOffset[1];
        summaryInput.getLocationInWindow(windowOffset);
        int height = videoView.getHeight();
        return (windowOffset[1] - top) / (height * 1.0f);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the picker's request code triggers sending; a cancel leaves the
        // editor open.
        if (requestCode == storyRequestCode && resultCode == Activity.RESULT_OK) {
            long[] storyIds = data.getLongArrayExtra("storyIds");
            sendToStories(storyIds);
        }
    }

    private void sendToStories(long[] storyIds) {
        Double latitude = null;
        Double longitude = null;
        Activity activity = this.getActivity();
        // Nothing is sent once the fragment is detached from its activity.
        if (activity != null) {
            // SceneEditActivity implements SnipRangeSource, so under it the coordinates come from
            // its location helper and may be null.
            if (activity instanceof SnipRangeSource) {
                latitude = ((SnipRangeSource) activity).getFirstValue();
                longitude = ((SnipRangeSource) activity).getSecondValue();
            }
            Editable editable = summaryInput.getText();
            // An empty summary is sent as an empty string.
            String summary = TextUtils.isEmpty(editable) ? "" : editable.toString();
            String extra = buildExtraJson();
            sendVideoSnip(activity, storyIds, summary, extra, latitude, longitude);
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    private void sendVideoSnip(Activity activity, long[] storyIds, String summary, String extra, Double latitude, Double longitude) {
        // The snip is built from all the videos and cached before the job is queued with its id
        // and the same videos.
        SceneStorySnipModel snip = SceneSnipFactory.buildSnip(videos, summary, extra, latitude, longitude);
        SceneStorySnipCache.saveSnip(snip);
        AbsSendJob sendJob = new VideoSnipSendJob(storyIds, snip.getSnipId(), videos, null);
        OfflineTaskHelper.addSendJob(activity, sendJob);
    }

    private void adjustBottomMargin() {
        // From KitKat on, the gap between the second value of DisplayUtils.getScreenSize and the
        // display metrics height becomes the bottom bar's margin, for example 1920 - 1794 = 126
        // px. A zero gap leaves the layout unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int[] screenSize = DisplayUtils.getScreenSize(getActivity());
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int bottom = screenSize[1] - dm.heightPixels;
            if (bottom != 0) {
                View v = bottomBar;
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                lp.bottomMargin = bottom;
                v.setLayoutParams(lp);
            }
        }
    }
}
