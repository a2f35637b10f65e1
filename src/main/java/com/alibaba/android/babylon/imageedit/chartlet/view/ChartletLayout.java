/*
 * Hosts sticker views over an edited image and turns raw touches into sticker selection, dragging,
 * corner-handle resizing, two-finger pinch scaling and a two-finger rotation report. addChartlet
 * places each new sticker at a random center, plays a pop-in animation and makes it the last
 * child. chartletItemViews and selectedIndex are shared by drawing order, touch handling and
 * removal. onTouch runs a small state machine in actionMode: offsets and pinch or rotation
 * baselines are captured on down events and used on move and pointer-up events. exportImage maps
 * sticker positions back to bitmap pixels through the shared layout state, draws bitmap stickers
 * onto a copy of the base image and records GIF stickers in a result model instead of drawing
 * them.
 */
package com.alibaba.android.babylon.imageedit.chartlet.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.alibaba.android.babylon.model.EmoiDetailModel;
import com.alibaba.android.babylon.model.ImageEditResultModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import pl.droidsonroids.gif.GifDrawable;

import unnamed.EmoiSoundPlayer;
import unnamed.EmoiDetailItem;
import unnamed.ChartletView;
import unnamed.ImageEditRotateListener;
import unnamed.ImageLayoutState;
import unnamed.StatsTracker;

public class ChartletLayout extends RelativeLayout implements View.OnTouchListener {
    private static String TAG = ChartletLayout.class.getSimpleName();
    private Context context;
    /**
     * Appended in step with addView in addChartlet and removed together in removeChartletView, so
     * selectedIndex serves both as an index into this list and as a child index in
     * getChildDrawingOrder.
     */
    private List<ChartletView> chartletItemViews;
    private boolean chartletFunctionDisabled = false;
    /**
     * Distance from the touch to the selected sticker's position at ACTION_DOWN, subtracted on
     * every move so the sticker keeps its grip point instead of jumping its position under the
     * finger.
     */
    private int moveOffsetX = 0;
    private int moveOffsetY = 0;
    /**
     * Offset of the touch from the sticker's lower right corner (position plus half size) when
     * ACTION_DOWN lands on the corner handle; subtracted while resizing.
     */
    private int scaleOffsetX = 0;
    private int scaleOffsetY = 0;
    /**
     * Index of the sticker drawn last and treated as selected on the next ACTION_DOWN; becomes -1
     * once every sticker has been removed.
     */
    private int selectedIndex = 0;
    /**
     * Counts ACTION_MOVE events since the last ACTION_DOWN; more than 5 at ACTION_UP marks the
     * gesture as a drag rather than a tap.
     */
    private int moveCount = 0;
    /**
     * Fingers down as counted here: 1 on ACTION_DOWN, 0 on ACTION_UP, and stepped by pointer down
     * and up events.
     */
    private int pointerCount = 0;
    /**
     * Baselines taken when the second finger lands: the angle of the two-finger line for rotation
     * and the finger distance for pinch.
     */
    private double rotateStartAngle = 0;
    private float pinchStartDistance = 0f;
    /**
     * Set on ACTION_DOWN when the touch selected a sticker or hit the selected one; at ACTION_UP a
     * tap deselects only while this stays false.
     */
    private boolean touchHit = false;
    /**
     * Built once, from this layout's own size on the first addChartlet; bounds for random
     * placement and for the drag edge limits.
     */
    private DisplayMetrics displayMetrics;
    private ImageEditRotateListener rotateListener;
    private Random random;
    private ActionMode actionMode = ActionMode.ActionNone;
    /**
     * Image size when the pinch began; the pinch scale multiplies these rather than the current
     * size, so scaling does not compound between move events.
     */
    private int initialImageWidth;
    private int initialImageHeight;
    private ImageEditResultModel resultModel;

