/*
 * Hosts the story editing screen for either one picture or a set of video clips, chosen by the
 * intent action, and publishes picture snips. For an image with a target story id the picture is
 * queued for sending at once; otherwise an image edit fragment is shown, while videos get a scene
 * edit fragment built from the story id and the clips. The activity and the fragment talk both
 * ways: the click handlers send numbered tasks through performTask, and the fragment reports back
 * through the progress and result listeners, which change tool visibility, alpha and the mode
 * icon. Three mode flags decide whether back leaves the screen or only leaves the current mode.
 * Publishing builds a snip model, saves it to the snip cache, queues an offline send job and
 * finishes with RESULT_OK.
 */
package com.alibaba.android.babylon.story.capture.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.activity.BaseFragmentActivity;
import com.alibaba.android.babylon.common.offline.AbsSendJob;
import com.alibaba.android.babylon.model.SceneStorySnipModel;
import com.alibaba.android.babylon.story.capture.present.VideoChecksumModel;
import com.alibaba.android.babylon.story.capture.service.PictureSnipSendJob;
import com.alibaba.android.babylon.story.helper.LocationHelper;

import java.io.File;
import java.util.List;

import unnamed.SceneStorySnipCache;
import unnamed.FluentList;
import unnamed.UriRouter;
import unnamed.SnipRangeSource;
import unnamed.UserSession;
import unnamed.StatsTracker;
import unnamed.OfflineTaskHelper;

public class SceneNewEditActivity extends BaseFragmentActivity implements SnipRangeSource {

    /**
     * Method reference target for FluentList.mapArray in onCreate; the cast throws
     * ClassCastException if an element of the "video" extra is not a VideoChecksumModel.
     */
    public static VideoChecksumModel asChecksumModel(Parcelable parcelable) {
        return (VideoChecksumModel) parcelable;
    }

    private View graffitiButton;
    private View chartletButton;
    private TextView timeBurnLabel;
    private ImageView modeIcon;
    private View sendButton;
    private View backButton;
    private View doneButton;
    private View rotateButton;
    /**
     * Starts true; onTimeBurnClick flips it, and onDoneClick hands the current value to the
     * fragment under "key_image_edit_time_burn".
     */
    private boolean timeBurnEnabled = true;
    private BaseEditFragment editFragment;
    /**
     * Set from the intent data, or in onActivityResult from the returned data or its "filePath"
     * extra; it is the picture that buildSnipModel reads and deleteTempImage removes.
     */
    private Uri imageUri;
    /**
     * At most one of these three flags is true at a time, because every change goes through
     * setEditModes with at most one true argument.
     */
    private boolean chartletMode;
    private boolean graffitiMode;
    private boolean textMode;

    /**
     * Both getters return null unless the video branch of onCreate has created locationHelper.
     */
    @Override public Double getFirstValue() {
        return locationHelper != null ? locationHelper.getLatitude() : null;
    }

    @Override public Double getSecondValue() {
        return locationHelper != null ? locationHelper.getLongitude() : null;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //close enter anim.
        overridePendingTransition(0, 0);
        setContentView(R.layout.js);
        // 0 is also the value when the extra is absent, and in the image branch it means no target
        // story, which selects the editor path.
        long storyId = getIntent().getLongExtra("storyId", 0L);
        String action = getIntent().getAction();
        if ("com.alibaba.android.babylon.story.capture.ui.ACTION_EDIT_IMAGE".equals(action)) {
            imageUri = getIntent().getData();
            //don't allow null image uri.
            if (imageUri == null) {
                finish();
                return;
            }
            //no target story yet: open the image editor, otherwise publish directly.
            if (storyId == 0) {
                Bundle args = new Bundle();
                args.putParcelable("bitmapUrl", imageUri);
                args.putInt("filterIndex", 0);
                args.putBoolean("showDownload", true);
                args.putBoolean("writeWatermark", true);
                args.putBoolean("from_story_preview", true);
                editFragment = new ImageEditFragment();
                editFragment.setArguments(args);
                editFragment.setProgressListener(editFragmentListener);
                editFragment.setResultListener(modeChangeListener);
                fragmentManager.beginTransaction().replace(R.id.container, editFragment).commit();
            } else {
                // Image with a known story id: it is queued for sending straight away and the
                // activity finishes without showing an editor.
                publishSnips(new long[]{storyId});
            }
        } else if ("com.alibaba.android.babylon.story.capture.ui.ACTION_EDIT_VIDEO".equals(action)) {
            // Location is requested before the video fragment is built so that getFirstValue and
            // getSecondValue can later report coordinates.
            locationHelper = LocationHelper.getInstance(this);
            locationHelper.requestLocation();
            List<VideoChecksumModel> videoList = FluentList.mapArray(
                    getIntent().getParcelableArrayExtra("video"), SceneNewEditActivity::asChecksumModel);
            if (videoList == null) {
                finish();
                return;
            }
            // The list becomes an array because the fragment argument is a Parcelable array; an
            // empty result is rejected just like a null one.
            VideoChecksumModel[] videos = videoList.toArray(new VideoChecksumModel[videoList.size()]);
            if (videos.length == 0) {
                finish();
                return;
            }
            // On recreation the fragment manager restores the saved fragment, and editFragment is
            // reattached to it below. The image branch above has no such check and always replaces
            // the fragment.
            if (savedInstanceState == null) {
                Bundle args = new Bundle();
                args.putLong("storyId", storyId);
                args.putParcelableArray("video", videos);
                editFragment = new SceneEditFragment();
                editFragment.setArguments(args);
                editFragment.setProgressListener(editFragmentListener);
                fragmentManager.beginTransaction().replace(R.id.container, editFragment).commit();
            } else {
                // The listener belongs to this activity instance, so it is attached again to the
                // restored fragment; no result listener is set in the video branch.
                editFragment = (BaseEditFragment) fragmentManager.findFragmentById(R.id.container);
                if (editFragment != null) {
                    editFragment.setProgressListener(editFragmentListener);
                }
            }
        } else {
            finish();
        }
        // Reached in both edit branches when they do not return early, and also after finish() for
        // an unknown action.
        initViews();
    }

