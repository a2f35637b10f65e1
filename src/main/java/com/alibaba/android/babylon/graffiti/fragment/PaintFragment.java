/*
 * Provides a paint screen: the user draws on a drawing view over an optional background image,
 * picks brush colours and sizes from two horizontal lists, and can undo, redo, erase and clear.
 * Buttons post numbered messages to one main-thread handler, which calls into the drawing view and
 * keeps the save and redo buttons' enabled state in line with its results. Brush colour and width
 * live in static fields of the drawing view, so this fragment sets them on selection and resets
 * them at start and at destroy. Saving writes the drawing cache of the canvas container to a JPEG
 * and returns its path to the calling activity. Closing with content asks first, then offers
 * camera or album; the picked image goes through an edit activity whose result is forwarded back.
 */
package com.alibaba.android.babylon.graffiti.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.common.base.fragment.FragmentBase;
import com.alibaba.android.babylon.imageedit.home.activity.ImageEditActivity;
import com.alibaba.android.babylon.model.ImageEditResultModel;
import com.alibaba.android.babylon.tools.ImageUtils;
import com.alibaba.android.babylon.widget.HorizontalListView;
import com.alibaba.selrovel.tide.imageeditor.graffiti.GraffitiView;
import com.selrovel.sdk.android.common.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityResultListener;
import unnamed.BubbleSize;
import unnamed.BubbleSizeAdapter;
import unnamed.ColorPickerAdapter;
import unnamed.DisplayUtils;
import unnamed.ImagePickerUtils;
import unnamed.ImageLoaderManager;
import unnamed.Logger2;
import unnamed.StringUtils;

public class PaintFragment extends FragmentBase implements ActivityResultListener {
    private static final String TAG = PaintFragment.class.getSimpleName();

    private GraffitiView graffitiView;
    private ImageButton closeButton;
    private ImageButton colorButton;
    private ImageButton sizeButton;
    private ImageButton eraserButton;
    private ImageButton undoButton;
    private ImageButton redoButton;
    private ImageView clearImageView;
    private Button saveButton;
    private LinearLayout colorPanel;
    private LinearLayout sizePanel;
    private HorizontalListView colorList;
    private HorizontalListView sizeList;
    private ImageView backgroundImageView;
    private AlertDialog exitDialog = null;
    private ColorPickerAdapter colorAdapter;
    private BubbleSizeAdapter sizeAdapter;
    private AlertDialog pickerDialog;


    /**
     * True when hasDrawing is set; otherwise falls back to whether saving is enabled, and returns
     * false if called before onActivityCreated has found the save button.
     */
    public boolean hasContent() {
        return hasDrawing ? true : saveButton == null ? false : saveButton.isEnabled();
    }


    /**
     * Hex strings without the leading '#', filled by initColors; the colour list's positions index
     * into this list.
     */
    private List<String> colorHexList = new ArrayList<String>();
    /**
     * Brush sizes in display order, filled by initColors; sizeIndex and the size list's positions
     * index into it.
     */
    private List<BubbleSize> brushSizes = new ArrayList<BubbleSize>();

    /**
     * Starting selections: colour entry 0 and size entry 3 (the fourth of seven).
     * applyCurrentBrush reads these.
     */
    private int colorIndex = 0;
    private int sizeIndex = 3;
    private FrameLayout canvasContainer = null;
    private boolean hasDrawing = false;
    private boolean supportDynamicChartlet = false;
    /**
     * Counts negative undo results; the undo case resets it to 0 as soon as it reaches 1.
     */
    private int emptyUndoCount = 0;

    /**
     * Delay before a colour or size panel hides itself after a selection.
     */
    private static int HIDE_DELAY_MILLIS = 2000;

    /**
     * Single dispatch point for toolbar actions; the same handler is also given to the drawing
     * view. Each case reads or changes shared view state, so it must run on the main thread.
     */
    private Handler mainHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // undo
                case 10023:
                    // A result of 0 disables saving; a negative result clears the background
                    // image. Example: emptyUndoCount goes from 0 to 1, matches case 1, and is set
                    // back to 0, so every negative result takes that branch.
                    int undo = graffitiView.undo();
                    Logger2.debug(TAG, "可以撤销：" + undo);
                    if (undo == 0) {
                        saveButton.setEnabled(false);
                    } else if (undo < 0) {
                        emptyUndoCount++;
                        switch (emptyUndoCount) {
                            case 1:
                                Logger2.debug(TAG, "设置imageview为默认");
                                backgroundImageView.setBackgroundColor(defaultBackgroundColor);
                                backgroundImageView.setImageBitmap(null);
                                emptyUndoCount = 0;
                                hasDrawing = false;
                                break;
                        }

                    }
                    // Redo is enabled after every undo, whatever undo returned.
                    redoButton.setEnabled(true);
                    break;
                // redo
                case 10024:
                    // A result below 1 disables redo. Saving is then enabled only if the view
                    // still reports saved paths.
                    int redo = graffitiView.redo();

