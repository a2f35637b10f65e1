/*
 * A sticker placed over an area of known size. It inflates a frame, loads the emoticon (the GIF if
 * there is one, otherwise the large image) and plays its sound if it has one, and sizes a
 * container 72 pixels larger than the image, a 36-pixel inset on each side. The position is stored
 * as the sticker's centre, and each size or position change recomputes the half sizes and rewrites
 * the RelativeLayout margins through applyMargins. The delete button reports to a
 * ChartletCloseListener, while the operate button is handed out for callers to wire up.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.emotion.view.EmoiImageView;
import com.alibaba.android.babylon.model.EmoiDetailModel;

public class ChartletView extends LinearLayout {

    private static String TAG = "ChartletView";

    /**
     * Default image size in pixels; setImageViewSize scales from these, not from the current size.
     */
    private static int DEFAULT_IMAGE_WIDTH = 256;
    private static int DEFAULT_IMAGE_HEIGHT = 256;

    public RelativeLayout rootLayout = null;
    private RelativeLayout chartletContainer;
    private EmoiImageView emoiImageView;
    private ImageView audioIconView;
    private ImageView deleteButton;
    private ImageView operateButton;

    private boolean selected = true;

    /**
     * Size of the parent area, used to centre the sticker at first and to compute the right and
     * bottom margins.
     */
    private DisplayMetrics chartletLayoutSize;

    /**
     * Lets the delete listener pass this view, since inside the anonymous OnClickListener this
     * refers to the listener.
     */
    private ChartletView self;

    /**
     * Half of the container size, not of the image: (image size + 72) >> 1, e.g. 164 for the
     * default 256.
     */
    private int halfViewWidth;
    private int halfViewHeight;

    private int positionX;
    private int positionY;

    /**
     * Half-diagonal of the default container, about 231.9 for 164 by 164; setImageViewSize divides
     * by it.
     */
    private double baseDiagonal;
    private double startDegrees;
    private double currentDegrees;

    public ChartletView(Context context, AttributeSet attrs, EmoiDetailItem model, DisplayMetrics chartletlayoutSize) {
        super(context, attrs);

        this.chartletLayoutSize = chartletlayoutSize;
        self = this;

        RelativeLayout chartletView = (RelativeLayout) View.inflate(context, R.layout.hv, null);

        emoiImageView = new EmoiImageView(context);
        emoiImageView.setLoaderAndListener(new EmoiLoader(new Handler()), null);

        EmoiDetailModel emoiDetailModel = model.getDetailModel();
        // Errors while loading or playing sound are only logged, so construction goes on.
        try {
            if (emoiDetailModel.isHasGif()) {
                emoiImageView.loadEmoi(emoiDetailModel, EmoiImageView.MagicFaceSize.Gif);
            } else {
                emoiImageView.loadEmoi(emoiDetailModel, EmoiImageView.MagicFaceSize.B);
            }

            if (emoiDetailModel.isHasSound()) {
                EmoiSoundPlayer.playSound(emoiDetailModel);
            }
        } catch (Throwable e) {
            Logger2.debug(TAG, "load chartlet error----------------------->>>", e);
        }

        chartletContainer = (RelativeLayout) chartletView.findViewById(R.id.a3p);
        // The container is 72 pixels wider and taller than the image, which sits inside it with
        // 36-pixel margins.
        chartletContainer.getLayoutParams().width = DEFAULT_IMAGE_WIDTH + 72;
        chartletContainer.getLayoutParams().height = DEFAULT_IMAGE_HEIGHT + 72;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DEFAULT_IMAGE_WIDTH, DEFAULT_IMAGE_HEIGHT);
        layoutParams.setMargins(36, 36, 36, 36);
        chartletContainer.addView(emoiImageView, layoutParams);

        audioIconView = (ImageView) chartletView.findViewById(R.id.a3q);
        ((RelativeLayout.LayoutParams)audioIconView.getLayoutParams()).setMargins(36, 36, 36, 36);
        // For stickers with sound, an extra 36 by 36 icon is added at the bottom-left, 40 pixels
        // in from the edges.
        if (emoiDetailModel.isHasSound()) {
            RelativeLayout.LayoutParams audioIconLayoutParams = new RelativeLayout.LayoutParams(36, 36);
            audioIconLayoutParams.leftMargin = 40;
            audioIconLayoutParams.bottomMargin = 40;
            audioIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            audioIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            final ImageView audioIcon = new ImageView(context);
            audioIcon.setImageResource(R.drawable.mq);
            chartletContainer.addView(audioIcon, audioIconLayoutParams);
        }

        deleteButton = (ImageView) chartletView.findViewById(R.id.a3r);
        operateButton = (ImageView) chartletView.findViewById(R.id.a3s);

        deleteButton.getLayoutParams().width = 72;
        deleteButton.getLayoutParams().height = 72;
        operateButton.getLayoutParams().width = 72;
        operateButton.getLayoutParams().height = 72;

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsTracker.clickButton("LWPhotoEditorViewController_pic_edit_sticker_chose_delete");

                // closeListener must be set through setCloseChartletClickListener before delete is
                // tapped.
                closeListener.onClose(self);
            }
        });

        // Addition binds tighter than the shift, so this is (256 + 72) >> 1 = 164.
        halfViewWidth = DEFAULT_IMAGE_WIDTH + 72 >> 1;
        halfViewHeight = DEFAULT_IMAGE_HEIGHT + 72 >> 1;
        baseDiagonal = Math.sqrt((double) halfViewWidth * halfViewWidth + (double) halfViewHeight * halfViewHeight);

        // Starts centred, e.g. at 540, 960 in a 1080 by 1920 area.
        positionX = chartletLayoutSize.widthPixels >> 1;
        positionY = chartletLayoutSize.heightPixels >> 1;

        this.addView(chartletView);
        // Clears the skip-drawing flag that layouts set by default, so onDraw is called.
        setWillNotDraw(false);
    }

    public void showControls() {
        deleteButton.setVisibility(View.VISIBLE);
        operateButton.setVisibility(View.VISIBLE);
        audioIconView.setVisibility(VISIBLE);
    }

    public void hideControls() {
        deleteButton.setVisibility(View.GONE);
        operateButton.setVisibility(View.GONE);
        audioIconView.setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {

    }

    public int getImageViewWidth() {
        return emoiImageView.getLayoutParams().width;
    }

    /**
     * Only the width changes; the centre stays, so the sticker grows equally left and right.
     * getLayoutParams must already be RelativeLayout.LayoutParams.
     */
    public void setImageViewWidth(int imageViewWidth) {
        chartletContainer.getLayoutParams().width = imageViewWidth + 72;
        emoiImageView.getLayoutParams().width = imageViewWidth;

        halfViewWidth = imageViewWidth + 72 >> 1;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)getLayoutParams();
        applyMargins(layoutParams);
    }

    public int getImageViewHeight() {
        return emoiImageView.getLayoutParams().height;
    }

    public void setImageViewHeight(int imageViewHeight) {
        chartletContainer.getLayoutParams().height = imageViewHeight + 72;
        emoiImageView.getLayoutParams().height = imageViewHeight;

        halfViewHeight = imageViewHeight + 72 >> 1;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)getLayoutParams();
        applyMargins(layoutParams);
    }

    /**
     * Scales both sides of the default image by diagonalLength over baseDiagonal; e.g. half the
     * default diagonal gives scale 0.5, an image of 128 by 128, a container of 200 and half sizes
     * of 100.
     */
    public void setImageViewSize(double diagonalLength) {
        double scale = diagonalLength / baseDiagonal;
        int imageViewWidth = (int)(DEFAULT_IMAGE_WIDTH * scale);
        int imageViewHeight = (int)(DEFAULT_IMAGE_HEIGHT * scale);

        emoiImageView.getLayoutParams().width = imageViewWidth;
        emoiImageView.getLayoutParams().height = imageViewHeight;

        chartletContainer.getLayoutParams().width = imageViewWidth + 72;
        chartletContainer.getLayoutParams().height = imageViewHeight + 72;

        halfViewWidth = imageViewWidth + 72 >> 1;
        halfViewHeight = imageViewHeight + 72 >> 1;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)getLayoutParams();
        applyMargins(layoutParams);
    }

    public ImageView getOperateButton() {
        return operateButton;
    }

    public EmoiImageView getEmoiImageView() {
        return emoiImageView;
    }

    public int getHalfViewWidth() {
        return halfViewWidth;
    }

    public int getHalfViewHeight() {
        return halfViewHeight;
    }

    public int getPositionX() {
        return positionX;
    }

    public int getPositionY() {
        return positionY;
    }

    /**
     * x and y are the centre; the margins place each edge half a container away from it.
     */
    public void setPosition(int x, int y) {
        positionX = x;
        positionY = y;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)getLayoutParams();
        applyMargins(layoutParams);
    }

    public RelativeLayout.LayoutParams getDefaultLayoutParams() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        applyMargins(layoutParams);

        return layoutParams;
    }

    /**
     * With width 1080, centre 540 and half width 164, left is 376 and right is 1080 - 704 = 376;
     * the margins go negative once the sticker reaches past an edge.
     */
    private void applyMargins(RelativeLayout.LayoutParams layoutParams) {
        layoutParams.leftMargin = positionX - halfViewWidth;
        layoutParams.topMargin = positionY - halfViewHeight;
        layoutParams.rightMargin = chartletLayoutSize.widthPixels - (positionX + halfViewWidth);
        layoutParams.bottomMargin = chartletLayoutSize.heightPixels - (positionY + halfViewHeight);
    }

    /**
     * Reads a plain field that starts true and is never passed to View's own selection state.
     */
    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean isSelected) {
        selected = isSelected;
    }

    public EmoiDetailModel getEmoiDetailModel() {
        return emoiImageView.getEmoiDetailModel();
    }

    public DisplayMetrics getChartletLayoutSize() {
        return chartletLayoutSize;
    }

    private ChartletCloseListener closeListener;
    public void setCloseChartletClickListener(ChartletCloseListener closeChartletClickListener) {
        this.closeListener = closeChartletClickListener;
    }

    public void setCurrentDegrees(double degrees) {
        currentDegrees = degrees;
    }

    /**
     * The int cast truncates toward zero, e.g. 45.9 gives 45.
     */
    public int getRotateDegrees() {
        return (int)(currentDegrees - startDegrees);
    }

    public interface ChartletCloseListener {
        void onClose(ChartletView sender);
    }
}