    private void initViews() {
        graffitiButton = findViewById(R.id.a1k);
        chartletButton = findViewById(R.id.me);
        timeBurnLabel = (TextView) findViewById(R.id.a8l);
        modeIcon = (ImageView) findViewById(R.id.a1l);
        sendButton = findViewById(R.id.a8j);
        backButton = findViewById(R.id.a8k);
        doneButton = findViewById(R.id.f9);
        rotateButton = findViewById(R.id.iy);

        // Only the image editor shows these three views; for video they start GONE, and task 1
        // progress can later change them through setToolsVisibility.
        if ("com.alibaba.android.babylon.story.capture.ui.ACTION_EDIT_IMAGE".equals(getIntent().getAction())) {
            backButton.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.VISIBLE);
            rotateButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.GONE);
            rotateButton.setVisibility(View.GONE);
        }
        bindClickListeners();
    }

    private void bindClickListeners() {
        modeIcon.setOnClickListener(this::onBackClick);
        chartletButton.setOnClickListener(this::onSendClick);
        graffitiButton.setOnClickListener(this::onDoneClick);
        timeBurnLabel.setOnClickListener(this::onTimeBurnClick);
        sendButton.setOnClickListener(this::onTextEditClick);
        backButton.setOnClickListener(this::onGraffitiClick);
        doneButton.setOnClickListener(this::onChartletClick);
        rotateButton.setOnClickListener(this::onCloseClick);
    }

    /**
     * Same path as the system back key: an active mode is left first, and the screen is left only
     * when no mode is on.
     */
    public void onBackClick(View v) {
        tryExitEdit();
    }

    public void onSendClick(View v) {
        if (editFragment != null) {
            // As this activity uses them, 6 comes from onSendClick, 5 from onDoneClick, 1 from
            // onCloseClick, 2, 3 and 4 enter the chartlet, graffiti and text modes tracked by the
            // flags, and 0 leaves a mode.
            editFragment.performTask(6);
        }
    }

    public void onDoneClick(View v) {
        if (editFragment != null) {
            Bundle args = new Bundle();
            // The choice is read at the moment of the done task, so toggling time burn afterwards
            // does not affect this call.
            args.putBoolean("key_image_edit_time_burn", timeBurnEnabled);
            editFragment.performTask(5, args);
        }
    }

    public void onTimeBurnClick(View v) {
        // Each branch changes the flag, label text, colour and top icon together so the four stay
        // in step.
        if (timeBurnEnabled) {
            timeBurnEnabled = false;
            timeBurnLabel.setText(getResources().getString(R.string.au));
            timeBurnLabel.setTextColor(getResources().getColor(R.color.gl));
            setTimeBurnIcon(R.drawable.o_);
        } else {
            timeBurnEnabled = true;
            timeBurnLabel.setText(getResources().getString(R.string.a_a));
            timeBurnLabel.setTextColor(getResources().getColor(R.color.i4));
            setTimeBurnIcon(R.drawable.qf);
        }
    }

    public void onTextEditClick(View v) {
        if (editFragment != null) {
            // Entering text mode dims the other three tools to 0.4 and keeps the send view fully
            // opaque; leaving resets all four to 1.
            if (!textMode) {
                setEditModes(false, false, true);
                modeIcon.setImageResource(R.drawable.k4);
                editFragment.performTask(4);
                setToolAlphas(0.4f, 0.4f, 1f, 0.4f);
            } else {
                setEditModes(false, false, false);
                modeIcon.setImageResource(R.drawable.a9j);
                editFragment.performTask(0);
                setToolAlphas(1f, 1f, 1f, 1f);
            }
        }
    }

    public void onGraffitiClick(View v) {
        if (editFragment != null) {
            if (!graffitiMode) {
                setEditModes(false, true, false);
                editFragment.performTask(3);
                setToolAlphas(0.4f, 1f, 0.4f, 0.4f);
                modeIcon.setImageResource(R.drawable.k4);
            } else {
                setEditModes(false, false, false);
                editFragment.performTask(0);
                modeIcon.setImageResource(R.drawable.a9j);
            }
        }
    }

    public void onChartletClick(View v) {
        if (editFragment != null) {
            if (!chartletMode) {
                setEditModes(true, false, false);
                editFragment.performTask(2);
                // Chartlet mode hides the chartlet and graffiti buttons; the else branch shows
                // them again.
                setBottomBarVisibility(View.GONE);
                setToolAlphas(1f, 0.4f, 0.4f, 0.4f);
                modeIcon.setImageResource(R.drawable.k4);
            } else {
                setEditModes(false, false, false);
                editFragment.performTask(0);
                setBottomBarVisibility(View.VISIBLE);
                modeIcon.setImageResource(R.drawable.a9j);
            }
        }
    }

    public void onCloseClick(View v) {
        if (editFragment != null) {
            setEditModes(false, false, false);
            modeIcon.setImageResource(R.drawable.a9j);
            // Clears all modes before task 1 without touching alphas; progress reports for task 1
            // are then handled in editFragmentListener, which sets the visibility of the whole
            // toolbar.
            editFragment.performTask(1);
        }
    }

    private void setTimeBurnIcon(int resId) {
        Drawable icon = getResources().getDrawable(resId);
        // Bounds are set by hand because setCompoundDrawables, unlike
        // setCompoundDrawablesWithIntrinsicBounds, uses the drawable's own bounds and shows
        // nothing when they are empty.
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        timeBurnLabel.setCompoundDrawables(null, icon, null, null);
    }

    private void setBottomBarVisibility(int visibility) {
        chartletButton.setVisibility(visibility);
        graffitiButton.setVisibility(visibility);
    }

    /**
     * Used for task 1 progress, where the progress value is passed straight in as a View
     * visibility constant.
     */
    private void setToolsVisibility(int visibility) {
        modeIcon.setVisibility(visibility);
        rotateButton.setVisibility(visibility);
        doneButton.setVisibility(visibility);
        backButton.setVisibility(visibility);
        sendButton.setVisibility(visibility);
        chartletButton.setVisibility(visibility);
        graffitiButton.setVisibility(visibility);
    }

    private void setToolAlphas(float emoiAlpha, float graffiAlpah, float textAlpha, float rotateAlpha) {
        doneButton.setAlpha(emoiAlpha);
        backButton.setAlpha(graffiAlpah);
        sendButton.setAlpha(textAlpha);
        rotateButton.setAlpha(rotateAlpha);
    }

    private void setEditModes(boolean isChartletEdit, boolean isGraffiEdit, boolean isTextEdit) {
        chartletMode = isChartletEdit;
        graffitiMode = isGraffiEdit;
        textMode = isTextEdit;
    }

    /**
     * For tasks 1, 2, 3 and the default case the progress value is used directly as a visibility
     * value such as View.VISIBLE or View.GONE; task 4 instead puts the activity into text mode.
     */
    private BaseEditFragment.ProgressListener editFragmentListener = new BaseEditFragment.ProgressListener() {

        @Override
        public void onProgress(int task, int progress) {
            switch (task) {
                case 1:
                    setToolsVisibility(progress);
                    break;
                case 2:
                case 3:
                    setBottomBarVisibility(progress);
                    break;
                case 4:
                    setToolAlphas(1f, 1f, 1f, 1f);
                    // Setting the flags here means a later back press leaves text mode rather than
                    // the screen.
                    setEditModes(false, false, true);
                    modeIcon.setImageResource(R.drawable.k4);
                    break;
                default:
                    modeIcon.setImageResource(R.drawable.a9j);
                    setBottomBarVisibility(progress);
                    setToolAlphas(1f, 1f, 1f, 1f);
                    break;
            }
        }
    };

    private BaseEditFragment.ResultListener modeChangeListener = new BaseEditFragment.ResultListener() {

        @Override
        public void onResult(int mode) {
            tryExitEdit();
        }
    };

    /**
     * With no mode on it logs the back event and calls the base onBackPressed, since this class's
     * own override would lead back here; otherwise it only clears the modes and sends task 0.
     */
    private void tryExitEdit() {
        if (!chartletMode && !graffitiMode && !textMode) {
            StatsTracker.commitEvent("24hours_edit_back");
            super.onBackPressed();
        } else {
            if (editFragment != null) {
                setEditModes(false, false, false);
                editFragment.performTask(0);
                modeIcon.setImageResource(R.drawable.a9j);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        //close exit anim.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        tryExitEdit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1002 returns an image, after which a path is opened for result 1003, which
        // returns the chosen story ids; a non-OK result for either removes the temp image and ends
        // the screen.
        if (requestCode == 1002
                || requestCode == 1003) {
            if (resultCode != RESULT_OK) {
                deleteTempImage();
                finish();
                return;
            }
            switch (requestCode) {
                case 1002:
                    // The previous image is deleted before imageUri is replaced by the returned
                    // one.
                    deleteTempImage();
                    imageUri = data.getData();
                    if (imageUri == null) {
                        // Fallback when the result carries no data URI: the "filePath" extra is
                        // turned into a file URI.
                        imageUri = Uri.fromFile(new File(data.getStringExtra("filePath")));
                    }
                    // putEditExtras fills the outgoing intent with the current imageUri and the
                    // type "image".
                    UriRouter.openPathForResult(this, R.string.wu, 1003, this::putEditExtras);
                    break;
                case 1003:
                    long[] storyIds = data.getLongArrayExtra("storyIds");
                    // Both the story ids and an image are needed; if either is missing the screen
                    // closes without sending.
                    if (storyIds == null || imageUri == null) {
                        finish();
                    } else {
                        publishSnips(storyIds);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void putEditExtras(Intent intent) {
        intent.putExtra("image", imageUri);
        intent.putExtra("type", "image");
    }

    private void deleteTempImage() {
        if (imageUri != null) {
            // Only the file at the URI's path is removed, and only if it exists.
            File temp = new File(imageUri.getPath());
            if (temp.exists()) {
                temp.delete();
            }
        }
    }

    private void publishSnips(long[] storyIds) {
        Double latitude = null;
        Double longitude = null;
        // Coordinates stay null unless the activity context implements SnipRangeSource; null
        // values are passed on as they are.
        if (getActivityContext() instanceof SnipRangeSource) {
            latitude = ((SnipRangeSource) getActivityContext()).getFirstValue();
            longitude = ((SnipRangeSource) getActivityContext()).getSecondValue();
        }
        sendPictureSnip(getActivityContext(), storyIds, imageUri, latitude, longitude);
        // The result is set before finish so the caller receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    public void sendPictureSnip(Context context, long[] storyIds, Uri image, Double latitude, Double longitude) {
        SceneStorySnipModel model = buildSnipModel(image, latitude, longitude);
        // The model is saved first; the job is given only the story ids and the snip id, not the
        // model itself.
        SceneStorySnipCache.saveSnip(model);
        AbsSendJob job = new PictureSnipSendJob(storyIds, model.getSnipId());
        OfflineTaskHelper.addSendJob(context, job);
    }

    private SceneStorySnipModel buildSnipModel(Uri image, Double latitude, Double longitude) {
        SceneStorySnipModel model = new SceneStorySnipModel();
        // negative timestamp serves as the local snip id
        model.setSnipId(-System.currentTimeMillis());
        model.setPicture(image.getPath());
        // The checksum is computed from the file at the same path that is stored as the picture.
        model.setPictureCrc(VideoChecksumModel.calculate(image.getPath()));
        model.setSenderId(UserSession.getInstance().getCurrentUserId());
        model.setType("picture");
        model.setLatitude(latitude);
        model.setLongitude(longitude);
        // The clock is read a second time here, so gmtCreate can be slightly later than the
        // negated id; for example an id of -1000 can pair with a gmtCreate of 1001.
        model.setGmtCreate(System.currentTimeMillis());
        model.setSendStatus(-1);
        return model;
    }

    /**
     * Stays null for the image action; it is created only in the video branch of onCreate.
     */
    private LocationHelper locationHelper;

}