                    Logger2.debug(TAG, "可以前进：" + redo);

                    if (redo < 1) {
                        redoButton.setEnabled(false);

                    }
                    if (graffitiView.getSavePathCount() == 0) {
                        saveButton.setEnabled(false);
                    } else {
                        saveButton.setEnabled(true);
                    }
                    break;
                // eraser
                case 10025:
                    if (colorPanel.getVisibility() == View.VISIBLE) {
                        colorPanel.setVisibility(View.INVISIBLE);
                    }

                    if (sizePanel.getVisibility() == View.VISIBLE) {
                        sizePanel.setVisibility(View.INVISIBLE);
                    }

                    // Erasing paints with the canvas background colour (#f2f2f2). The width comes
                    // from the entry at sizeIndex, not from the size list's latest pick.
                    GraffitiView.defaultColor = defaultBackgroundColor;
                    GraffitiView.strokeWidth = brushSizes.get(sizeIndex).getSize();
                    break;
                // toggle color panel
                case 10026:
                    // Toggles between GONE and VISIBLE. The toolbar buttons use INVISIBLE instead,
                    // so a panel they hid becomes GONE on the first toggle here.
                    if (colorPanel.getVisibility() == View.GONE) {
                        colorPanel.setVisibility(View.VISIBLE);
                    } else {
                        colorPanel.setVisibility(View.GONE);
                    }
                    break;
                // clear canvas
                case 10027:
                    // Same steps as resetCanvas, but reached through the handler from the clear
                    // dialog.
                    graffitiView.clearPaths();
                    backgroundImageView.setBackgroundColor(defaultBackgroundColor);
                    backgroundImageView.setImageBitmap(null);
                    hasDrawing = false;
                    emptyUndoCount = 0;
                    saveButton.setEnabled(false);
                    redoButton.setEnabled(true);
                    break;
                case 10028:
                    //可以保存了
                    saveButton.setEnabled(true);
                    break;
            }
        }

    };
    /**
     * Separate from mainHandler so onDetach can drop pending panel hides without touching toolbar
     * messages.
     */
    private Handler delayHandler = new Handler();
    private Runnable hidePanelRunnable = null;
    /**
     * Set when the camera item is chosen or an album result arrives; read when starting the edit
     * activity.
     */
    private Uri cameraUri;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must run before the adapters and applyCurrentBrush below, which index into the colour
        // and size lists.
        initColors();

        canvasContainer = (FrameLayout) rootView.findViewById(R.id.ag3);

        backgroundImageView = (ImageView) rootView.findViewById(R.id.ag4);
        graffitiView = (GraffitiView) rootView.findViewById(R.id.ag5);
        graffitiView.setHandler(mainHandler);

        // Starting a stroke hides both panels. colorPanel and sizePanel are assigned just below,
        // which is early enough because the listener only fires on later touches.
        graffitiView.setPaintListener(new GraffitiView.PaintListener() {
            @Override
            public void onStrokeStart() {
                colorPanel.setVisibility(View.INVISIBLE);
                sizePanel.setVisibility(View.INVISIBLE);
            }
        });

        colorPanel = (LinearLayout) rootView.findViewById(R.id.ag6);
        sizePanel = (LinearLayout) rootView.findViewById(R.id.ag8);

        colorButton = (ImageButton) rootView.findViewById(R.id.agb);
        // Showing the colour panel always hides the size panel, so at most one panel is open. The
        // toggle only opens from INVISIBLE, so a panel left GONE by the handler's toggle case
        // stays closed on this press.
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sizePanel.setVisibility(View.INVISIBLE);

                if (colorPanel.getVisibility() == View.INVISIBLE) {
                    colorPanel.setVisibility(View.VISIBLE);
                } else {
                    colorPanel.setVisibility(View.INVISIBLE);
                }


            }
        });

        sizeButton = (ImageButton) rootView.findViewById(R.id.agc);

        sizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                colorPanel.setVisibility(View.INVISIBLE);

                if (sizePanel.getVisibility() == View.INVISIBLE) {
                    sizePanel.setVisibility(View.VISIBLE);
                } else {
                    sizePanel.setVisibility(View.INVISIBLE);
                }


            }
        });

        // Disabled until the handler reports something to save, so an empty canvas cannot be
        // saved.
        saveButton = (Button) rootView.findViewById(R.id.a1k);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndFinish();
            }
        });
        saveButton.setEnabled(false);

        undoButton = (ImageButton) rootView.findViewById(R.id.aga);
        // Undo, redo and erase go through mainHandler rather than acting directly, so all state
        // changes run in one place.
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message undo_message = new Message();
                undo_message.what = 10023;
                mainHandler.sendMessage(undo_message);

            }
        });

        redoButton = (ImageButton) rootView.findViewById(R.id.a1l);
        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message redo_message = new Message();
                redo_message.what = 10024;
                mainHandler.sendMessage(redo_message);

            }
        });
        // Redo starts disabled because nothing has been undone yet.
        redoButton.setEnabled(false);

        closeButton = (ImageButton) rootView.findViewById(R.id.agd);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });

        clearImageView = (ImageView) rootView.findViewById(R.id.ag_);
        clearImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearDialog();
            }
        });

        eraserButton = (ImageButton) rootView.findViewById(R.id.age);
        eraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message eraser_message = new Message();
                eraser_message.what = 10025;
                mainHandler.sendMessage(eraser_message);

            }
        });


        colorAdapter = new ColorPickerAdapter(this.getActivity(), colorHexList);
        colorAdapter.setSelectedPosition(colorIndex);
        colorList = (HorizontalListView) rootView.findViewById(R.id.ag7);
        colorList.setSpacing(DisplayUtils.dipToPx(getActivity(), 6.0F));
        colorList.setAdapter(colorAdapter);
        colorList.setSelection(colorIndex);
        // Marks the picked cell, clears the mark on the previously picked cell (unless it is the
        // same one), and records both in the adapter. It then sets the static brush colour, e.g.
        // entry "fe0000" becomes "#fe0000", and schedules the panel to hide.
        colorList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ColorPickerAdapter.ColorViewHolder viewHolder = (ColorPickerAdapter.ColorViewHolder) view.getTag();
                viewHolder.colorMark.setVisibility(View.VISIBLE);
                ColorPickerAdapter.ColorViewHolder lastViewHolder = colorAdapter.getLastViewHolder();
                if (lastViewHolder != null && lastViewHolder != (ColorPickerAdapter.ColorViewHolder) view.getTag()) {
                    lastViewHolder.colorMark.setVisibility(View.INVISIBLE);
                }
                ColorPickerAdapter.ColorViewHolder colorLastViewHolder = (ColorPickerAdapter.ColorViewHolder) view.getTag();
                colorAdapter.setSelectedPosition(position);
                colorAdapter.setLastViewHolder(colorLastViewHolder);
                GraffitiView.defaultColor = Color.parseColor("#" + colorHexList.get(position));
                hidePanelDelayed(colorPanel, HIDE_DELAY_MILLIS);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sizeAdapter = new BubbleSizeAdapter(this.getActivity(), brushSizes);
        sizeAdapter.setSelectedPosition(sizeIndex);
        sizeList = (HorizontalListView) rootView.findViewById(R.id.ag9);
        sizeList.setSpacing(DisplayUtils.dipToPx(getActivity(), 6.0F));
        sizeList.setAdapter(sizeAdapter);
        sizeList.setSelection(sizeIndex);
        // Mirrors the colour handler: highlights the picked bubble, clears the previous one's
        // background, and sets the static stroke width from the picked entry's size.
        sizeList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                BubbleSizeAdapter.BubbleViewHolder viewHolder = (BubbleSizeAdapter.BubbleViewHolder) view.getTag();

                viewHolder.selectionButton.setBackgroundResource(R.drawable.tq);
                BubbleSizeAdapter.BubbleViewHolder lastViewHolder = sizeAdapter.getLastViewHolder();
                if (lastViewHolder != null && lastViewHolder != (BubbleSizeAdapter.BubbleViewHolder) view.getTag()) {
                    lastViewHolder.selectionButton.setBackgroundResource(0);
                }
                BubbleSizeAdapter.BubbleViewHolder sizeLastViewHolder = (BubbleSizeAdapter.BubbleViewHolder) view.getTag();
                sizeAdapter.setSelectedPosition(position);
                sizeAdapter.setLastViewHolder(sizeLastViewHolder);
                GraffitiView.strokeWidth = brushSizes.get(position).getSize();
                hidePanelDelayed(sizePanel, HIDE_DELAY_MILLIS);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Resets the static brush to colour 0 and size 3, so values left by an earlier screen do
        // not carry over.
        applyCurrentBrush();

        // An optional "filePath" extra becomes the background image. Any exception while loading
        // it is caught, leaving the plain background.
        if (!StringUtils.isBlank(getActivity().getIntent().getStringExtra("filePath"))) {

            try {
                String url = getActivity().getIntent().getStringExtra("filePath");

                if (!TextUtils.isEmpty(url)) {
                    backgroundImageView.setBackgroundColor(defaultBackgroundColor);
                    ImageLoaderManager.getImageLoader().displayImage(
                            ImageUtils.getImageUri(url),
                            backgroundImageView,
                            ImageLoaderManager.getImageOptions().defaultOptions);
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Only one hide is pending at a time. Scheduling a new one cancels the old, so picking a size
     * soon after a colour means only the size panel hides on its own. The null check covers a null
     * view argument.
     */
    private void hidePanelDelayed(final View view, int delayMillis) {
        if (hidePanelRunnable != null) {
            delayHandler.removeCallbacks(hidePanelRunnable);
        }
        hidePanelRunnable = new Runnable() {
            @Override
            public void run() {
                if (view != null)
                    view.setVisibility(View.INVISIBLE);
            }
        };
        delayHandler.postDelayed(hidePanelRunnable, delayMillis);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops any pending panel hide so it cannot run against views after the fragment is
        // detached.
        delayHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The dialog is built once and reused. If there is no host activity to build it, or nothing
     * has been drawn, the picker opens directly without asking.
     */
    private void showExitDialog() {
        if (hasContent()) {
            if (exitDialog == null && hostActivity != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
                builder.setMessage(R.string.a6k);
                builder.setNegativeButton(getString(R.string.hi), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing this button opens the picker and wipes the canvas, so the new
                        // image starts on an empty drawing.
                        showImagePicker();
                        resetCanvas();
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(getString(R.string.a), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                exitDialog = builder.create();
            }

            if (exitDialog != null) {
                exitDialog.show();
            } else {
                showImagePicker();
            }
        } else {
            showImagePicker();
        }
    }

    /**
     * Runs the clear steps at once, unlike clearCanvas, which queues them through the handler.
     */
    private void resetCanvas() {
        graffitiView.clearPaths();
        backgroundImageView.setBackgroundColor(defaultBackgroundColor);
        backgroundImageView.setImageBitmap(null);
        hasDrawing = false;
        emptyUndoCount = 0;
        saveButton.setEnabled(false);
        redoButton.setEnabled(true);
    }

    /**
     * The picker dialog is cached. Item 0 starts the camera with request code 10008 and keeps the
     * returned Uri. Item 1 opens the album with 10009. Any other position does nothing.
     */
    private void showImagePicker() {
        if (pickerDialog == null) {
            pickerDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.gm)
                    .setItems(R.array.r, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int position) {
                            if (position == 0) {
                                cameraUri = ImagePickerUtils.captureImage(
                                        getActivity(), 10008);
                            } else if (position == 1) {
                                ImagePickerUtils.openAlbum(
                                        getActivity(), 10009);
                            }
                        }
                    }).create();
        }

        pickerDialog.show();
    }

    /**
     * Does nothing while saving is disabled. Otherwise it asks through a cached dialog, or clears
     * at once if no dialog could be built.
     */
    private void showClearDialog() {
        if (saveButton.isEnabled()) {
            if (clearDialog == null && hostActivity != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
                builder.setMessage(R.string.a6l);
                builder.setNegativeButton(getString(R.string.hi), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearCanvas();
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(getString(R.string.a), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                clearDialog = builder.create();
            }

            if (clearDialog != null) {
                clearDialog.show();
            } else {
                clearCanvas();
            }
        }
    }

    private AlertDialog clearDialog = null;

    /**
     * Queues the clear so it runs on mainHandler after the current click has been handled.
     */
    private void clearCanvas() {
        Message clear_message = new Message();
        clear_message.what = 10027;
        mainHandler.sendMessage(clear_message);
    }


    /**
     * Both picker results open the edit activity with request code 2001. Its result is passed back
     * to the caller unchanged, tagged as "paint", and the activity finishes. Results other than
     * RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 10008 && resultCode == Activity.RESULT_OK) {

            //拍照后成功

            ImageEditActivity.start(
                    getActivity(),
                    cameraUri,
                    2001,
                    supportDynamicChartlet,
                    true);
        } else if (requestCode == 10009 && resultCode == Activity.RESULT_OK) {

            if (data != null) {

                // The album returns its image as the intent's data Uri. It is stored in cameraUri
                // so both paths start the editor the same way.
                cameraUri = data.getData();

                ImageEditActivity.start(
                        getActivity(),
                        cameraUri,
                        2001,
                        supportDynamicChartlet,
                        true);
            }
        } else if (requestCode == 2001 && resultCode == Activity.RESULT_OK) {

            // Copies the edited file path and the serializable edit result into a new intent for
            // this activity's caller.
            String path = data.getStringExtra("filePath");
            ImageEditResultModel imageEditVideoModel = (ImageEditResultModel) data.getSerializableExtra("imageEditResult");

            Intent i = new Intent();
            i.putExtra("filePath", path);
            i.putExtra("tuyaType", "paint");
            Bundle bundle = new Bundle();
            bundle.putSerializable("imageEditResult", imageEditVideoModel);
            i.putExtras(bundle);
            getActivity().setResult(Activity.RESULT_OK, i);
            getActivity().finish();

        }
    }

    /**
     * Order matters: colorIndex 0 picks the first hex entry and sizeIndex 3 picks BubbleSize(7,
     * 11). Each call appends, so running it again would duplicate entries.
     */
    private void initColors() {
        colorHexList.add("140c09");
        colorHexList.add("fe0000");
        colorHexList.add("ff00ea");
        colorHexList.add("011eff");
        colorHexList.add("00ccff");
        colorHexList.add("00641c");
        colorHexList.add("9bff69");
        colorHexList.add("f0ff00");
        colorHexList.add("ff9c00");
        colorHexList.add("ff5090");
        colorHexList.add("9e9e9e");
        colorHexList.add("f5f5f5");

        brushSizes.add(new BubbleSize(18, 24));
        brushSizes.add(new BubbleSize(12, 19));
        brushSizes.add(new BubbleSize(9, 15));
        brushSizes.add(new BubbleSize(7, 11));
        brushSizes.add(new BubbleSize(5, 8));
        brushSizes.add(new BubbleSize(3, 6));
        brushSizes.add(new BubbleSize(1, 4));
    }

    /**
     * Captures the canvas container's drawing cache as a bitmap. If it is null, or there is no
     * cache directory, a toast is shown and the screen stays open.
     */
    private void saveAndFinish() {

        colorPanel.setVisibility(View.INVISIBLE);
        sizePanel.setVisibility(View.INVISIBLE);

        Bitmap bitmap;

        // Enables and builds the cache only when it is off, so getDrawingCache has a bitmap to
        // return.
        boolean drawingCacheEnable = canvasContainer.isDrawingCacheEnabled();
        if (!drawingCacheEnable) {
            canvasContainer.setDrawingCacheEnabled(true);
            canvasContainer.buildDrawingCache();
        }
        bitmap = canvasContainer.getDrawingCache();

        if (bitmap != null) {
            File dir = FileUtil.getCacheDir(getActivity());
            if (dir != null) {
                String path = dir.getAbsolutePath();
                // The name is the current time in milliseconds plus ".jpg". The full path, the
                // directory plus separator plus name, is returned under "filePath" after saving at
                // quality 90.
                String filePath = System.currentTimeMillis() + ".jpg";

                ImageUtils.saveBitmap(path, filePath, bitmap, 90);

                Intent i = new Intent();
                i.putExtra("filePath", path + File.separator + filePath);
                i.putExtra("tuyaType", "paint");
                getActivity().setResult(Activity.RESULT_OK, i);
                getActivity().finish();
            } else {
                Toast.makeText(getActivity(), R.string.a6c, Toast.LENGTH_SHORT).show();
                return;
            }

        } else {
            Toast.makeText(getActivity(), R.string.a6c, Toast.LENGTH_SHORT).show();
            return;
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Restores the static brush fields to the starting colour and size, since they outlive
        // this fragment.
        applyCurrentBrush();

    }

    private void applyCurrentBrush() {
        GraffitiView.defaultColor = Color.parseColor("#" + colorHexList.get(colorIndex));
        GraffitiView.strokeWidth = brushSizes.get(sizeIndex).getSize();

    }

    /**
     * Light grey (#f2f2f2) used as the canvas background and as the eraser colour. As a final
     * instance field it is set before any handler message can use it.
     */
    private final int defaultBackgroundColor = Color.parseColor("#f2f2f2");

    @Override
    protected int getLayoutId() {
        return R.layout.nm;
    }

    /**
     * Passed as the fourth argument to ImageEditActivity.start, so it must be set before a picked
     * image returns.
     */
    public void setSupportDynamicChartlet(boolean isSupportDynamicChartlet) {

        this.supportDynamicChartlet = isSupportDynamicChartlet;


    }

}