    /**
     * Listens to its own touches and turns on custom child drawing order so getChildDrawingOrder
     * can bring the selected sticker to the front.
     */
    public ChartletLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        chartletItemViews = new ArrayList<ChartletView>();
        setOnTouchListener(this);
        setWillNotDraw(false);
        this.setChildrenDrawingOrderEnabled(true);
    }

    public void addChartlet(Context context, EmoiDetailItem model) {
        //只有一个音效
        if (model.getDetailModel().isHasGif()) {
            // A GIF sticker replaces the first earlier sticker that has a GIF, so adding GIF
            // stickers here leaves at most one at a time.
            boolean isHasGif = false;
            ChartletView audioChartletItemView = null;
            for (ChartletView chartletItemView : chartletItemViews) {
                if (chartletItemView.getEmoiDetailModel().isHasGif()) {
                    isHasGif = true;
                    audioChartletItemView = chartletItemView;
                    break;
                }
            }
            if (isHasGif) {
                removeChartletView(audioChartletItemView);
            }
        }
        // The size is captured only once; later size changes of the layout are not picked up by
        // placement or drag limits.
        if (displayMetrics == null) {
            displayMetrics = new DisplayMetrics();
            displayMetrics.widthPixels = getWidth();
            displayMetrics.heightPixels = getHeight();
        }

        // Clears selection and controls on every existing sticker before the new one is added.
        for (ChartletView chartletItemView : chartletItemViews) {
            if (chartletItemView.isSelected()) {
                chartletItemView.hideControls();
                chartletItemView.setSelected(false);
            }
        }

        ChartletView chartletItemView = new ChartletView(context, null, model, displayMetrics);
        // The close button goes through closeChartlet so the sticker shrinks away before it is
        // removed.
        chartletItemView.setCloseChartletClickListener(new ChartletView.ChartletCloseListener() {
            @Override
            public void onClose(ChartletView chartletView) {
                closeChartlet(chartletView);
            }
        });
        addView(chartletItemView, chartletItemView.getDefaultLayoutParams());
        // random choose a center point
        int randamPositionX = randomBetween(chartletItemView.getHalfViewWidth(), displayMetrics.widthPixels - chartletItemView.getHalfViewWidth());
        int randamPositionY = randomBetween(chartletItemView.getHalfViewHeight(), displayMetrics.heightPixels - chartletItemView.getHalfViewHeight());
        chartletItemView.setPosition(randamPositionX, randamPositionY);
        playShowAnimation(chartletItemView);
        chartletItemViews.add(chartletItemView);
        // The new sticker is the last child, so getChildDrawingOrder draws it on top.
        selectedIndex = getChildCount() - 1;
    }

    /**
     * Grows the view from 0 to 1.2 times its size around its center over 300 ms, then the end
     * listener swaps in a 100 ms shrink from 1.2 to 1.0, giving an overshoot pop of about 400 ms.
     */
    private void playShowAnimation(final View view) {
        ScaleAnimation animationScaleUp = new ScaleAnimation(
                0.0f,
                1.2f,
                0.0f,
                1.2f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
        );
        animationScaleUp.setDuration(300);
        view.setAnimation(animationScaleUp);

        final ScaleAnimation animationScaleDown = new ScaleAnimation(
                1.2f,
                1.0f,
                1.2f,
                1.0f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
        );
        animationScaleDown.setDuration(100);

        animationScaleUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setAnimation(animationScaleDown);
                animationScaleDown.startNow();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animationScaleUp.startNow();
    }

    /**
     * Shrinks the view to nothing around its center over 300 ms and removes it only when the
     * animation ends, so it stays in chartletItemViews until then.
     */
    private void closeChartlet(final View view) {
        ScaleAnimation animationScaleDown = new ScaleAnimation(
                1.0f,
                0.0f,
                1.0f,
                0.0f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
        );
        animationScaleDown.setDuration(300);
        animationScaleDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                removeChartletView(view);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Drops any show animation still running so the shrink replaces it.
        view.clearAnimation();
        view.setAnimation(animationScaleDown);
        animationScaleDown.startNow();
    }

    /**
     * Returns a value in [min, max); max must exceed min since Random.nextInt needs a positive
     * bound. The Random is created on first use.
     */
    private int randomBetween(int min, int max) {
        if (random == null) {
            random = new Random();
        }
        return random.nextInt(max - min) + min;
    }

    /**
     * Removes from both the view tree and the list; if selectedIndex now points past the end it
     * moves back by one, e.g. 3 stickers with index 2 selected, removing one leaves size 2 and
     * index 1, and an emptied list leaves -1.
     */
    private void removeChartletView(View view) {
        removeView(view);
        chartletItemViews.remove(view);
        if (selectedIndex > chartletItemViews.size() - 1) {
            selectedIndex--;
        }
    }

    /**
     * Draws children in order but moves the child at selectedIndex to the last pass; e.g. 4
     * children with selectedIndex 1 draw as 0, 2, 3, 1.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {

        if (i >= selectedIndex) {
            if (i == childCount - 1) {  // the selected item
                return selectedIndex;
            }
            return i + 1;            // after the selected item
        }

        return i;
    }

    /**
     * Consumes every event while enabled so touches do not reach views below; when disabled it
     * returns false and lets them through.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (chartletFunctionDisabled) {
            return false;
        }

        // Taken before the switch; the ACTION_UP loops use it, and nothing in those loops removes
        // stickers.
        int count = chartletItemViews.size();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN://第一个手指按下事件
                // Each new gesture starts with no mode, no hit and a zero move count.
                moveCount = 0;
                actionMode = ActionMode.ActionNone;
                pointerCount = 1;
                touchHit = false;
                // Searches from the last-added sticker back so the upper one wins where stickers
                // overlap; selection moves only when the hit sticker is not already selected.
                for (int i = count - 1; i >= 0; i--) {
                    ChartletView chartletView = chartletItemViews.get(i);
                    if (!chartletView.isSelected() && isTouchOnChartlet(event, chartletView)) {
                        if (selectedIndex > -1 && selectedIndex < chartletItemViews.size()) {
                            chartletItemViews.get(selectedIndex).setSelected(false);
                            chartletItemViews.get(selectedIndex).hideControls();
                        }
                        selectedIndex = i;
                        chartletView.setSelected(true);
                        chartletView.showControls();
                        touchHit = true;
                        break;
                    }
                }

                // With the selection settled, the selected sticker decides the gesture: its corner
                // handle starts a resize, its inner area a drag. The handle is tested first
                // because its square overlaps the inner area.
                for (ChartletView chartletView : chartletItemViews) {
                    if (chartletView.isSelected()) {
                        if (isTouchOnOperateButton(event, chartletView)) {
                            actionMode = ActionMode.ActionScale;
                            // E.g. touch at x 500 on a sticker at position 300 with half width 180
                            // gives scaleOffsetX 500 - 480 = 20.
                            scaleOffsetX = ((int) event.getX() - (chartletView.getPositionX() + chartletView.getHalfViewWidth()));
                            scaleOffsetY = ((int) event.getY() - (chartletView.getPositionY() + chartletView.getHalfViewHeight()));
                            chartletView.getOperateButton().setPressed(true);
                            touchHit = true;
                        } else if (isTouchOnChartlet(event, chartletView)) {
                            actionMode = ActionMode.ActionMove;
                            moveOffsetX = (int) event.getX() - chartletView.getPositionX();
                            moveOffsetY = (int) event.getY() - chartletView.getPositionY();
                            touchHit = true;
                        }
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                pointerCount = 0;
                //最后一个手指离开事件
                for (int i = 0; i < count; i++) {
                    ChartletView chartletItemView = chartletItemViews.get(i);
                    if (chartletItemView.isSelected()) {
                        // Releases the handle's pressed look whatever the gesture was.
                        chartletItemView.getOperateButton().setPressed(false);
                    }
                }

                // A gesture with more than 5 moves ends here as a drag, skipping the tap handling
                // below.
                if (moveCount > 5) {
                    return true;
                }
                for (int i = 0; i < count; i++) {
                    ChartletView chartletItemView = chartletItemViews.get(i);
                    if (chartletItemView.isSelected()) {
                        // A tap inside the selected sticker plays its sound if it has one; a tap
                        // that hit nothing at ACTION_DOWN deselects it.
                        if (isTouchOnChartlet(event, chartletItemView)) {
                            //play sound
                            EmoiDetailModel emoiDetailModel = chartletItemView.getEmoiDetailModel();
                            if (emoiDetailModel.isHasSound()) {
                                EmoiSoundPlayer.playSound(emoiDetailModel);
                            }
                            return true;
                        } else if (!touchHit) {
                            chartletItemView.setSelected(false);
                            chartletItemView.hideControls();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE://滑动事件
                moveCount++;
                for (ChartletView chartletItemView : chartletItemViews) {
                    if (chartletItemView.isSelected()) {
                        if (actionMode == ActionMode.ActionScale) {
                            // Points within 10 px of the top or left edge are ignored.
                            if (event.getX() < 10 || event.getY() < 10) {
                                break;
                            }

                            // The handle tracks the lower right corner, so the new width is twice
                            // the distance from the position less 72; e.g. position 300,
                            // scaleOffsetX 20 and finger at 620 give (620 - 300 - 20) * 2 - 72 =
                            // 528.
                            int imageViewWidth = (((int) event.getX() - chartletItemView.getPositionX() - scaleOffsetX) * 2) - 72;
                            int imageViewHeight = (((int) event.getY() - chartletItemView.getPositionY() - scaleOffsetY) * 2) - 72;

                            // Only sizes above 32 are applied, giving each axis a floor.
                            if (imageViewWidth > 32) {
                                chartletItemView.setImageViewWidth(imageViewWidth);
                            }

                            if (imageViewHeight > 32) {
                                chartletItemView.setImageViewHeight(imageViewHeight);
                            }
                            StatsTracker.clickButton(
                                    "LWPhotoEditorViewController_pic_edit_sticker_chose_slide");
                        } else if (actionMode == ActionMode.ActionMove) {
                            if (event.getX() < 10 || event.getY() < 10) {
                                break;
                            }
                            // A drag is also held 10 px away from the right and bottom edges of
                            // the layout.
                            if (displayMetrics != null
                                    && (event.getX() > (displayMetrics.widthPixels - 10)
                                    || event.getY() > (displayMetrics.heightPixels - 10))) {
                                break;
                            }
                            // New position is the finger minus the grip offset from ACTION_DOWN.
                            chartletItemView.setPosition((int) event.getX() - moveOffsetX, (int) event.getY() - moveOffsetY);
                            StatsTracker.clickButton(
                                    "LWPhotoEditorViewController_pic_edit_sticker_chose_slide");
                        }
                        // Scale is the current finger distance over the distance when the pinch
                        // began, applied to the size taken then; e.g. fingers 200 px apart on a
                        // 400 by 300 image, now 300 apart, give 600 by 450.
                        if (actionMode == ActionMode.ActionMultiTouchScale) {
                            float x = event.getX(0) - event.getX(1);
                            float y = event.getY(0) - event.getY(1);
                            float multiPointDistAfter = (float) Math.sqrt(x * x + y * y);

                            float scale = multiPointDistAfter / pinchStartDistance;
                            int imageViewWidthAfter = (int) ((float) initialImageWidth * scale);
                            int imageViewHeightAfter = (int) ((float) initialImageHeight * scale);
                            if (imageViewWidthAfter > 32) {
                                chartletItemView.setImageViewWidth(imageViewWidthAfter);
                            }
                            if (imageViewHeightAfter > 32) {
                                chartletItemView.setImageViewHeight(imageViewHeightAfter);
                            }
                            StatsTracker.clickButton(
                                    "LWPhotoEditorViewController_pic_edit_sticker_chose_slide");
                        } else if (actionMode == ActionMode.ActionMultiTouchRotate) {
                            // need calculate rotate
                        }
                        break;
                    }
                }
                // Relayouts after every move event, whether or not a sticker changed.
                requestLayout();
                break;
            case MotionEvent.ACTION_POINTER_DOWN://多点触控
                pointerCount++;
                // Only the step to exactly two fingers matters: a second finger inside the
                // selected sticker during a drag turns it into a pinch, and a second finger with
                // no gesture under way starts rotation tracking from the current angle.
                if (pointerCount == 2) {
                    if (actionMode == ActionMode.ActionMove) {
                        for (ChartletView chartletView : chartletItemViews) {
                            if (chartletView.isSelected()) {
                                if (isPointInChartlet(event.getX(1), event.getY(1), chartletView)) {
                                    actionMode = ActionMode.ActionMultiTouchScale;
                                    float x = event.getX(0) - event.getX(1);
                                    float y = event.getY(0) - event.getY(1);
                                    pinchStartDistance = (float) Math.sqrt(x * x + y * y);
                                    initialImageWidth = chartletView.getImageViewWidth();
                                    initialImageHeight = chartletView.getImageViewHeight();
                                }
                            }
                        }

                    } else if (actionMode == ActionMode.ActionNone) {
                        actionMode = ActionMode.ActionMultiTouchRotate;
                        rotateStartAngle = calculateRotationAngle(event);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP://多点松开事件
                pointerCount--;
                // Once fewer than two fingers remain, a rotation reports the start angle minus the
                // current one as whole degrees, e.g. 30 then 10 gives 20, and the mode is cleared
                // so the remaining finger does not resume a drag.
                if (pointerCount < 2) {
                    if (actionMode == ActionMode.ActionMultiTouchRotate) {
                        rotateListener.onRotate((int) (rotateStartAngle - calculateRotationAngle(event)));
                    }
                    actionMode = ActionMode.ActionNone;
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Angle in degrees of the line from pointer 0 to pointer 1, with y flipped so it grows
     * counterclockwise on screen. atan alone gives -90 to 90, so 180 is added when pointer 1 is
     * left of pointer 0 and not level with it; e.g. pointer 1 at 10 left and 10 up gives atan(-1)
     * = -45, plus 180 = 135.
     */
    private double calculateRotationAngle(MotionEvent event) {
        float width = event.getX(1) - event.getX(0);
        float height = event.getY(0) - event.getY(1);

        double slope = height / width;
        double angle = Math.toDegrees(Math.atan(slope));
        if ((width < 0 && height > 0) || (width < 0 && height < 0)) {
            angle += 180;
        }
        return angle;
    }

    /**
     * Tests the primary pointer only.
     */
    private boolean isTouchOnChartlet(MotionEvent event, ChartletView chartletView) {
        float x = event.getX();
        float y = event.getY();
        return isPointInChartlet(x, y, chartletView);
    }

    /**
     * Hit box is the sticker's view rectangle around its position shrunk by 36 on every side,
     * edges included; e.g. position 300 with half width 180 accepts x from 156 to 444.
     */
    private boolean isPointInChartlet(float x, float y, ChartletView chartletView) {

        if (x < chartletView.getPositionX() - chartletView.getHalfViewWidth() + 36) {
            return false;
        }

        if (x > (chartletView.getPositionX() + chartletView.getHalfViewWidth() - 36)) {
            return false;
        }

        if (y < chartletView.getPositionY() - chartletView.getHalfViewHeight() + 36) {
            return false;
        }

        if (y > (chartletView.getPositionY() + chartletView.getHalfViewHeight() - 36)) {
            return false;
        }

        return true;
    }

    /**
     * A 72 by 72 square at the lower right corner of the view rectangle, edges included; e.g.
     * position 300 with half width 180 accepts x from 408 to 480.
     */
    private boolean isTouchOnOperateButton(MotionEvent event, ChartletView chartletView) {
        if (event.getX() < chartletView.getPositionX() + chartletView.getHalfViewWidth() - 72) {
            return false;
        }

        if (event.getX() > (chartletView.getPositionX() + chartletView.getHalfViewWidth())) {
            return false;
        }

        if (event.getY() < chartletView.getPositionY() + chartletView.getHalfViewHeight() - 72) {
            return false;
        }

        if (event.getY() > (chartletView.getPositionY() + chartletView.getHalfViewHeight())) {
            return false;
        }

        return true;
    }

    /**
     * Returns the internal list itself, so a caller's changes affect this layout.
     */
    public List<ChartletView> getChartletItemViewList() {
        return chartletItemViews;
    }

    public void setImageEditRotateListener(ImageEditRotateListener listener) {
        this.rotateListener = listener;
    }

    /**
     * Disabling also clears any selection and its controls; enabling again selects nothing.
     */
    public void setChartletFunctionDisabled(boolean isDisableChartletFunction) {
        this.chartletFunctionDisabled = isDisableChartletFunction;
        if (isDisableChartletFunction && chartletItemViews != null) {
            for (ChartletView chartletItemView : chartletItemViews) {
                if (chartletItemView != null && chartletItemView.isSelected()) {
                    chartletItemView.setSelected(false);
                    chartletItemView.hideControls();
                }
            }
        }
    }

    /**
     * Null until exportImage has run; each export replaces it.
     */
    public ImageEditResultModel getImageEditResultModel() {
        return resultModel;
    }

    public Bitmap exportImage(Bitmap bmp, boolean itSelfWhenBmpNull) {
        // Each export starts a fresh model, so GIF entries do not pile up across calls.
        resultModel = new ImageEditResultModel();
        return drawChartlets(bmp, resultModel);
    }

    /**
     * With no base bitmap or no stickers, returns bmp unchanged and leaves the model empty.
     * Otherwise draws into a new bitmap of the same size and config and recycles bmp, so the
     * caller must not use bmp afterwards.
     */
    private Bitmap drawChartlets(Bitmap bmp, ImageEditResultModel resultModel) {
        Bitmap newBitmap = bmp;

        if (bmp != null && chartletItemViews != null && chartletItemViews.size() > 0) {
            newBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
            Canvas canvas = new Canvas(newBitmap);
            Matrix mtx = new Matrix();
            canvas.drawBitmap(bmp, mtx, null);
            // View coordinates become bitmap pixels by subtracting the image's offset in the
            // layout and dividing by its display scale; e.g. center 500 with offset 40 and scale
            // 0.5 lands at pixel 920.
            int offsetX = ImageLayoutState.getInstance().getOffsetX();
            int offsetY = ImageLayoutState.getInstance().getOffsetY();
            float bitmapScale = ImageLayoutState.getInstance().getScale();

            for (ChartletView chartletItemView : chartletItemViews) {
                int positionX = (int) ((chartletItemView.getPositionX() - offsetX) / bitmapScale);
                int positionY = (int) ((chartletItemView.getPositionY() - offsetY) / bitmapScale);
                int chartletWidth;
                int chartletHeight;
                // Width over height of the sticker source; stays 1 for other drawable types.
                float bitmapRate = 1f;
                Drawable drawable = chartletItemView.getEmoiImageView().getDrawable();
                if (drawable instanceof GifDrawable) {
                    GifDrawable gifDrawable = (GifDrawable) drawable;
                    bitmapRate = (float) gifDrawable.getIntrinsicWidth() / gifDrawable.getIntrinsicHeight();
                } else if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    bitmapRate = (float) bitmap.getWidth() / (float) bitmap.getHeight();
                }

                // The smaller on-screen side is converted to bitmap pixels and the other derived
                // from the source ratio; e.g. a 200 by 300 view at scale 0.5 with a 2:3 source
                // gives 400 by 600.
                if (chartletItemView.getImageViewWidth() < chartletItemView.getImageViewHeight()) {
                    chartletWidth = (int) (chartletItemView.getImageViewWidth() / bitmapScale);
                    chartletHeight = (int) (chartletWidth / bitmapRate);
                } else {
                    chartletHeight = (int) (chartletItemView.getImageViewHeight() / bitmapScale);
                    chartletWidth = (int) (chartletHeight * bitmapRate);
                }

                // GIF stickers are not drawn; their center, size, a URL from the base URL plus
                // ".gif" and angle 0 go into the model, and a GIF sticker with sound sets the
                // background audio URL, a later one overwriting an earlier.
                if (drawable instanceof GifDrawable) {
                    EmoiDetailModel emoiDetailModel = chartletItemView.getEmoiDetailModel();
                    ImageEditResultModel.ImageEditGifModel gifModel = new ImageEditResultModel.ImageEditGifModel();
                    gifModel.mPositionX = positionX;
                    gifModel.mPositionY = positionY;
                    gifModel.mWidth = chartletWidth;
                    gifModel.mHeight = chartletHeight;
                    gifModel.mGifUrl = emoiDetailModel.getImgBaseUrl() + ".gif";
                    gifModel.mAngle = 0;

                    resultModel.mImageEditGifList.add(gifModel);

                    if (chartletItemView.getEmoiDetailModel().isHasSound()) {
                        resultModel.mBgAudioUrl = emoiDetailModel.getImgBaseUrl() + ".amr";
                    }
                } else if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) chartletItemView.getEmoiImageView().getDrawable()).getBitmap();
                    Bitmap chartletBitmap = Bitmap.createScaledBitmap(bitmap, chartletWidth, chartletHeight, true);
                    // Position is the center, so half the size is subtracted to reach the top left
                    // corner.
                    canvas.drawBitmap(chartletBitmap, positionX - (chartletWidth >> 1), positionY - (chartletHeight >> 1), null);
                }
                // A stats event with both ids is sent for every exported sticker, drawn or not.
                String stickerId = "sticker_id=" + chartletItemView.getEmoiDetailModel().getCid();
                String stickerInnerId = "id=" + chartletItemView.getEmoiDetailModel().getDataId();
                StatsTracker.clickButtonWithArgs("pic_edit_sticker", new String[]{stickerId, stickerInnerId});
            }
            bmp.recycle();
        }
        return newBitmap;
    }

    /**
     * Gesture state for onTouch: reset on ACTION_DOWN, set there or when the second finger lands,
     * and cleared once fewer than two fingers remain.
     */
    public enum ActionMode {
        ActionNone,
        ActionMove,
        ActionScale,
        ActionMultiTouchScale,
        ActionMultiTouchRotate
    }
}
