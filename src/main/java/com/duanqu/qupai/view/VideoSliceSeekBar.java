package com.duanqu.qupai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The trimming range over the thumbnail strip: a left and a right thumb on a 0..100 scale across
 * the bar, and a play marker on the same scale. Dragging a thumb reports the range and which side
 * moved (0 left, 1 right). The right thumb never goes past the slice end set by
 * setThumbMaxSliceRightx (in pixels), and the thumbs never cross.
 */
public class VideoSliceSeekBar extends View {

    public interface SeekBarChangeListener {
        void onSeekRangeChanged(int leftThumb, int rightThumb, int whichSide);
    }

    private int leftProgress = 0;
    private int rightProgress = 100;
    private int playProgress = -1;
    private int maxSliceRightX = -1;
    private int draggedSide = -1;
    private SeekBarChangeListener listener;
    private HorizontalListView listView;
    private final Paint rangePaint = new Paint();
    private final Paint thumbPaint = new Paint();
    private final Paint playPaint = new Paint();

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        rangePaint.setColor(0x553399FF);
        thumbPaint.setColor(Color.WHITE);
        playPaint.setColor(Color.YELLOW);
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    /** The thumbnail strip under the bar; touches on the bar outside the thumbs go to it. */
    public void setHorizontalListView(HorizontalListView listView) {
        this.listView = listView;
    }

    public void setLeftProgress(int progress) {
        leftProgress = Math.max(0, Math.min(progress, rightProgress));
        invalidate();
    }

    public void setRightProgress(int progress) {
        rightProgress = Math.max(leftProgress, Math.min(progress, 100));
        invalidate();
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public int getRightProgress() {
        return rightProgress;
    }

    public void setThumbMaxSliceRightx(int x) {
        maxSliceRightX = x;
    }

    public void setPlayProgress(int progress) {
        playProgress = progress;
        invalidate();
    }

    public void resetPlayProgress() {
        playProgress = -1;
        invalidate();
    }

    private int toX(int progress) {
        return progress * getWidth() / 100;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getHeight();
        int l = toX(leftProgress), r = toX(rightProgress);
        canvas.drawRect(l, 0, r, h, rangePaint);
        canvas.drawRect(l, 0, l + 6, h, thumbPaint);
        canvas.drawRect(r - 6, 0, r, h, thumbPaint);
        if (playProgress >= 0) {
            int p = toX(playProgress);
            canvas.drawRect(p, 0, p + 3, h, playPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0) {
            return false;
        }
        int x = (int) event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int dl = Math.abs(x - toX(leftProgress));
                int dr = Math.abs(x - toX(rightProgress));
                if (Math.min(dl, dr) > getWidth() / 10) {
                    draggedSide = -1;
                    return listView != null && listView.dispatchTouchEvent(event);
                }
                draggedSide = dl <= dr ? 0 : 1;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (draggedSide < 0) {
                    return listView != null && listView.dispatchTouchEvent(event);
                }
                if (maxSliceRightX >= 0) {
                    x = Math.min(x, maxSliceRightX);
                }
                int progress = Math.max(0, Math.min(100, x * 100 / getWidth()));
                if (draggedSide == 0) {
                    setLeftProgress(progress);
                } else {
                    setRightProgress(progress);
                }
                if (listener != null) {
                    listener.onSeekRangeChanged(leftProgress, rightProgress, draggedSide);
                }
                return true;
            default:
                if (draggedSide < 0 && listView != null) {
                    listView.dispatchTouchEvent(event);
                }
                draggedSide = -1;
                return true;
        }
    }
}
