/*
 * Lets the user draw finger strokes onto a bitmap the size of the display, then undo, redo, clear
 * or move them. A touch down makes a new path and paint, each move adds a smoothed curve, and
 * lifting the finger draws the path into the backing bitmap and stores it as a record. onDraw
 * shows that bitmap with the unfinished stroke on top. Undo, redo and transformPaths never erase
 * pixels; they make a blank bitmap and replay the stored records onto it. Color, width and the
 * on/off switch are static, so every instance shares them.
 */
package com.alibaba.selrovel.tide.imageeditor.graffiti;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GraffitiView extends View {

    /**
     * Read by initPaint at each touch down, so a change applies from the next stroke on.
     */
    public static int defaultColor = Color.parseColor("#fe0000");

    /**
     * Also read when a stroke ends, both for outlined strokes and for the radius of a tap dot.
     */
    public static int strokeWidth = 15;

    /**
     * While true, onTouchEvent returns false, so the view ignores touches and other views can get
     * them.
     */
    public static boolean drawingDisabled = false;

    private Bitmap bitmap;
    private Canvas canvas;
    private Paint bitmapPaint;
    private Paint paint;
    private PathRecord currentRecord;
    private Path currentPath;
    /**
     * Finished strokes in drawing order; replaying them in this order rebuilds the bitmap.
     */
    private List<PathRecord> savedPaths;
    /**
     * Redo stack: the last element is the most recently undone stroke.
     */
    private List<PathRecord> undonePaths;

    /**
     * Where the stroke began; endStroke compares against it to tell a tap from a drag.
     */
    private float downX;
    private float downY;
    /**
     * Last point added to the path; continueStroke measures from here and moves it only when a
     * point is accepted.
     */
    private float lastX;
    private float lastY;

    private int viewWidth;
    private int viewHeight;

    private Handler handler;
    private PaintListener paintListener;
    
    public interface PaintListener {
        void onStrokeStart();
    }

    public void setHandler(Handler value) {
        this.handler = value;
    }

    /**
     * Each constructor sizes the backing bitmap to the display's pixel size and needs an Activity
     * context to read it.
     */
    public GraffitiView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        initCanvas(dm.widthPixels, dm.heightPixels);
    }

    public GraffitiView(Context context, AttributeSet attrs) {
        super(context, attrs);

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        initCanvas(dm.widthPixels, dm.heightPixels);
    }

    public GraffitiView(Context context, int width, int height) {
        super(context);

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        initCanvas(dm.widthPixels, dm.heightPixels);
    }

    private void initCanvas(int width, int height) {
        try {
            this.viewWidth = width;
            this.viewHeight = height;
            bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            bitmapPaint = new Paint(Paint.DITHER_FLAG);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(defaultColor);
            savedPaths = new ArrayList<PathRecord>();
            undonePaths = new ArrayList<PathRecord>();
        } catch (Throwable e) {
            // On any failure the fields stay unset; with no bitmap, onDraw draws nothing.
            if (e instanceof OutOfMemoryError) {
                try {
                    System.gc();
                } catch (Throwable e2) {
                }
            }
        }

    }

    /**
     * A new Paint object each stroke, so each record keeps its own color and width even after the
     * statics change.
     */
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(defaultColor);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
            // The stroke in progress is drawn live here and is only written into the bitmap when
            // the finger lifts.
            if (currentPath != null) {
                canvas.drawPath(currentPath, paint);
            }
        }
    }

    private void startStroke(float x, float y) {
        currentPath.moveTo(x, y);
        downX = x;
        lastX = x;
        downY = y;
        lastY = y;
        if(paintListener != null) {
        	paintListener.onStrokeStart();
        }
    }

    /**
     * Moves under 4 pixels on both axes are dropped, so (3, 3) is skipped but (4, 0) is kept.
     */
    private void continueStroke(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(lastY - y);
        if (dx >= 4 || dy >= 4) {
            // The last point is the control and the midpoint is the end, which smooths corners:
            // last (0, 0) and touch (10, 0) curve to (5, 0).
            currentPath.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
            lastX = x;
            lastY = y;
        }
    }

    private void endStroke(float x, float y) {
        float dx = Math.abs(x - downX);
        float dy = Math.abs(downY - y);
        // A drag of 4 pixels or more on either axis is drawn as an outline; a smaller one counts
        // as a tap.
        if (dx >= 4 || dy >= 4) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);

        } else {
            // A tap without movement leaves a filled dot
            paint.setStyle(Paint.Style.FILL);
            // The dot's radius comes from integer division, so a width of 15 gives 7.
            paint.setStrokeWidth(1);
            currentPath.addCircle(lastX, lastY, strokeWidth / 2, Path.Direction.CW);
        }
        // This sets the paint's final style; because the record keeps the same paint, replays draw
        // it the same way.
        canvas.drawPath(currentPath, paint);
        savedPaths.add(currentRecord);

        if (handler != null) {
            Message add_message = new Message();
            add_message.what = 10028;
            handler.sendMessage(add_message);
        }
        // Clearing the path stops onDraw drawing the stroke twice, since the bitmap now holds it.
        currentPath = null;
    }

    /**
     * Gets a blank bitmap and empties both stacks; returns 0 if strokes were cleared, -1 if there
     * were none, and 0 on an exception.
     */
    public int clearPaths() {
        int ret = -1;
        try {
            bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            canvas.setBitmap(bitmap);
            if (undonePaths != null && undonePaths.size() > 0) {
                undonePaths.clear();
            }
            if (savedPaths != null && savedPaths.size() > 0) {
                savedPaths.clear();
                invalidate();
                ret = savedPaths.size();
            }
        } catch (Throwable e) {
            ret = 0;
            if (e instanceof OutOfMemoryError) {
                try {
                    System.gc();
                } catch (Throwable e2) {
                }
            }
        }
        return ret;
    }

    /**
     * Moves the newest stroke to the redo stack and replays the rest onto a new blank bitmap,
     * because a stroke can't be removed from pixels. Returns how many strokes remain, -1 if there
     * were none, and 0 on an exception.
     */
    public int undo() {
        int ret = -1;
        try {
            bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            canvas.setBitmap(bitmap);
            if (savedPaths != null && savedPaths.size() > 0) {
                undonePaths.add(savedPaths.get(savedPaths.size() - 1));
                savedPaths.remove(savedPaths.size() - 1);
                for (PathRecord drawPath : savedPaths) {
                    canvas.drawPath(drawPath.path, drawPath.paint);

                }
                invalidate();
                ret = savedPaths.size();
            }
        } catch (Throwable e) {
            ret = 0;
            if (e instanceof OutOfMemoryError) {
                try {
                    System.gc();
                } catch (Throwable e2) {
                }
            }
        }
        return ret;
    }

    /**
     * Moves the newest undone stroke back and replays all saved strokes onto a new bitmap; returns
     * how many undone strokes are left, 0 if none were left.
     */
    public int redo() {
        int ret = 0;
        if (undonePaths != null) {
            try {
                if (undonePaths.size() < 1) {
                    ret = undonePaths.size();
                } else {
                    bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                    canvas.setBitmap(bitmap);
                    if (undonePaths.size() > 0) {
                        savedPaths.add(undonePaths.get(undonePaths.size() - 1));
                        undonePaths.remove(undonePaths.size() - 1);
                        for (PathRecord drawPath : savedPaths) {
                            canvas.drawPath(drawPath.path, drawPath.paint);
                        }
                        invalidate();
                    }
                    ret = undonePaths.size();
                }
            } catch (Throwable e) {
                if (e instanceof OutOfMemoryError) {
                    try {
                        System.gc();
                    } catch (Throwable e2) {
                    }
                }
            }

        }
        return ret;
    }

    public int getSavePathCount() {
        return savedPaths.size();
    }

    /**
     * Returns true for each handled event so the view keeps getting the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawingDisabled) {
            return false;
        }

        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                initPaint();
                // A new stroke starts a new redo stack, so strokes undone before it can't be
                // redone.
                undonePaths = new ArrayList<PathRecord>();
                currentPath = new Path();
                currentRecord = new PathRecord();
                currentRecord.path = currentPath;
                // The record and currentPath share one Path, so what the stroke draws is what the
                // record keeps.
                currentRecord.paint = paint;
                startStroke(x, y);
                invalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                continueStroke(x, y);
                invalidate();
                break;
            }
            case MotionEvent.ACTION_UP: {
                endStroke(x, y);
                invalidate();
                break;
            }
        }

        return true;
    }

    /**
     * Pairs a path with the paint it was drawn with, so a replay gives the same color, width and
     * fill.
     */
    class PathRecord {
        public Path path;
        public Paint paint;

        private PathRecord() {
        }
    }

    public Paint getPaint() {
        return this.paint;
    }

    /**
     * The next touch down replaces whatever paint is set here.
     */
    public void setPaint(Paint mPaint) {
        this.paint = mPaint;
    }

    /**
     * Rebuilds each saved path as a polyline sampled at each unit of length, maps every sample
     * through transformPoint, then redraws everything onto a new bitmap. A path 3.5 long is
     * sampled at 0, 1, 2 and 3, and then at 3.5.
     */
    public void transformPaths(float itemHeight, float scale, float centerX, float centerY, float baseX, float baseY) {
        if (savedPaths != null && savedPaths.size() > 0) {
            for (PathRecord drawPath : savedPaths) {
                Path newPath = new Path();
                // With forceClosed false, the length is measured without closing the contour.
                PathMeasure pm = new PathMeasure(drawPath.path, false);
                float[] pos = new float[] {
                        0f, 0f
                };
                float pathLength = pm.getLength();
                float distance = 0F;
                while (distance < pathLength) {
                    pos = transformPoint(pm, distance, itemHeight, scale, centerX, centerY, baseX, baseY);
                    if (distance > 0) {
                        newPath.lineTo(pos[0], pos[1]);
                    } else {
                        newPath.moveTo(pos[0], pos[1]);
                    }
                    distance = distance + 1;

                }
                // Adds the exact end point, which the whole-unit steps skip unless the length is a
                // whole number.
                pos = transformPoint(pm, pathLength, itemHeight, scale, centerX, centerY, baseX, baseY);
                newPath.lineTo(pos[0], pos[1]);
                drawPath.path = newPath;
            }
            bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            canvas.setBitmap(bitmap);
            for (PathRecord drawPath : savedPaths) {
                canvas.drawPath(drawPath.path, drawPath.paint);
            }
            invalidate();
        }
    }

    // Scales the point on the path and rotates it a quarter turn into the new offset
    private float[] transformPoint(PathMeasure pm, float distance, float itemHeight, float scale, float centerX,
            float centerY, float baseX, float baseY) {
        float[] pos = new float[] {
                0f, 0f
        };
        pm.getPosTan(distance, pos, null);
        float offsetX = (pos[0] - centerX) * scale;
        float offsetY = (pos[1] - centerY) * scale;
        // With center (100, 100), scale 2 and point (110, 100), offsetX is 20 and offsetY is 0,
        // giving (itemHeight + baseX, 20 + baseY).
        pos[0] = itemHeight - offsetY + baseX;
        pos[1] = offsetX + baseY;
        return pos;
    }

    /**
     * Called from startStroke each time a finger goes down while drawing is enabled.
     */
    public void setPaintListener(PaintListener value) {
    	 this.paintListener = value;
    }
}
